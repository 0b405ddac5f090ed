/*
 * Keeps a following NPC, or the mount it rides, from falling far behind its player by moving it to
 * a checked spot near the player. tick runs repeatedly with the same level, NPC and player, and
 * the fields carry tracking state between calls: who is followed, which entity moves, the best
 * distance so far, when progress was last seen and when the next try is allowed. A try happens
 * only when the mover is far away or has stalled. findLanding scans a box around the player and
 * uses isSafeLanding to filter spots, and reset clears the state whenever following ends or a move
 * succeeds.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class NpcFollowTeleport {
    /**
     * Beyond 48 units a relocation is tried even without a stall; kept squared so it compares
     * directly with squared distances.
     */
    private static final double FAR_DISTANCE_SQ = 48.0D * 48.0D;
    /**
     * Closer than 24 units the follower counts as near enough and all tracking is dropped.
     */
    private static final double STALLED_DISTANCE_SQ = 24.0D * 24.0D;
    private static final int STALL_TICKS = 40;
    /**
     * Riders get four times the unmounted stall time before a relocation.
     */
    private static final int MOUNTED_STALL_TICKS = 160;
    /**
     * Set before the landing search, so a failed search also waits this long before the next try.
     */
    private static final int RETRY_TICKS = 40;
    /**
     * Half-extents of the search box: 13 by 7 by 13, or 1183 positions per search.
     */
    private static final int LANDING_RADIUS = 6;
    private static final int LANDING_HEIGHT = 3;
    private UUID followTarget;
    private UUID trackedMover;
    private Vec3 progressPosition;
    /**
     * Progress needs the distance to beat this value by at least 0.5.
     */
    private double bestDistance;
    private long lastProgress;
    private long nextAttempt;

    /**
     * bestDistance and lastProgress are left as they are; clearing followTarget forces tick's
     * first branch next time, which overwrites both.
     */
    void reset() {
        followTarget = null;
        trackedMover = null;
        progressPosition = null;
        nextAttempt = 0L;
    }

    void tick(ServerLevel level, PlayerOwnedNpcEntity npc, Player player) {
        if (!npc.m_6084_() || npc.m_21525_() || npc.m_5803_() || npc.isGuiInteractionPaused()
                || npc.isLogicalDragonRider() || npc.m_20160_()) {
            reset();
            return;
        }
        MountedMovement mounted = npc.m_20159_() ? npc.mountedMovement() : null;
        // A rider is handled only when mounted movement exists and the mount passes every check,
        // including that its m_146895_ is this NPC and its m_20197_ list has exactly one entry.
        if (npc.m_20159_() && (mounted == null || !mounted.mount.m_6084_()
                || mounted.mount.m_20159_() || mounted.mount.m_146895_() != npc
                || mounted.mount.m_20197_().size() != 1)) {
            reset();
            return;
        }
        // Distances, progress and the final move all use the mount when riding, otherwise the NPC.
        Mob mover = mounted == null ? npc : mounted.mount;
        double distanceSq = mover.m_20280_(player);
        if (distanceSq < STALLED_DISTANCE_SQ) {
            reset();
            return;
        }
        long now = level.m_46467_();
        double distance = Math.sqrt(distanceSq);
        // A new player or mover restarts tracking from the current distance, so stall time never
        // carries over between targets.
        if (!player.m_20148_().equals(followTarget) || !mover.m_20148_().equals(trackedMover)) {
            reset();
            followTarget = player.m_20148_();
            trackedMover = mover.m_20148_();
            bestDistance = distance;
            rememberProgress(mover, now);
        } else if (distance <= bestDistance - 0.5D) {
            bestDistance = distance;
            rememberProgress(mover, now);
        } else if (mover.m_20182_().m_82557_(progressPosition) >= 0.25D
                && hasFollowRoute(npc, player, mounted)) {
            rememberProgress(mover, now);
        }
        int stallTicks = mounted == null ? STALL_TICKS : MOUNTED_STALL_TICKS;
        boolean stalled = now - lastProgress >= stallTicks;
        // && binds tighter, so this returns while the retry wait lasts, or when near and not
        // stalled. Example: unmounted at 30 units with no progress for 40 ticks, a try is made; at
        // 30 units with progress 10 ticks ago, none is.
        if (now < nextAttempt || distanceSq < FAR_DISTANCE_SQ && !stalled) {
            return;
        }
        nextAttempt = now + RETRY_TICKS;
        Vec3 landing = findLanding(level, npc, mover, player);
        if (landing == null) {
            return;
        }
        // The water-crossing state is cleared and m_26573_ is called on the NPC's navigation
        // before the mover is placed.
        NpcWaterEscape.clearCrossing(npc);
        npc.m_21573_().m_26573_();
        if (mounted != null) {
            mounted.idle();
            npc.m_20256_(Vec3.f_82478_);
            npc.f_19789_ = 0.0F;
        }
        mover.m_6021_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
        mover.m_20256_(Vec3.f_82478_);
        mover.f_19789_ = 0.0F;
        // Success clears the retry wait too, so tracking starts fresh next tick.
        reset();
    }

    private void rememberProgress(Mob mover, long now) {
        progressPosition = mover.m_20182_();
        lastProgress = now;
    }

    /**
     * Unmounted, a route exists during a water crossing, or when the path has m_77403_ true,
     * m_77392_ false and its m_77406_ position lies within 4 units (squared below 16) of the
     * player's block.
     */
    private static boolean hasFollowRoute(PlayerOwnedNpcEntity npc, Player player, MountedMovement mounted) {
        if (mounted != null) {
            return mounted.hasFollowRoute();
        }
        Path path = npc.m_21573_().m_26570_();
        return NpcWaterEscape.hasCrossing(npc)
                || path != null && path.m_77403_() && !path.m_77392_()
                && path.m_77406_().m_123331_(player.m_20183_()) < 16.0D;
    }

    // Picks the nearest safe spot around the player, preferring one with a clear line of sight to the player.
    private static Vec3 findLanding(ServerLevel level, PlayerOwnedNpcEntity npc, Mob mover, Player player) {
        BlockPos center = player.m_20183_();
        Vec3 best = null;
        Vec3 bestVisible = null;
        double nearest = Double.POSITIVE_INFINITY;
        double nearestVisible = Double.POSITIVE_INFINITY;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-LANDING_RADIUS, -LANDING_HEIGHT, -LANDING_RADIUS),
                center.m_7918_(LANDING_RADIUS, LANDING_HEIGHT, LANDING_RADIUS))) {
            Vec3 candidate = Vec3.m_82539_(pos);
            Vec3 toPlayer = candidate.m_82546_(player.m_20182_());
            double distanceSq = toPlayer.m_82556_();
            // Candidates under 4 by the m_165925_ measure are skipped, as is any not nearer than
            // the current visible pick, which also saves running the safety check on them.
            if (toPlayer.m_165925_() < 4.0D || distanceSq >= nearestVisible
                    || !isSafeLanding(level, npc, mover, pos, candidate)) {
                continue;
            }
            // best keeps the nearest safe spot whether or not the player can be seen from it.
            if (distanceSq < nearest) {
                best = candidate;
                nearest = distanceSq;
            }
            // The ray runs from the mover's eye height at the candidate to the player's eyes,
            // tests block colliders only and ignores fluids.
            Vec3 eyes = candidate.m_82520_(0.0D, mover.m_20192_(), 0.0D);
            if (level.m_45547_(new ClipContext(eyes, player.m_146892_(), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, mover)).m_6662_() == HitResult.Type.MISS) {
                // The filter above lets only spots nearer than the current visible pick reach
                // here, so plain assignment keeps the nearest.
                bestVisible = candidate;
                nearestVisible = distanceSq;
            }
        }
        // Null when no spot in the box passes.
        return bestVisible != null ? bestVisible : best;
    }

    private static boolean isSafeLanding(
            ServerLevel level, PlayerOwnedNpcEntity npc, Mob mover, BlockPos pos, Vec3 destination) {
        // The mover's box is shifted by the offset to the destination, so its own shape is tested
        // there.
        Vec3 shift = destination.m_82546_(mover.m_20182_());
        AABB body = mover.m_20191_().m_82383_(shift);
        if (mover != npc) {
            // Include the rider's box seated on the mount.
            Vec3 seat = destination.m_82520_(0.0D, mover.m_6048_() + npc.m_6049_(), 0.0D);
            // The rider's box, moved to its seat on the mount, is joined to the mount's box.
            body = body.m_82367_(npc.m_20191_().m_82383_(seat.m_82546_(npc.m_20182_())));
        }
        WorldBorder border = level.m_6857_();
        BlockPos floor = pos.m_7495_();
        // Any failing check rejects the spot; the load check widens the body area by one block on
        // each side.
        if (level.m_151570_(floor) || body.f_82292_ > level.m_151558_()
                || body.f_82288_ < border.m_61955_() || body.f_82291_ > border.m_61957_()
                || body.f_82290_ < border.m_61956_() || body.f_82293_ > border.m_61958_()
                || !level.m_151572_(Mth.m_14107_(body.f_82288_) - 1, Mth.m_14107_(body.f_82290_) - 1,
                Mth.m_14107_(body.f_82291_) + 1, Mth.m_14107_(body.f_82293_) + 1)
                || !level.m_8055_(floor).m_60783_(level, floor, Direction.UP)
                || WalkNodeEvaluator.m_77604_(level, pos.m_122032_()) != BlockPathTypes.WALKABLE
                || !level.m_45756_(mover, body) || level.m_46855_(body)) {
            return false;
        }
        // Every block the joined box touches is checked individually.
        for (BlockPos occupied : BlockPos.m_121940_(
                BlockPos.m_274561_(body.f_82288_, body.f_82289_, body.f_82290_),
                BlockPos.m_274561_(body.f_82291_, body.f_82292_, body.f_82293_))) {
            BlockState state = level.m_8055_(occupied);
            if (WalkNodeEvaluator.m_77622_(state) || state.m_60713_(Blocks.f_152499_)) {
                return false;
            }
        }
        // The spot needs no other living entity inside the box; the predicate excludes the NPC
        // itself.
        return level.m_6249_(mover, body,
                entity -> entity != npc && entity instanceof LivingEntity && entity.m_6084_()).isEmpty();
    }
}
