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

/**
 * Tracks where a target was last heard through thin cover and whether one breach of the blocking
 * block has been tried. reset() clears all of it, including the breach.
 */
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
		long now = level.getGameTime();
		// Ignores new sounds within 12 ticks of the last one, and sounds more than 20 blocks (sqrt
		// 400) from the last seen position.
		if ((heard != null && now - heardAt < 12) || (lastSeen != null && target.distanceToSqr(lastSeen) > 400)) {
			return false;
		}
		Vec3 ear = dragon.getEyePosition();
		if (target.distanceToSqr(ear) > 28 * 28 || !transmits(level, ear, target)) {
			return false;
		}
		// Snaps to the centre of a 4-block column and floors y. For example, x = 9.3 becomes 4*2+2
		// = 10.
		heard = new Vec3(4 * Math.floor(target.x / 4) + 2, Math.floor(target.y), 4 * Math.floor(target.z / 4) + 2);
		heardAt = now;
		return true;
	}

	static boolean transmits(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 delta = end.subtract(start);
		// Takes three samples per block so a one-block wall is not stepped over. Repeat samples in
		// the same block are skipped.
		int steps = Math.max(1, (int)Math.ceil(delta.length() * 3));
		int leaves = 0;
		BlockPos firstWood = null;
		boolean insideWood = false;
		// Bit 1 means the wood lies in one X plane, bit 2 in one Y plane and bit 4 in one Z plane,
		// each with a thin face. Sound passes one flat, thin wooden wall only; wood met again
		// after leaving it fails.
		int possiblePlanes = 7;
		BlockPos previous = null;
		for (int i = 0; i <= steps; i++) {
			BlockPos pos = BlockPos.containing(start.add(delta.scale(i / (double)steps)));
			if (pos.equals(previous)) {
				continue;
			}
			previous = pos;
			// Fails on unloaded chunks rather than loading them.
			if (!level.hasChunkAt(pos)) {
				return false;
			}
			BlockState block = level.getBlockState(pos);
			if (DragonBreach.timber(block) || block.is(BlockTags.LOGS) || block.is(BlockTags.WOODEN_DOORS)) {
				if (!insideWood && firstWood != null) {
					return false;
				}
				if (firstWood == null) {
					firstWood = pos;
				}
				insideWood = true;
				if (pos.getX() != firstWood.getX() || !DragonBreach.thin(level, pos, Direction.EAST)) {
					possiblePlanes &= ~1;
				}
				if (pos.getY() != firstWood.getY() || !DragonBreach.thin(level, pos, Direction.UP)) {
					possiblePlanes &= ~2;
				}
				if (pos.getZ() != firstWood.getZ() || !DragonBreach.thin(level, pos, Direction.SOUTH)) {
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
				} else if (!block.getCollisionShape(level, pos).isEmpty() || !block.getFluidState().isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	Vec3 point(ServerLevel level, Vec3 lastSeen) {
		// A heard point stays valid for 75 ticks, then the last seen position is used.
		return heard != null && level.getGameTime() - heardAt <= 75 ? heard : lastSeen;
	}

	boolean clearObstacle(ServerLevel level, CombatNpcEntity rider, Entity dragon, Vec3 lastSeen) {
		if (attempted) {
			return false;
		}
		if (obstacle == null) {
			BlockHitResult hit = DragonFlight.ray(level, dragon, IceAndFireDragonCompat.headPosition(dragon),
				point(level, lastSeen).add(0, 0.9, 0));
			if (hit.getType() != HitResult.Type.BLOCK) {
				return false;
			}
			BlockPos pos = hit.getBlockPos();
			BlockState block = level.getBlockState(pos);
			// Non-foliage blocks are breached only if the target was heard within 55 ticks.
			if ((!DragonBreach.foliage(block) && (heard == null || level.getGameTime() - heardAt > 55)) ||
				!DragonBreach.eligible(level, dragon, pos, false)) {
				return false;
			}
			obstacle = pos;
		}
		if (breach.advance(level, rider, dragon, obstacle, false)) {
			return true;
		}
		// One failed breach blocks further attempts until reset().
		attempted = true;
		return false;
	}
}
