/*
 * Runs one dragon's attack on a target as a phase machine advanced by tick: circle at takeoff,
 * orbit, line up above the target, then either dive to bite or hover and breathe, and climb back
 * into orbit. While the target is unavailable, coast keeps the dragon flying, search breaks into a
 * short orbit, and stop returns the machine to idle. The phase queries let callers see whether
 * this dragon holds a pass. The fields fixed when a pass commits (strike, approach, aim offset)
 * are read by the later phases, and climb sets the exit point that CLIMB and coast fly to.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;

/** State machine for a dragon's attack passes: orbit, align, then dive or breathe, and climb out. */
final class DragonAttackRun {
    enum Phase {
        IDLE, TAKEOFF, ORBIT, ALIGN, DIVE, BREATH, CLIMB
    }

    private Phase phase = Phase.IDLE;
    /**
     * Ticks since the last enter. tick increments it before acting, so the first tick in a new
     * phase sees 1.
     */
    private int ticks;
    /**
     * In ORBIT this is the ticks value that ends the orbit. Because enter resets ticks, it works
     * as a duration.
     */
    private int orbitTicks;
    /**
     * Bite dives in a row since the last breath pass. Reaching 2 lets a solo target be breathed
     * on.
     */
    private int soloDives;
    /**
     * Alternates on failed alignments, so the first failure circles briefly and the second circles
     * for 120 ticks.
     */
    private boolean repositioned;
    /**
     * Set when coast cuts the breath, so BREATH restarts it on its next tick.
     */
    private boolean breathPaused;
    /**
     * Offset of the cluster aim from the target centre, so the breath follows the target as it
     * moves.
     */
    private Vec3 aimOffset = Vec3.f_82478_;
    private boolean breath;
    private Vec3 strike;
    /**
     * Horizontal unit direction from the dragon to the target at the moment the pass committed.
     */
    private Vec3 approach;
    private Vec3 exit;
    /**
     * Head position from the previous tick. The dive sweeps from here to the current head to test
     * hits and blocked lines.
     */
    private Vec3 previousHead;
    private float aimYaw;
    private float aimPitch;
    /**
     * The ORBIT tick from which the next ranged shot may fire. enter resets it to 0, so a shot can
     * fire at once.
     */
    private int nextShot;

    boolean active() {
        return phase != Phase.IDLE;
    }

    /** A dragon making a pass is not available for another simultaneous pass. */
    boolean committed() {
        return phase == Phase.DIVE || phase == Phase.BREATH;
    }

    /** A committed pass plus the start of its climb-out occupies the target's approach. */
    boolean occupiesApproach() {
        // && binds tighter than ||, so a CLIMB counts only until its ticks reach 18.
        return committed() || phase == Phase.CLIMB && ticks < 18;
    }

    /** Keep flying while the target is unavailable, pausing breath and climbing out of a dive. */
    boolean coast(ServerLevel level, Entity dragon) {
        // Does not advance ticks, so the current phase resumes where it was once tick is called
        // again.
        if (!active()) {
            return false;
        }
        if (phase == Phase.BREATH) {
            IceAndFireDragonCompat.setBreathingFire(dragon, false);
            breathPaused = true;
        }
        // Outside DIVE and CLIMB the dragon just keeps flying 7 blocks ahead along its heading.
        Vec3 waypoint = dragon.m_20182_().m_82549_(DragonFlight.heading(dragon).m_82490_(7.0D));
        if (phase == Phase.DIVE || phase == Phase.CLIMB) {
            // A dive is turned into a climb first so that exit is set before it is used.
            if (phase == Phase.DIVE) {
                climb(dragon);
            }
            waypoint = exit;
        }
        DragonFlight.fly(level, dragon, waypoint, 0.66D, true);
        return true;
    }

    /** Break off the current pass and circle briefly. */
    void search(Entity dragon) {
        if (!active()) {
            return;
        }
        IceAndFireDragonCompat.setTackling(dragon, false);
        IceAndFireDragonCompat.setBreathingFire(dragon, false);
        breathPaused = false;
        circle(20);
    }

    void stop(Entity dragon) {
        if (!active()) {
            return;
        }
        IceAndFireDragonCompat.setTackling(dragon, false);
        IceAndFireDragonCompat.setBreathingFire(dragon, false);
        // Only the pass-spanning counters are cleared. The per-pass fields are rewritten in ALIGN
        // before BREATH or DIVE reads them.
        phase = Phase.IDLE;
        soloDives = 0;
        repositioned = false;
        breathPaused = false;
    }

