/*
 * Drives a hwacha rocket projectile whose ammo type, held in synced entity data, decides the item
 * it maps to and what happens on impact. Each tick it gains speed during a short burn, and the
 * server removes it once its lifetime runs out. An entity or block hit is resolved through
 * applyImpactEffect: a level event, area placement of blocks, an explosion, or an airburst ring
 * with area damage. The tick counter and ammo type are saved by name, so they survive a reload.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.HwachaAmmoType;

public class HwachaRocketEntity extends BlockGraceSiegeProjectileEntity {

	/**
	 * Stored as the enum ordinal; the default is registered as STANDARD in m_8097_, so the value
	 * is present before any setter runs.
	 */
	private static final EntityDataAccessor<Integer> AMMO_TYPE =
			SynchedEntityData.m_135353_(HwachaRocketEntity.class, EntityDataSerializers.f_135028_);
	// Ticks during which the rocket keeps accelerating
	private static final int BURN_TICKS = 24;

	private int lifeTicks;

	public HwachaRocketEntity(EntityType<? extends HwachaRocketEntity> entityType, Level level) {
		super(entityType, level);
	}

	public HwachaRocketEntity(Level level, LivingEntity shooter, HwachaAmmoType ammoType) {
		super(AWCoreRegistryAccess.entityType(AWCoreIds.HWACHA_ROCKET), shooter, level);
		setAmmoType(ammoType);
	}

	/**
	 * The owner, the entity the owner is riding (m_20202_), and anything passing the m_20365_
	 * check against the owner are excluded before the inherited filter runs.
	 */
	@Override
	protected boolean m_5603_(Entity target) {
		Entity owner = m_19749_();
		if (target == owner) {
			return false;
		}
		if (owner != null && (target == owner.m_20202_() || target.m_20365_(owner))) {
			return false;
		}
		return super.m_5603_(target);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(AMMO_TYPE, HwachaAmmoType.STANDARD.ordinal());
	}

	/**
	 * The ordinal is clamped into the enum's index range, so a bad synced value such as -1 becomes
	 * index 0 instead of throwing.
	 */
	public HwachaAmmoType getAmmoType() {
		int index = f_19804_.m_135370_(AMMO_TYPE);
		HwachaAmmoType[] values = HwachaAmmoType.values();
		return values[Math.max(0, Math.min(values.length - 1, index))];
	}

	public void setAmmoType(HwachaAmmoType ammoType) {
		f_19804_.m_135381_(AMMO_TYPE, ammoType.ordinal());
	}

	/**
	 * Maps each ammo type to its registered ammo item; STANDARD and any unlisted type fall through
	 * to the plain rocket item.
	 */
	protected Item m_7881_() {
		switch (getAmmoType()) {
		case FLAME:
			return AWCoreRegistryAccess.item(AWCoreIds.AMMO_HWACHA_ROCKET_FLAME);
		case EXPLOSIVE:
			return AWCoreRegistryAccess.item(AWCoreIds.AMMO_HWACHA_ROCKET_EXPLOSIVE);
		case AIRBURST:
			return AWCoreRegistryAccess.item(AWCoreIds.AMMO_HWACHA_ROCKET_AIRBURST);
		case STANDARD:
		default:
			return AWCoreRegistryAccess.item(AWCoreIds.AMMO_HWACHA_ROCKET);
		}
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Counts every tick. The server discards the rocket once the count passes 160. Speed is
		// multiplied by 1.002 for ticks 1 to 24, giving about 1.002^24 ≈ 1.049, roughly 5% extra
		// speed, before any change made by the superclass tick.
		++lifeTicks;
		if (!m_9236_().f_46443_ && lifeTicks > 160) {
			m_146870_();
			return;
		}
		if (lifeTicks <= BURN_TICKS) {
			m_20256_(m_20184_().m_82490_(1.002D));
		}
	}

	protected float m_7139_() {
		return 0.045F;
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		super.m_5790_(result);
		// Effects and removal happen only when f_46443_ is false, so a client copy never applies
		// damage twice.
		if (m_9236_().f_46443_) {
			return;
		}
		Entity target = result.m_82443_();
		Entity owner = m_19749_();
		HwachaAmmoType ammoType = getAmmoType();
		if (ammoType.damage() > 0.0F) target.m_6469_(m_269291_().m_269390_(this, owner), ammoType.damage());
		// Flaming ammo ignites the target for 3 when it is also explosive, otherwise for 4.
		if (ammoType.flaming()) target.m_20254_(ammoType.explosive() ? 3 : 4);
		applyImpactEffect(ammoType, m_20185_(), m_20186_(), m_20189_(), target.m_20183_());
		m_146870_();
	}

	@Override
	protected void m_8060_(BlockHitResult result) {
		if (ignoresBlockHit(result)) {
			return;
		}
		super.m_8060_(result);
		if (m_9236_().f_46443_) {
			return;
		}
		HwachaAmmoType ammoType = getAmmoType();
		// The effect is centred on the neighbouring block on the struck face, not on the solid
		// block that was hit.
		BlockPos effectPos = result.m_82425_().m_121945_(result.m_82434_());
		applyImpactEffect(ammoType, m_20185_(), m_20186_(), m_20189_(), effectPos);
		m_146870_();
	}

	/**
	 * The effect uses the rocket's position for explosions and the damage box, and effectPos for
	 * level events and ignition.
	 */
	private void applyImpactEffect(HwachaAmmoType ammoType, double x, double y, double z, BlockPos effectPos) {
		if (ammoType == HwachaAmmoType.STANDARD) {
			m_9236_().m_46796_(2000, effectPos, 0);
		} else if (ammoType == HwachaAmmoType.FLAME) {
			igniteArea(effectPos, 1);
		} else if (ammoType == HwachaAmmoType.EXPLOSIVE) {
			igniteArea(effectPos, 0);
			m_9236_().m_254849_(m_19749_(), x, y, z, 1.35F, Level.ExplosionInteraction.TNT);
		} else if (ammoType == HwachaAmmoType.AIRBURST) {
			damageAirburst(x, y, z);
			// Eight small explosions at 45-degree steps on a 1.6-block circle, raised 0.25 above
			// the impact point, with ExplosionInteraction NONE.
			for (int i = 0; i < 8; i++) {
				double angle = (Math.PI * 0.25D) * i;
				double px = x + Math.cos(angle) * 1.6D;
				double pz = z + Math.sin(angle) * 1.6D;
				m_9236_().m_254849_(m_19749_(), px, y + 0.25D, pz, 0.25F, Level.ExplosionInteraction.NONE);
			}
		}
	}

	/**
	 * Covers a box 2×radius+1 wide and 3 tall: radius 1 gives 27 positions, and radius 0 gives a
	 * 3-block column. A block is placed only where the position passes m_60795_ and the placed
	 * state passes m_60710_.
	 */
	private void igniteArea(BlockPos center, int radius) {
		for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -1, -radius), center.m_7918_(radius, 1, radius))) {
			if (m_9236_().m_8055_(pos).m_60795_() && Blocks.f_50083_.m_49966_().m_60710_(m_9236_(), pos)) {
				m_9236_().m_7731_(pos, Blocks.f_50083_.m_49966_(), Block.f_152383_);
			}
		}
	}

	private void damageAirburst(double x, double y, double z) {
		// A 7×6×7 box around the impact; each living entity in it except the owner takes 4.0
		// damage.
		AABB area = new AABB(x - 3.5D, y - 3.0D, z - 3.5D, x + 3.5D, y + 3.0D, z + 3.5D);
		for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, area, entity -> entity != m_19749_())) {
			target.m_6469_(m_269291_().m_269390_(this, m_19749_()), 4.0F);
		}
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_("LifeTicks", lifeTicks);
		tag.m_128359_("AmmoType", getAmmoType().name());
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		lifeTicks = tag.m_128451_("LifeTicks");
		// A missing key keeps the current type. An unrecognised name falls back to STANDARD,
		// because valueOf throws IllegalArgumentException for it.
		if (tag.m_128441_("AmmoType")) {
			try {
				setAmmoType(HwachaAmmoType.valueOf(tag.m_128461_("AmmoType")));
			} catch (IllegalArgumentException ignored) {
				setAmmoType(HwachaAmmoType.STANDARD);
			}
		}
	}
}
