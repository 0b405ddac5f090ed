/*
 * Moves a player-owned NPC to the player it follows while its follow command applies, with start
 * and stop distances, stall detection and water crossings planned by NpcWaterEscape. Activation
 * and continuation check the command, riding, GUI pause, water recovery and combat; the tick
 * repaths at most every 10 ticks and only when stalled, idle or after the player has moved. Path
 * planning starts from a land path and may switch to a planned water crossing. resumeAfterSwimming
 * and preferLandUntil carry over a water recovery interruption, so following resumes at the stop
 * distance and briefly favours land paths.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;

final class FollowPlayerGoal extends Goal {
    private static final int REPATH_INTERVAL = 10;
    /**
     * Ticks without path progress or movement before the follower counts as stalled.
     */
    private static final int STALL_TICKS = 40;
    /**
     * A squared distance of 16, i.e. within 4 blocks, between the player and the last destination
     * keeps an active crossing path.
     */
    private static final double CROSSING_SWITCH_DISTANCE_SQ = 16.0D;

    private final PlayerOwnedNpcEntity npc;
    private final GroundPathNavigation landNavigation;
    /**
     * Squared once here to compare with squared distances; e.g. stop 2 and start 10 give 4 and
     * 100, so following starts beyond 10 blocks and continues until within 2.
     */
    private final float stopDistanceSq;
    private final float startDistanceSq;
    private Player player;
    private long nextRepath;
    /**
     * Game time, position and path node index at the last observed progress, used by the tick to
     * detect a stall.
     */
    private long lastProgress;
    private Vec3 progressPosition;
    private BlockPos lastDestination;
    private Path path;
    private int lastNode;
    private boolean resumeAfterSwimming;
    private long preferLandUntil;

    FollowPlayerGoal(PlayerOwnedNpcEntity npc, float stopDistance, float startDistance) {
        this.npc = npc;
        this.landNavigation = NpcWaterEscape.landNavigation(npc);
        this.stopDistanceSq = stopDistance * stopDistance;
        this.startDistanceSq = startDistance * startDistance;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // A water recovery interrupts following; if the NPC is still under the follow command it
        // is marked to resume afterwards.
        if (NpcWaterEscape.isRecoveryActive(npc)) {
            resumeAfterSwimming = npc.getCurrentCommand() == NpcCommandType.FOLLOW;
            return false;
        }
        // Only follow while the follow command applies and the NPC is not riding.
        if (!canFollow() || npc.m_20159_()) {
            resumeAfterSwimming = false;
            return false;
        }
        player = npc.getFollowTargetPlayer().orElse(null);
        // After swimming, resume as soon as the player is beyond the stop distance instead of
        // waiting for the normal start distance.
        return player != null && npc.m_20280_(player) > (resumeAfterSwimming ? stopDistanceSq : startDistanceSq);
    }

    @Override
    public boolean m_8045_() {
        // Stops as soon as the follow target becomes a different player, even if that player is
        // also out of range.
        return player != null
                && canFollow()
                && !npc.m_20159_()
                && npc.getFollowTargetPlayer().orElse(null) == player
                && npc.m_20280_(player) > stopDistanceSq;
    }

    @Override
    public void m_8056_() {
        long now = npc.m_9236_().m_46467_();
        // Resuming after surfacing prefers ordinary land paths for a short while.
        preferLandUntil = resumeAfterSwimming ? now + STALL_TICKS : now;
        resumeAfterSwimming = false;
        // Clearing the repath time and destination forces a path request on the first tick, and
        // the progress baseline starts now.
        resetPath();
        rememberProgress(now);
    }

    @Override
    public void m_8037_() {
        npc.m_21563_().m_24960_(player, 10.0F, npc.m_8132_());
        long now = npc.m_9236_().m_46467_();
        Path activePath = npc.m_21573_().m_26570_();
        // Progress means the next node index moved forward on the path this goal set, or the NPC
        // moved at least 0.5 blocks (0.25 squared) from the last recorded point.
        if ((activePath != null && activePath == path && activePath.m_77399_() > lastNode)
                || npc.m_20182_().m_82557_(progressPosition) >= 0.25D) {
            rememberProgress(now);
        }

        boolean stalled = now - lastProgress >= STALL_TICKS;
        BlockPos playerPosition = player.m_20183_();
        boolean crossingActive = NpcWaterEscape.hasCrossing(npc);
        // An active, unfinished crossing is left alone while the player stays within 4 blocks of
        // its destination and the NPC is not stalled.
        if (crossingActive && !stalled && activePath != null && !activePath.m_77392_()
                && lastDestination != null
                && playerPosition.m_123331_(lastDestination) < CROSSING_SWITCH_DISTANCE_SQ) {
            return;
        }
        // The player counts as moved once 2 blocks (4.0 squared) from the last destination.
        boolean targetMoved = lastDestination == null || playerPosition.m_123331_(lastDestination) >= 4.0D;
        // Repaths only after the interval, and then only when stalled, when navigation is idle or
        // when the player moved.
        if (now < nextRepath || !(stalled || npc.m_21573_().m_26571_() || targetMoved)) {
            return;
        }
        if (stalled) {
            npc.m_21573_().m_26573_();
        }
        if (!moveTowardPlayer(playerPosition)) {
            // Retry sooner while the NPC is airborne.
            nextRepath = now + (npc.m_20096_() ? REPATH_INTERVAL : 2L);
            return;
        }
        // Stores the accepted path so later ticks measure progress against it.
        path = npc.m_21573_().m_26570_();
        lastNode = path == null ? 0 : path.m_77399_();
        lastDestination = playerPosition;
        nextRepath = now + REPATH_INTERVAL;
    }

    @Override
    public void m_8041_() {
        // When stopped by water recovery while still following, the crossing is kept for resuming;
        // otherwise it is cleared.
        resumeAfterSwimming = NpcWaterEscape.isRecoveryActive(npc)
                && npc.getCurrentCommand() == NpcCommandType.FOLLOW;
        if (!resumeAfterSwimming) {
            NpcWaterEscape.clearCrossing(npc);
        }
        player = null;
        resetPath();
        npc.m_21573_().m_26573_();
    }

    private void resetPath() {
        path = null;
        lastDestination = null;
        nextRepath = 0L;
    }

    private void rememberProgress(long now) {
        lastProgress = now;
        progressPosition = npc.m_20182_();
        lastNode = path == null ? 0 : path.m_77399_();
    }

    private boolean moveTowardPlayer(BlockPos playerPosition) {
        boolean preferLandAfterSwimming = npc.m_9236_().m_46467_() < preferLandUntil;
        Path landPath = NpcWaterEscape.findLandPath(
                npc, landNavigation, playerPosition, preferLandAfterSwimming);
        if (landPath == null && !npc.m_20096_()) {
            // Without a land path, wait until the NPC is on the ground before planning a crossing.
            return false;
        }
        // Right after swimming, a land path that reaches the player is used instead of a
        // water crossing.
        NpcWaterEscape.Crossing crossing = preferLandAfterSwimming
                && landPath != null
                && landPath.m_77403_()
                ? null
                : NpcWaterEscape.planCrossing(npc, player, landPath);
        if (crossing != null && npc.m_21573_().m_26536_(
                crossing.path(), npc.playerSprintNavigationSpeed())) {
            NpcWaterEscape.startCrossing(npc, crossing);
            return true;
        }
        NpcWaterEscape.clearCrossing(npc);
        // Falls back to the land path at sprint speed; a null land path makes the move request
        // fail.
        return npc.m_21573_().m_26536_(landPath, npc.playerSprintNavigationSpeed());
    }

    private boolean canFollow() {
        // False unless the command is FOLLOW, GUI interaction is not pausing the NPC and no water
        // recovery is active.
        if (npc.getCurrentCommand() != NpcCommandType.FOLLOW
                || npc.isGuiInteractionPaused()
                || NpcWaterEscape.isRecoveryActive(npc)) {
            return false;
        }
        // While in combat, follow only when recalled or once the current target is gone.
        LivingEntity target = npc.m_5448_();
        return npc.isFollowCombatRecallActive() || target == null || !target.m_6084_();
    }
}
