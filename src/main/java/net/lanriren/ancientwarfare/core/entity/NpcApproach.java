/*
 * Walks an NPC to a spot from which it can reach a target block, reporting MOVING, ARRIVED or
 * UNREACHABLE on each call. tick starts over on a new destination and first checks whether the
 * block can be reached from where the NPC stands. Otherwise it watches the running path for
 * progress, and on a stall or failure records the path's end and repaths to fresh stand spots from
 * findDestinations. Progress uses game time, so a gap between calls also counts toward the stall;
 * three failed ends, no path, or a partial path that does not help make it give up.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class NpcApproach {
    /**
     * Game ticks without progress before a path counts as stalled.
     */
    private static final int STALL_TICKS = 80;
    /**
     * Failed path ends allowed per target before giving up.
     */
    private static final int MAX_FAILED_PATHS = 3;
    /**
     * Smallest gain, in blocks, that counts as progress toward a node or as movement on a replaced
     * path.
     */
    private static final double MIN_NODE_PROGRESS = 0.25;

    private final NpcBaseEntity npc;
    private final double reach;
    /**
     * Path ends that stalled or finished without arrival; they are skipped as stand spots until
     * reset.
     */
    private final Set<BlockPos> failedDestinations = new HashSet<>();
    private BlockPos target;
    private Path path;
    private int nextNodeIndex;
    private BlockPos nextNode;
    private Vec3 progressPosition;
    private double bestNodeDistance;
    private long lastProgressTick;
    private long firstAttemptTick;

    NpcApproach(NpcBaseEntity npc, double reach) {
        this.npc = npc;
        this.reach = reach;
    }

    /**
     * A new destination stops old navigation and clears failures; m_7949_ keeps an immutable copy
     * in case a mutable BlockPos is passed in.
     */
    Result tick(BlockPos destination, double speed) {
        PathNavigation navigation = npc.m_21573_();
        if (!destination.equals(target)) {
            if (target != null) {
                navigation.m_26573_();
            }
            reset();
            target = destination.m_7949_();
            firstAttemptTick = npc.m_9236_().m_46467_();
        }

        Level level = npc.m_9236_();
        // A target failing m_46805_ is UNREACHABLE at once.
        if (!level.m_46805_(target)) {
            navigation.m_26573_();
            return Result.UNREACHABLE;
        }

        Vec3 center = Vec3.m_82512_(target);
        npc.m_21563_().m_24946_(center.f_82479_, center.f_82480_, center.f_82481_);
        // Arrival is tested before any path logic, so an NPC already in reach never repaths.
        if (canInteractFrom(npc.m_20182_(), center)) {
            navigation.m_26573_();
            reset();
            return Result.ARRIVED;
        }

        if (path != null) {
            Path activePath = navigation.m_26570_();
            // A live, unfinished path that still shows progress is left running.
            if (activePath != null && !activePath.m_77392_() && updateProgress(activePath)) {
                return Result.MOVING;
            }

            // The path stalled or ended without arrival: exclude its end from later searches.
            if (path.m_77403_() || activePath == null || !activePath.m_77392_()) {
                failedDestinations.add(path.m_77406_());
            }
            navigation.m_26573_();
        }

        // Three recorded ends give UNREACHABLE even if other stand spots remain.
        if (failedDestinations.size() >= MAX_FAILED_PATHS) {
            return Result.UNREACHABLE;
        }

        Set<BlockPos> destinations = findDestinations(center);
        // Pathing to the whole candidate set leaves the choice of spot to navigation.
        path = navigation.m_26548_(destinations, 0);
        // A null or zero-length path means none of the spots could be reached.
        if (path == null || path.m_77398_() == 0) {
            // While still airborne shortly after the first attempt, wait instead of giving up.
            if (!destinations.isEmpty() && !npc.m_20096_()
                    && level.m_46467_() - firstAttemptTick < 10L) {
                return Result.MOVING;
            }
            return Result.UNREACHABLE;
        }
        // A path whose m_77403_ is false is used only when canUsePartialPath accepts it.
        if (!path.m_77403_() && !canUsePartialPath(center)) return Result.UNREACHABLE;
        if (!navigation.m_26536_(path, speed)) {
            return Result.UNREACHABLE;
        }
        // Starting a path counts as progress and resets the stall clock.
        rememberProgress(path);
        return Result.MOVING;
    }

    /**
     * Progress means the same path moved past the remembered node index, or the remembered node
     * came at least 0.25 closer than its best distance, or, on a replaced path, the NPC moved 0.25
     * from its last progress spot. Returns false once 80 ticks pass without any of these.
     */
    private boolean updateProgress(Path activePath) {
        boolean samePath = activePath == path;
        boolean advanced = samePath && activePath.m_77399_() > nextNodeIndex;
        boolean closerToNode = activePath.m_77400_().equals(nextNode)
                && distanceToNextNode(activePath) <= bestNodeDistance - MIN_NODE_PROGRESS;
        // On a replaced path, plain movement of the NPC counts as progress.
        boolean movedOnNewPath = !samePath
                && npc.m_20182_().m_82557_(progressPosition) >= MIN_NODE_PROGRESS * MIN_NODE_PROGRESS;
        if (advanced || closerToNode || movedOnNewPath) {
            rememberProgress(activePath);
        } else if (!samePath) {
            // Adopt the replaced path's node without resetting the stall clock.
            path = activePath;
            nextNodeIndex = activePath.m_77399_();
            nextNode = activePath.m_77400_();
            bestNodeDistance = distanceToNextNode(activePath);
        }

        // Too long without progress counts as a stalled path.
        return npc.m_9236_().m_46467_() - lastProgressTick < STALL_TICKS;
    }

    private void rememberProgress(Path activePath) {
        path = activePath;
        nextNodeIndex = activePath.m_77399_();
        nextNode = activePath.m_77400_();
        bestNodeDistance = distanceToNextNode(activePath);
        progressPosition = npc.m_20182_();
        lastProgressTick = npc.m_9236_().m_46467_();
    }

    /**
     * Distance from the NPC to the node at the path's current index.
     */
    private double distanceToNextNode(Path activePath) {
        return npc.m_20182_().m_82554_(activePath.m_77382_(npc, activePath.m_77399_()));
    }

    /** Accept a partial path only beyond follow range and only if it ends closer to the target. */
    private boolean canUsePartialPath(Vec3 center) {
        // With an m_21133_ value of 16 and the NPC 20 away, a partial path ending 18 away is
        // accepted (18 < 19), but one ending 19.5 away is not.
        double distance = npc.m_20182_().m_82554_(center);
        if (distance <= npc.m_21133_(Attributes.f_22277_)) return false;
        Vec3 end = path.m_77382_(npc, path.m_77398_() - 1);
        return end.m_82554_(center) < distance - 1.0;
    }

    private Set<BlockPos> findDestinations(Vec3 center) {
        Set<BlockPos> destinations = new HashSet<>();
        // Candidates fill a cube 2*ceil(reach)+1 wide around the target; reach 4.5 gives 11 per
        // side, 1331 blocks.
        int radius = (int) Math.ceil(reach);
        Level level = npc.m_9236_();

        for (BlockPos candidate : BlockPos.m_121940_(target.m_7918_(-radius, -radius, -radius),
                target.m_7918_(radius, radius, radius))) {
            // Skips failed ends, and blocks that fail the level's height, border or load checks or
            // whose fluid state fails m_76178_.
            if (failedDestinations.contains(candidate) || level.m_151570_(candidate)
                    || !level.m_6857_().m_61937_(candidate) || !level.m_46805_(candidate)
                    || !level.m_6425_(candidate).m_76178_()) {
                continue;
            }
            double floor = WalkNodeEvaluator.m_77611_(level, candidate);
            // A floor more than 0.75 below the candidate block means there is nothing to stand on
            // there.
            if (floor < candidate.m_123342_() - 0.75) continue;
            Vec3 feet = Vec3.m_82539_(candidate).m_82520_(0.0, floor - candidate.m_123342_(), 0.0);
            if (feet.m_82557_(center) > reach * reach) continue;
            // The NPC's box is moved to the candidate feet and slightly shrunk, so the floor it
            // stands on and blocks it only touches do not reject the spot.
            AABB body = npc.m_20191_().m_82383_(feet.m_82546_(npc.m_20182_())).m_82406_(0.0001);
            if (level.m_186434_(npc, body).iterator().hasNext()) continue;
            if (canInteractFrom(feet, center)) {
                destinations.add(candidate.m_7949_());
            }
        }
        return destinations;
    }

    /**
     * In reach of the center, and a collider ray from eye height to the center either hits nothing
     * or hits the target block itself.
     */
    private boolean canInteractFrom(Vec3 feet, Vec3 center) {
        if (feet.m_82557_(center) > reach * reach) return false;
        BlockHitResult hit = npc.m_9236_().m_45547_(new ClipContext(
                feet.m_82520_(0.0, npc.m_20192_(), 0.0), center,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, npc));
        return hit.m_6662_() == HitResult.Type.MISS
                || hit.m_82425_().equals(target);
    }

    /**
     * Node and timing fields are left as they are; they are rewritten when the next path starts,
     * since path is null until then.
     */
    void reset() {
        target = null;
        path = null;
        failedDestinations.clear();
    }

    /**
     * MOVING also covers the short airborne wait after the first attempt.
     */
    enum Result {
        MOVING,
        ARRIVED,
        UNREACHABLE
    }
}
