/*
 * Flies a combat NPC's mount, when the compat layer reports it as a hippogryph, through a server
 * loop run once per rider tick. tick keeps a State tied to the current mount and resolves the
 * rider's order against an optional group commander. It then picks a target or searches for one,
 * and either fights or flies to a formation slot, a move point or the follow owner, or settles.
 * Fighting either orbits with timed draw-and-release shots for ranged weapons or makes melee dive
 * runs with cooldowns. Movement goes through approach, fly, settle and step, which set the compat
 * flying flags and move the mount directly; postServerTick re-poses riders afterwards and release
 * drops the State when a rider leaves.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippogryphCompat;

/** Server-side in-flight combat for an Ice and Fire hippogryph carrying a combat NPC. */
public final class HippogryphRiderController {
    /**
     * Horizontal arm length of the orbit point measured from the target.
     */
    private static final double ORBIT_RADIUS = 18.0;
    /**
     * Added on top of the target's height for the orbit point, so a target 2 tall is circled 10
     * above its position.
     */
    private static final double ORBIT_HEIGHT = 8.0;
    private static final double GUARD_RADIUS = 14.0;
    /**
     * Largest per-tick step fly is given for orbits, approaches and long moves; dives pass 0.65
     * instead.
     */
    private static final double CRUISE_SPEED = 0.52;

    private HippogryphRiderController() {
        // utility
    }

    public static boolean isHippogryphRider(CombatNpcEntity rider) {
        return rider != null && IceAndFireHippogryphCompat.isHippogryph(rider.m_20202_());
    }

