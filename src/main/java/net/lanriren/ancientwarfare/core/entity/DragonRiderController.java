/*
 * Runs dragon riding for combat NPCs: a rider is tied to a dragon through a seat reservation and a
 * per-rider State kept in ACTIVE, rather than as a real passenger. attach, tick and onEntityLeave
 * create, repair and tear down that link. postServerTick then steers each linked dragon through
 * drive, which lets one concern act per tick, in this order: an ordered breach, formation flight
 * with a commander, follow or move orders, then target choice, attack runs and search. The hear,
 * canAcquireTarget, occupiedApproach and canSeeCandidate methods let other code read or feed the
 * same State. postClientTick and clientRider pin riders to their seats on the client and record
 * which rider sits on which dragon.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

/**
 * Static-only controller; all state lives in the two maps, so it is shared by every level on the
 * side that runs it.
 */
public final class DragonRiderController {
    /**
     * Keyed by rider UUID. An entry means the rider's dragon is driven by drive; tick rebuilds a
     * missing entry while the dragon is still present.
     */
    private static final Map<UUID, State> ACTIVE = new HashMap<>();
    /**
     * Maps a dragon entity to its rider's m_19879_ number on the client; weak keys let dragons
     * that are gone drop out without an explicit removal.
     */
    private static final Map<net.minecraft.world.entity.Entity, Integer> CLIENT_RIDERS =
            new WeakHashMap<>();
    /**
     * Used by isSurfaceReachableTarget: a target with more than this many qualifying blocks above
     * it in its column counts as unreachable.
     */
    private static final int MAX_TARGET_COVER_BLOCKS = 3;

    /**
     * Upper bound on hiddenTicks in State.continueSearch; a search also ends sooner once a full
     * 360 degree arc has been flown.
     */
    private static final int MAX_SEARCH_TICKS = 220;

    private DragonRiderController() {
    }

    /**
     * Attach a dragon-rider NPC to a dragon.
     */
    public static boolean attach(PlayerOwnedNpcEntity rider, net.minecraft.world.entity.Entity dragon) {
        // Both entities must be in the same ServerLevel and pass m_6084_, and only CombatNpcEntity
        // riders qualify; any failure returns false with nothing changed.
        if (!(rider instanceof CombatNpcEntity combat)
                || !(rider.m_9236_() instanceof ServerLevel level)
                || dragon == null
                || dragon.m_9236_() != level
                || !dragon.m_6084_()
                || !rider.m_6084_()) {
            return false;
        }

        UUID owner = rider.getOwner().orElse(null);
        if (!IceAndFireDragonCompat.canBeMountedBy(dragon, owner)) {
            return false;
        }

        // The seat is claimed before any other change, so a dragon held by another rider is
        // refused without disturbing this rider's current mount.
        DragonSeatReservations reservations = DragonSeatReservations.get(level);
        if (!reservations.claim(dragon.m_20148_(), rider.m_20148_())) {
            return false;
        }

        // currentMount is non-null only when the rider already points at this same dragon; with a
        // live State too, the call is a no-op that returns true.
        UUID currentMount = dragon.m_20148_().equals(rider.getDragonRiderMountUuid())
                ? rider.getDragonRiderMountUuid()
                : null;
        if (currentMount != null && ACTIVE.containsKey(rider.m_20148_())) {
            return true;
        }

        // Switching dragons: detach restores the old dragon and releases its reservation, which
        // works because the rider still holds the old mount UUID at this point.
        if (rider.isLogicalDragonRider() && !dragon.m_20148_().equals(rider.getDragonRiderMountUuid())) {
            detach(combat);
        }
        IceAndFireDragonCompat.detachRealPassenger(rider);
        if (dragon instanceof Mob dragonMob) {
            dragonMob.m_21530_();
        }
        IceAndFireDragonCompat.prepareForRider(dragon);
        IceAndFireDragonCompat.stopNativeAI(dragon);

        rider.setDragonRiderMount(dragon);
        // The State's clockwise flag comes from rider.m_217043_().m_188499_() and stays fixed for
        // the life of the link; it sets orbit and search direction.
        ACTIVE.put(rider.m_20148_(), new State(rider.m_217043_().m_188499_()));
        return true;
    }

