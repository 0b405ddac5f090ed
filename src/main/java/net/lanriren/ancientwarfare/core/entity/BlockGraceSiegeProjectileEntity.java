/*
 * Lets a thrown projectile ignore block hits within a fixed radius of a recorded origin point.
 * setBlockCollisionGraceOrigin stores the origin with a 6.0 radius, and subclasses call
 * ignoresBlockHit from their block-hit handling to skip impacts inside that sphere. Origin and
 * radius are written to and read back from the entity's compound tag, and client copies take their
 * first seen position as the origin.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

abstract class BlockGraceSiegeProjectileEntity extends ThrowableItemProjectile {
	static final double FRIENDLY_WALL_GRACE_DISTANCE = 6.0D;

	/**
	 * Null until an origin is set; while null, no block hit is ignored and nothing extra is saved.
	 */
	private Vec3 blockGraceOrigin;
	private double blockGraceDistance;

	protected BlockGraceSiegeProjectileEntity(EntityType<? extends BlockGraceSiegeProjectileEntity> entityType, Level level) {
		super(entityType, level);
	}

	protected BlockGraceSiegeProjectileEntity(EntityType<? extends BlockGraceSiegeProjectileEntity> entityType, LivingEntity shooter, Level level) {
		super(entityType, shooter, level);
	}

	final void setBlockCollisionGraceOrigin(Vec3 origin) {
		blockGraceOrigin = origin;
		blockGraceDistance = FRIENDLY_WALL_GRACE_DISTANCE;
	}

	@Override
	public void m_8119_() {
		// Client copies have no saved origin, so the first seen position is used instead
		if (m_9236_().f_46443_ && blockGraceOrigin == null) {
			setBlockCollisionGraceOrigin(m_20182_());
		}

		super.m_8119_();
	}

	/**
	 * Compares squares to avoid a root, so the default radius 6.0 becomes 36.0; a loaded distance
	 * of 0 ignores only hits exactly at the origin.
	 */
	protected final boolean ignoresBlockHit(BlockHitResult result) {
		return blockGraceOrigin != null
				&& result.m_82450_().m_82557_(blockGraceOrigin) <= blockGraceDistance * blockGraceDistance;
	}

	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		// Skipped with no origin or a zero distance, so such projectiles load back with no grace.
		if (blockGraceOrigin != null && blockGraceDistance > 0.0D) {
			compound.m_128347_("BlockGraceOriginX", blockGraceOrigin.f_82479_);
			compound.m_128347_("BlockGraceOriginY", blockGraceOrigin.f_82480_);
			compound.m_128347_("BlockGraceOriginZ", blockGraceOrigin.f_82481_);
			compound.m_128347_("BlockGraceDistance", blockGraceDistance);
		}
	}

	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		// Only the distance key gates the restore; a negative stored distance is clamped to 0.
		if (compound.m_128441_("BlockGraceDistance")) {
			blockGraceOrigin = new Vec3(compound.m_128459_("BlockGraceOriginX"), compound.m_128459_("BlockGraceOriginY"), compound.m_128459_("BlockGraceOriginZ"));
			blockGraceDistance = Math.max(0.0D, compound.m_128459_("BlockGraceDistance"));
		}
	}
}
