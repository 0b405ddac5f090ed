/*
 * A ballista bolt whose behaviour depends on a synced ammo type. On an entity hit, the server
 * applies the ammo damage, may set the target on fire, may explode, and then removes the bolt. On
 * a block hit that the grace check does not skip, it may explode or place a block beside the hit
 * face, damages any gate at that position, and is removed. The ammo type is stored as an enum
 * ordinal for syncing but saved by name.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.BallistaAmmoType;
import net.lanriren.ancientwarfare.core.tile.GateProxyBlockEntity;

@SuppressWarnings("EntityConstructor")
public class BallistaBoltEntity extends BlockGraceSiegeProjectileEntity {
    /**
     * The ammo type travels as an enum ordinal in synced entity data, so clients render the same
     * type as the server.
     */
    private static final EntityDataAccessor<Integer> AMMO_TYPE = SynchedEntityData.m_135353_(BallistaBoltEntity.class, EntityDataSerializers.f_135028_);

    public BallistaBoltEntity(EntityType<? extends BallistaBoltEntity> type, Level level) {
        super(type, level);
    }

    public BallistaBoltEntity(Level level, LivingEntity shooter, BallistaAmmoType ammoType) {
        super(AWCoreRegistryAccess.entityType(AWCoreIds.BALLISTA_BOLT), shooter, level);
        setAmmoType(ammoType);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(AMMO_TYPE, BallistaAmmoType.WOOD.ordinal());
    }

    public BallistaAmmoType getAmmoType() {
        int index = f_19804_.m_135370_(AMMO_TYPE);
        BallistaAmmoType[] values = BallistaAmmoType.values();
        // The stored index is clamped before indexing, so a negative value yields the first
        // constant and a too-large one yields the last.
        return values[Math.max(0, Math.min(values.length - 1, index))];
    }

    public void setAmmoType(BallistaAmmoType ammoType) {
        f_19804_.m_135381_(AMMO_TYPE, ammoType.ordinal());
    }

    protected Item m_7881_() {
        // Each ammo type maps to its matching ammo item. The switch covers every constant, so no
        // default branch is needed.
        return switch (getAmmoType()) {
            case WOOD -> AWCoreRegistryAccess.item(AWCoreIds.AMMO_BALLISTA_BOLT);
            case IRON -> AWCoreRegistryAccess.item(AWCoreIds.AMMO_BALLISTA_BOLT_IRON);
            case FLAME -> AWCoreRegistryAccess.item(AWCoreIds.AMMO_BALLISTA_BOLT_FLAME);
            case EXPLOSIVE -> AWCoreRegistryAccess.item(AWCoreIds.AMMO_BALLISTA_BOLT_EXPLOSIVE);
        };
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // The parent's hit handling runs on both sides, but damage, fire and explosion happen only
        // on the server.
        super.m_5790_(result);
        if (m_9236_().f_46443_) {
            return;
        }
        Entity target = result.m_82443_();
        Entity owner = m_19749_();
        BallistaAmmoType ammoType = getAmmoType();
        target.m_6469_(m_269291_().m_269390_(this, owner), ammoType.damage());
        if (ammoType.flaming()) {
            // Explosive ammo that also burns sets 3 seconds of fire instead of 4.
            target.m_20254_(ammoType.explosive() ? 3 : 4);
        }
        if (ammoType.explosive()) {
            // The entity-hit explosion is centred on the bolt with power 1.2, stronger than the
            // 0.8 used for block hits.
            m_9236_().m_254849_(owner, m_20185_(), m_20186_(), m_20189_(), 1.2F, Level.ExplosionInteraction.TNT);
        }
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // A hit skipped by the grace check returns before the parent handler runs, so the bolt
        // keeps flying.
        if (ignoresBlockHit(result)) {
            return;
        }
        super.m_8060_(result);
        if (m_9236_().f_46443_) {
            return;
        }
        BallistaAmmoType ammoType = getAmmoType();
        if (ammoType.explosive()) {
            // The explosion is centred on the block next to the face that was hit, 0.5 in from its
            // corner, not inside the struck block.
            BlockPos pos = result.m_82425_().m_121945_(result.m_82434_());
            m_9236_().m_254849_(m_19749_(), pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0.8F, Level.ExplosionInteraction.TNT);
        } else if (ammoType.flaming()) {
            BlockPos pos = result.m_82425_().m_121945_(result.m_82434_());
            // The new block state is set only when that neighbouring position is air, so an
            // existing block is never replaced.
            if (m_9236_().m_8055_(pos).m_60795_()) {
                m_9236_().m_7731_(pos, Blocks.f_50083_.m_49966_(), Block.f_152383_);
            }
        }
        // Gate damage uses the struck block itself, not its neighbour, and applies for every ammo
        // type.
        GateProxyBlockEntity.damageGate(m_9236_(), result.m_82425_(), m_269291_().m_269390_(this, m_19749_()), ammoType.damage());
        m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The type is saved by name rather than ordinal. On load, an unknown name falls back to
        // WOOD, and a missing key leaves the current type unchanged.
        tag.m_128359_("AmmoType", getAmmoType().name());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("AmmoType")) {
            try {
                setAmmoType(BallistaAmmoType.valueOf(tag.m_128461_("AmmoType")));
            } catch (IllegalArgumentException ignored) {
                setAmmoType(BallistaAmmoType.WOOD);
            }
        }
    }

}