    public static void detach(CombatNpcEntity rider) {
        if (rider == null || !(rider.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // findMount is used instead of getLogicalMount so a dragon that failed m_6084_ still gets
        // its flags reset.
        net.minecraft.world.entity.Entity dragon = findMount(rider);
        DragonSeatReservations reservations = DragonSeatReservations.get(level);
        // The dragon is only reset and handed back to its native AI when this rider is still the
        // recorded occupant, so detaching never disturbs a dragon another rider has claimed.
        if (IceAndFireDragonCompat.isDragon(dragon)
                && rider.m_20148_().equals(reservations.occupant(dragon.m_20148_()))) {
            IceAndFireDragonCompat.clearNativeTarget(dragon);
            IceAndFireDragonCompat.setTackling(dragon, false);
            IceAndFireDragonCompat.setBreathingFire(dragon, false);
            IceAndFireDragonCompat.setFlying(dragon, false);
            IceAndFireDragonCompat.setHovering(dragon, false);
            dragon.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            IceAndFireDragonCompat.restoreNativeAI(dragon);
        }
        // Release and clearRider run whether or not the dragon was found, so a rider whose dragon
        // is unloaded still gives up its seat and State.
        reservations.release(rider.getDragonRiderMountUuid(), rider.m_20148_());
        clearRider(rider);
    }

    /**
     * Drops a BREACH order because breaching needs a dragon; other orders survive. It also clears
     * the mount link, resets m_20242_ and f_19789_, and removes the State.
     */
    private static void clearRider(CombatNpcEntity rider) {
        if (rider.getCurrentCommand() == NpcCommandType.BREACH) {
            rider.clearCommand();
        }
        rider.clearDragonRiderMount();
        rider.m_20242_(false);
        rider.f_19789_ = 0f;
        ACTIVE.remove(rider.m_20148_());
    }

    public static void onEntityLeave(ServerLevel level, net.minecraft.world.entity.Entity entity) {
        // The removal reason decides cleanup: only a reason whose m_146965_ returns true tears
        // down the link, so other removals keep the reservation for when the entity returns.
        var reason = entity.m_146911_();
        if (entity instanceof CombatNpcEntity rider) {
            // The State is dropped on every rider removal; tick rebuilds it from the stored mount
            // if the rider comes back and the dragon is still there.
            ACTIVE.remove(rider.m_20148_());
            if (rider.isLogicalDragonRider() && reason != null && reason.m_146965_()) {
                detach(rider);
            }
            return;
        }

        // Non-riders are ignored unless they are dragons leaving for a reason that passes
        // m_146965_.
        if (reason == null || !reason.m_146965_() || !IceAndFireDragonCompat.isDragon(entity)) {
            return;
        }
        DragonSeatReservations reservations = DragonSeatReservations.get(level);
        UUID riderId = reservations.occupant(entity.m_20148_());
        if (riderId == null) {
            return;
        }
        reservations.release(entity.m_20148_(), riderId);
        // The rider is only cleared if it is loaded and still points at this dragon, so a rider
        // already moved to another dragon keeps its new link.
        if (level.m_8791_(riderId) instanceof CombatNpcEntity rider
                && entity.m_20148_().equals(rider.getDragonRiderMountUuid())) {
            clearRider(rider);
        }
    }

    public static void tick(CombatNpcEntity rider) {
        // Server only. Each tick repairs and checks the link; the flight itself is steered later
        // in postServerTick.
        if (rider.m_9236_().f_46443_ || !(rider.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        net.minecraft.world.entity.Entity vehicle = rider.isLogicalDragonRider()
                ? findMount(rider)
                : rider.m_20202_();
        // Refills the numeric mount id when it was lost (negative), for example after reload,
        // since clientRider and the client side lookup depend on it.
        if (vehicle != null && IceAndFireDragonCompat.isDragon(vehicle)
                && rider.getDragonRiderMountId() < 0) {
            rider.setDragonRiderMountId(vehicle.m_19879_());
            AncientWarfareCore.LOG.info("Restored dragon rider {} -> dragon {}", rider.m_19879_(), vehicle.m_20148_());
        }

        // A rider that ended up as a real passenger of a dragon is taken off and converted into a
        // logical rider of that same dragon.
        if (IceAndFireDragonCompat.isDragon(rider.m_20202_())) {
            net.minecraft.world.entity.Entity realVehicle = rider.m_20202_();
            IceAndFireDragonCompat.detachRealPassenger(rider);
            if (!rider.isLogicalDragonRider()) {
                attach(rider, realVehicle);
            }
            vehicle = findMount(rider);
        }

        State state = ACTIVE.get(rider.m_20148_());
        DragonSeatReservations reservations = DragonSeatReservations.get(level);
        UUID reservedMount = rider.getDragonRiderMountUuid();
        // If the reservation now names someone else, this rider lost the seat; clearRider drops
        // only local state and leaves the other occupant's reservation alone.
        if (rider.hasReservedDragonSeat()
                && !rider.m_20148_().equals(reservations.occupant(reservedMount))) {
            clearRider(rider);
            return;
        }
        // Also gives up the dragon when any Player is among its m_20197_ passengers, so a player
        // riding a dragon always takes precedence over an NPC rider.
        if (IceAndFireDragonCompat.isDragon(vehicle)
                && (!reservations.claim(vehicle.m_20148_(), rider.m_20148_())
                || vehicle.m_20197_().stream().anyMatch(Player.class::isInstance))) {
            reservations.release(vehicle.m_20148_(), rider.m_20148_());
            clearRider(rider);
            return;
        }

        // A missing State with a dragon present means the link survived while ACTIVE did not, for
        // example after onEntityLeave removed it; the dragon is set up again as in attach.
        if (state == null) {
            if (!IceAndFireDragonCompat.isDragon(vehicle)) {
                if (rider.getDragonRiderMountUuid() != null) {
                    rider.m_6710_(null);
                    rider.m_20242_(false);
                }
                return;
            }
            IceAndFireDragonCompat.prepareForRider(vehicle);
            IceAndFireDragonCompat.stopNativeAI(vehicle);
            rider.setDragonRiderMount(vehicle);
            state = new State(rider.m_217043_().m_188499_());
            ACTIVE.put(rider.m_20148_(), state);
            AncientWarfareCore.LOG.info("Restored dragon rider {} -> dragon {}", rider.m_19879_(), vehicle.m_20148_());
        }
        if (!IceAndFireDragonCompat.isDragon(vehicle)
                || !vehicle.m_6084_()
                || !rider.m_6084_()) {
            // A rider that passes m_6084_ and whose dragon is simply not found keeps its link and
            // waits; every other failure, such as a dragon that fails m_6084_, ends the link
            // through detach.
            if (rider.m_6084_() && rider.getDragonRiderMountUuid() != null && vehicle == null) {
                rider.m_20242_(false);
                rider.m_6710_(null);
            } else {
                detach(rider);
            }
            return;
        }
        syncRiderSeat(rider, vehicle);
    }

    public static void postServerTick(ServerLevel level) {
        // Iterates over a copy of the keys so ACTIVE can change during the loop without breaking
        // iteration; riders not found in this level are skipped.
        for (UUID id : java.util.List.copyOf(ACTIVE.keySet())) {
            if (level.m_8791_(id) instanceof CombatNpcEntity rider && rider.m_6084_()) {
                State s = ACTIVE.get(id);
                net.minecraft.world.entity.Entity dragon = getLogicalMount(rider);
                if (s != null && dragon != null) {
                    // The dragon's native target is cleared every tick before drive, so only the
                    // rider's choices steer it.
                    IceAndFireDragonCompat.clearNativeTarget(dragon);
                    drive(level, rider, dragon, s);
                    if (rider.isLogicalDragonRider()) {
                        syncRiderSeat(rider, dragon);
                    }
                }
            }
        }
    }

    /**
     * Picks one behaviour per tick in priority order; each branch returns, so later branches only
     * run when earlier ones do not apply.
     */
    private static void drive(ServerLevel level, CombatNpcEntity rider, net.minecraft.world.entity.Entity dragon, State state) {
        NpcCommandType command = rider.getCurrentCommand();
        if (command == NpcCommandType.BREACH) {
            rider.m_6710_(null);
            // Entering a breach drops any combat target and attack run, but only when one exists,
            // so forget is not repeated every tick.
            if (state.targetId != null || state.run.active()) {
                state.forget(dragon);
            }
            state.travel.leaveGround();
            // advance returning true means the breach is still in progress; false ends it by
            // clearing the order and resetting the breach so the next order starts fresh.
            if (state.orderedBreach.advance(
                    level, rider, dragon, rider.getCommandTarget(), true)) {
                return;
            }
            rider.clearCommand();
            state.orderedBreach.reset();
            return;
        } else {
            state.orderedBreach.reset();
        }

        // Only a commander that passes isDragonRiderCombatGroupCommander counts; without one the
        // stored formation leader is forgotten so a later leader resets the bearing.
        PlayerOwnedNpcEntity commander = rider.getCombatGroupCommander()
                .filter(PlayerOwnedNpcEntity::isDragonRiderCombatGroupCommander)
                .orElse(null);
        if (commander == null) {
            state.formationLeader = null;
        }

        // Once the commander has finished the shared move order and the lead dragon has arrived,
        // drop the rider's copy of that order.
        if (commander != null
                && commander.m_20148_().equals(state.moveCommander)
                && command == NpcCommandType.MOVE
                && rider.getCommandTarget().equals(state.sharedMove)
                && commander.getCurrentCommand() == NpcCommandType.NONE) {
            // Arrival means the lead dragon's m_20238_ to the target offset by (0, 5, 0) is under
            // 25.0; the command is re-read after clearing so the rest of drive sees the new order.
            net.minecraft.world.entity.Entity lead = getLogicalMount(commander);
            if (lead != null && lead.m_20238_(
                    net.minecraft.world.phys.Vec3.m_82539_(state.sharedMove).m_82520_(0.0, 5.0, 0.0)) < 25.0) {
                rider.clearCommand();
                command = rider.getCurrentCommand();
            }
        }
        // Reset every tick and set again only while travelling with the commander under MOVE, so
        // the arrival check above only applies to a move this rider was sharing on the previous
        // tick.
        state.moveCommander = null;

        // A rider travelling with its commander flies in formation and ignores combat entirely;
        // its target and recall are cleared first.
        if (commander != null && travelsWithCommander(rider, commander)) {
            if (command == NpcCommandType.MOVE) {
                state.moveCommander = commander.m_20148_();
                state.sharedMove = rider.getCommandTarget();
            }
            state.forget(dragon);
            state.recallTicks = 0;
            rider.m_6710_(null);
            tickFormationMovement(rider, dragon, commander, state);
            return;
        }

        if (command == NpcCommandType.FOLLOW || command == NpcCommandType.MOVE) {
            // Computed before forget, because forget clears lastSeen and stops the run that this
            // check reads.
            boolean leavingCombat = state.lastSeen != null || state.run.active();
            state.forget(dragon);
            rider.m_6710_(null);
            if (command == NpcCommandType.FOLLOW) {
                Player owner = rider.getFollowTargetPlayer().orElse(null);
                // On leaving combat while the dragon fails m_20096_, a recall point is set from
                // the dragon's position plus heading times 7 and offset (0, 4, 0), flown to for 12
                // ticks before normal following resumes.
                if (leavingCombat && !dragon.m_20096_()) {
                    state.recallExit = dragon.m_20182_()
                            .m_82549_(DragonFlight.heading(dragon).m_82490_(7.0))
                            .m_82520_(0.0, 4.0, 0.0);
                    state.recallTicks = 12;
                }
                if (state.recallTicks > 0) {
                    state.recallTicks--;
                    DragonFlight.fly(level, dragon, state.recallExit, 0.75, true);
                } else if (owner != null) {
                    state.travel.follow(level, dragon, owner);
                } else {
                    state.travel.settle(level, dragon);
                }
                return;
            }
            state.recallTicks = 0;
            // The move target is the ordered block offset by (0, 5, 0); once the dragon's m_82557_
            // to it is 16.0 or less, the MOVE order is treated as done and cleared.
            net.minecraft.world.phys.Vec3 dest =
                    net.minecraft.world.phys.Vec3.m_82539_(rider.getCommandTarget()).m_82520_(0.0, 5.0, 0.0);
            state.travel.leaveGround();
            if (dragon.m_20182_().m_82557_(dest) > 16.0) {
                DragonFlight.fly(level, dragon, dest, 0.85, true);
            } else {
                rider.clearCommand();
            }
            return;
        }
        state.recallTicks = 0;

        UUID ordered = rider.orderedAttackTarget();
        // A previous target is kept while it can still be harmed; otherwise the rider's m_5448_ is
        // the fallback.
        LivingEntity previous = state.targetId != null
                && level.m_8791_(state.targetId) instanceof LivingEntity living ? living : null;
        LivingEntity target = previous != null && NpcTargeting.canHarm(rider, previous)
                ? previous
                : rider.m_5448_();
        // An ordered attack always wins, even over a null result. Otherwise a new choice is only
        // considered on the rider's scan tick and when the current run is not committed.
        if (ordered != null) {
            target = level.m_8791_(ordered) instanceof LivingEntity living ? living : null;
        } else if (gameScanDue(level, rider) && !state.run.committed()) {
            // Counts how many allied wings already hold each target, so DragonEngagement.choose
            // can weigh targets against that spread.
            Map<UUID, Integer> assignments = new HashMap<>();
            for (Map.Entry<UUID, State> entry : ACTIVE.entrySet()) {
                UUID assignedTarget = entry.getValue().targetId;
                if (assignedTarget != null && alliedWing(level, rider, entry.getKey())) {
                    assignments.merge(assignedTarget, 1, Integer::sum);
                }
            }

            LivingEntity choice = DragonEngagement.choose(
                    level, rider, dragon, target, commander == null ? null : commander.m_5448_(), assignments);
            if (choice != null) {
                target = choice;
            }
        }
        // A target is dropped when it cannot be harmed, is buried under more than
        // MAX_TARGET_COVER_BLOCKS, is at m_20280_ of 128 squared or more, or fails both line
        // checks in visible.
        if (target == null || !NpcTargeting.canHarm(rider, target)
                || !isSurfaceReachableTarget(level, target)
                || dragon.m_20280_(target) >= 128.0 * 128.0
                || !visible(level, dragon, target)) {
            // A search only follows the target that was being tracked and is still harmable and
            // reachable, so a target that merely went out of view is hunted rather than abandoned.
            if (state.lastSeen != null && target != null
                    && target.m_20148_().equals(state.targetId)
                    && NpcTargeting.canHarm(rider, target)
                    && isSurfaceReachableTarget(level, target)) {
                // hiddenTicks has already been incremented by continueSearch, so the first hidden
                // tick reads 1: ticks 1 to 8 try to coast the current run, tick 9 switches the run
                // to search, from 10 on obstacles are cleared, and any tick that does none of
                // these orbits the cover point.
                if (state.continueSearch(dragon)) {
                    if (state.hiddenTicks <= 8 && state.run.coast(level, dragon)) {
                        return;
                    }
                    if (state.hiddenTicks == 9) {
                        state.run.search(dragon);
                    }
                    if (state.hiddenTicks >= 10
                            && state.cover.clearObstacle(level, rider, dragon, state.lastSeen)) {
                        return;
                    }
                    net.minecraft.world.phys.Vec3 point = DragonFlight.orbit(
                            dragon,
                            state.cover.point(level, state.lastSeen),
                            state.clockwise,
                            DragonFlight.radius(dragon) * 0.55);
                    DragonFlight.fly(level, dragon, point, 0.8, true);
                    return;
                }
            }
            // When the search is over, an ATTACK order is cleared, or else only the rider's
            // target; the State is reset and the dragon returns to formation or settles.
            if (command == NpcCommandType.ATTACK) {
                rider.clearCommand();
            } else if (rider.m_5448_() != null) {
                rider.m_6710_(null);
            }
            state.forget(dragon);
            if (commander != null) {
                tickFormationMovement(rider, dragon, commander, state);
            } else {
                state.travel.settle(level, dragon);
            }
            return;
        }
        // The attack run is stopped only on a change of target, so an ongoing run on the same
        // target is not restarted each tick.
        if (!target.m_20148_().equals(state.targetId)) {
            state.run.stop(dragon);
        }
        state.targetId = target.m_20148_();
        state.cover.reset();
        state.lastSeen = target.m_20182_();
        state.hiddenTicks = 0;
        if (rider.m_5448_() != target) {
            rider.m_6710_(target);
        }
        state.travel.leaveGround();
        state.run.tick(level, dragon, rider, target, state.clockwise);
    }

    /**
     * Requires a logical mount whose m_20238_ to the block's centre is at most 9216.0, which is 96
     * squared, and DragonBreach.eligible to accept the block.
     */
    public static boolean canBreach(CombatNpcEntity rider, BlockPos pos) {
        net.minecraft.world.entity.Entity dragon = getLogicalMount(rider);
        return dragon != null && rider.m_9236_() instanceof ServerLevel level
                && dragon.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(pos)) <= 9216.0
                && DragonBreach.eligible(level, dragon, pos, true);
    }

    /**
     * Lets active riders react to a sound: a rider already chasing the source updates its search,
     * an idle rider takes up the source when it harmed an ally.
     */
    public static void hear(ServerLevel level, LivingEntity source, net.minecraft.world.phys.Vec3 sound,
            LivingEntity victim) {
        // The source is never null-checked, so callers must pass one; victim may be null, in which
        // case only riders already tracking the source react.
        if (ACTIVE.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, State> entry : ACTIVE.entrySet()) {
            State state = entry.getValue();
            boolean known = source.m_20148_().equals(state.targetId);
            // An unknown source is considered only when there is a victim and the rider has no
            // target yet, so noise never pulls a rider off its current target.
            if (!known && (victim == null || state.targetId != null)) {
                continue;
            }
            if (!(level.m_8791_(entry.getKey()) instanceof CombatNpcEntity rider)) {
                continue;
            }
            NpcCommandType command = rider.getCurrentCommand();
            if (command != NpcCommandType.NONE && command != NpcCommandType.ATTACK) {
                continue;
            }
            if (!NpcTargeting.canHarm(rider, source)) {
                continue;
            }
            // For an unknown source, riders under ATTACK stay on their order, and the victim must
            // be a protected ally or pass m_7307_ for the rider.
            if (!known && (command == NpcCommandType.ATTACK
                    || !NpcTargeting.isProtectedAlly(rider, victim) && !rider.m_7307_(victim))) {
                continue;
            }
            net.minecraft.world.entity.Entity dragon = getLogicalMount(rider);
            // The result of cover.hear only changes the target for unknown sources; for the known
            // target the call itself updates the search with the sound.
            if (dragon != null && state.cover.hear(level, dragon, sound, state.lastSeen) && !known) {
                state.targetId = source.m_20148_();
                state.lastSeen = state.cover.point(level, sound);
                state.hiddenTicks = 0;
            }
        }
    }

    /**
     * Spreads target scans over time: each rider scans once every 12 ticks.
     */
    private static boolean gameScanDue(ServerLevel level, CombatNpcEntity rider) {
        // For example, with (level.m_46467_() + rider.m_19879_()) equal to 108, 108 % 12 is 0 and
        // the scan runs; at 109 it waits 11 more ticks. Adding the id offsets riders so they do
        // not all scan on the same tick.
        return (level.m_46467_() + rider.m_19879_()) % 12L == 0L;
    }

    private static boolean visible(ServerLevel level, net.minecraft.world.entity.Entity dragon,
            LivingEntity target) {
        // Both lines to the target must be clear: from IceAndFireDragonCompat.headPosition and
        // from the dragon's m_146892_.
        return DragonFlight.clear(
                level, dragon, IceAndFireDragonCompat.headPosition(dragon), target.m_146892_())
                && DragonFlight.clear(
                        level, dragon, dragon.m_146892_(), target.m_146892_());
    }

    /**
     * Puts the rider on the seat point from riderPosition each tick, zeroes f_19789_ and motion,
     * sets m_20242_ true and copies the dragon's m_146908_ into m_146922_, m_5618_ and m_5616_.
     */
    private static void syncRiderSeat(CombatNpcEntity rider, net.minecraft.world.entity.Entity dragon) {
        net.minecraft.world.phys.Vec3 seat = IceAndFireDragonCompat.riderPosition(dragon, rider);
        rider.m_6034_(seat.f_82479_, seat.f_82480_, seat.f_82481_);
        rider.f_19789_ = 0f;
        rider.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        rider.m_20242_(true);
        rider.m_146922_(dragon.m_146908_());
        rider.m_5618_(dragon.m_146908_());
        rider.m_5616_(dragon.m_146908_());
    }

    /**
     * A rider joins its commander's travel if it has no order of its own, or if it has the same
     * FOLLOW or MOVE order with the same target; any other own order makes it act alone.
     */
    private static boolean travelsWithCommander(CombatNpcEntity rider, PlayerOwnedNpcEntity commander) {
        NpcCommandType movement = commander.getCurrentCommand();
        if (movement != NpcCommandType.FOLLOW && movement != NpcCommandType.MOVE) {
            return false;
        }

        NpcCommandType own = rider.getCurrentCommand();
        if (own == NpcCommandType.NONE) {
            return true;
        }
        return own == movement && (own == NpcCommandType.FOLLOW
                ? rider.getFollowTarget().equals(commander.getFollowTarget())
                : rider.getCommandTarget().equals(commander.getCommandTarget()));
    }

    /**
     * Flies the rider's dragon to its slot around the lead dragon, on the ground or in the air
     * depending on the lead; without a lead dragon it settles.
     */
    private static void tickFormationMovement(
            CombatNpcEntity rider, net.minecraft.world.entity.Entity dragon,
            PlayerOwnedNpcEntity commander, State state) {
        ServerLevel level = (ServerLevel) dragon.m_9236_();
        net.minecraft.world.entity.Entity lead = getLogicalMount(commander);
        if (lead == null) {
            state.travel.settle(level, dragon);
            return;
        }

        // A new leader resets the formation bearing to its heading; afterwards it turns gradually.
        if (!lead.m_20148_().equals(state.formationLeader)) {
            state.formationLeader = lead.m_20148_();
            state.formationBearing = lead.m_146908_();
        }
        // The bearing moves toward the lead's m_146908_ through Mth.m_14148_ with 2f, so the
        // formation swings round over several ticks when the lead turns.
        state.formationBearing = Mth.m_14148_(state.formationBearing, lead.m_146908_(), 2f);
        net.minecraft.world.phys.Vec3 slot =
                rider.combatGroupPosition(lead.m_20182_(), state.formationBearing);

        // The formation goes to the ground only when the lead fails m_20068_ and either passes
        // m_20096_ or is within 1 block of the surface.
        if (!lead.m_20068_()
                && (lead.m_20096_() || lead.m_20186_() <= DragonFlight.surface(level, lead.m_20182_()) + 1)) {
            state.travel.groundFormation(level, dragon, slot, state.formationBearing);
            return;
        }
        state.travel.leaveGround();
        // Airborne slots are kept at least 3 blocks above the surface under them.
        slot = new net.minecraft.world.phys.Vec3(
                slot.f_82479_, Math.max(slot.f_82480_, DragonFlight.surface(level, slot) + 3), slot.f_82481_);
        // Avoiding a wingmate takes priority over reaching the slot: the dragon moves 5 blocks
        // away sideways and climbs to at least 5 above the other, while still turning toward its
        // slot.
        net.minecraft.world.entity.Entity obstacle = nearbyWingmate(level, commander, rider, dragon);
        if (obstacle != null) {
            net.minecraft.world.phys.Vec3 away = dragon.m_20182_().m_82546_(obstacle.m_20182_())
                    .m_82542_(1.0, 0.0, 1.0);
            // When the two are stacked almost exactly, the horizontal offset is near zero, so the
            // lead's heading rotated a quarter turn gives the direction to move instead.
            if (away.m_82556_() < 0.01) {
                away = DragonFlight.heading(lead).m_82524_(1.5707964F);
            }
            net.minecraft.world.phys.Vec3 passing = dragon.m_20182_().m_82549_(away.m_82541_().m_82490_(5.0));
            double altitude = Math.max(slot.f_82480_, obstacle.m_20186_() + 5.0);
            DragonFlight.hover(dragon, new net.minecraft.world.phys.Vec3(
                    passing.f_82479_,
                    Math.min(altitude, level.m_151558_() - dragon.m_20206_() - 1.0f),
                    passing.f_82481_), 0.75);
            DragonFlight.turn(dragon, slot.m_82546_(dragon.m_20182_()),
                    DragonFlight.turnRate(dragon));
            return;
        }

        double distance = slot.m_82554_(dragon.m_20182_());
        // Within 9.0 of the slot the dragon hovers there and matches the lead's heading instead of
        // flying on.
        if (distance < 9.0) {
            DragonFlight.hover(dragon, slot, 0.95);
            DragonFlight.turn(dragon, DragonFlight.heading(lead), DragonFlight.turnRate(dragon));
            return;
        }

        net.minecraft.world.phys.Vec3 toward = slot.m_82546_(dragon.m_20182_())
                .m_82542_(1.0, 0.0, 1.0).m_82541_();
        // aim scales speed down when the dragon faces away from the slot: the dot product of
        // heading and horizontal direction goes to Mth.m_14008_ with 0.25 and 1.0.
        double aim = Mth.m_14008_(DragonFlight.heading(dragon).m_82526_(toward), 0.25, 1.0);
        // Speed grows with distance: at distance 20 the raw value is 20 * 0.075 = 1.5, passed to
        // Mth.m_14008_ with 0.85 and 1.35, then multiplied by aim.
        DragonFlight.fly(level, dragon, slot,
                Mth.m_14008_(distance * 0.075, 0.85, 1.35) * aim, true);
    }

    private static net.minecraft.world.entity.Entity nearbyWingmate(
            ServerLevel level, PlayerOwnedNpcEntity commander, CombatNpcEntity rider,
            net.minecraft.world.entity.Entity dragon) {
        net.minecraft.world.entity.Entity lead = getLogicalMount(commander);
        if (tooClose(dragon, lead)) {
            return lead;
        }
        // Walks the baton's group list only up to this rider's own entry, so each rider yields
        // only to wingmates listed before it and a pair never dodges each other at once.
        for (UUID id : CommandBatonItem.getCombatGroupNpcs(commander.m_21205_())) {
            if (id.equals(rider.m_20148_())) {
                break;
            }
            if (level.m_8791_(id) instanceof CombatNpcEntity other
                    && other.getCombatGroupCommander().orElse(null) == commander) {
                net.minecraft.world.entity.Entity wing = getLogicalMount(other);
                if (tooClose(dragon, wing)) {
                    return wing;
                }
            }
        }
        return null;
    }

    private static boolean tooClose(net.minecraft.world.entity.Entity dragon,
            net.minecraft.world.entity.Entity other) {
        // Dragons more than 4.0 apart on m_20186_ never count as too close.
        if (other == null || Math.abs(dragon.m_20186_() - other.m_20186_()) > 4.0) {
            return false;
        }
        // For example, sizes 4 and 6 give a clearance of 3.0 + 0.25 * 10 = 5.5, compared as 30.25
        // against the m_165925_ of the position difference.
        double clearance = 3.0 + 0.25 * (IceAndFireDragonCompat.size(dragon) + IceAndFireDragonCompat.size(other));
        return dragon.m_20182_().m_82546_(other.m_20182_()).m_165925_() < clearance * clearance;
    }

    /**
     * Client side counterpart of syncRiderSeat; it records each dragon's rider so clientRider can
     * find it, but does not copy the dragon's m_146908_.
     */
    public static void postClientTick(Iterable<? extends net.minecraft.world.entity.Entity> entities) {
        for (net.minecraft.world.entity.Entity entity : entities) {
            if (!(entity instanceof CombatNpcEntity rider)) {
                continue;
            }
            net.minecraft.world.entity.Entity dragon = rider.isLogicalDragonRider()
                    ? findMount(rider)
                    : rider.m_20202_();
            if (!IceAndFireDragonCompat.isDragon(dragon)) {
                continue;
            }
            CLIENT_RIDERS.put(dragon, rider.m_19879_());
            net.minecraft.world.phys.Vec3 seat = IceAndFireDragonCompat.riderPosition(dragon, rider);
            rider.m_6034_(seat.f_82479_, seat.f_82480_, seat.f_82481_);
            rider.f_19789_ = 0f;
            rider.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            rider.m_20242_(true);
        }
    }

    public static CombatNpcEntity clientRider(net.minecraft.world.entity.Entity dragon) {
        Integer id = CLIENT_RIDERS.get(dragon);
        // The rider is returned only if it still names this dragon's m_19879_ as its mount, so a
        // stale entry from an earlier pairing returns null.
        return id != null && dragon.m_9236_().m_6815_(id) instanceof CombatNpcEntity rider
                && rider.getDragonRiderMountId() == dragon.m_19879_() ? rider : null;
    }

    private static boolean isSurfaceReachableTarget(ServerLevel level, LivingEntity target) {
        BlockPos column = target.m_20183_();
        // Targets in columns where m_46805_ fails count as unreachable.
        if (!level.m_46805_(column)) {
            return false;
        }

        int surfaceY = level.m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.m_123341_(), column.m_123343_());
        // Scanning starts at the first block row at or above the top of the target's bounding box
        // and stops below the heightmap surface of its column.
        int firstY = Mth.m_14165_(target.m_20191_().f_82292_ + 0.01);
        int coverBlocks = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(column.m_123341_(), firstY, column.m_123343_());
        for (int y = firstY; y < surfaceY; ++y) {
            cursor.m_142448_(y);
            BlockState state = level.m_8055_(cursor);
            // A block counts as cover if m_60838_ passes or its fluid state fails m_76178_; with
            // MAX_TARGET_COVER_BLOCKS at 3, the fourth such block makes the target unreachable.
            if (state.m_60838_(level, cursor) || !state.m_60819_().m_76178_()) {
                if (++coverBlocks > MAX_TARGET_COVER_BLOCKS) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean canAcquireTarget(CombatNpcEntity rider, LivingEntity target) {
        // Anything that is not a logical dragon rider is left to other targeting rules, so this
        // returns true for it.
        if (rider == null || target == null || !rider.isLogicalDragonRider()) {
            return true;
        }
        if (!(rider.m_9236_() instanceof ServerLevel level)
                || rider.getCurrentCommand() == NpcCommandType.FOLLOW
                || rider.getCurrentCommand() == NpcCommandType.MOVE
                || rider.getCurrentCommand() == NpcCommandType.BREACH
                || !isSurfaceReachableTarget(level, target)) {
            return false;
        }
        if (rider.getCombatGroupCommander()
                .filter(PlayerOwnedNpcEntity::isDragonRiderCombatGroupCommander)
                .filter(commander -> travelsWithCommander(rider, commander))
                .isPresent()) {
            return false;
        }
        // The current target is accepted without a line of sight check, which lets the rider keep
        // tracking it while it is hidden.
        State state = ACTIVE.get(rider.m_20148_());
        if (state != null && target.m_20148_().equals(state.targetId)) {
            return true;
        }
        net.minecraft.world.entity.Entity dragon = getLogicalMount(rider);
        return dragon != null && visible(level, dragon, target);
    }

    /**
     * On the server the UUID is used; elsewhere, or without a UUID, the numeric mount id is looked
     * up instead.
     */
    private static net.minecraft.world.entity.Entity findMount(PlayerOwnedNpcEntity rider) {
        UUID uuid = rider.getDragonRiderMountUuid();
        if (rider.m_9236_() instanceof ServerLevel server && uuid != null) {
            return server.m_8791_(uuid);
        }
        return rider.m_9236_().m_6815_(rider.getDragonRiderMountId());
    }

    /**
     * Returns the mount only when it is a dragon that passes m_6084_; callers treat null as having
     * no dragon.
     */
    public static net.minecraft.world.entity.Entity getLogicalMount(PlayerOwnedNpcEntity rider) {
        if (rider == null || !rider.isLogicalDragonRider()) {
            return null;
        }
        net.minecraft.world.entity.Entity mount = findMount(rider);
        return IceAndFireDragonCompat.isDragon(mount) && mount.m_6084_() ? mount : null;
    }

    static boolean canSeeCandidate(
            ServerLevel level, net.minecraft.world.entity.Entity dragon, LivingEntity enemy) {
        return isSurfaceReachableTarget(level, enemy) && visible(level, dragon, enemy);
    }

    /**
     * A wing counts only if it is another loaded CombatNpcEntity within 160 blocks (checked as
     * m_20280_ against 160 squared) with a logical mount, and is a protected ally or passes
     * m_7307_.
     */
    private static boolean alliedWing(ServerLevel level, CombatNpcEntity rider, UUID id) {
        if (id.equals(rider.m_20148_())
                || !(level.m_8791_(id) instanceof CombatNpcEntity other)
                || other.m_20280_(rider) > 160.0 * 160.0
                || getLogicalMount(other) == null) {
            return false;
        }
        return NpcTargeting.isProtectedAlly(rider, other) || rider.m_7307_(other);
    }

    /** Whether an allied wing already holds the approach run on the target. */
    static boolean occupiedApproach(
            ServerLevel level, CombatNpcEntity rider, LivingEntity target) {
        for (Map.Entry<UUID, State> entry : ACTIVE.entrySet()) {
            State wing = entry.getValue();
            if (target.m_20148_().equals(wing.targetId)
                    && wing.run.occupiesApproach()
                    && alliedWing(level, rider, entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * State owned by the dragon rider's AI — one per NPC.
     */
    private static final class State {
        /**
         * Fixed at creation and used as the orbit direction and as the sign that counts search
         * arc.
         */
        final boolean clockwise;
        final DragonAttackRun run = new DragonAttackRun();
        final DragonCoverSearch cover = new DragonCoverSearch();
        final DragonBreach orderedBreach = new DragonBreach();
        /**
         * Set only while travelling with a commander under MOVE; identifies the commander and the
         * block of the shared move order.
         */
        UUID moveCommander;
        BlockPos sharedMove;
        /**
         * formationBearing is reset to the lead's heading whenever formationLeader changes.
         */
        UUID formationLeader;
        float formationBearing;
        final DragonTravel travel = new DragonTravel();
        /**
         * targetId, lastSeen and hiddenTicks describe the tracked target and how long it has been
         * out of sight; forget clears all three together.
         */
        UUID targetId;
        Vec3 lastSeen;
        int hiddenTicks;
        /**
         * lastSearchBearing and searchArc hold the running state of continueSearch.
         */
        double lastSearchBearing;
        double searchArc;
        /**
         * recallTicks counts down the recall flight toward recallExit after leaving combat under
         * FOLLOW.
         */
        int recallTicks;
        Vec3 recallExit;

        State(boolean clockwise) {
            this.clockwise = clockwise;
        }

        /** Tracks the arc flown around the last seen position; stops after a full circle or the tick limit. */
        boolean continueSearch(net.minecraft.world.entity.Entity dragon) {
            // Bearing of the dragon around lastSeen; each tick's change passes through
            // Mth.m_14175_, which keeps a jump across the atan2 wrap from counting as a large arc.
            double bearing = Math.atan2(
                    dragon.m_20189_() - lastSeen.f_82481_, dragon.m_20185_() - lastSeen.f_82479_);
            // The first hidden tick only records a starting bearing. For example, with clockwise
            // true and a steady 10 degrees per tick, the arc reaches 360 after 36 more ticks and
            // the search ends.
            if (hiddenTicks++ == 0) {
                searchArc = 0.0;
            } else {
                double delta = Mth.m_14175_(Math.toDegrees(bearing
                        - lastSearchBearing));
                searchArc += delta * (clockwise ? 1.0 : -1.0);
            }
            lastSearchBearing = bearing;
            // Returns false once the arc reaches 360 or hiddenTicks passes MAX_SEARCH_TICKS, so a
            // 220 tick limit covers slow orbits.
            return searchArc < 360.0 && hiddenTicks <= MAX_SEARCH_TICKS;
        }

        /**
         * Stops the attack run and resets the cover search as well, so no part of an old
         * engagement carries over to the next target.
         */
        void forget(net.minecraft.world.entity.Entity dragon) {
            run.stop(dragon);
            cover.reset();
            targetId = null;
            lastSeen = null;
            hiddenTicks = 0;
        }
    }
}
