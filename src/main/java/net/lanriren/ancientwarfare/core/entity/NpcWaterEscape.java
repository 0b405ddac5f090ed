/*
 * Steers NPCs out of water, or across it while they follow a player, by writing their velocity and
 * facing directly each tick rather than through path following. tick runs while isRecoveryActive
 * holds and works in a fixed order: surface for air, hand over to mounted movement or an active
 * follow crossing, swim straight at a water-bound target, and otherwise search rings around the
 * mover for a dry, collision-free bank, swimming first to its water entry and then climbing onto
 * it. Per-NPC escape state and planned crossings are held in weak maps keyed by entity. A crossing
 * is built by planCrossing, registered with startCrossing, and dropped by clearCrossing or once
 * continueCrossing can no longer advance or replace it.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippocampusCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippogryphCompat;

final class NpcWaterEscape {
    /**
     * Bank search spans square rings up to this many blocks out from the mover's block, at heights
     * from SEARCH_UP above down to SEARCH_DOWN below.
     */
    private static final int SEARCH_RADIUS = 18;
    private static final int SEARCH_DOWN = 5;
    private static final int SEARCH_UP = 4;
    /**
     * Ticks between bank searches while no bank is held.
     */
    private static final int SEARCH_INTERVAL = 20;
    /**
     * A waypoint whose distance has not improved by the required margin within this many ticks
     * counts as stalled, for both bank escapes and crossings.
     */
    private static final int STALL_TICKS = 45;
    /**
     * Ticks a rejected bank block stays excluded; an entry stamped at tick 1000 is purged, and
     * usable again, from tick 1100.
     */
    private static final int BANK_RETRY_TICKS = 100;
    private static final int CROSSING_REPLAN_INTERVAL = 20;
    /**
     * Once surfacing has started below 30 percent air, it continues until air reaches this
     * percentage.
     */
    private static final int RECOVERED_AIR_PERCENT = 80;
    private static final double LOCAL_THREAT_RANGE = 6.0D;
    /**
     * Squared distance: the player must be 8 blocks from the crossing's planned destination before
     * the route counts as changed.
     */
    private static final double PLAYER_ROUTE_CHANGE_SQ = 64.0D;
    /**
     * A crossing is used only if its weighted cost undercuts the land path length by more than
     * this.
     */
    private static final double MIN_ROUTE_SAVING = 2.0D;
    private static final double BOX_EPSILON = 0.0001D;
    /**
     * Keyed weakly, so state for an entity that is no longer referenced elsewhere does not keep it
     * alive.
     */
    private static final Map<NpcBaseEntity, EscapeState> STATES = new WeakHashMap<>();
    private static final Map<PlayerOwnedNpcEntity, Crossing> CROSSINGS = new WeakHashMap<>();

    private NpcWaterEscape() {
    }

    /**
     * The overridden check also requires recovery to be inactive, so this float goal and the
     * steering in tick never drive the NPC at the same time.
     */
    static FloatGoal floatFallback(NpcBaseEntity npc) {
        return new FloatGoal(npc) {
            @Override
            public boolean m_8036_() {
                return !isRecoveryActive(npc) && super.m_8036_();
            }
        };
    }

    /**
     * Returns true when this class took control of movement for the tick, and false once the NPC
     * is out of water, so the caller can fall back to normal behaviour.
     */
    static boolean tick(NpcBaseEntity npc) {
        if (!isRecoveryActive(npc)) {
            // Discarding the state here means the next time in water starts with no bank, no
            // rejections and a search on the first tick.
            STATES.remove(npc);
            return false;
        }
        Entity mover = mover(npc);
        EscapeState state = STATES.computeIfAbsent(npc, ignored -> new EscapeState());
        long gameTime = npc.m_9236_().m_46467_();
        LivingEntity movementTarget = movementTarget(npc);
        npc.m_21573_().m_26573_();
        if (mover != npc && mover instanceof Mob mount) {
            mount.m_21573_().m_26573_();
        }

        Crossing crossing = npc instanceof PlayerOwnedNpcEntity owned ? activeCrossing(owned) : null;
        // Air recovery outranks everything else; pausing the crossing makes continueCrossing
        // replan as soon as surfacing ends.
        if (surfaceForAir(npc, mover, state)) {
            if (crossing != null) crossing.pause();
            return true;
        }

        MountedMovement mounted = mover != npc ? npc.mountedMovement() : null;
        if (mounted != null && mounted.continueSwimming()) {
            return true;
        }

        // A living enemy pauses the crossing and lets the fight logic below run; without one the
        // crossing steers, and a failed crossing falls through to target or bank handling.
        if (crossing != null && npc instanceof PlayerOwnedNpcEntity owned) {
            LivingEntity crossingEnemy = owned.m_5448_();
            if (crossingEnemy != null && crossingEnemy.m_6084_()) {
                crossing.pause();
            } else if (continueCrossing(owned, crossing, gameTime)) {
                return true;
            }
        }

        // Ranged fighters never chase into water; they take the bank path, where bank scoring
        // favours firing positions.
        boolean rangedFight = movementTarget != null
                && movementTarget == npc.m_5448_()
                && NpcEquipmentResolver.isRangedWeapon(npc.m_21205_());
        // A melee or follow target that is itself in water is swum to directly, but only when a
        // collider ray at chest height from the NPC reaches it.
        if (!rangedFight && mover == npc && movementTarget != null && isInWater(movementTarget)
                && clearSwim(npc, npc.m_20182_().m_82520_(0.0D, 0.5D, 0.0D),
                movementTarget.m_20182_().m_82520_(0.0D, 0.5D, 0.0D))) {
            // Dropping the bank and zeroing nextSearch makes a fresh search run on the first tick
            // the direct chase stops applying.
            state.bank = null;
            state.nextSearch = 0L;
            boolean attack = movementTarget == npc.m_5448_();
            // Follow targets use a fixed 3 blocks, so the NPC holds position once within 9 in
            // squared distance.
            double reach = attack ? NpcEquipmentResolver.meleeHoldDistance(npc) : 3.0D;
            if (npc.m_20280_(movementTarget) <= reach * reach && (!attack || npc.hasMeleeLineOfSight(movementTarget))) {
                keepAfloat(mover);
                face(npc, mover, movementTarget.m_20182_().m_82546_(npc.m_20182_()));
            } else {
                swimTowardTarget(npc, movementTarget);
            }
            return true;
        }

        // A bank that became unsafe or stopped yielding progress is rejected by block and a new
        // search is forced this same tick.
        if (state.bank != null
                && (!isSafeBank(npc, mover, state.bank.destination()) || !state.hasProgress(mover, gameTime))) {
            state.rejected.put(BlockPos.m_274446_(state.bank.destination()), gameTime + BANK_RETRY_TICKS);
            state.bank = null;
            state.nextSearch = gameTime;
        }

        // A new search also resets the climb phase and progress tracking, so a fresh bank gets the
        // full STALL_TICKS before it can be rejected.
        if (state.bank == null && gameTime >= state.nextSearch) {
            state.rejected.values().removeIf(expiresAt -> expiresAt <= gameTime);
            state.bank = findNearestBank(npc, mover, movementTarget, state.rejected);
            state.nextSearch = gameTime + SEARCH_INTERVAL;
            state.climbing = false;
            state.bestDistance = Double.MAX_VALUE;
            state.lastProgress = gameTime;
        }

        // With no bank in range the mover only treads water, and a ranged fighter keeps turning
        // toward its target.
        if (state.bank == null) {
            keepAfloat(mover);
            if (rangedFight) {
                face(npc, mover, movementTarget.m_20182_().m_82546_(npc.m_20182_()));
            }
        } else {
            swimToward(npc, mover, state.waypoint(mover));
        }
        return true;
    }

    /**
     * Recovery applies to eligible NPCs that fail the m_21525_ check, when the mover is in water,
     * or when a mount has water in the block beneath it and either a bank is still being pursued
     * or mounted movement reports a water route, which keeps a mount finishing its climb out.
     */
    static boolean isRecoveryActive(NpcBaseEntity npc) {
        if (npc.m_21525_() || !isEligible(npc)) {
            return false;
        }
        Entity mover = mover(npc);
        if (isInWater(mover)) {
            return true;
        }
        if (mover != npc && npc.m_9236_().m_6425_(mover.m_20183_().m_7495_()).m_205070_(FluidTags.f_13131_)) {
            EscapeState state = STATES.get(npc);
            MountedMovement movement = npc.mountedMovement();
            return state != null && state.bank != null
                    || movement != null && movement.hasWaterRoute();
        }
        return false;
    }

    /**
     * Builds a separate navigation object so the settings applied here do not touch the NPC's own
     * navigator.
     */
    static GroundPathNavigation landNavigation(PlayerOwnedNpcEntity npc) {
        GroundPathNavigation navigation = new GroundPathNavigation(npc, npc.m_9236_());
        navigation.m_26477_(true);
        navigation.m_148214_(true);
        return navigation;
    }

    static Path findLandPath(PlayerOwnedNpcEntity npc, GroundPathNavigation navigation, BlockPos destination,
                             boolean preserveBorderPenalty) {
        return findLandPath(npc, navigation, destination, 1, preserveBorderPenalty);
    }

    /**
     * The WATER path type value is set to -1 and, unless preserveBorderPenalty is set,
     * WATER_BORDER to 0 for the search; both saved values are restored in finally so the NPC keeps
     * its own values even if the search throws.
     */
    static Path findLandPath(PlayerOwnedNpcEntity npc, GroundPathNavigation navigation, BlockPos destination,
                             int accuracy, boolean preserveBorderPenalty) {
        float savedWater = npc.m_21439_(BlockPathTypes.WATER);
        float savedBorder = npc.m_21439_(BlockPathTypes.WATER_BORDER);
        try {
            npc.m_21441_(BlockPathTypes.WATER, -1.0F);
            if (!preserveBorderPenalty) {
                npc.m_21441_(BlockPathTypes.WATER_BORDER, 0.0F);
            }
            return navigation.m_7864_(destination, accuracy);
        } finally {
            npc.m_21441_(BlockPathTypes.WATER, savedWater);
            npc.m_21441_(BlockPathTypes.WATER_BORDER, savedBorder);
        }
    }

    /**
     * Returns a crossing only when an amphibious route to the player's block contains a water
     * segment and, if a usable land path exists, the weighted water route beats its length by more
     * than MIN_ROUTE_SAVING. Example: land length 20 and water cost 17.5 gives 19.5, so the
     * crossing is kept; water cost 18.5 gives 20.5 and the crossing is refused.
     */
    static Crossing planCrossing(PlayerOwnedNpcEntity npc, Player player, Path landPath) {
        Path water = amphibiousRoute(npc, player.m_20183_(), 1);
        if (water == null) {
            return null;
        }
        Crossing crossing = findWaterSegment(npc, player, water);
        if (crossing == null) {
            return null;
        }
        // Workers take the heavier water weights in mixedRouteCost.
        boolean movesSlowlyInWater = npc instanceof WorkerNpcEntity;
        double waterRoute = mixedRouteCost(npc.m_9236_(), water, movesSlowlyInWater);
        if (landPath != null && landPath.m_77403_() && waterRoute + MIN_ROUTE_SAVING >= routeLength(landPath)) {
            return null;
        }
        return crossing;
    }

    /**
     * Sums the straight-line distance between consecutive nodes; a path of zero or one node has
     * length 0.
     */
    private static double routeLength(Path path) {
        double length = 0.0D;
        for (int i = 1; i < path.m_77398_(); ++i) {
            length += Math.sqrt(path.m_77396_(i).m_123331_(path.m_77396_(i - 1)));
        }
        return length;
    }

    // Wet steps are weighted above dry ones, and each climb back onto land adds a fixed penalty.
    private static double mixedRouteCost(Level level, Path path, boolean movesSlowlyInWater) {
        double cost = 0.0D;
        boolean previousWater = isWaterNode(level, path.m_77396_(0));
        for (int i = 1; i < path.m_77398_(); ++i) {
            BlockPos previous = path.m_77396_(i - 1);
            BlockPos current = path.m_77396_(i);
            boolean currentWater = isWaterNode(level, current);
            double distance = Math.sqrt(previous.m_123331_(current));
            // A step is wet if either end is water. Example for a non-worker with unit steps:
            // three wet steps cost 5.4, and the step onto land costs 1.8 plus the landing penalty
            // 3, for 10.2 in all.
            if (previousWater || currentWater) {
                cost += distance * (movesSlowlyInWater ? 2.4D : 1.8D);
                if (previousWater && !currentWater) {
                    cost += movesSlowlyInWater ? 5.0D : 3.0D;
                }
            } else {
                cost += distance;
            }
            previousWater = currentWater;
        }
        return cost;
    }

    /**
     * The first water node becomes the entry and the first dry node after it the exit; an exit
     * that is not a safe bank rejects the whole route rather than looking further along it.
     */
    private static Crossing findWaterSegment(PlayerOwnedNpcEntity npc, Player player, Path water) {
        BlockPos entry = null;
        for (int i = 0; i < water.m_77398_(); ++i) {
            BlockPos node = water.m_77396_(i);
            if (isWaterNode(npc.m_9236_(), node)) {
                if (entry == null) {
                    entry = node;
                }
                continue;
            }
            if (entry == null) {
                continue;
            }
            if (!validExit(npc, node)) {
                return null;
            }
            return new Crossing(player.m_20148_(), player.m_20183_(), water, entry, node);
        }
        // A route still in water at its end yields an exitless crossing, but only when the player
        // is in water too.
        return entry != null && isInWater(player)
                ? new Crossing(player.m_20148_(), player.m_20183_(), water, entry, null) : null;
    }

    private static boolean isWaterNode(Level level, BlockPos pos) {
        return level.m_6425_(pos).m_205070_(FluidTags.f_13131_);
    }

    /**
     * The NPC is checked as its own mover, since crossings apply only when it is not riding.
     */
    private static boolean validExit(PlayerOwnedNpcEntity npc, BlockPos exit) {
        return isSafeBank(npc, npc, Vec3.m_82539_(exit));
    }

    /**
     * Only the WATER value is saved and restored around the search; the route is returned only
     * when it passes the m_77403_ check, otherwise null.
     */
    private static Path amphibiousRoute(PlayerOwnedNpcEntity npc, BlockPos target, int accuracy) {
        float savedWater = npc.m_21439_(BlockPathTypes.WATER);
        AmphibiousPathNavigation navigation = new AmphibiousPathNavigation(npc, npc.m_9236_());
        navigation.m_26575_().m_77355_(true);
        try {
            Path path = navigation.m_7864_(target, accuracy);
            return path != null && path.m_77403_() ? path : null;
        } finally {
            npc.m_21441_(BlockPathTypes.WATER, savedWater);
        }
    }

    /**
     * Before registration the crossing's stored path is replaced by the one the NPC's navigation
     * returns.
     */
    static void startCrossing(PlayerOwnedNpcEntity npc, Crossing crossing) {
        crossing.path = npc.m_21573_().m_26570_();
        CROSSINGS.put(npc, crossing);
    }

    static void clearCrossing(PlayerOwnedNpcEntity npc) {
        CROSSINGS.remove(npc);
    }

    /**
     * True only while the crossing is registered and still matches the current follow command and
     * player.
     */
    static boolean hasCrossing(PlayerOwnedNpcEntity npc) {
        return CROSSINGS.containsKey(npc) && activeCrossing(npc) != null;
    }

    /**
     * While a following NPC is recovering in water, only threats within 6 blocks, 36 in squared
     * distance, may be engaged, so it does not break off to chase distant enemies.
     */
    static boolean allowsFollowThreat(PlayerOwnedNpcEntity npc, LivingEntity target) {
        return npc.getCurrentCommand() != NpcCommandType.FOLLOW
                || !isRecoveryActive(npc)
                || npc.m_20280_(target) <= LOCAL_THREAT_RANGE * LOCAL_THREAT_RANGE;
    }

    private static boolean continueCrossing(PlayerOwnedNpcEntity npc, Crossing crossing, long now) {
        Player player = npc.getFollowTargetPlayer().orElse(null);
        if (player == null) {
            return false;
        }
        // An exit that stopped being a safe bank, or a player who moved 8 blocks or more,
        // invalidates the current plan.
        boolean exitChanged = crossing.exit != null && !validExit(npc, crossing.exit);
        boolean playerMoved = player.m_20183_().m_123331_(crossing.playerDestination) >= PLAYER_ROUTE_CHANGE_SQ;
        // With nothing changed, an unpaused crossing simply steers along its path.
        if (!exitChanged && !playerMoved && !crossing.paused && crossing.swim(npc, now)) {
            return true;
        }
        // Replanning runs only on schedule or after a change; otherwise a failed swim ends the
        // crossing at once.
        if (now >= crossing.nextReplan || exitChanged || playerMoved) {
            // A paused crossing whose exit still holds first tries a direct route to that exit
            // with accuracy 0 before replanning to the player.
            if (!exitChanged && !playerMoved && crossing.paused && crossing.exit != null) {
                Path toExit = amphibiousRoute(npc, crossing.exit, 0);
                if (toExit != null) {
                    crossing.resume(toExit, now);
                    if (crossing.swim(npc, now)) {
                        return true;
                    }
                }
            }
            Path replacementRoute = amphibiousRoute(npc, player.m_20183_(), 1);
            Crossing replacement = replacementRoute == null
                    ? null : findWaterSegment(npc, player, replacementRoute);
            // A replacement is adopted only when the player moved or the exit differs; a replan
            // that lands on the same exit would repeat a plan that just failed, so the crossing is
            // dropped instead.
            if (replacement != null && (playerMoved
                    || !Objects.equals(crossing.exit, replacement.exit))) {
                replacement.resume(replacement.path, now);
                CROSSINGS.put(npc, replacement);
                if (replacement.swim(npc, now)) {
                    return true;
                }
            }
        }
        clearCrossing(npc);
        return false;
    }

    // Once air drops low, keep rising until it has mostly recovered.
    private static boolean surfaceForAir(NpcBaseEntity npc, Entity mover, EscapeState state) {
        // Air as a percentage of maximum; the max with 1 prevents division by zero. Example: 60 of
        // 300 gives 20, which starts surfacing, and it continues until air reaches 240.
        int air = npc.m_20146_() * 100 / Math.max(1, npc.m_6062_());
        // When mounted, the lower of rider and mount air decides.
        if (mover instanceof LivingEntity living) {
            air = Math.min(air, living.m_20146_() * 100 / Math.max(1, living.m_6062_()));
        }
        state.recoveringAir = air < 30 || state.recoveringAir && air < RECOVERED_AIR_PERCENT;
        if (state.recoveringAir) {
            // Rises at 0.2 while the npc passes the m_204029_ water check and at 0.09 otherwise,
            // with horizontal speed cut to 60 percent.
            double rise = npc.m_204029_(FluidTags.f_13131_) ? 0.2D : 0.09D;
            Vec3 movement = mover.m_20184_();
            mover.m_20334_(movement.f_82479_ * 0.6D, rise, movement.f_82481_ * 0.6D);
            npc.f_19789_ = 0.0F;
            npc.f_19864_ = true;
        }
        return state.recoveringAir;
    }

    /**
     * A crossing applies only during FOLLOW, outside GUI pauses and when the m_20159_ check fails,
     * and only while the stored player UUID matches the current follow target.
     */
    private static Crossing activeCrossing(PlayerOwnedNpcEntity npc) {
        if (npc.getCurrentCommand() != NpcCommandType.FOLLOW
                || npc.isGuiInteractionPaused() || npc.m_20159_()) {
            return null;
        }
        Crossing crossing = CROSSINGS.get(npc);
        return crossing != null && npc.getFollowTargetPlayer()
                .filter(player -> crossing.player.equals(player.m_20148_()))
                .isPresent() ? crossing : null;
    }

    /**
     * A ridden NPC qualifies only on a Mob that is not one of the three Ice and Fire creature
     * types and only as a combat, faction soldier or faction archer NPC; unmounted, player-owned
     * NPCs and faction soldiers and archers qualify.
     */
    private static boolean isEligible(NpcBaseEntity npc) {
        Entity vehicle = npc.m_20202_();
        if (vehicle != null) {
            return vehicle instanceof Mob && !IceAndFireHippocampusCompat.isHippocampus(vehicle)
                    && !IceAndFireHippogryphCompat.isHippogryph(vehicle)
                    && !IceAndFireDragonCompat.isDragon(vehicle)
                    && (npc instanceof CombatNpcEntity || npc instanceof FactionSoldierNpcEntity
                    || npc instanceof FactionArcherNpcEntity);
        }
        return npc instanceof PlayerOwnedNpcEntity || npc instanceof FactionSoldierNpcEntity
                || npc instanceof FactionArcherNpcEntity;
    }

    /**
     * Priority: a living attack target, then the followed player under FOLLOW, then the combat
     * group commander when following formation, else null.
     */
    private static LivingEntity movementTarget(NpcBaseEntity npc) {
        LivingEntity target = npc.m_5448_();
        if (target != null && target.m_6084_()) {
            return target;
        }
        if (npc instanceof PlayerOwnedNpcEntity owned) {
            if (owned.getCurrentCommand() == NpcCommandType.FOLLOW) {
                return owned.getFollowTargetPlayer().orElse(null);
            }
            if (owned.shouldFollowCombatGroupFormation()) {
                return owned.getCombatGroupCommander().orElse(null);
            }
        }
        return null;
    }

    /**
     * A Mob vehicle carries all steering; any other vehicle is ignored and the NPC moves itself.
     */
    private static Entity mover(NpcBaseEntity npc) {
        return npc.m_20202_() instanceof Mob mount ? mount : npc;
    }

    /**
     * Water in the block above the feet also counts, so an entity whose feet are in a non-water
     * block but whose body is underwater still qualifies.
     */
    private static boolean isInWater(Entity entity) {
        BlockPos feet = entity.m_20183_();
        return entity.m_20072_()
                || entity.m_9236_().m_6425_(feet).m_205070_(FluidTags.f_13131_)
                || entity.m_9236_().m_6425_(feet.m_7494_()).m_205070_(FluidTags.f_13131_);
    }

    /**
     * Searches rings outward and returns the best-scored bank in the first ring that has any, so a
     * nearer ring always wins even against a better score farther out; null if none within
     * SEARCH_RADIUS.
     */
    private static Bank findNearestBank(NpcBaseEntity npc, Entity mover, LivingEntity target,
                                        Map<BlockPos, Long> rejected) {
        BlockPos origin = mover.m_20183_();
        for (int radius = 1; radius <= SEARCH_RADIUS; ++radius) {
            Bank best = null;
            double bestScore = Double.MAX_VALUE;
            for (int x = -radius; x <= radius; ++x) {
                for (int z = -radius; z <= radius; ++z) {
                    // Keeps only the ring's perimeter; radius 2 covers the 16 columns of a 5 by 5
                    // square minus its 3 by 3 centre, each tried at 10 heights.
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                    for (int y = SEARCH_UP; y >= -SEARCH_DOWN; --y) {
                        Bank candidate = bankPosition(npc, mover, origin.m_7918_(x, y, z), rejected);
                        if (candidate == null) continue;
                        Vec3 bank = candidate.destination();
                        // Squared distance plus twice the height gap, so climbs cost more than
                        // level moves.
                        double score = mover.m_20182_().m_82557_(bank)
                                + Math.abs(bank.f_82480_ - mover.m_20186_()) * 2.0D;
                        // Ranged fighters are pushed away from banks within 9 blocks of their
                        // target, 5 points per block short of 9 (a gap of 4 adds 25), and pay 12
                        // more when no clear shot exists from eye height there.
                        if (target != null && target == npc.m_5448_()
                                && NpcEquipmentResolver.isRangedWeapon(npc.m_21205_())) {
                            double gap = bank.m_82554_(target.m_20182_());
                            score += Math.max(0.0D, 9.0D - gap) * 5.0D;
                            if (!NpcRangedAttackHelper.clearShotFrom(npc, target,
                                    bank.m_82520_(0.0D, npc.m_20192_(), 0.0D))) {
                                score += 12.0D;
                            }
                        }
                        // Any target draws the choice toward banks nearer to it, at half a point
                        // per block.
                        if (target != null) {
                            score += 0.5D * target.m_20182_().m_82554_(bank);
                        }
                        if (score < bestScore) {
                            bestScore = score;
                            best = candidate;
                        }
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /**
     * The candidate block must be loaded, fail the m_151570_ check, have a non-empty collision
     * shape and no water directly above; the destination is the centre of that shape's top
     * surface.
     */
    private static Bank bankPosition(NpcBaseEntity npc, Entity mover, BlockPos support,
                                     Map<BlockPos, Long> rejected) {
        Level level = mover.m_9236_();
        if (!level.m_46805_(support) || level.m_151570_(support)) {
            return null;
        }
        BlockState state = level.m_8055_(support);
        VoxelShape shape = state.m_60812_(level, support);
        if (shape.m_83281_() || level.m_6425_(support.m_7494_()).m_205070_(FluidTags.f_13131_)) {
            return null;
        }
        double topY = support.m_123342_() + shape.m_83297_(Direction.Axis.Y);
        Vec3 destination = new Vec3(support.m_123341_() + 0.5D, topY, support.m_123343_() + 0.5D);
        if (rejected.containsKey(BlockPos.m_274446_(destination))) {
            return null;
        }
        Vec3 entry = null;
        double entryDistance = Double.MAX_VALUE;
        BlockPos local = BlockPos.m_274446_(destination);
        // The entry is the nearest reachable water among the four horizontal neighbours or the
        // blocks just below them, set 0.25 under the value m_76155_ gives above the water block,
        // and reachable only if a collider ray from the mover gets there.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos nearWater = local.m_121945_(direction);
            if (!level.m_46805_(nearWater)) continue;
            BlockPos waterPos = level.m_6425_(nearWater).m_205070_(FluidTags.f_13131_)
                    ? nearWater : nearWater.m_7495_();
            FluidState fluid = level.m_6425_(waterPos);
            if (!fluid.m_205070_(FluidTags.f_13131_)) continue;
            Vec3 candidateEntry = new Vec3(waterPos.m_123341_() + 0.5D,
                    waterPos.m_123342_() + fluid.m_76155_(level, waterPos) - 0.25D,
                    waterPos.m_123343_() + 0.5D);
            double distance = mover.m_20182_().m_82557_(candidateEntry);
            if (distance < entryDistance && clearSwim(mover,
                    mover.m_20182_().m_82520_(0.0D, 0.5D, 0.0D),
                    candidateEntry.m_82520_(0.0D, 0.5D, 0.0D))) {
                entry = candidateEntry;
                entryDistance = distance;
            }
        }
        return entry == null || !isSafeBank(npc, mover, destination)
                ? null : new Bank(destination, entry);
    }

    /**
     * Fluids are ignored by the ray, so water never blocks it and only solid colliders do; an
     * unloaded target block also fails.
     */
    private static boolean clearSwim(Entity mover, Vec3 from, Vec3 to) {
        Level level = mover.m_9236_();
        return level.m_46805_(BlockPos.m_274446_(to))
                && level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mover)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Moves the mover's box to the destination and rejects it on an unloaded block, any collision,
     * a failed m_6857_ containment check, or no block top close beneath its centre; a mount's
     * rider box must also be collision-free there.
     */
    static boolean isSafeBank(NpcBaseEntity npc, Entity mover, Vec3 destination) {
        Level level = mover.m_9236_();
        double dx = destination.f_82479_ - mover.m_20185_();
        double dy = destination.f_82480_ - mover.m_20186_();
        double dz = destination.f_82481_ - mover.m_20189_();
        AABB moverBox = mover.m_20191_().m_82386_(dx, dy, dz);
        if (!level.m_46805_(BlockPos.m_274446_(destination))
                || level.m_186434_(mover, moverBox.m_82406_(BOX_EPSILON)).iterator().hasNext()
                || !level.m_6857_().m_61935_(moverBox)
                || !hasCentralSupport(level, moverBox)) {
            return false;
        }
        if (mover != npc) {
            AABB riderBox = npc.m_20191_().m_82386_(dx, dy, dz);
            if (level.m_186434_(npc, riderBox.m_82406_(BOX_EPSILON)).iterator().hasNext()) {
                return false;
            }
        }
        // The 0.05 lift makes a destination exactly on a block top resolve to the block above the
        // support, and water there or one block higher makes the bank unsafe.
        BlockPos feet = BlockPos.m_274561_(destination.f_82479_,
                destination.f_82480_ + 0.05D, destination.f_82481_);
        return !level.m_6425_(feet).m_205070_(FluidTags.f_13131_)
                && !level.m_6425_(feet.m_7494_()).m_205070_(FluidTags.f_13131_);
    }

    /**
     * Checks only the point under the centre of the box's bottom face, so overhanging an edge is
     * fine while the centre is supported.
     */
    private static boolean hasCentralSupport(Level level, AABB box) {
        return hasSupport(level, (box.f_82288_ + box.f_82291_) * 0.5D, box.f_82289_,
                (box.f_82290_ + box.f_82293_) * 0.5D);
    }

    /**
     * Looks at the block 0.05 below y and accepts when its collision top lies within 0.4 of y.
     * Example: y 64.0 over a full block at 63 gives top 64 and passes; over a bottom slab the top
     * is 63.5, a gap of 0.5, and it fails.
     */
    private static boolean hasSupport(Level level, double x, double y, double z) {
        BlockPos support = BlockPos.m_274561_(x, y - 0.05D, z);
        VoxelShape shape = level.m_8055_(support).m_60812_(level, support);
        if (shape.m_83281_()) {
            return false;
        }
        double top = support.m_123342_() + shape.m_83297_(Direction.Axis.Y);
        return Math.abs(y - top) <= 0.40D;
    }

    /**
     * Moves horizontally at 0.18 on foot or 0.22 on a mount, keeping 45 percent of current
     * vertical speed but at least 0.08 (0.1 becomes 0.045, then 0.08); a target over 0.45 higher
     * or the mover's f_19862_ flag sets 0.24 for climbing, a target more than 1.5 below damps it,
     * and the result is capped at 0.24.
     */
    static void swimToward(NpcBaseEntity npc, Entity mover, Vec3 target) {
        Vec3 delta = target.m_82546_(mover.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        Vec3 direction = horizontal.m_82556_() < 1.0E-5D ? Vec3.f_82478_ : horizontal.m_82541_();
        double horizontalSpeed = mover == npc ? 0.18D : 0.22D;
        Vec3 velocity = mover.m_20184_();
        double vertical = Math.max(velocity.f_82480_ * 0.45D, 0.08D);
        if (delta.f_82480_ > 0.45D || mover.f_19862_) {
            vertical = 0.24D;
        }
        if (delta.f_82480_ < -1.5D) {
            vertical = Math.max(0.035D, vertical * 0.55D);
        }
        mover.m_20334_(direction.f_82479_ * horizontalSpeed, Math.min(0.24D, vertical),
                direction.f_82481_ * horizontalSpeed);
        mover.f_19789_ = 0.0F;
        mover.f_19864_ = true;
        // The rider's own velocity is zeroed so only the mount's motion carries it.
        if (mover != npc) {
            npc.m_20256_(Vec3.f_82478_);
            npc.f_19789_ = 0.0F;
        }
        face(npc, mover, direction);
    }

    /**
     * Aims at 35 percent of the target's height with vertical speed 0.12 times the height gap,
     * clamped to 0.08 either way; a gap of 0.5 gives 0.06.
     */
    private static void swimTowardTarget(NpcBaseEntity npc, LivingEntity target) {
        Vec3 aim = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.35D, 0.0D);
        Vec3 delta = aim.m_82546_(npc.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        Vec3 direction = horizontal.m_82556_() < 1.0E-5D ? Vec3.f_82478_ : horizontal.m_82541_();
        double vertical = Math.max(-0.08D, Math.min(0.08D, delta.f_82480_ * 0.12D));
        if (npc.f_19862_ && delta.f_82480_ > 0.35D) {
            vertical = 0.12D;
        }
        // Below a third of maximum air the NPC always rises at least 0.12 while chasing.
        if (npc.m_20146_() < npc.m_6062_() / 3) {
            vertical = Math.max(vertical, 0.12D);
        }
        npc.m_20334_(direction.f_82479_ * 0.16D, vertical, direction.f_82481_ * 0.16D);
        npc.f_19789_ = 0.0F;
        npc.f_19864_ = true;
        face(npc, npc, direction);
    }

    /**
     * Damps horizontal motion to 65 percent and holds vertical speed at no less than 0.09, so the
     * mover drifts upward rather than sinking.
     */
    private static void keepAfloat(Entity mover) {
        Vec3 velocity = mover.m_20184_();
        mover.m_20334_(velocity.f_82479_ * 0.65D, Math.max(velocity.f_82480_, 0.09D),
                velocity.f_82481_ * 0.65D);
        mover.f_19789_ = 0.0F;
        mover.f_19864_ = true;
    }

    /**
     * Skips near-zero horizontal directions so a stationary target leaves the facing unchanged.
     * Yaw is atan2 of negated x over z in degrees: direction (0,0,1) gives 0 and (1,0,0) gives
     * -90, applied through the same three setters to mover and rider.
     */
    private static void face(NpcBaseEntity npc, Entity mover, Vec3 direction) {
        if (direction.m_165925_() < 1.0E-5D) {
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
        mover.m_146922_(yaw);
        mover.m_5618_(yaw);
        mover.m_5616_(yaw);
        npc.m_146922_(yaw);
        npc.m_5618_(yaw);
        npc.m_5616_(yaw);
    }

    /**
     * destination is the top of the dry support block; entry is the water point beside it that is
     * swum to first.
     */
    private record Bank(Vec3 destination, Vec3 entry) {
    }

    /**
     * One follow crossing: the player it was planned for, the water entry and the dry exit, which
     * is null when the route ends in water, plus progress and replan timing.
     */
    static final class Crossing {
        private final UUID player;
        /**
         * The player's block at planning time, compared against later positions to detect a moved
         * player.
         */
        private final BlockPos playerDestination;
        private final BlockPos entry;
        private final BlockPos exit;
        private Path path;
        private long lastProgress = Long.MIN_VALUE;
        private double bestDistance = Double.MAX_VALUE;
        private long nextReplan;
        private boolean paused;

        private Crossing(UUID player, BlockPos playerDestination, Path path, BlockPos entry, BlockPos exit) {
            this.player = player;
            this.playerDestination = playerDestination;
            this.path = path;
            this.entry = entry;
            this.exit = exit;
        }

        Path path() {
            return path;
        }

        /**
         * Zeroing nextReplan makes the next continueCrossing replan immediately instead of waiting
         * out CROSSING_REPLAN_INTERVAL.
         */
        private void pause() {
            paused = true;
            nextReplan = 0L;
        }

        /**
         * Installs a path and restarts progress tracking, giving it a fresh STALL_TICKS window and
         * the next scheduled replan 20 ticks later.
         */
        private void resume(Path replacement, long now) {
            path = replacement;
            paused = false;
            nextReplan = now + CROSSING_REPLAN_INTERVAL;
            bestDistance = Double.MAX_VALUE;
            lastProgress = now;
        }

        /**
         * Steers toward the current node and returns true while that works; false when the path
         * runs out, a node is unloaded, a stray dry node appears away from the entry, or progress
         * stalls, which ends the crossing in continueCrossing.
         */
        private boolean swim(PlayerOwnedNpcEntity npc, long now) {
            while (!path.m_77392_()) {
                BlockPos node = path.m_77400_();
                if (!npc.m_9236_().m_46805_(node)) {
                    return false;
                }
                boolean water = isWaterNode(npc.m_9236_(), node);
                // Dry nodes other than the exit are skipped only when within squared distance 4 of
                // both the entry and the NPC, which lets it pass the bank it starts from; any
                // other dry node aborts the crossing.
                if (!water && !node.equals(exit)) {
                    if (node.m_123331_(entry) > 4.0D || npc.m_20238_(Vec3.m_82512_(node)) > 4.0D) {
                        return false;
                    }
                    path.m_77374_();
                    continue;
                }

                // Water nodes are aimed 0.7 above their block so the NPC swims near the surface;
                // the exit is aimed at its block point directly.
                Vec3 target = Vec3.m_82539_(node).m_82520_(0.0D, water ? 0.7D : 0.0D, 0.0D);
                Vec3 delta = target.m_82546_(npc.m_20182_());
                // A water node counts as reached within 0.55 horizontally and under 1 vertically,
                // and progress tracking restarts for the next node.
                if (water && delta.m_165925_() <= 0.55D * 0.55D && Math.abs(delta.f_82480_) < 1.0D) {
                    path.m_77374_();
                    bestDistance = Double.MAX_VALUE;
                    continue;
                }

                double distance = delta.m_82553_();
                // Only an improvement of more than 0.1 resets the stall clock, so hovering near a
                // node still times out after STALL_TICKS.
                if (distance < bestDistance - 0.1D) {
                    bestDistance = distance;
                    lastProgress = now;
                }
                if (now - lastProgress >= STALL_TICKS) {
                    return false;
                }
                if (water) {
                    Vec3 direction = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_).m_82541_();
                    // Vertical speed is 0.35 times the height gap, clamped to -0.18 and 0.20; a
                    // gap of 1 gives the 0.20 cap.
                    double vertical = Math.max(-0.18D, Math.min(0.20D, delta.f_82480_ * 0.35D));
                    npc.m_20334_(direction.f_82479_ * 0.18D, vertical, direction.f_82481_ * 0.18D);
                    npc.f_19789_ = 0.0F;
                    npc.f_19864_ = true;
                    face(npc, npc, direction);
                } else {
                    // The dry exit uses swimToward, which supplies the climbing boost out of the
                    // water.
                    swimToward(npc, npc, target);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Per-NPC escape progress: the chosen bank, search timing, air recovery flag, climb phase and
     * stall tracking.
     */
    private static final class EscapeState {
        /**
         * Bank block to the tick at which its rejection expires.
         */
        private final Map<BlockPos, Long> rejected = new HashMap<>();
        private Bank bank;
        private long nextSearch;
        private boolean recoveringAir;
        private long lastProgress;
        private double bestDistance;
        private boolean climbing;

        /**
         * Switches from the entry to the climb once within 0.65 horizontally of the entry; the
         * switch holds until a new search resets it, and it restarts progress tracking for the new
         * waypoint.
         */
        private Vec3 waypoint(Entity mover) {
            if (!climbing && bank.entry().m_82546_(mover.m_20182_()).m_165925_() <= 0.65D * 0.65D) {
                climbing = true;
                bestDistance = Double.MAX_VALUE;
            }
            return climbing ? bank.destination() : bank.entry();
        }

        /**
         * Calls waypoint, so it may itself flip the climb phase; an improvement of more than 0.15
         * resets the stall clock, and 45 ticks without one reports no progress.
         */
        private boolean hasProgress(Entity mover, long now) {
            double distance = mover.m_20182_().m_82554_(waypoint(mover));
            if (distance < bestDistance - 0.15D) {
                bestDistance = distance;
                lastProgress = now;
            }
            return now - lastProgress < STALL_TICKS;
        }
    }
}