    /**
     * Returns at once off the server or when rider.m_20202_() is not a Mob, leaving any existing
     * State untouched.
     */
    public static void tick(CombatNpcEntity rider) {
        if (!(rider.m_9236_() instanceof ServerLevel level) || !(rider.m_20202_() instanceof Mob mount)) {
            return;
        }

        State state = rider.hippogryphState;
        // A State belongs to one mount: a new or changed mount is handed to the compat layer's
        // control and gets a fresh State with a random orbit direction.
        if (state == null || state.mount != mount) {
            IceAndFireHippogryphCompat.takeControl(mount);
            state = new State(mount, rider.m_217043_().m_188499_());
            rider.hippogryphState = state;
        }
        rider.m_21573_().m_26573_();

        // While GUI interaction pauses the rider, any draw is cancelled and the mount is given a
        // zero vector so it holds in place.
        if (rider.isGuiInteractionPaused()) {
            state.endAttack(rider);
            mount.m_20256_(Vec3.f_82478_);
            return;
        }

        PlayerOwnedNpcEntity commander = rider.getCombatGroupCommander()
                .filter(PlayerOwnedNpcEntity::isHippogryphCombatGroupCommander).orElse(null);
        NpcCommandType order = rider.getCurrentCommand();
        // A shared move counts as finished when the commander remembered from last tick still has
        // the same point, has dropped back to NONE, and its vehicle's offset from the point is
        // within 2.25 (1.5 squared); the rider then clears its own order and rejoins formation.
        if (order == NpcCommandType.MOVE && commander != null && commander.m_20148_().equals(state.moveCommander)
                && rider.getCommandTarget().equals(state.sharedMove)
                && commander.getCurrentCommand() == NpcCommandType.NONE
                && commander.m_20202_().m_20182_().m_82546_(Vec3.m_82539_(state.sharedMove)).m_165925_() <= 2.25) {
            rider.clearCommand();
            order = NpcCommandType.NONE;
        }
        // Cleared every tick and set again below only while the move is still shared, so the
        // completion check above only sees a move shared on the previous tick.
        state.moveCommander = null;
        boolean sharedMove = order == NpcCommandType.MOVE && commander != null
                && commander.getCurrentCommand() == order
                && rider.getCommandTarget().equals(commander.getCommandTarget());
        boolean sharedFollow = order == NpcCommandType.FOLLOW && commander != null
                && commander.getCurrentCommand() == order && rider.getFollowTarget().equals(commander.getFollowTarget());
        // In formation means following the commander's lead: no order of its own, or the same move
        // point or follow target as the commander.
        boolean inFormation = commander != null && (order == NpcCommandType.NONE || sharedMove || sharedFollow);
        if (sharedMove) {
            state.moveCommander = commander.m_20148_();
            state.sharedMove = rider.getCommandTarget();
        }
        Player owner = order == NpcCommandType.FOLLOW ? rider.getFollowTargetPlayer().orElse(null) : null;
        // While the commander is travelling, formation riders keep their slot instead of fighting.
        boolean formationTravel = inFormation
                && (commander.getCurrentCommand() == NpcCommandType.MOVE
                        || commander.getCurrentCommand() == NpcCommandType.FOLLOW);
        // A follow recall (or a missing owner) suspends targeting.
        boolean recalling = order == NpcCommandType.FOLLOW && (owner == null || rider.isFollowCombatRecallActive());
        LivingEntity target = null;
        // Targeting is skipped while moving, recalling or travelling in formation; formation
        // riders take the commander's target, others keep their own.
        if (order != NpcCommandType.MOVE && !recalling && !formationTravel) {
            target = inFormation ? commander.m_5448_() : rider.m_5448_();
            if (!eligible(rider, target, owner)) {
                target = null;
                // An ineligible target is dropped, and only riders outside formation without an
                // ATTACK order scan again, at most once every 10 ticks via nextSearch.
                if (!inFormation && order != NpcCommandType.ATTACK && level.m_46467_() >= state.nextSearch) {
                    state.nextSearch = level.m_46467_() + 10L;
                    target = findTarget(rider, owner);
                }
            }
            if (target != rider.m_5448_()) {
                rider.m_6710_(target);
            }
            // Re-read after setting, so the target fought is the one the rider actually holds.
            target = rider.m_5448_();
        }

        if (target != null) {
            fight(rider, state, target, level.m_46467_());
            return;
        }

        // With no target, the first matching goal wins, in this order: formation slot, move point,
        // owner, else settle in place.
        rider.m_6710_(null);
        state.endAttack(rider);
        if (inFormation) {
            Vec3 slot = rider.getCombatGroupFormationPosition().orElse(null);
            if (slot != null) {
                // Lands in the slot only when the commander's vehicle is itself supported, so the
                // formation mirrors the commander being grounded or airborne.
                approach(mount, slot, 0.9, supported(commander.m_20202_()));
            }
        } else if (order == NpcCommandType.MOVE) {
            moveToCommand(rider, state, level);
        } else if (owner != null) {
            // Lands within 2.5 of the owner only when the owner is on the ground or supported;
            // otherwise it hovers beside them.
            approach(mount, owner.m_20182_(), 2.5, owner.m_20096_() || supported(owner));
        } else {
            settle(mount);
        }
    }

    /**
     * A squared offset above 64 (over 8 blocks) or a position failing m_46805_ makes the mount
     * cruise to 4 above the point. Closer, it casts down from 0.5 above the point, lands only on a
     * hit whose fluid state passes m_76178_, and clears the command once approach reports arrival.
     */
    private static void moveToCommand(CombatNpcEntity rider, State state, ServerLevel level) {
        BlockPos pos = rider.getCommandTarget();
        Vec3 point = Vec3.m_82539_(pos);
        Vec3 offset = point.m_82546_(state.mount.m_20182_());
        if (offset.m_165925_() > 64.0 || !level.m_46805_(pos)) {
            fly(state.mount, point.m_82520_(0.0, 4.0, 0.0), CRUISE_SPEED);
            return;
        }
        BlockHitResult floor = level.m_45547_(new ClipContext(point.m_82520_(0.0, 0.5, 0.0),
                new Vec3(point.f_82479_, level.m_141937_(), point.f_82481_),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY,
                state.mount));
        boolean foundFloor = floor.m_6662_() != HitResult.Type.MISS;
        boolean solid = foundFloor && level.m_6425_(floor.m_82425_()).m_76178_();
        Vec3 goal = foundFloor ? floor.m_82450_() : point;
        if (approach(state.mount, goal, 1.0, solid)) {
            rider.clearCommand();
        }
    }

