/*
 * Moves a dragon directly, through position and rotation changes rather than its own movement
 * control. fly turns toward a waypoint at a size-limited rate, moves forward and climbs or dives
 * in proportion to the height error. hover holds a station point, and move applies each step and
 * clears velocity. surface, ray and clear give terrain and line tests, and landingSite tries
 * points around a spot until canLand accepts one.
 */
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
		// Larger dragons circle wider, for example size 20 gives 14 + 18 = 32, kept between 18 and
		// 48.
		return Mth.m_14008_(14 + IceAndFireDragonCompat.size(dragon) * 0.9, 18, 48);
	}

	static float turnRate(Entity dragon) {
		// Larger dragons turn slower, for example size 20 gives 7.5 - 2.8 = 4.7 degrees per tick,
		// kept between 3 and 7.
		return (float)Mth.m_14008_(7.5 - IceAndFireDragonCompat.size(dragon) * 0.14, 3, 7);
	}

	static Vec3 heading(Entity dragon) {
		return Vec3.m_82498_(0, dragon.m_146908_());
	}

	static Vec3 orbit(Entity dragon, Vec3 center, boolean clockwise, double radius) {
		Vec3 radial = dragon.m_20182_().m_82546_(center);
		// Aims 0.55 radians ahead around the circle, at 7 + 0.19 * radius above the centre.
		double angle = Math.atan2(radial.f_82481_, radial.f_82479_) + (clockwise ? 0.55 : -0.55);
		return center.m_82520_(Math.cos(angle) * radius, 7 + radius * 0.19, Math.sin(angle) * radius);
	}

	static void turn(Entity dragon, Vec3 direction, float limit) {
		// A purely vertical or zero direction leaves the yaw unchanged.
		if (direction.m_165925_() < 1.0E-6) {
			return;
		}
		float aim = (float)Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
		float yaw = Mth.m_14148_(dragon.m_146908_(), aim, limit);
		dragon.m_146922_(yaw);
		dragon.m_5618_(yaw);
		dragon.m_5616_(yaw);
	}

	static void airborne(Entity dragon, boolean flying) {
		IceAndFireDragonCompat.setFlying(dragon, flying);
		IceAndFireDragonCompat.setHovering(dragon, false);
		dragon.m_20242_(flying);
		dragon.f_19789_ = 0;
	}

	static void fly(ServerLevel level, Entity dragon, Vec3 waypoint, double speed, boolean terrainClearance) {
		airborne(dragon, true);
		Vec3 offset = waypoint.m_82546_(dragon.m_20182_());
		double horizontal = offset.m_165924_();
		turn(dragon, offset, turnRate(dragon));
		Vec3 forward = heading(dragon);
		// Forward travel is capped at 27% of the horizontal gap, so the dragon slows as it nears
		// the waypoint.
		double travel = Math.min(speed, horizontal * 0.27);
		double desiredY = waypoint.f_82480_;
		if (terrainClearance) {
			Vec3 ahead = dragon.m_20182_().m_82549_(forward.m_82490_(Math.min(8, horizontal)));
			desiredY = Math.max(desiredY, surface(level, ahead) + 3);
		}
		desiredY = Math.min(desiredY, level.m_151558_() - dragon.m_20206_() - 1);
		// Climbs by 23% of the height error per call, limited to 85% of the speed.
		double lift = Mth.m_14008_((desiredY - dragon.m_20186_()) * 0.23, -speed * 0.85, speed * 0.85);
		Vec3 step = forward.m_82490_(travel).m_82520_(0, lift, 0);
		// The 0.15 floor keeps the pitch from going vertical when there is almost no forward
		// travel.
		float pitch = (float)-Math.toDegrees(Math.atan2(lift, Math.max(0.15, travel)));
		dragon.m_146926_(Mth.m_14148_(dragon.m_146909_(), 0, 4));
		tilt(dragon, Mth.m_14036_(pitch, -28, 38));
		move(dragon, step);
	}

	static void tilt(Entity dragon, float wanted) {
		// Body tilt eases toward the wanted angle by at most 3.5 degrees per call.
		float pitch = Mth.m_14148_(IceAndFireDragonCompat.previousPitch(dragon), wanted, 3.5F);
		IceAndFireDragonCompat.pitch(dragon, pitch);
	}

	static void hover(Entity dragon, Vec3 station, double maxSpeed) {
		IceAndFireDragonCompat.setFlying(dragon, false);
		IceAndFireDragonCompat.setHovering(dragon, true);
		dragon.m_20242_(true);
		dragon.f_19789_ = 0;
		Vec3 offset = station.m_82546_(dragon.m_20182_());
		// Closes 12% of the horizontal gap per call, capped at maxSpeed; the vertical part closes
		// 16% per call, capped at 0.32.
		Vec3 horizontal = new Vec3(offset.f_82479_, 0, offset.f_82481_).m_82490_(0.12);
		if (horizontal.m_82556_() > maxSpeed * maxSpeed) {
			horizontal = horizontal.m_82541_().m_82490_(maxSpeed);
		}
		move(dragon, horizontal.m_82520_(0, Mth.m_14008_(offset.f_82480_ * 0.16, -0.32, 0.32), 0));
		tilt(dragon, 0);
	}

	static void move(Entity dragon, Vec3 step) {
		dragon.m_6478_(MoverType.SELF, step);
		// Velocity is cleared so the only movement is the step these helpers apply.
		dragon.m_20256_(Vec3.f_82478_);
		dragon.f_19812_ = true;
	}

	static int surface(ServerLevel level, Vec3 point) {
		BlockPos pos = BlockPos.m_274446_(point);
		// An unloaded column reports the minimum build height.
		return level.m_46749_(pos) ? level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_()) : level.m_141937_();
	}

	static BlockHitResult ray(ServerLevel level, Entity dragon, Vec3 start, Vec3 end) {
		return level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, dragon));
	}

	static boolean clear(ServerLevel level, Entity dragon, Vec3 start, Vec3 end) {
		return ray(level, dragon, start, end).m_6662_() == HitResult.Type.MISS;
	}

	static Vec3 landingSite(ServerLevel level, Entity dragon, Vec3 near, float yaw) {
		double spacing = Math.max(4, dragon.m_20205_() + 2);
		for (int i = 0; i < 8; i++) {
			// Tries bearings of 145, 105, 65 and 25 degrees off the yaw, switching sides each
			// time, starting behind and moving forward.
			float bearing = yaw + (i % 2 == 0 ? 1 : -1) * (145 - 40 * (i / 2));
			Vec3 point = near.m_82549_(Vec3.m_82498_(0, bearing).m_82490_(spacing));
			Vec3 site = Vec3.m_82539_(BlockPos.m_274561_(point.f_82479_, surface(level, point), point.f_82481_));
			// A site must be within 3 blocks of the height of near.
			if (Math.abs(site.f_82480_ - near.f_82480_) <= 3 && canLand(level, dragon, site)) {
				return site;
			}
		}
		return null;
	}

	static boolean canLand(ServerLevel level, Entity dragon, Vec3 site) {
		// The dragon's current box is moved onto the site and shrunk slightly, so touching faces
		// are not counted as collisions.
		AABB body = dragon.m_20191_().m_82383_(site.m_82546_(dragon.m_20182_())).m_82406_(0.02);
		if (!level.m_6857_().m_61935_(body) ||
			!level.m_45756_(dragon, body) || level.m_46855_(body)) {
			return false;
		}
		// Every block under the footprint must be loaded, sturdy on top and free of fluid.
		int y = Mth.m_14107_(site.f_82480_ - 0.01);
		for (int x = Mth.m_14107_(body.f_82288_); x <= Mth.m_14107_(body.f_82291_); x++) {
			for (int z = Mth.m_14107_(body.f_82290_); z <= Mth.m_14107_(body.f_82293_); z++) {
				BlockPos floor = new BlockPos(x, y, z);
				if (!level.m_46749_(floor) || !level.m_8055_(floor).m_60783_(level, floor, Direction.UP) ||
					!level.m_6425_(floor).m_76178_()) {
					return false;
				}
			}
		}
		return true;
	}
}
