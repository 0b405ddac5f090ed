/*
 * Steers a dragon toward an anchor point and moves it between three modes: GROUND, FLIGHT and
 * LANDING. Each entry point picks an anchor. follow uses the target player's position and yaw,
 * settle uses the surface under the dragon, and groundFormation uses a given point that is snapped
 * to the surface when the surface is close. All three pass into travel. travel caches a landing
 * site together with the anchor it was chosen for. On the ground it walks until trouble has built
 * up, in the air it circles until it has stayed near the site long enough, and then it descends.
 * needsFlight and regroupTicks count successive calls, so every threshold is measured in calls.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class DragonTravel
{
    enum Mode
    {
        GROUND, FLIGHT, LANDING
    }

    private Mode mode = Mode.GROUND;
    /**
     * Consecutive ground calls where the anchor was far away, at a different height, or the way
     * ahead was blocked. Twelve in a row trigger flight, and any untroubled call resets the count
     * to zero.
     */
    private int needsFlight;
    /**
     * Consecutive flight calls spent at the terminus. Ten of them switch the mode to LANDING.
     */
    private int regroupTicks;
    /**
     * Null when no site was found. travel then heads for the anchor itself, and after flight it
     * calls leaveGround instead of descending.
     */
    private Vec3 landing;
    /**
     * The anchor that landing was picked for. A new anchor farther than 4 from it, by the m_82557_
     * measure, forces a new search.
     */
    private Vec3 landingAnchor;

    /**
     * Clearing both cached fields makes the next travel call search for a landing site again.
     */
    void leaveGround()
    {
        mode = Mode.FLIGHT;
        landing = null;
        landingAnchor = null;
        regroupTicks = 0;
    }

    void follow(ServerLevel level, Entity dragon, Player target)
    {
        travel(level, dragon, target.m_20182_(), target.m_146908_(), true, false);
    }

    /**
     * For a dragon with no target. A dragon marked GROUND but off the ground and more than one
     * block above the surface is switched to flight. Any dragon still in the air then aims to land
     * on the surface straight below it.
     */
    void settle(ServerLevel level, Entity dragon)
    {
        if (mode == Mode.GROUND && !dragon.m_20096_()
            && dragon.m_20186_() > DragonFlight.surface(level, dragon.m_20182_()) + 1)
            leaveGround();
        if (mode == Mode.GROUND)
        {
            DragonFlight.airborne(dragon, false);
            return;
        }
        var anchor = new Vec3(dragon.m_20185_(), DragonFlight.surface(level, dragon.m_20182_()), dragon.m_20189_());
        travel(level, dragon, anchor, dragon.m_146908_(), false, true);
    }

    void groundFormation(ServerLevel level, Entity dragon, Vec3 anchor, float yaw)
    {
        var surface = DragonFlight.surface(level, anchor);
        // Snaps only nearby surfaces. An anchor at y 70 over a surface at 67 moves to 67, while an
        // anchor at y 80 keeps its height.
        if (Math.abs(surface - anchor.f_82480_) <= 5)
            anchor = new Vec3(anchor.f_82479_, surface, anchor.f_82481_);
        travel(level, dragon, anchor, yaw, true, true);
    }

    /**
     * follow lets the dragon walk toward the destination while on the ground.
     * allowImmediateLanding lets the anchor itself serve as the landing site.
     */
    private void travel(ServerLevel level, Entity dragon, Vec3 anchor, float yaw, boolean follow, boolean allowImmediateLanding)
    {
        var distance = anchor.m_82546_(dragon.m_20182_()).m_165924_();
        var recalculate = landing == null;
        // Re-pick the landing site when the anchor moves, periodically while none is known, or when it becomes unusable
        if (landingAnchor == null || landingAnchor.m_82557_(anchor) > 4
            || (recalculate && dragon.f_19797_ % 12 == 0)
            || (landing != null && !DragonFlight.canLand(level, dragon, landing)))
        {
            landingAnchor = anchor;
            // Searching near the anchor can return null, which leaves landing unset.
            landing = allowImmediateLanding && DragonFlight.canLand(level, dragon, anchor)
                ? anchor : DragonFlight.landingSite(level, dragon, anchor, yaw);
        }
        var destination = landing == null ? anchor : landing;
        if (mode == Mode.GROUND)
        {
            DragonFlight.airborne(dragon, false);
            DragonFlight.tilt(dragon, 0);
            // An anchor more than 2.5 above or below the dragon is treated as unreachable on foot.
            var changedRoof = Math.abs(anchor.f_82480_ - dragon.m_20186_()) > 2.5;
            var clearanceProblem = false;
            if (follow && destination.m_82546_(dragon.m_20182_()).m_165924_() > 1.6)
            {
                var direction = destination.m_82546_(dragon.m_20182_());
                DragonFlight.turn(dragon, direction, DragonFlight.turnRate(dragon));
                var movement = DragonFlight.heading(dragon);
                // Speed scales with how well the heading matches the flattened direction, and
                // never drops below zero. Facing 0.5 gives 0.115, and facing away gives 0.
                var facing = Math.max(0,
                    movement.m_82526_(direction.m_82542_(1, 0, 1).m_82541_()));
                var speed = 0.23 * facing;
                var probe = dragon.m_20182_().m_82549_(movement.m_82490_(
                    dragon.m_20205_() * 0.5 + 0.8));
                var ceiling = DragonFlight.surface(level, probe);
                // The probe sits half the body width plus 0.8 ahead. A surface there more than
                // 1.25 above or below the dragon counts as blocked, and so does a failed m_76178_
                // check at that column.
                clearanceProblem = Math.abs(ceiling - dragon.m_20186_()) > 1.25
                    || !level.m_6425_(BlockPos.m_274561_(probe.f_82479_, ceiling - 1, probe.f_82481_)).m_76178_();
                if (!clearanceProblem && speed > 0.03)
                {
                    var beforeMove = dragon.m_20182_();
                    DragonFlight.move(dragon, movement.m_82490_(speed).m_82520_(0, -0.08, 0));
                    // The move includes a small downward push. If the dragon covered less than
                    // about 22% of the requested speed, it counts as stuck. At speed 0.23 that
                    // means about 0.05 blocks.
                    clearanceProblem = beforeMove.m_82546_(dragon.m_20182_()).m_165925_() < speed * speed * 0.05;
                }
            }
            needsFlight = distance > 20 || changedRoof || clearanceProblem ? needsFlight + 1 : 0;
            if (needsFlight < 12)
                return;
            needsFlight = 0;
            leaveGround();
        }
        if (mode == Mode.FLIGHT)
        {
            // At the terminus, a landing site is known and within 9 of the dragon. The anchor must
            // also be within max(18, width + 12) and within 4 blocks of the site's height. A width
            // of 4 gives 18, and a width of 10 gives 22.
            var atTerminus = landing != null
                && destination.m_82546_(dragon.m_20182_()).m_165924_() < 9
                && distance < Math.max(18, dragon.m_20205_() + 12)
                && Math.abs(anchor.f_82480_ - destination.f_82480_) < 4;
            regroupTicks = atTerminus ? regroupTicks + 1 : 0;
            if (regroupTicks < 10)
            {
                // Circles 5 blocks above the destination until ten consecutive terminus calls have
                // passed.
                DragonFlight.fly(level, dragon, destination.m_82520_(0, 5, 0), 0.88, true);
                return;
            }
            mode = Mode.LANDING;
        }
        // With no site, or with a followed target more than 22 away, the descent is abandoned and
        // the dragon goes back to flight.
        if (landing == null || (follow && distance > 22))
        {
            leaveGround();
            return;
        }
        var above = landing.m_82546_(dragon.m_20182_());
        // Only groundFormation passes both flags. It hovers 2 above a site that is between 1.2 and
        // 8 away, while other callers fly in 3 above it.
        if (allowImmediateLanding && follow && above.m_165924_() > 1.2 && above.m_165924_() < 8)
        {
            DragonFlight.hover(dragon, landing.m_82520_(0, 2, 0), 0.65);
        }
        else if (above.m_165924_() > 1.2)
        {
            DragonFlight.fly(level, dragon, landing.m_82520_(0, 3, 0), 0.45, false);
        }
        else
        {
            // Aims slightly below the site. Touchdown counts when the dragon is on the ground or
            // within 0.12 of the site's height, and it resets both counters.
            DragonFlight.hover(dragon, landing.m_82520_(0, -0.12, 0), 0.35);
            if (dragon.m_20096_() || Math.abs(dragon.m_20186_() - landing.f_82480_) < 0.12)
            {
                DragonFlight.airborne(dragon, false);
                mode = Mode.GROUND;
                needsFlight = 0;
                regroupTicks = 0;
            }
        }
    }
}