    /**
     * Needs canHarm and, when an owner is given, a squared distance to the owner of at most 196
     * (14 squared), which keeps following riders near their player.
     */
    private static boolean eligible(CombatNpcEntity rider, LivingEntity target, Player owner) {
        return NpcTargeting.canHarm(rider, target) && (owner == null || owner.m_20280_(target) <= 196.0);
    }

    /**
     * Scans a box grown by 64 horizontally and 32 vertically for eligible entities that are
     * automatically hostile, or faction NPCs hostile to the rider, and that pass the rider's
     * m_21574_ check; returns the nearest one or null.
     */
    private static LivingEntity findTarget(CombatNpcEntity rider, Player owner) {
        return rider.m_9236_().m_6443_(LivingEntity.class, rider.m_20191_().m_82377_(64.0, 32.0, 64.0),
                target -> eligible(rider, target, owner) && (NpcTargeting.isAutomaticHostile(rider, target) || target instanceof FactionNpcEntity faction
                        && faction.isHostileTowards(rider))
                        && rider.m_21574_().m_148306_(target))
                .stream().min(Comparator.comparingDouble(rider::m_20280_)).orElse(null);
    }

    /**
     * A different enemy resets the dive tick count and any draw, but the nextDive and nextShot
     * cooldowns carry over.
     */
    private static void fight(CombatNpcEntity rider, State state, LivingEntity target, long now) {
        Mob mount = state.mount;
        if (!target.m_20148_().equals(state.enemy)) {
            state.endAttack(rider);
            state.enemy = target.m_20148_();
        }
        // Ranged riders only orbit. A shot takes two phases across ticks: start using the main
        // hand with release set after the crossbow charge time, or 20 ticks, then fire on that
        // tick and schedule the next draw 28 to 47 ticks later.
        if (NpcEquipmentResolver.isRangedWeapon(rider.m_21205_())) {
            orbit(state, target);
            // Without a ballistic shot the draw is dropped rather than held.
            if (!rider.hasBallisticRangedShot(target)) {
                state.cancelDraw(rider);
            } else if (now >= state.nextShot) {
                if (!state.drawing) {
                    rider.m_6672_(InteractionHand.MAIN_HAND);
                    state.drawing = true;
                    state.releaseShot = now + (NpcEquipmentResolver.isCrossbow(rider.m_21205_())
                            ? NpcRangedAttackHelper.crossbowChargeDuration(rider.m_21205_()) : 20);
                } else if (now >= state.releaseShot) {
                    rider.m_6504_(target, 1.0F);
                    state.cancelDraw(rider);
                    state.nextShot = now + 28L + rider.m_217043_().m_188503_(20);
                }
            }
            return;
        }

        state.cancelDraw(rider);
        // Between melee dives the mount circles. During a dive it heads for a point above the
        // target that sinks as it closes: at 23 horizontal, min(5, 20*0.25) = 5; at 7 it is 1;
        // within 3 it is 0; plus a quarter of the target's height in each case.
        if (now < state.nextDive) {
            orbit(state, target);
            return;
        }
        double horizontal = target.m_20182_().m_82546_(mount.m_20182_()).m_165924_();
        double altitude = Math.min(5.0, Math.max(0.0, horizontal - 3.0) * 0.25);
        fly(mount, target.m_20182_().m_82520_(0.0, altitude + target.m_20206_() * 0.25, 0.0), 0.65);
        double reach = NpcEquipmentResolver.meleeAttackReach(rider);
        // Contact compares the squared distance from the rider's eye point to the target's box
        // against reach squared, and also needs melee line of sight.
        boolean contact = target.m_20191_().m_272282_(rider.m_146892_()) <= reach * reach
                && rider.hasMeleeLineOfSight(target);
        // The attack is only tried on contact, because of short-circuiting. A landed hit or the
        // 160th dive tick schedules the next dive 120 to 279 ticks later.
        if (contact && rider.m_7327_(target) || ++state.diveTicks >= 160) {
            // After a hit or a timed-out dive, circle before the next run.
            state.nextDive = now + 120L + rider.m_217043_().m_188503_(160);
            state.diveTicks = 0;
        }
    }

