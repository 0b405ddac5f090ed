/*
 * Implements a cannon projectile whose ammo type and pellet flag are synced entity data that set
 * its damage and impact effects. On an entity hit the target takes the ammo damage, and on a block
 * hit outside the inherited grace radius the same damage goes to GateProxyBlockEntity.damageGate.
 * Non-pellet shots then either burst into pellet shots or break weak blocks around the impact, and
 * the projectile removes itself. Ammo type is saved by enum name and the pellet flag as a boolean.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.CannonAmmoType;
import net.lanriren.ancientwarfare.core.tile.GateProxyBlockEntity;

public class CannonShotEntity extends BlockGraceSiegeProjectileEntity {
	private static final EntityDataAccessor<Integer> AMMO_TYPE =
			SynchedEntityData.m_135353_(CannonShotEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> PELLET =
			SynchedEntityData.m_135353_(CannonShotEntity.class, EntityDataSerializers.f_135035_);

	public CannonShotEntity(EntityType<? extends CannonShotEntity> entityType, Level level) {
		super(entityType, level);
	}

	public CannonShotEntity(Level level, LivingEntity owner, CannonAmmoType ammoType, boolean pellet) {
		super(AWCoreRegistryAccess.<CannonShotEntity>entityType(AWCoreIds.CANNON_SHOT), owner, level);
		setAmmoType(ammoType);
		setPellet(pellet);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(AMMO_TYPE, CannonAmmoType.IRON_10.ordinal());
		f_19804_.m_135372_(PELLET, false);
	}

	public CannonAmmoType getAmmoType() {
		int ordinal = f_19804_.m_135370_(AMMO_TYPE);
		CannonAmmoType[] types = CannonAmmoType.values();
		// Clamps the synced ordinal into the enum range, so an out-of-range value maps to the
		// first or last type instead of throwing.
		return types[Math.max(0, Math.min(types.length - 1, ordinal))];
	}

	public void setAmmoType(CannonAmmoType ammoType) {
		f_19804_.m_135381_(AMMO_TYPE, ammoType.ordinal());
	}

	public boolean isPellet() {
		return f_19804_.m_135370_(PELLET);
	}

	public void setPellet(boolean pellet) {
		f_19804_.m_135381_(PELLET, pellet);
	}

	@Override
	protected Item m_7881_() {
		return AWCoreRegistryAccess.<Item>item(AWCoreIds.AMMO_IRON_SHOT_10);
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		super.m_5790_(result);
		// Server only from here; the client stops after the inherited handling.
		if (m_9236_().f_46443_) {
			return;
		}
		Entity target = result.m_82443_();
		CannonAmmoType ammoType = getAmmoType();
		// Pellets deal 35% of the ammo damage but at least 3: damage 20 gives 7, while damage 5
		// gives 1.75, which is raised to 3.
		float damage = isPellet() ? Math.max(3.0F, ammoType.damage() * 0.35F) : ammoType.damage();
		// Zero damage skips the damage call but still runs the impact effects and removal.
		if (damage > 0.0F) {
			target.m_6469_(m_269291_().m_269390_(this, m_19749_()), damage);
		}
		applyImpactEffects(m_20183_(), result);
		m_146870_();
	}

	@Override
	protected void m_8060_(BlockHitResult result) {
		// Checked before the inherited handler, so a hit inside the grace radius neither runs it
		// nor removes the shot, and the shot flies on.
		if (ignoresBlockHit(result)) {
			return;
		}
		super.m_8060_(result);
		if (m_9236_().f_46443_) {
			return;
		}
		float damage = isPellet() ? Math.max(3.0F, getAmmoType().damage() * 0.35F) : getAmmoType().damage();
		GateProxyBlockEntity.damageGate(m_9236_(), result.m_82425_(), m_269291_().m_269390_(this, m_19749_()), damage);
		// Effects are centred on the position offset from the struck block toward the hit face,
		// not on the struck block itself.
		applyImpactEffects(result.m_82425_().m_121945_(result.m_82434_()), result);
		m_146870_();
	}

	private void applyImpactEffects(BlockPos center, HitResult result) {
		CannonAmmoType ammoType = getAmmoType();
		// Pellets never trigger further effects, and bursting takes precedence when a type enables
		// both pellets and block breaking.
		if (!isPellet() && ammoType.pelletsOnImpact()) {
			spawnImpactPellets(ammoType);
		} else if (!isPellet() && ammoType.breaksBlocks()) {
			// Weight 15 or more gives radius 2, a 5x5x5 cube; lighter ammo gives radius 1, a 3x3x3
			// cube.
			breakSoftBlocks(center, ammoType.weight() >= 15 ? 2 : 1);
		}
	}

	private void spawnImpactPellets(CannonAmmoType ammoType) {
		LivingEntity owner = m_19749_() instanceof LivingEntity living ? living : null;
		// Clamped to 1..32, so a count of 0 still spawns one pellet and 50 spawns 32.
		int count = Math.min(32, Math.max(1, ammoType.pelletCount()));
		for (int i = 0; i < count; i++) {
			// Without a living owner the plain constructor is used, which is why type and flag are
			// set explicitly just after.
			CannonShotEntity pellet = owner != null
					? new CannonShotEntity(m_9236_(), owner, ammoType, true)
					: new CannonShotEntity(AWCoreRegistryAccess.<CannonShotEntity>entityType(AWCoreIds.CANNON_SHOT), m_9236_());
			pellet.setAmmoType(ammoType);
			pellet.setPellet(true);
			pellet.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
			// Horizontal spread is centred, from -0.45 to 0.45, while vertical spread only goes
			// upward, from 0 to 0.55.
			double xSpread = (f_19796_.m_188500_() - 0.5D) * 0.9D;
			double ySpread = f_19796_.m_188500_() * 0.55D;
			double zSpread = (f_19796_.m_188500_() - 0.5D) * 0.9D;
			pellet.m_6686_(xSpread, ySpread, zSpread, 2.0F, 0.45F);
			m_9236_().m_7967_(pellet);
		}
	}

	private void breakSoftBlocks(BlockPos center, int radius) {
		for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))) {
			BlockPos target = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
			BlockState state = m_9236_().m_8055_(target);
			float destroySpeed = state.m_60800_(m_9236_(), target);
			// A block breaks when m_60795_ is false and its destroy speed is within 0 to 3
			// inclusive; a negative speed fails the check.
			if (!state.m_60795_() && destroySpeed >= 0.0F && destroySpeed <= 3.0F) {
				m_9236_().m_46953_(target, true, this);
			}
		}
	}

	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		compound.m_128359_("AmmoType", getAmmoType().name());
		compound.m_128379_("Pellet", isPellet());
	}

	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		// An unknown name falls back to IRON_10; a missing key keeps the current synced value,
		// which m_8097_ sets to IRON_10.
		if (compound.m_128441_("AmmoType")) {
			try {
				setAmmoType(CannonAmmoType.valueOf(compound.m_128461_("AmmoType")));
			} catch (IllegalArgumentException ignored) {
				setAmmoType(CannonAmmoType.IRON_10);
			}
		}
		setPellet(compound.m_128471_("Pellet"));
	}
}
