/*
 * Tracks where a dragon last heard a hidden target, and lets it try to break one block blocking
 * the way to that spot. hear records a point snapped to a 4-block grid when the target is within
 * 28 blocks of the dragon's eyes and transmits finds the line between them open enough. point
 * prefers that heard point over the last-seen one for 75 ticks. clearObstacle ray-casts toward
 * point and passes the hit block to the shared breach. Only one breach is attempted until reset is
 * called.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;

final class DragonCoverSearch {
	private Vec3 heard;
	private long heardAt;
	private BlockPos obstacle;
	private boolean attempted;
	final DragonBreach breach = new DragonBreach();

	void reset() {
		heard = null;
		obstacle = null;
		attempted = false;
		breach.reset();
	}

	boolean hear(ServerLevel level, Entity dragon, Vec3 target, Vec3 lastSeen) {
		long now = level.m_46467_();
		// A heard point is refreshed at most every 12 ticks, and a target more than 20 blocks (400
		// squared) from where it was last seen is not heard.
		if ((heard != null && now - heardAt < 12) || (lastSeen != null && target.m_82557_(lastSeen) > 400)) {
			return false;
		}
		Vec3 ear = dragon.m_146892_();
		if (target.m_82557_(ear) > 28 * 28 || !transmits(level, ear, target)) {
			return false;
		}
		// Snaps to the centre of a 4x4 column, so small moves keep the same point; for example x =
		// 9.7 gives 4 * 2 + 2 = 10.
		heard = new Vec3(4 * Math.floor(target.f_82479_ / 4) + 2, Math.floor(target.f_82480_), 4 * Math.floor(target.f_82481_ / 4) + 2);
		heardAt = now;
		return true;
	}

	static boolean transmits(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 delta = end.m_82546_(start);
		int steps = Math.max(1, (int)Math.ceil(delta.m_82553_() * 3));
		int leaves = 0;
		BlockPos firstWood = null;
		boolean insideWood = false;
		int possiblePlanes = 7;
		BlockPos previous = null;
		for (int i = 0; i <= steps; i++) {
			BlockPos pos = BlockPos.m_274446_(start.m_82549_(delta.m_82490_(i / (double)steps)));
			if (pos.equals(previous)) {
				continue;
			}
			previous = pos;
			if (!level.m_46749_(pos)) {
				return false;
			}
			BlockState block = level.m_8055_(pos);
			if (DragonBreach.timber(block) || block.m_204336_(BlockTags.f_13106_) || block.m_204336_(BlockTags.WOODEN_DOORS)) {
				if (!insideWood && firstWood != null) {
					return false;
				}
				if (firstWood == null) {
					firstWood = pos;
				}
				insideWood = true;
				if (pos.m_123341_() != firstWood.m_123341_() || !DragonBreach.thin(level, pos, Direction.EAST)) {
					possiblePlanes &= ~1;
				}
				if (pos.m_123342_() != firstWood.m_123342_() || !DragonBreach.thin(level, pos, Direction.UP)) {
					possiblePlanes &= ~2;
				}
				if (pos.m_123343_() != firstWood.m_123343_() || !DragonBreach.thin(level, pos, Direction.SOUTH)) {
					possiblePlanes &= ~4;
				}
				if (possiblePlanes == 0) {
					return false;
				}
			} else {
				insideWood = false;
				if (DragonBreach.foliage(block)) {
					leaves++;
					if (leaves > 3) {
						return false;
					}
				} else if (!block.m_60812_(level, pos).m_83281_() || !block.m_60819_().m_76178_()) {
					return false;
				}
			}
		}
		return true;
	}

	Vec3 point(ServerLevel level, Vec3 lastSeen) {
		return heard != null && level.m_46467_() - heardAt <= 75 ? heard : lastSeen;
	}

	boolean clearObstacle(ServerLevel level, CombatNpcEntity rider, Entity dragon, Vec3 lastSeen) {
		// Latched by a failed advance, so each reset allows one breach.
		if (attempted) {
			return false;
		}
		if (obstacle == null) {
			BlockHitResult hit = DragonFlight.ray(level, dragon, IceAndFireDragonCompat.headPosition(dragon),
				point(level, lastSeen).m_82520_(0, 0.9, 0));
			if (hit.m_6662_() != HitResult.Type.BLOCK) {
				return false;
			}
			BlockPos pos = hit.m_82425_();
			BlockState block = level.m_8055_(pos);
			// Non-leaf blocks are only targeted if the target was heard within the last 55 ticks;
			// leaves need no hearing, but both must pass eligible.
			if ((!DragonBreach.foliage(block) && (heard == null || level.m_46467_() - heardAt > 55)) ||
				!DragonBreach.eligible(level, dragon, pos, false)) {
				return false;
			}
			obstacle = pos;
		}
		if (breach.advance(level, rider, dragon, obstacle, false)) {
			return true;
		}
		attempted = true;
		return false;
	}
}
