/*
 * Moves a player-owned NPC toward its combat-group formation spot for as long as formation
 * following applies and no water recovery is active. The goal holds the move and look flags. Each
 * tick it looks at the spot and, at most once every nine ticks, plans a path there. It tries a
 * land-only path first and uses direct navigation otherwise. lastDestination and the navigation
 * state stop it from replacing a path that is still heading to nearly the same block.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

final class CombatGroupFollowGoal extends Goal {
    /**
     * The distance check compares against this squared value (2.25), so the goal ends once the
     * mover is within 1.5 of the spot.
     */
    private static final double STOP_DISTANCE_SQ = 1.5D * 1.5D;

    private final PlayerOwnedNpcEntity npc;
    private int repathTicks;
    /**
     * Obtained once from NpcWaterEscape and reused on every re-plan to search for dry routes.
     */
    private final GroundPathNavigation landNavigation;
    /**
     * The block of the last planned destination; it is cleared on start so that the first eligible
     * tick always plans.
     */
    private BlockPos lastDestination;

    CombatGroupFollowGoal(PlayerOwnedNpcEntity npc) {
        this.npc = npc;
        this.landNavigation = NpcWaterEscape.landNavigation(npc);
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // All three conditions must hold, and a missing formation position counts as false.
        // m_8045_ reuses this check, so the goal stops under the same conditions.
        return npc.shouldFollowCombatGroupFormation()
                && !NpcWaterEscape.isRecoveryActive(npc)
                && npc.getCombatGroupFormationPosition()
                .map(position -> moverPosition().m_82557_(position) > STOP_DISTANCE_SQ)
                .orElse(false);
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        repathTicks = 0;
        lastDestination = null;
    }

    @Override
    public void m_8037_() {
        Vec3 destination = npc.getCombatGroupFormationPosition().orElse(null);
        if (destination == null) {
            return;
        }

        npc.m_21563_().m_24946_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        // When m_20159_ is true the NPC still looks at the spot, but no path is planned.
        if (npc.m_20159_()) {
            return;
        }

        // Counts down between plans. Resetting it to 8 means the next plan happens on the ninth
        // following tick.
        if (repathTicks-- > 0) {
            return;
        }
        repathTicks = 8;

        BlockPos goal = BlockPos.m_274446_(destination);
        // A plan is skipped only while navigation is still busy and the new block is under 4.0
        // from the last one by m_123331_.
        if (!npc.m_21573_().m_26571_()
                && lastDestination != null
                && goal.m_123331_(lastDestination) < 4.0D) {
            return; // path is still walking toward this spot — don't thrash it
        }
        lastDestination = goal;

        double distance = npc.m_20182_().m_82554_(destination);
        // Farther than 12 from the spot, sprint speed is scaled by 1.2. For example, at 15 away it
        // uses sprint×1.2, and at 10 away it uses walk speed.
        double speed = distance > 12.0D ? npc.playerSprintNavigationSpeed() * 1.2D : npc.playerWalkNavigationSpeed();
        // Prefer a dry land route; fall back to direct navigation when none reaches the spot.
        Path dry = NpcWaterEscape.findLandPath(npc, landNavigation, goal, false);
        // The dry path is used only when m_77403_ accepts it.
        if (dry != null && dry.m_77403_()) {
            npc.m_21573_().m_26536_(dry, speed);
        } else {
            npc.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, speed);
        }
    }

    @Override
    public void m_8041_() {
        repathTicks = 0;
        // Navigation is halted only if formation following still applies, so other movement is
        // left alone once following is switched off.
        if (npc.shouldFollowCombatGroupFormation()) {
            npc.m_21573_().m_26573_();
        }
    }

    private Vec3 moverPosition() {
        return npc.m_20202_() == null ? npc.m_20182_() : npc.m_20202_().m_20182_();
    }
}
