/*
 * Static checks that decide whether an entity may take a horizontal step. Each one drops the Y
 * part of the direction, projects a point ahead whose distance grows with the entity's m_20205_
 * and the step length, and probes blocks there. canMoveSafely wants ground at the centre and on
 * one side unless a permitted water entry lies ahead. canMoveMountedSafely refuses water and needs
 * a landing within the drop limit plus a free projected box, and canContinueMountedOrbit adds side
 * water probes before deferring to it.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;

public final class NpcMovementSafety {
	/**
	 * findSupportTop probes from this many blocks below up to one more: drops 0, 1 and 2.
	 */
	private static final int MAX_SAFE_DROP = 1;

	private NpcMovementSafety() {
	}

	public static boolean canMoveSafely(Entity entity, Vec3 horizontalDirection) {
		Vec3 horizontal = new Vec3(horizontalDirection.f_82479_, 0, horizontalDirection.f_82481_);
		// A near-zero step is no movement and is always allowed.
		if (horizontal.m_82556_() < 1.0E-6D)
			return true;
		// Probing happens only when m_20096_ holds and neither m_20072_ nor m_20077_ does;
		// otherwise the move passes unchecked.
		if (!entity.m_20096_() || entity.m_20072_() || entity.m_20077_())
			return true;
		Vec3 direction = horizontal.m_82541_();
		// Example: m_20205_ 0.6 and step length 0.2 give 0.36 + 0.2 = 0.56, raised to the 0.75
		// minimum.
		double lookAhead = Math.max(0.75D, entity.m_20205_() * 0.6D + horizontal.m_82553_());
		// (-z, 0, x) is perpendicular to the direction in the horizontal plane; it is scaled to at
		// least 0.15.
		Vec3 side = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82490_(Math.max(0.15D, entity.m_20205_() * 0.32D));
		Vec3 front = entity.m_20182_().m_82549_(direction.m_82490_(lookAhead));
		double footY = entity.m_20186_();
		// Water at any of the three probes ahead permits the step for entities allowed to enter
		// water.
		if (combatNpcMayEnterWater(entity) && (isWaterAt(entity, front.f_82479_, footY, front.f_82481_)
				|| isWaterAt(entity, front.f_82479_ + side.f_82479_, footY, front.f_82481_ + side.f_82481_)
				|| isWaterAt(entity, front.f_82479_ - side.f_82479_, footY, front.f_82481_ - side.f_82481_)))
			return true;
		// The centre probe and at least one side probe must find ground within a safe drop.
		boolean centreSupported = hasSafeSupport(entity, front.f_82479_, footY, front.f_82481_);
		boolean leftSupported = hasSafeSupport(entity, front.f_82479_ + side.f_82479_, footY, front.f_82481_ + side.f_82481_);
		boolean rightSupported = hasSafeSupport(entity, front.f_82479_ - side.f_82479_, footY, front.f_82481_ - side.f_82481_);
		return centreSupported && (leftSupported || rightSupported);
	}

	public static boolean canMoveMountedSafely(Entity entity, Vec3 horizontalDirection) {
		Vec3 horizontal = new Vec3(horizontalDirection.f_82479_, 0, horizontalDirection.f_82481_);
		if (horizontal.m_82556_() < 1.0E-6D)
			return true;
		if (!entity.m_20096_() || entity.m_20072_() || entity.m_20077_())
			return true;
		Vec3 direction = horizontal.m_82541_();
		double lookAhead = Math.max(0.75D, entity.m_20205_() * 0.6D + horizontal.m_82553_());
		Vec3 front = entity.m_20182_().m_82549_(direction.m_82490_(lookAhead));
		double footY = entity.m_20186_();
		// Only the centre probe is checked for water when mounted.
		if (isWaterAt(entity, front.f_82479_, footY, front.f_82481_))
			return false;
		Double landingY = findSupportTop(entity, front.f_82479_, footY, front.f_82481_, 1.35D);
		// With no support in range, the step is allowed only if the box moved ahead at the same
		// height passes m_45756_.
		if (landingY == null) {
			AABB falling = entity.m_20191_().m_82386_(
					direction.f_82479_ * lookAhead, 0, direction.f_82481_ * lookAhead).m_82406_(1.0E-4D);
			return entity.m_9236_().m_45756_(entity, falling);
		}
		double verticalOffset = landingY - footY;
		if (verticalOffset > MAX_SAFE_DROP)
			return false;
		// With support found, the box is also moved up or down by the offset to the landing
		// height.
		AABB projected = entity.m_20191_().m_82386_(
				direction.f_82479_ * lookAhead, verticalOffset, direction.f_82481_ * lookAhead).m_82406_(1.0E-4D);
		return entity.m_9236_().m_45756_(entity, projected);
	}

	public static boolean canContinueMountedOrbit(Entity entity, Vec3 horizontalDirection) {
		Vec3 horizontal = new Vec3(horizontalDirection.f_82479_, 0, horizontalDirection.f_82481_);
		// Unlike the other checks, a zero step or either water flag refuses the orbit.
		if (horizontal.m_82556_() < 1.0E-6D
				|| entity.m_20072_() || entity.m_20077_())
			return false;
		Vec3 direction = horizontal.m_82541_();
		// Orbits look further ahead: at least 0.9, with a 0.65 width factor.
		double lookAhead = Math.max(0.9D, entity.m_20205_() * 0.65D + horizontal.m_82553_());
		Vec3 forward = direction.m_82490_(lookAhead);
		Vec3 destination = entity.m_20182_().m_82549_(forward);
		double sideDistance = Math.max(0.18D, entity.m_20205_() * 0.32D);
		Vec3 side = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82490_(sideDistance);
		double footY = entity.m_20186_();
		if (isWaterAt(entity, destination.f_82479_, footY, destination.f_82481_)
				|| isWaterAt(entity, destination.f_82479_ + side.f_82479_, footY,
						destination.f_82481_ + side.f_82481_)
				|| isWaterAt(entity, destination.f_82479_ - side.f_82479_, footY,
						destination.f_82481_ - side.f_82481_))
			return false;
		// The direction passed on is normalised, so the mounted look-ahead becomes max(0.75, 0.6
		// times m_20205_ plus 1).
		return canMoveMountedSafely(entity, direction);
	}

	private static boolean combatNpcMayEnterWater(Entity entity) {
		// A following NPC with no m_5448_ target may enter water only during a water crossing;
		// anything else only when it is a combat or faction soldier NPC.
		if (entity instanceof PlayerOwnedNpcEntity npc
				&& npc.getCurrentCommand() == NpcCommandType.FOLLOW
				&& npc.m_5448_() == null) {
			return NpcWaterEscape.hasCrossing(npc);
		}
		return entity instanceof CombatNpcEntity || entity instanceof FactionSoldierNpcEntity;
	}

	private static boolean isWaterAt(Entity entity, double x, double y, double z) {
		BlockPos pos = BlockPos.m_274561_(x, y, z);
		// Both the block at the probe and the one below it count.
		return entity.m_9236_().m_6425_(pos).m_205070_(FluidTags.f_13131_)
				|| entity.m_9236_().m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_);
	}

	private static boolean hasSafeSupport(Entity entity, double x, double footY, double z) {
		// Allows supports up to 1.1 units below the feet.
		return hasSupportWithinDrop(entity, x, footY, z, 1.1D);
	}

	private static Double findSupportTop(Entity entity, double x, double footY, double z, double maxDrop) {
		for (int drop = 0; drop <= MAX_SAFE_DROP + 1; ++drop) {
			// Example with footY 64.0: the probes fall in blocks 63, 62 and 61, since each starts
			// 0.05 below the feet.
			BlockPos pos = BlockPos.m_274561_(x, footY - 0.05D - drop, z);
			net.minecraft.world.level.block.state.BlockState state = entity.m_9236_().m_8055_(pos);
			VoxelShape shape = state.m_60812_(entity.m_9236_(), pos);
			if (shape.m_83281_())
				continue;
			// Example: a full block at 63 has top 64, a drop of 0; a half-height shape there gives
			// 63.5, a drop of 0.5.
			double supportTop = pos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
			double dropDistance = footY - supportTop;
			// Supports from 0.6 above the feet down to maxDrop below qualify, and the first probe
			// that qualifies is returned.
			if (dropDistance < -0.6D || dropDistance > maxDrop)
				continue;
			return supportTop;
		}
		return null;
	}

	private static boolean hasSupportWithinDrop(Entity entity, double x, double footY, double z, double maxDrop) {
		return findSupportTop(entity, x, footY, z, maxDrop) != null;
	}
}