    private void enter(Phase next) {
        phase = next;
        ticks = 0;
        nextShot = 0;
    }

    void tick(ServerLevel level, Entity dragon, CombatNpcEntity rider, LivingEntity target, boolean clockwise) {
        Vec3 center = target.m_20191_().m_82399_();
        double radius = DragonFlight.radius(dragon);
        if (!active()) {
            enter(Phase.TAKEOFF);
            nextShot = 0;
        }
        // Runs after a possible enter, so TAKEOFF's first tick counts 1.
        ticks++;

        switch (phase) {
            case TAKEOFF, ORBIT -> {
                Vec3 waypoint = DragonFlight.orbit(dragon, center, clockwise, radius);
                DragonFlight.fly(level, dragon, waypoint, 0.80D, true);
                // TAKEOFF lasts 32 ticks.
                if (phase == Phase.TAKEOFF && ticks >= 32) {
                    // Circle for a random while before the first pass.
                    orbitTicks = 75 + rider.m_217043_().m_188503_(85);
                    enter(Phase.ORBIT);
                } else if (phase == Phase.ORBIT) {
                    // Ranged shots fire only when the rider's m_21205_ item is a bow or crossbow
                    // and m_142582_ sees the target, at least 40 ticks apart.
                    if (rider.m_21205_().m_41720_() instanceof BowItem
                            || rider.m_21205_().m_41720_() instanceof CrossbowItem) {
                        if (ticks >= nextShot && rider.m_142582_(target)) {
                            rider.m_6504_(target, 1.0F);
                            nextShot = ticks + 40;
                        }
                    }
                    if (ticks >= orbitTicks) {
                        if (DragonRiderController.occupiedApproach(level, rider, target)) {
                            // Extends the orbit by 16 ticks, then checks the approach again.
                            orbitTicks = ticks + 16; // another dragon occupies the approach: wait
                        } else {
                            enter(Phase.ALIGN);
                        }
                    }
                }
            }
            case ALIGN -> {
                // The target height above centre grows with radius. For example, radius 25 gives 7
                // + 4 = 11 blocks up.
                DragonFlight.fly(level, dragon, center.m_82520_(0.0D, 7.0D + radius * 0.16D, 0.0D), 0.50D, true);
                Vec3 direction = center.m_82546_(dragon.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
                // The pass commits only after 10 ticks, with the heading within about 22 degrees
                // (dot above 0.93) of the flattened direction to the target.
                if (ticks >= 10 && DragonFlight.heading(dragon).m_82526_(direction) > 0.93D) {
                    if (DragonRiderController.occupiedApproach(level, rider, target)) {
                        circle(22);
                        return;
                    }
                    Vec3 head = IceAndFireDragonCompat.headPosition(dragon);
                    Vec3 cluster = DragonEngagement.clusterAim(level, rider, dragon, target);
                    Vec3 aim = cluster == null ? center : cluster;
                    // Breath needs a clear line from the head to the aim point and no allies near
                    // that line, using the breath margin.
                    boolean safeBreath = DragonFlight.clear(level, dragon, head, aim)
                            && DragonEngagement.clearOfAllies(level, rider, dragon, head, aim,
                            1.5D, DragonEngagement.breathMargin(dragon));
                    boolean safeDive = DragonEngagement.diveLane(level, dragon, target, direction)
                            && DragonEngagement.clearOfAllies(level, rider, dragon, head, center, 0.8D, 1.0D);
                    // Solo passes bite twice before breathing, unless a cluster is in reach or the
                    // dive lane is still blocked after repositioning.
                    breath = safeBreath && (cluster != null || soloDives >= 2 || (!safeDive && repositioned));
                    if (!breath && !safeDive) {
                        circle(repositioned ? 120 : Mth.m_14165_(radius * 2.4D));
                        repositioned = !repositioned;
                        return;
                    } else {
                        repositioned = false;
                        // A breath pass resets the solo count, and a dive adds one. Two dives
                        // therefore lead to breath on the third safe pass.
                        soloDives = breath ? 0 : soloDives + 1;
                    }
                    aimOffset = aim.m_82546_(center);
                    breathPaused = false;
                    // strike is where the target centre was at commit. The dive does not follow
                    // later target movement.
                    strike = center;
                    approach = direction;
                    previousHead = IceAndFireDragonCompat.headPosition(dragon);
                    aimYaw = dragon.m_146908_();
                    aimPitch = dragon.m_146909_();
                    if (breath) {
                        IceAndFireDragonCompat.beginBreath(dragon);
                    } else {
                        IceAndFireDragonCompat.startBiteAnimation(dragon);
                        IceAndFireDragonCompat.setTackling(dragon, true);
                    }
                    // enter resets ticks, so DIVE's 65-tick limit and BREATH's 68-tick limit run
                    // from here.
                    enter(breath ? Phase.BREATH : Phase.DIVE);
                } else if (ticks >= 100) {
                    climb(dragon);
                }
            }
            case DIVE -> {
                // Tackling is set again on every dive tick.
                IceAndFireDragonCompat.setTackling(dragon, true);
                Vec3 head = IceAndFireDragonCompat.headPosition(dragon);
                Vec3 headOffset = head.m_82546_(dragon.m_20182_());
                Vec3 desired = strike.m_82546_(headOffset);
                // Offsetting by the head's position aims the head, not the body, at strike. The
                // extra 2 blocks along approach carry the dive through the point.
                Vec3 waypoint = desired.m_82549_(approach.m_82490_(2.0D));
                DragonFlight.fly(level, dragon, waypoint, 1.05D, false);
                Vec3 now = IceAndFireDragonCompat.headPosition(dragon);
                // The ally check comes first, so no bite lands when an ally is in the swept line.
                if (!DragonEngagement.clearOfAllies(level, rider, dragon, previousHead, now, 0.8D, 1.0D)) {
                    climb(dragon);
                } else if (biteConnects(level, dragon, previousHead, now, target)) {
                    IceAndFireDragonCompat.bite(dragon, target);
                    rider.m_21011_(InteractionHand.MAIN_HAND, true);
                    climb(dragon);
                } else if (ticks >= 65 || now.m_82546_(strike).m_82526_(approach) > 2.0D || dragon.f_19862_
                        || !DragonFlight.clear(level, dragon, previousHead, now)) {
                    climb(dragon);
                }
                // Stored last so the next tick sweeps from this head position.
                previousHead = now;
            }
            case BREATH -> {
                // Hold station back along the approach line, above the target.
                Vec3 station = center.m_82546_(approach.m_82490_(radius * 0.78D))
                        .m_82520_(0.0D, 7.0D + radius * 0.12D, 0.0D);
                // Keep the station at least three blocks above the surface.
                station = new Vec3(station.f_82479_,
                        Math.max(station.f_82480_, DragonFlight.surface(level, station) + 3), station.f_82481_);
                // For radius 25 the station is 19.5 blocks back along approach and 10 up, and
                // never less than 3 above the surface.
                DragonFlight.hover(dragon, station, 0.25D);
                Vec3 head = IceAndFireDragonCompat.headPosition(dragon);
                Vec3 aim = center.m_82549_(aimOffset);
                Vec3 wanted = aim.m_82546_(head);
                float desiredYaw = (float) Math.toDegrees(Math.atan2(-wanted.f_82479_, wanted.f_82481_));
                // Yaw comes from atan2(-x, z). A target below the head gives a positive pitch.
                float desiredPitch = (float) -Math.toDegrees(Math.atan2(wanted.f_82480_, wanted.m_165924_()));
                // Both aim angles move toward their desired values through m_14148_ at this
                // reduced rate, which gives a smoothed turn.
                float rate = DragonFlight.turnRate(dragon) * 0.53F;
                aimYaw = Mth.m_14148_(aimYaw, desiredYaw, rate);
                aimPitch = Mth.m_14148_(aimPitch, desiredPitch, rate);
                dragon.m_146922_(aimYaw);
                dragon.m_5618_(aimYaw);
                dragon.m_5616_(aimYaw);
                // Body pitch follows the aim, kept within ±55 degrees.
                dragon.m_146926_(Mth.m_14148_(dragon.m_146909_(), Mth.m_14036_(aimPitch, -55.0F, 55.0F), rate));
                // The safety checks repeat every tick, and any failure ends the breath with a
                // climb.
                if (!DragonEngagement.clearOfAllies(level, rider, dragon, head, aim,
                        1.5D, DragonEngagement.breathMargin(dragon))
                        || !DragonFlight.clear(level, dragon, head, aim)) {
                    climb(dragon);
                    return;
                }
                if (breathPaused) {
                    IceAndFireDragonCompat.beginBreath(dragon);
                    breathPaused = false;
                    // Restarting at 1 gives a resumed breath a fresh 68-tick window.
                    ticks = 1;
                }
                if (IceAndFireDragonCompat.breathReady(dragon)) {
                    head = IceAndFireDragonCompat.headPosition(dragon);
                    Vec3 ray = Vec3.m_82498_(aimPitch, aimYaw);
                    // Range is the aim point's projection on the aim ray, clamped to 1–48. An aim
                    // point 30 blocks ahead gives 30, and one behind the head gives 1.
                    double range = Mth.m_14008_(aim.m_82546_(head).m_82526_(ray), 1.0D, 48.0D);
                    Vec3 endpoint = head.m_82549_(ray.m_82490_(range));
                    BlockHitResult hit = DragonFlight.ray(level, dragon, head, endpoint);
                    // Fire lands at the first block hit, or at the ray's end on a miss.
                    Vec3 impact = hit.m_6662_() == HitResult.Type.MISS ? endpoint : hit.m_82450_();
                    if (!DragonEngagement.clearOfAllies(level, rider, dragon, head, impact,
                            1.5D, DragonEngagement.breathMargin(dragon))) {
                        climb(dragon);
                        return;
                    }
                    IceAndFireDragonCompat.stimulateFireAt(dragon, impact);
                    // The sound plays on every fifth tick of the dragon's f_19797_ counter.
                    if (dragon.f_19797_ % 5 == 0) {
                        IceAndFireDragonCompat.playBreathSound(dragon);
                    }
                }
                if (ticks >= 68) {
                    climb(dragon);
                }
            }
            case CLIMB -> {
                DragonFlight.fly(level, dragon, exit, 0.85D, true);
                // After 32 ticks of climbing, the dragon orbits for 100 plus m_188503_(100) ticks.
                if (ticks >= 32) {
                    orbitTicks = 100 + rider.m_217043_().m_188503_(100);
                    enter(Phase.ORBIT);
                }
            }
        }
    }

    private void circle(int duration) {
        orbitTicks = duration;
        enter(Phase.ORBIT);
    }

    private void climb(Entity dragon) {
        // The exit point lies 18 blocks ahead along the current heading and 10 blocks up.
        exit = dragon.m_20182_().m_82549_(DragonFlight.heading(dragon).m_82490_(18.0D))
                .m_82520_(0.0D, 10.0D, 0.0D);
        IceAndFireDragonCompat.setTackling(dragon, false);
        IceAndFireDragonCompat.setBreathingFire(dragon, false);
        enter(Phase.CLIMB);
    }

    static boolean biteConnects(ServerLevel level, Entity dragon, Vec3 before, Vec3 head, LivingEntity target) {
        // Reach scales with size, clamped to 0.6–2. For example, size 20 gives 1.5.
        double reach = Mth.m_14008_(IceAndFireDragonCompat.size(dragon) * 0.075D, 0.6D, 2.0D);
        AABB box = target.m_20191_();
        AABB contact = box.m_82400_(reach);
        // Fast rejection: neither end of the sweep lies in the grown box, and m_82371_ finds no
        // crossing.
        if (!contact.m_82390_(before) && !contact.m_82390_(head) && contact.m_82371_(before, head).isEmpty()) {
            return false;
        }
        Vec3 sweep = head.m_82546_(before);
        // The sweep point nearest the box centre is found by a projection clamped to 0–1. A
        // zero-length sweep uses its start point.
        double t = sweep.m_82556_() < 1.0E-8D ? 0.0D
                : Mth.m_14008_(box.m_82399_().m_82546_(before).m_82526_(sweep) / sweep.m_82556_(), 0.0D, 1.0D);
        Vec3 point = before.m_82549_(sweep.m_82490_(t));
        // Clamping the point into the box gives the box's closest point to it.
        Vec3 nearest = new Vec3(
                Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_),
                Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_));
        // A hit also needs clear lines along the sweep, to the box, and from the dragon's
        // m_146892_ position to the box.
        return point.m_82557_(nearest) <= reach * reach
                && DragonFlight.clear(level, dragon, before, point)
                && DragonFlight.clear(level, dragon, point, nearest)
                && DragonFlight.clear(level, dragon, dragon.m_146892_(), nearest);
    }
}