    /**
     * The orbit point sits ORBIT_RADIUS out along the mount's current bearing from the target,
     * turned by 0.4 in the State's direction, so the mount keeps chasing a point ahead of itself
     * and circles.
     */
    private static void orbit(State state, LivingEntity target) {
        Mob mount = state.mount;
        Vec3 radial = mount.m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        // Almost directly above the target the bearing is degenerate, so one is built from the
        // mount's yaw instead.
        if (radial.m_82556_() < 0.01) {
            radial = Vec3.m_82498_(0.0F, mount.m_146908_());
        }
        Vec3 arm = radial.m_82541_().m_82490_(ORBIT_RADIUS).m_82524_(state.clockwise ? 0.4F : -0.4F);
        fly(mount, target.m_20182_().m_82549_(arm).m_82520_(0.0, target.m_20206_() + ORBIT_HEIGHT, 0.0), CRUISE_SPEED);
    }

    /**
     * Arrival means within radius horizontally, within 0.45 vertically and, when landing,
     * supported; it then settles or freezes and returns true. Otherwise the aim is raised by a
     * clearance that grows with distance, for example 10 away with radius 1 gives (10-1.5)*0.32 =
     * 2.72, capped at 4.
     */
    private static boolean approach(Mob mount, Vec3 goal, double radius, boolean land) {
        Vec3 offset = goal.m_82546_(mount.m_20182_());
        double distance = offset.m_165924_();
        if (distance <= radius && Math.abs(offset.f_82480_) <= 0.45 && (!land || supported(mount))) {
            if (land) {
                settle(mount);
            } else {
                mount.m_20256_(Vec3.f_82478_);
            }
            return true;
        }
        double clearance = Mth.m_14008_((distance - radius - 0.5) * 0.32, 0.0, 4.0);
        Vec3 aim = goal.m_82520_(0.0, clearance, 0.0);
        // Inside the radius but at the wrong height, or when not landing, the aim keeps the
        // mount's own X and Z so it only climbs or sinks in place.
        if (distance <= radius && (Math.abs(offset.f_82480_) > 0.1 || !land)) {
            aim = new Vec3(mount.m_20185_(), aim.f_82480_, mount.m_20189_());
        }
        fly(mount, aim, CRUISE_SPEED);
        return false;
    }

    /**
     * The box is shrunk by 0.01 on each horizontal side and lowered 0.05; the entity counts as
     * supported when that box fails the level's m_45756_ check.
     */
    private static boolean supported(Entity entity) {
        return !entity.m_9236_().m_45756_(entity, entity.m_20191_().m_165897_(0.01, 0.0, 0.01).m_82386_(0.0, -0.05, 0.0));
    }

    /**
     * Hovering is always cleared and flying is set only when unsupported; the step is 0.05 down on
     * the ground to keep contact, or 0.32 down in the air as a steady descent.
     */
    private static void settle(Mob mount) {
        boolean ground = supported(mount);
        IceAndFireHippogryphCompat.setFlying(mount, !ground);
        IceAndFireHippogryphCompat.setHovering(mount, false);
        step(mount, new Vec3(0.0, ground ? -0.05 : -0.32, 0.0));
    }

    /**
     * Turns toward the point by at most 18 degrees per tick, and steps along the offset by the
     * smaller of speed and the remaining distance, so it never passes the point.
     */
    private static void fly(Mob mount, Vec3 point, double speed) {
        Vec3 delta = point.m_82546_(mount.m_20182_());
        IceAndFireHippogryphCompat.setFlying(mount, true);
        // Skips turning when almost on the point, where the atan2 heading would jump about.
        if (delta.m_165925_() > 0.001) {
            float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
            yaw = Mth.m_14148_(mount.m_146908_(), yaw, 18.0F);
            mount.m_146922_(yaw);
            mount.m_5618_(yaw);
            mount.m_5616_(yaw);
        }
        step(mount, delta.m_82541_().m_82490_(Math.min(speed, delta.m_82553_())));
    }

