/*
 * A siege projectile that carries a CatapultAmmoType as an ordinal in synced entity data. On an
 * entity or block hit it turns the hit into damage plus one area effect picked by that ammo type.
 * Both hit handlers pass through applyImpactEffects, which runs one of explosion, fire, wider
 * fire, soft-block breaking or scattered damage, and then the shot removes itself. The ammo type
 * is saved by name and read back from it, falling back to STONE_10 when the name is unknown.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.CatapultAmmoType;
import net.lanriren.ancientwarfare.core.tile.GateProxyBlockEntity;

public class CatapultShotEntity extends BlockGraceSiegeProjectileEntity {

    /**
     * Stores the ordinal, not the enum itself; getAmmoType turns it back into a type and clamps it
     * into range.
     */
    private static final EntityDataAccessor<Integer> AMMO_TYPE =
            SynchedEntityData.m_135353_(CatapultShotEntity.class, EntityDataSerializers.f_135028_);

    public CatapultShotEntity(EntityType<? extends CatapultShotEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * The ammo type is set after super has run, so it replaces the STONE_10 default written during
     * construction.
     */
    public CatapultShotEntity(Level level, LivingEntity shooter, CatapultAmmoType ammoType) {
        super(AWCoreRegistryAccess.entityType(AWCoreIds.CATAPULT_SHOT), shooter, level);
        setAmmoType(ammoType);
    }

    @Override
    protected void m_8097_() {
        // Parent entries are defined first; AMMO_TYPE then starts at STONE_10's ordinal until
        // setAmmoType or loaded data changes it.
        super.m_8097_();
        this.f_19804_.m_135372_(AMMO_TYPE, CatapultAmmoType.STONE_10.ordinal());
    }

    public CatapultAmmoType getAmmoType() {
        int value = this.f_19804_.m_135370_(AMMO_TYPE);
        CatapultAmmoType[] values = CatapultAmmoType.values();
        // Out-of-range ordinals are clamped instead of throwing: with five types, a value of 9
        // gives the last type and -2 gives the first.
        return values[Math.max(0, Math.min(values.length - 1, value))];
    }

    public void setAmmoType(CatapultAmmoType ammoType) {
        this.f_19804_.m_135381_(AMMO_TYPE, ammoType.ordinal());
    }

    /**
     * Reports the AMMO_STONE_SHOT_10 item whatever the current ammo type is.
     */
    protected Item m_7881_() {
        return AWCoreRegistryAccess.item(AWCoreIds.AMMO_STONE_SHOT_10);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Refuses the shooter and whatever shooter.m_20202_() returns; any other entity, and any
        // entity when there is no shooter, goes to the parent check.
        Entity shooter = this.m_19749_();
        return entity != shooter && (shooter == null || entity != shooter.m_20202_()) ? super.m_5603_(entity) : false;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // When the level's f_46443_ flag is set, only the parent handling runs and the shot is not
        // removed here.
        if (this.m_9236_().f_46443_) {
            return;
        }

        Entity target = result.m_82443_();
        CatapultAmmoType ammoType = this.getAmmoType();
        // Zero-damage ammo skips the hurt call; flaming ammo passes 8 to m_20254_ when it also
        // spreads napalm, and 4 otherwise.
        if (ammoType.damage() > 0.0F) {
            target.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), ammoType.damage());
        }
        if (ammoType.flaming()) {
            target.m_20254_(ammoType.spreadsNapalm() ? 8 : 4);
        }
        // For entity hits the area effect is centred on the shot's own block position.
        this.applyImpactEffects(this.m_20183_(), result);
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Hits that ignoresBlockHit accepts are dropped before the parent handler, so the shot
        // carries on with no effect.
        if (this.ignoresBlockHit(result)) {
            return;
        }
        super.m_8060_(result);
        if (this.m_9236_().f_46443_) {
            return;
        }
        // damageGate is called on every block hit, even for zero-damage ammo; the area centre
        // comes from the hit block and result.m_82434_(), not from the shot's position.
        GateProxyBlockEntity.damageGate(this.m_9236_(), result.m_82425_(), this.m_269291_().m_269390_(this, this.m_19749_()), this.getAmmoType().damage());
        this.applyImpactEffects(result.m_82425_().m_121945_(result.m_82434_()), result);
        this.m_146870_();
    }

    /**
     * Only the first matching flag takes effect, in the order explosive, ignitesArea,
     * spreadsNapalm, breaksBlocks, submunitions, so a type with several flags gets just the
     * earliest. Explosions use the shot's coordinates and ignore centre.
     */
    private void applyImpactEffects(BlockPos centre, HitResult result) {
        CatapultAmmoType ammoType = this.getAmmoType();
        if (ammoType.explosive()) {
            this.m_9236_().m_254849_(this.m_19749_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), ammoType.explosionPower(), Level.ExplosionInteraction.TNT);
            return;
        }
        if (ammoType.ignitesArea()) {
            this.placeFire(centre, ammoType.areaTier());
            return;
        }
        if (ammoType.spreadsNapalm()) {
            // Napalm asks for one tier more than plain fire: tier 2 becomes radius 3.
            this.placeFire(centre, ammoType.areaTier() + 1);
            return;
        }
        if (ammoType.breaksBlocks()) {
            this.breakSoftBlocks(centre, ammoType.areaTier());
            return;
        }
        if (ammoType.spawnsSubmunitionsOnLaunch() || ammoType.spawnsSubmunitionsOnImpact()) {
            this.scatterImpact(centre, ammoType.submunitionCount());
        }
    }

    private void placeFire(BlockPos centre, int radius) {
        // Radius is clamped to 1..5 and the box reaches only one block above and below centre, so
        // tier 0 covers 3x3x3 and a request of 7 covers 11x3x11. Fire goes only where both checks,
        // on the spot and on the block beneath, pass.
        int clampedRadius = Math.max(1, Math.min(5, radius));
        for (BlockPos pos : BlockPos.m_121940_(centre.m_7918_(-clampedRadius, -1, -clampedRadius), centre.m_7918_(clampedRadius, 1, clampedRadius))) {
            BlockPos firePos = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (this.m_9236_().m_8055_(firePos).m_60795_() && this.m_9236_().m_8055_(firePos.m_7495_()).m_60804_(this.m_9236_(), firePos.m_7495_())) {
                this.m_9236_().m_7731_(firePos, Blocks.f_50083_.m_49966_(), Block.f_152383_);
            }
        }
    }

    private void breakSoftBlocks(BlockPos centre, int radius) {
        // Radius is clamped to 1..3 on every axis, giving at most a 7x7x7 cube; only blocks whose
        // m_60800_ value lies in 0..2 are destroyed, so negative values and harder blocks stay.
        int clampedRadius = Math.max(1, Math.min(3, radius));
        for (BlockPos pos : BlockPos.m_121940_(centre.m_7918_(-clampedRadius, -clampedRadius, -clampedRadius), centre.m_7918_(clampedRadius, clampedRadius, clampedRadius))) {
            BlockPos target = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            BlockState state = this.m_9236_().m_8055_(target);
            if (!state.m_60795_() && state.m_60800_(this.m_9236_(), target) >= 0.0F && state.m_60800_(this.m_9236_(), target) <= 2.0F) {
                this.m_9236_().m_46953_(target, true, this);
            }
        }
    }

    private void scatterImpact(BlockPos centre, int count) {
        // The spread radius is count/8 clamped to 1..4, and at most 12 strikes are rolled: count
        // 20 gives radius 2 and 12 strikes, each landing in a 5x5 square at centre's height.
        int radius = Math.max(1, Math.min(4, count / 8));
        for (int i = 0; i < Math.min(12, count); i++) {
            BlockPos pos = centre.m_7918_(this.f_19796_.m_188503_(radius * 2 + 1) - radius, 0, this.f_19796_.m_188503_(radius * 2 + 1) - radius);
            Entity shooter = this.m_19749_();
            // Each strike does 3 damage to every living entity within 1.25 of its block except the
            // shooter; overlapping strikes can hit the same entity more than once.
            for (LivingEntity living : this.m_9236_().m_45976_(LivingEntity.class, new AABB(pos).m_82400_(1.25D))) {
                if (living != shooter) {
                    living.m_6469_(this.m_269291_().m_269390_(this, shooter), 3.0F);
                }
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Saving by enum name means reordering CatapultAmmoType does not change what loads.
        compound.m_128359_("AmmoType", this.getAmmoType().name());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // A missing key keeps the current type, and an unknown name falls back to STONE_10.
        if (compound.m_128441_("AmmoType")) {
            try {
                this.setAmmoType(CatapultAmmoType.valueOf(compound.m_128461_("AmmoType")));
            } catch (IllegalArgumentException ignored) {
                this.setAmmoType(CatapultAmmoType.STONE_10);
            }
        }
    }
}
