package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;

final class DragonFlight {
	private DragonFlight() {
	}

	static double radius(Entity dragon) {
		// Larger dragons circle wider. Size 20 gives 14+18 = 32, clamped to 18..48.
		return Mth.clamp(14 + IceAndFireDragonCompat.size(dragon) * 0.9, 18, 48);
	}

	static float turnRate(Entity dragon) {
		// Larger dragons turn slower. Size 20 gives 7.5-2.8 = 4.7 degrees per tick, clamped to
		// 3..7.
		return (float)Mth.clamp(7.5 - IceAndFireDragonCompat.size(dragon) * 0.14, 3, 7);
	}

	static Vec3 heading(Entity dragon) {
		return Vec3.directionFromRotation(0, dragon.getYRot());
	}

	static Vec3 orbit(Entity dragon, Vec3 center, boolean clockwise, double radius) {
		Vec3 radial = dragon.position().subtract(center);
		// Aims 0.55 rad along the circle from the current bearing, at 7+0.19*radius above the
		// centre.
		double angle = Math.atan2(radial.z, radial.x) + (clockwise ? 0.55 : -0.55);
		return center.add(Math.cos(angle) * radius, 7 + radius * 0.19, Math.sin(angle) * radius);
	}

	static void turn(Entity dragon, Vec3 direction, float limit) {
		// With no horizontal component the yaw is undefined, so the current yaw is kept.
		if (direction.horizontalDistanceSqr() < 1.0E-6) {
			return;
		}
		float aim = (float)Math.toDegrees(Math.atan2(-direction.x, direction.z));
		float yaw = Mth.approachDegrees(dragon.getYRot(), aim, limit);
		dragon.setYRot(yaw);
		dragon.setYBodyRot(yaw);
		dragon.setYHeadRot(yaw);
	}

	static void airborne(Entity dragon, boolean flying) {
		IceAndFireDragonCompat.setFlying(dragon, flying);
		IceAndFireDragonCompat.setHovering(dragon, false);
		dragon.setNoGravity(flying);
		dragon.fallDistance = 0;
	}

	static void fly(ServerLevel level, Entity dragon, Vec3 waypoint, double speed, boolean terrainClearance) {
		airborne(dragon, true);
		Vec3 offset = waypoint.subtract(dragon.position());
		double horizontal = offset.horizontalDistance();
		turn(dragon, offset, turnRate(dragon));
		Vec3 forward = heading(dragon);
		// Capped at 27% of the remaining horizontal distance so the dragon eases in rather than
		// overshooting.
		double travel = Math.min(speed, horizontal * 0.27);
		double desiredY = waypoint.y;
		if (terrainClearance) {
			Vec3 ahead = dragon.position().add(forward.scale(Math.min(8, horizontal)));
			// Keeps 3 blocks above the surface up to 8 blocks ahead.
			desiredY = Math.max(desiredY, surface(level, ahead) + 3);
		}
		desiredY = Math.min(desiredY, level.getMaxBuildHeight() - dragon.getBbHeight() - 1);
		double lift = Mth.clamp((desiredY - dragon.getY()) * 0.23, -speed * 0.85, speed * 0.85);
		Vec3 step = forward.scale(travel).add(0, lift, 0);
		// The 0.15 floor keeps near-stationary climbs from producing a vertical pitch.
		float pitch = (float)-Math.toDegrees(Math.atan2(lift, Math.max(0.15, travel)));
		dragon.setXRot(Mth.approachDegrees(dragon.getXRot(), 0, 4));
		tilt(dragon, Mth.clamp(pitch, -28, 38));
		move(dragon, step);
	}

	static void tilt(Entity dragon, float wanted) {
		float pitch = Mth.approachDegrees(IceAndFireDragonCompat.previousPitch(dragon), wanted, 3.5F);
		IceAndFireDragonCompat.pitch(dragon, pitch);
	}

	static void hover(Entity dragon, Vec3 station, double maxSpeed) {
		IceAndFireDragonCompat.setFlying(dragon, false);
		IceAndFireDragonCompat.setHovering(dragon, true);
		dragon.setNoGravity(true);
		dragon.fallDistance = 0;
		Vec3 offset = station.subtract(dragon.position());
		Vec3 horizontal = new Vec3(offset.x, 0, offset.z).scale(0.12);
		if (horizontal.lengthSqr() > maxSpeed * maxSpeed) {
			horizontal = horizontal.normalize().scale(maxSpeed);
		}
		move(dragon, horizontal.add(0, Mth.clamp(offset.y * 0.16, -0.32, 0.32), 0));
		tilt(dragon, 0);
	}

	static void move(Entity dragon, Vec3 step) {
		dragon.move(MoverType.SELF, step);
		// Clears the velocity so vanilla motion adds no drift. hasImpulse flags the change for
		// syncing.
		dragon.setDeltaMovement(Vec3.ZERO);
		dragon.hasImpulse = true;
	}

	static int surface(ServerLevel level, Vec3 point) {
		BlockPos pos = BlockPos.containing(point);
		// Unloaded columns report the minimum build height, so no lift is added and no chunk is
		// loaded.
		return level.hasChunkAt(pos) ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) : level.getMinBuildHeight();
	}

	static BlockHitResult ray(ServerLevel level, Entity dragon, Vec3 start, Vec3 end) {
		return level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, dragon));
	}

	static boolean clear(ServerLevel level, Entity dragon, Vec3 start, Vec3 end) {
		return ray(level, dragon, start, end).getType() == HitResult.Type.MISS;
	}

	static Vec3 landingSite(ServerLevel level, Entity dragon, Vec3 near, float yaw) {
		double spacing = Math.max(4, dragon.getBbWidth() + 2);
		for (int i = 0; i < 8; i++) {
			// Bearings run +145, -145, +105, -105, +65, -65, +25, -25 degrees from yaw, from
			// behind the dragon to ahead of it.
			float bearing = yaw + (i % 2 == 0 ? 1 : -1) * (145 - 40 * (i / 2));
			Vec3 point = near.add(Vec3.directionFromRotation(0, bearing).scale(spacing));
			Vec3 site = Vec3.atBottomCenterOf(BlockPos.containing(point.x, surface(level, point), point.z));
			if (Math.abs(site.y - near.y) <= 3 && canLand(level, dragon, site)) {
				return site;
			}
		}
		return null;
	}

	static boolean canLand(ServerLevel level, Entity dragon, Vec3 site) {
		// The shrink keeps blocks that only touch the box from counting as collisions.
		AABB body = dragon.getBoundingBox().move(site.subtract(dragon.position())).deflate(0.02);
		if (!level.getWorldBorder().isWithinBounds(body) ||
			!level.noCollision(dragon, body) || level.containsAnyLiquid(body)) {
			return false;
		}
		// The 0.01 offset selects the block under the feet, not the one they stand in.
		int y = Mth.floor(site.y - 0.01);
		for (int x = Mth.floor(body.minX); x <= Mth.floor(body.maxX); x++) {
			for (int z = Mth.floor(body.minZ); z <= Mth.floor(body.maxZ); z++) {
				BlockPos floor = new BlockPos(x, y, z);
				if (!level.hasChunkAt(floor) || !level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP) ||
					!level.getFluidState(floor).isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}
}