    /** Apply deliberate movement without vanilla mob bounce or fall damage. */
    private static void step(Mob mount, Vec3 step) {
        // Clear accumulated fall distance so a controlled descent deals no fall damage.
        mount.f_19789_ = 0.0F;
        // The zero vector after the explicit move keeps leftover motion from adding to the next
        // controlled step.
        mount.m_6478_(MoverType.SELF, step);
        mount.m_20256_(Vec3.f_82478_);
    }

    /**
     * Acts only while isHippogryphRider holds for the rider.
     */
    public static void detach(CombatNpcEntity rider) {
        if (isHippogryphRider(rider)) {
            rider.m_8127_();
        }
    }

    /**
     * Cancels any active draw and drops the State, so the next tick builds a fresh one; the mount
     * is then handed back through the compat layer.
     */
    static void release(CombatNpcEntity rider, Entity mount) {
        if (rider.hippogryphState != null) {
            rider.hippogryphState.cancelDraw(rider);
        }
        rider.hippogryphState = null;
        IceAndFireHippogryphCompat.restoreAfterRider(mount);
    }

    /**
     * Re-apply the seat pose after vanilla has run both entities' ticks.
     */
    public static void postServerTick(ServerLevel level) {
        // Loops over level.m_8583_() and skips entities that are not under rider control.
        for (Entity mount : level.m_8583_()) {
            if (!IceAndFireHippogryphCompat.hasRiderControl(mount)) {
                continue;
            }
            // A live CombatNpcEntity passenger gets the mount's yaw. It looks forward, or at its
            // target's eye point when it has one, and its fall distance is zeroed each tick.
            if (mount.m_146895_() instanceof CombatNpcEntity rider && rider.m_6084_()) {
                rider.m_5618_(mount.m_146908_());
                if (rider.m_5448_() == null) {
                    rider.m_146922_(mount.m_146908_());
                    rider.m_5616_(mount.m_146908_());
                } else {
                    rider.m_7618_(EntityAnchorArgument.Anchor.EYES,
                            rider.m_5448_().m_146892_());
                }
                rider.f_19789_ = 0.0F;
            } else {
                // No live rider left: release the controlled mount.
                IceAndFireHippogryphCompat.restoreAfterRider(mount);
            }
        }
    }

    /** Per-rider flight and attack state, kept across ticks. */
    static final class State {
        /**
         * Compared by identity in tick to detect a mount change.
         */
        final Mob mount;
        /**
         * Orbit direction, fixed for the life of the State.
         */
        final boolean clockwise;
        /**
         * Current enemy's UUID; a different one triggers endAttack in fight.
         */
        UUID enemy;
        /**
         * Commander and point of last tick's shared move, read by the completion check in tick.
         */
        UUID moveCommander;
        BlockPos sharedMove;
        /**
         * Ticks spent in the current dive, ended at 160.
         */
        int diveTicks;
        /**
         * Game times before which no dive, shot or search starts; releaseShot is when a started
         * draw fires.
         */
        long nextDive;
        long nextShot;
        long releaseShot;
        long nextSearch;
        /**
         * True from starting a draw until it fires or is cancelled.
         */
        boolean drawing;

        State(Mob mount, boolean clockwise) {
            this.mount = mount;
            this.clockwise = clockwise;
        }

        /**
         * m_5810_ runs only when a draw was started, so repeated calls do nothing extra.
         */
        void cancelDraw(CombatNpcEntity rider) {
            if (drawing) {
                rider.m_5810_();
            }
            drawing = false;
        }

        /**
         * Resets only per-enemy progress; nextDive and nextShot stay, so a new enemy still waits
         * out any cooldown.
         */
        void endAttack(CombatNpcEntity rider) {
            cancelDraw(rider);
            diveTicks = 0;
            enemy = null;
        }
    }
}
