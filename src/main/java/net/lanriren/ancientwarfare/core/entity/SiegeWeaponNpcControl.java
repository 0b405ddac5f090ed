/*
 * Static helpers let a PathfinderMob engineer operate a siege weapon carried by a
 * ChestPushcartEntity. They decide whether the engineer may operate it, mount or dismount the
 * engineer, check whether a target is in range, and aim. Aiming uses a world yaw from worldYawTo,
 * which localYaw turns into a weapon-relative yaw. Pitch is either pointed straight at the target
 * or solved from projectile physics, and clearBallisticPitch keeps the first solved pitch whose
 * sampled flight path hits no block in the level. supplyFactionAmmo places the given ammo into an
 * empty slot when the engineer is a SiegeAmmoSupplier. The class holds no state, and each call
 * reads only the entities passed in.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.siege.SiegeAmmoSupplier;

final class SiegeWeaponNpcControl {
    private SiegeWeaponNpcControl() {
    }

    /**
     * Operation is allowed only when both entities pass m_6084_ and the weapon's m_146895_ is null
     * or the engineer itself, so a weapon already held by another entity is refused.
     */
    static boolean canOperate(ChestPushcartEntity entity, PathfinderMob engineer) {
        if (!entity.m_6084_() || !engineer.m_6084_()) {
            return false;
        }

        Entity vehicle = entity.m_146895_();
        return vehicle == null || vehicle == engineer;
    }

    static boolean beginOperation(ChestPushcartEntity entity, PathfinderMob engineer) {
        if (!canOperate(entity, engineer)) {
            return false;
        }

        // An engineer already riding this weapon gets true without stopping navigation or mounting
        // again.
        if (engineer.m_20202_() == entity) {
            return true;
        }

        // Navigation is stopped first, then the result of m_7998_(entity, true) is returned, so a
        // failed mount reports false.
        engineer.m_21573_().m_26573_();
        return engineer.m_7998_(entity, true);
    }

    static void stopOperation(ChestPushcartEntity entity, PathfinderMob engineer) {
        // Dismounts only when the engineer rides this particular weapon, and leaves any other
        // vehicle alone.
        if (engineer.m_20202_() == entity) {
            engineer.m_8127_();
        }
    }

    static boolean canAttack(ChestPushcartEntity entity, LivingEntity target, double minRange, double maxRange) {
        // The entity from the weapon's m_6688_ is never accepted as a target.
        if (target == null || !target.m_6084_() || target == entity.m_6688_()) {
            return false;
        }

        // Squared distances avoid a square root, and both bounds are inclusive. With minRange 4
        // and maxRange 30, a target at squared distance 100 (10 blocks) passes, while one at 9 (3
        // blocks) fails.
        double rangeSqr = entity.m_20280_(target);
        return rangeSqr >= minRange * minRange && rangeSqr <= maxRange * maxRange;
    }

    static float worldYawTo(LivingEntity target, Entity weapon) {
        double dx = target.m_20185_() - weapon.m_20185_();
        double dz = target.m_20189_() - weapon.m_20189_();
        // atan2(-dx, dz) gives 0 degrees for a target straight along +z and -90 for one along +x.
        // This matches the direction vector (-sin, 0, cos) that hasClearBallisticPath builds from
        // the yaw.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    static float pitchTo(LivingEntity target, Entity weapon, double muzzleHeight) {
        double dx = target.m_20185_() - weapon.m_20185_();
        double dz = target.m_20189_() - weapon.m_20189_();
        // Measures from the muzzle (weapon y plus muzzleHeight) to the target point from
        // m_20227_(0.5D), so a positive result means aiming upward.
        double dy = target.m_20227_(0.5D) - (weapon.m_20186_() + muzzleHeight);
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        return (float) Math.toDegrees(Math.atan2(dy, horizontal));
    }

    /** @return the low ballistic arc pitch, or the direct pitch when the target is out of reach. */
    static float ballisticPitchTo(LivingEntity target, Entity weapon, double muzzleHeight, double velocity,
            double gravity) {
        float[] pitches = ballisticPitchesTo(target, weapon, muzzleHeight, velocity, gravity);
        // An empty array can only mean no solution, because ballisticPitchesTo already returns the
        // pitchTo value for degenerate geometry.
        return pitches.length == 0 ? pitchTo(target, weapon, muzzleHeight) : pitches[0];
    }

    /** @return the first ballistic pitch within the limits that has a clear path, or NaN. */
    static float clearBallisticPitch(Level level, Entity weapon, LivingEntity target, double muzzleHeight,
            double muzzleForward, double velocity, double gravity, float worldYaw, float minPitch, float maxPitch) {
        // Delegates with zero separation, so every block along the path counts.
        return clearBallisticPitch(
                level,
                weapon,
                target,
                muzzleHeight,
                muzzleForward,
                velocity,
                gravity,
                worldYaw,
                minPitch,
                maxPitch,
                0.0D);
    }

    /** @param baseSeparation distance from the muzzle within which blocks do not count as obstructions. */
    static float clearBallisticPitch(Level level, Entity weapon, LivingEntity target, double muzzleHeight,
            double muzzleForward, double velocity, double gravity, float worldYaw, float minPitch, float maxPitch,
            double baseSeparation) {
        // Candidates arrive low arc first, so the flatter shot wins when both arcs fit the limits
        // and are clear. Callers must test the result with Float.isNaN, since NaN fails every
        // comparison.
        for (float pitch : ballisticPitchesTo(target, weapon, muzzleHeight, velocity, gravity)) {
            if (pitch >= minPitch && pitch <= maxPitch && hasClearBallisticPath(
                    level,
                    weapon,
                    target,
                    muzzleHeight,
                    muzzleForward,
                    velocity,
                    gravity,
                    worldYaw,
                    pitch,
                    baseSeparation)) {
                return pitch;
            }
        }
        return Float.NaN;
    }

    private static float[] ballisticPitchesTo(LivingEntity target, Entity weapon, double muzzleHeight,
            double velocity, double gravity) {
        double dx = target.m_20185_() - weapon.m_20185_();
        double dz = target.m_20189_() - weapon.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 0.001D || velocity <= 0.001D || gravity <= 0.0D) {
            // Degenerate geometry: fall back to point-at so callers still get a usable pitch.
            return new float[] { pitchTo(target, weapon, muzzleHeight) };
        }
        double dy = target.m_20227_(0.5D) - (weapon.m_20186_() + muzzleHeight);
        double v2 = velocity * velocity;
        // Projectile formula tan(pitch) = (v² ± sqrt(v⁴ − g(g·x² + 2·y·v²))) / (g·x). For example,
        // with v=1, g=0.05, x=10 and y=0, the discriminant is 0.75 and its root is about 0.866.
        // That gives a low arc of atan(0.268), about 15 degrees, and a high arc of atan(3.732),
        // about 75 degrees.
        double discriminant = v2 * v2 - gravity * (gravity * horizontal * horizontal + 2.0D * dy * v2);
        if (discriminant < 0.0D) {
            return new float[0]; // Target outside the engine's range envelope.
        }

        double sqrt = Math.sqrt(discriminant);
        float lowArc = (float) Math.toDegrees(Math.atan((v2 - sqrt) / (gravity * horizontal)));
        float highArc = (float) Math.toDegrees(Math.atan((v2 + sqrt) / (gravity * horizontal)));
        // When the discriminant is near zero both arcs coincide, and only one pitch is returned.
        return Math.abs(highArc - lowArc) < 0.01F ? new float[] { lowArc } : new float[] { lowArc, highArc };
    }

    static float localYaw(float worldYaw, Entity weapon) {
        // The result is relative to the weapon's current m_146908_ value, which is the frame
        // isWithinYaw expects.
        return Mth.m_14177_(worldYaw - weapon.m_146908_());
    }

    static boolean isWithinYaw(float localTargetYaw, float maxYaw) {
        // maxYaw is a half-width: a value of 45 accepts targets up to 45 degrees on either side.
        return Math.abs(Mth.m_14177_(localTargetYaw)) <= maxYaw;
    }

    static boolean hasClearBallisticPath(Level level, Entity weapon, LivingEntity target, double muzzleHeight,
            double muzzleForward, double velocity, double gravity, float worldYaw, float pitch) {
        // Delegates with zero separation, so blocks right at the muzzle also count as
        // obstructions.
        return hasClearBallisticPath(
                level,
                weapon,
                target,
                muzzleHeight,
                muzzleForward,
                velocity,
                gravity,
                worldYaw,
                pitch,
                0.0D);
    }

    static boolean hasClearBallisticPath(Level level, Entity weapon, LivingEntity target, double muzzleHeight,
            double muzzleForward, double velocity, double gravity, float worldYaw, float pitch,
            double baseSeparation) {
        // Zero gravity passes this check and gives straight-line segments, but negative gravity is
        // rejected.
        if (level == null || target == null || velocity <= 0.001D || gravity < 0.0D) {
            return false;
        }

        double yaw = Math.toRadians(worldYaw);
        double pitchRad = Math.toRadians(pitch);
        Vec3 horizontalDir = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        // Splits the speed into a horizontal part along the yaw direction, scaled by cos(pitch),
        // and a vertical part, scaled by sin(pitch).
        Vec3 launchVelocity = horizontalDir.m_82490_(velocity * Math.cos(pitchRad)).m_82520_(
                0.0D,
                velocity * Math.sin(pitchRad),
                0.0D);
        Vec3 start = weapon.m_20182_()
                .m_82549_(horizontalDir.m_82490_(muzzleForward))
                .m_82520_(0.0D, muzzleHeight, 0.0D);
        // Flight time is horizontal distance over horizontal speed. The distance is measured from
        // the weapon position, not from the muzzle start, so the simulated path ends at the
        // target's horizontal distance from the weapon.
        double horizontalDistance = Math.sqrt(
                weapon.m_20275_(target.m_20185_(), weapon.m_20186_(), target.m_20189_()));
        double horizontalSpeed = launchVelocity.m_165924_();
        // Near-vertical pitches would make the duration explode, so they are rejected outright.
        if (horizontalSpeed < 0.01D) {
            return false;
        }

        double duration = horizontalDistance / horizontalSpeed;
        // Takes about one sample per 0.2 time units, clamped to 4 to 500: a duration of 3 gives 15
        // segments, and 0.3 still gives 4.
        int samples = Math.max(4, Math.min(500, (int) Math.ceil(duration / 0.20D)));
        Vec3 previous = start;
        double separationSqr = Math.max(0.0D, baseSeparation * baseSeparation);
        for (int i = 1; i <= samples; i++) {
            double time = duration * i / samples;
            Vec3 current = start.m_82549_(launchVelocity.m_82490_(time))
                    .m_82520_(0.0D, -0.5D * gravity * time * time, 0.0D);
            Vec3 traceStart = previous;
            // A segment that begins inside the baseSeparation sphere around the muzzle is traced
            // only from the point where it leaves that sphere.
            if (separationSqr > 0.0D && previous.m_82557_(start) < separationSqr) {
                if (current.m_82557_(start) <= separationSqr) { // Whole segment lies inside the ignored zone.
                    previous = current;
                    continue;
                }
                traceStart = segmentSphereExit(previous, current, start, baseSeparation);
            }
            // Skips zero-length traces, which can occur when the exit point lands on the segment's
            // end.
            if (traceStart.m_82557_(current) <= 1.0E-8D) {
                previous = current;
                continue;
            }
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    traceStart,
                    current,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    weapon));
            // A block hit on any segment fails the whole path. Fluids are ignored, and the weapon
            // is passed as the ClipContext entity.
            if (hit.m_6662_() != HitResult.Type.MISS) {
                return false;
            }
            previous = current;
        }
        return true;
    }

    /** Returns the point where the segment from inside to outside leaves the sphere around center. */
    static Vec3 segmentSphereExit(Vec3 inside, Vec3 outside, Vec3 center, double radius) {
        // Solves |inside + t·direction − center|² = radius² as a·t² + b·t + c = 0 and takes the
        // larger root, which is the exit point. For inside (0,0,0), outside (4,0,0), center at the
        // origin and radius 1, this gives a=16, b=0, c=-1 and t=0.25, so the point is (1,0,0).
        Vec3 direction = outside.m_82546_(inside);
        Vec3 fromCenter = inside.m_82546_(center);
        double a = direction.m_82556_();
        // A zero-length segment, or one that misses the sphere, returns outside unchanged.
        if (a < 1.0E-10D) {
            return outside;
        }
        double b = 2.0D * fromCenter.m_82526_(direction);
        double c = fromCenter.m_82556_() - radius * radius;
        double discriminant = b * b - 4.0D * a * c;
        if (discriminant < 0.0D) {
            return outside;
        }
        // Clamping t to [0,1] keeps the returned point on the segment even when inside lies
        // outside the sphere.
        double t = (-b + Math.sqrt(discriminant)) / (2.0D * a);
        return inside.m_82549_(direction.m_82490_(Mth.m_14008_(t, 0.0D, 1.0D)));
    }

    static void faceVehicle(Entity weapon, float worldYaw) {
        // The same yaw goes through m_146922_, m_5616_ and m_5618_ and into f_19859_, so all four
        // agree after the call.
        weapon.m_146922_(worldYaw);
        weapon.m_5616_(worldYaw);
        weapon.m_5618_(worldYaw);
        weapon.f_19859_ = worldYaw;
    }

    /** Puts one copy of the ammo into an empty slot when the engineer supplies ammo and the weapon has none. */
    static void supplyFactionAmmo(PathfinderMob engineer, ChestPushcartEntity entity, ItemStack ammo) {
        // Nothing is added when any slot already matches ammo by ItemStack.m_150942_, so repeated
        // calls place no further ammo.
        if (!(engineer instanceof SiegeAmmoSupplier) || hasMatchingItem(entity, ammo)) {
            return;
        }

        // The first slot that is empty by m_41619_ and accepted by m_7013_ gets the ammo, followed
        // by m_6596_. If no slot qualifies, the inventory is left unchanged.
        for (int slot = 0; slot < entity.m_6643_(); slot++) {
            if (entity.m_8020_(slot).m_41619_() && entity.m_7013_(slot, ammo)) {
                entity.m_6836_(slot, ammo.m_41777_());
                entity.m_6596_();
                return;
            }
        }
    }

    private static boolean hasMatchingItem(ChestPushcartEntity entity, ItemStack ammo) {
        for (int slot = 0; slot < entity.m_6643_(); slot++) {
            if (ItemStack.m_150942_(entity.m_8020_(slot), ammo)) {
                return true;
            }
        }
        return false;
    }
}
