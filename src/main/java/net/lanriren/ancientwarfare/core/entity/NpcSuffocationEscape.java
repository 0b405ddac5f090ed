/*
 * Moves a suffocating NPC, or the Mob it rides, to the nearest spot where the box is free and
 * stands on solid ground. tryEscape returns false unless the NPC or its vehicle is suffocating.
 * findNearestSafePosition then walks square rings around the mover's block for each Y offset and
 * takes the first candidate that isSafeDestination accepts. That check needs a free box for the
 * mover and for any rider, the level's bounds test, and support under all four bottom corners.
 * Movement is stopped whether or not a spot is found; on success the mover is placed there with
 * zero velocity.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

final class NpcSuffocationEscape {
    private static final int HORIZONTAL_SEARCH_RADIUS = 5;
    /**
     * Tried in this order: same level first, then up to four blocks higher, and one block down
     * only as a last resort.
     */
    private static final int[] Y_OFFSETS = {0, 1, 2, 3, 4, -1};
    private static final double BOX_EPSILON = 0.0001D;
    /**
     * Largest gap allowed between the feet and the top of the supporting shape.
     */
    private static final double SUPPORT_TOLERANCE = 0.35D;

    private NpcSuffocationEscape() {
    }

    static boolean tryEscape(NpcBaseEntity npc) {
        Entity mover = escapeMover(npc);

        // A rider inside a solid block is enough to start the escape even when its vehicle is
        // clear.
        if (!isSuffocating(npc) && (mover == npc || !isSuffocating(mover))) {
            return false;
        }

        Vec3 destination = findNearestSafePosition(npc, mover);
        if (destination == null) {
            // Navigation and velocity are cleared even on failure, so the entity stops pushing
            // further into the block.
            stopMovement(npc, mover);
            return false;
        }

        stopMovement(npc, mover);
        mover.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        mover.m_20256_(Vec3.f_82478_);
        mover.f_19789_ = 0.0F;
        mover.f_19864_ = true;

        // The rider gets the same velocity and field resets, since only the vehicle was
        // repositioned.
        if (mover != npc) {
            npc.m_20256_(Vec3.f_82478_);
            npc.f_19789_ = 0.0F;
            npc.f_19864_ = true;
        }

        return true;
    }

    private static Entity escapeMover(NpcBaseEntity npc) {
        Entity vehicle = npc.m_20202_();
        // Non-Mob vehicles are never moved; the NPC is moved itself.
        return vehicle instanceof Mob ? vehicle : npc;
    }

    private static boolean isSuffocating(Entity entity) {
        return entity != null && entity.m_6084_() && entity.m_5830_();
    }

    private static Vec3 findNearestSafePosition(NpcBaseEntity npc, Entity mover) {
        BlockPos origin = mover.m_20183_();

        for (int yOffset : Y_OFFSETS) {
            for (int radius = 0; radius <= HORIZONTAL_SEARCH_RADIUS; radius++) {
                for (int xOffset = -radius; xOffset <= radius; xOffset++) {
                    for (int zOffset = -radius; zOffset <= radius; zOffset++) {
                        // Only visit the outer ring of each square radius
                        if (radius > 0 && Math.max(Math.abs(xOffset), Math.abs(zOffset)) != radius) {
                            continue;
                        }

                        // X and Z are block centres; Y is the bottom of the block, where the feet
                        // would stand.
                        Vec3 candidate = new Vec3(
                                origin.m_123341_() + xOffset + 0.5D,
                                origin.m_123342_() + yOffset,
                                origin.m_123343_() + zOffset + 0.5D
                        );

                        if (isSafeDestination(npc, mover, candidate)) {
                            return candidate;
                        }
                    }
                }
            }
        }

        return null;
    }

    private static boolean isSafeDestination(NpcBaseEntity npc, Entity mover, Vec3 destination) {
        AABB currentBox = mover.m_20191_();
        double moveX = destination.f_82479_ - mover.m_20185_();
        double moveY = destination.f_82480_ - mover.m_20186_();
        double moveZ = destination.f_82481_ - mover.m_20189_();
        // The current box is shifted by the same delta the move would apply, keeping its size and
        // its offset from the entity position.
        AABB candidateBox = currentBox.m_82386_(moveX, moveY, moveZ);
        Level level = mover.m_9236_();

        if (!level.m_45756_(mover, candidateBox.m_82406_(BOX_EPSILON))) {
            return false;
        }

        // With a vehicle the rider's box is shifted the same way, so neither ends up inside a
        // block.
        if (mover != npc) {
            AABB riderBox = npc.m_20191_().m_82386_(moveX, moveY, moveZ);
            if (!level.m_45756_(npc, riderBox.m_82406_(BOX_EPSILON))) {
                return false;
            }
        }

        if (!level.m_6857_().m_61935_(candidateBox)) {
            return false;
        }

        // Corners are moved inward by BOX_EPSILON so that a box edge on a block boundary samples
        // the block beneath it, not the neighbour.
        return hasSupport(level,
                candidateBox.f_82288_ + BOX_EPSILON, candidateBox.f_82289_, candidateBox.f_82290_ + BOX_EPSILON)
                && hasSupport(level, candidateBox.f_82291_ - BOX_EPSILON, candidateBox.f_82289_, candidateBox.f_82290_ + BOX_EPSILON)
                && hasSupport(level, candidateBox.f_82288_ + BOX_EPSILON, candidateBox.f_82289_, candidateBox.f_82293_ - BOX_EPSILON)
                && hasSupport(level, candidateBox.f_82291_ - BOX_EPSILON, candidateBox.f_82289_, candidateBox.f_82293_ - BOX_EPSILON);
    }

    private static boolean hasSupport(Level level, double x, double footY, double z) {
        // Probes 0.05 below the feet so a block whose top is exactly at foot level is found.
        BlockPos supportPos = BlockPos.m_274561_(x, footY - 0.05D, z);
        BlockState state = level.m_8055_(supportPos);
        VoxelShape shape = state.m_60812_(level, supportPos);

        // An empty collision shape, such as air, gives no support.
        if (shape.m_83281_()) {
            return false;
        }

        double supportTop = supportPos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
        // Example: feet at 64.0 over a full block at y=63 gives top 64.0, gap 0, accepted; over a
        // lower half slab the top is 63.5, gap 0.5 exceeds 0.35, rejected.
        return footY - supportTop >= -BOX_EPSILON && footY - supportTop <= SUPPORT_TOLERANCE;
    }

    private static void stopMovement(NpcBaseEntity npc, Entity mover) {
        npc.m_21573_().m_26573_();
        npc.m_20256_(Vec3.f_82478_);

        // A Mob vehicle also has its own path and velocity cleared, otherwise it would keep
        // driving after the move.
        if (mover instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            mob.m_20256_(Vec3.f_82478_);
        }
    }
}
