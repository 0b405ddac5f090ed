/*
 * Steers one NPC's ridden mount each tick by setting its velocity and facing directly, instead of
 * letting the mount's own navigation choose the route. Movement orders go through travel and
 * navigate. planPath finds a dry land route and, when allowed, a water crossing with a checked
 * exit bank; advancePath then walks the nodes with stepOnLand or swimming. Squad followers may
 * join a SquadPassage and step through its points one at a time. Combat goes through fight, which
 * picks short timed legs that clearLane and occupiedLeg vet against terrain and against other
 * friendly mounts' legs. All modes share the task field, and change() resets the route state tied
 * to it.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippocampusCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippogryphCompat;

/** Executes one mounted NPC's tactical plan without giving horse navigation authority over the order. */
final class MountedMovement {

    /**
     * Current mode. ALIGN, CHARGE, TURN, ORBIT, EVADE and REPOSITION are timed legs driven by
     * endpoint and legDeadline; the others follow a planned path or a passage.
     */
    enum Task { IDLE, FOLLOW, MOVE, FORMATION, PATROL, APPROACH, ALIGN, CHARGE, TURN, ORBIT, EVADE, REPOSITION }

    /** Ground navigation whose node evaluator treats water cells as blocked. */
    private static final class DryNavigation extends GroundPathNavigation {
        private DryNavigation(Mob mount) { super(mount, mount.m_9236_()); }

        @Override
        protected PathFinder m_5532_(int range) {
            // The evaluator field is replaced before the finder is built, so every node lookup
            // made by this navigation goes through the override below.
            this.f_26508_ = new WalkNodeEvaluator() {
                @Override
                public BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob entity) {
                    // Probes the cell near the middle of the footprint: a width of 0.9 gives
                    // (int)1.9 = 1 and an offset of 0.5, while a width of 1.4 gives (int)2.4 = 2
                    // and an offset of 1.0.
                    double half = (int) (entity.m_20205_() + 1.0f) * 0.5D;
                    BlockPos fluidCell = BlockPos.m_274561_(x + half, y, z + half);
                    // Blocked when the probed cell holds water, or when the cell below holds water
                    // and has an empty collision shape, so open water surfaces count as well; this
                    // is the same test as waterAt.
                    if (level.m_6425_(fluidCell).m_205070_(FluidTags.f_13131_)
                            || level.m_6425_(fluidCell.m_7495_()).m_205070_(FluidTags.f_13131_)
                                    && level.m_8055_(fluidCell.m_7495_()).m_60812_(level, fluidCell.m_7495_()).m_83281_())
                        return BlockPathTypes.BLOCKED;
                    return super.m_7209_(level, x, y, z, entity);
                }
            };
            this.f_26508_.m_77351_(true);
            return new PathFinder(this.f_26508_, range);
        }
    }

    final NpcBaseEntity rider;
    final Mob mount;
    private Task task = Task.IDLE;
    /**
     * Combat target; null outside fight. occupiedLeg reads this field on other mounts to tell
     * whether they are mid-fight.
     */
    private LivingEntity opponent;
    /**
     * Goal the current path was planned for; navigate replans once the goal moves 3 or more blocks
     * from it (squared distance 9).
     */
    private Vec3 destination;
    private Path path;
    /**
     * Count of path nodes advancePath may walk. For a land path it is cut at the first water node.
     */
    private int nodeLimit;
    private int node;
    /**
     * Tick before which a missing path is not planned again.
     */
    private long nextPlan;
    /**
     * Tick of the last measured approach; together with bestDistance it detects a stall after 30
     * ticks without getting 0.1 closer.
     */
    private long lastProgress;
    private double bestDistance;
    /**
     * Set only when the chosen path is a water crossing whose exit bank passed the safety check.
     */
    private boolean amphibious;
    private Vec3 exit;
    /**
     * Target of the running leg; runLeg and occupiedLeg treat null as no leg in progress.
     */
    private Vec3 endpoint;
    private long legDeadline;
    private long nextHit;
    private boolean struck;
    /**
     * Lateral side, +1 or -1, for charge lanes and orbits; it is picked at random when a new fight
     * starts.
     */
    private int side = 1;
    private boolean bow;
    private long nextManeuver;
    private long nextVisibilityCheck;
    private boolean hasShot;
    SquadPassage passage;
    int passageNode;
    long passageSeenAt;
    private boolean enteredPassage;
    private long passageProgressAt;
    private double passageDistance;
    private long nextPassageScan;
    /**
     * Charge exit announced while aligning, so other mounts' occupiedLeg checks test against where
     * this mount will end up rather than against its alignment point.
     */
    private Vec3 claimedExit;
    /**
     * Long.MIN_VALUE marks that no scan has happened yet; nearbyFriends is then reused for 8
     * ticks.
     */
    private long friendsChecked = Long.MIN_VALUE;
    private List<NpcBaseEntity> nearbyFriends = List.of();
    /**
     * Set when occupiedLeg refused a leg because of a friend; fight clears it each tick, so it
     * only reflects this tick's attempts.
     */
    private boolean yieldedLeg;
    private long waitUntil;
    /**
     * Last passage finished, with its tick, used by recentlyCleared and by formation gathering.
     */
    private SquadPassage completedPassage;
    private long completedAt;

    MountedMovement(NpcBaseEntity rider, Mob mount) {
        this.rider = rider;
        this.mount = mount;
    }

    /**
     * True only for a Mob vehicle that none of the three compat checks claims. occupiedLeg uses it
     * to pick friends whose leg state can be compared.
     */
    static boolean ordinaryMount(NpcBaseEntity rider) {
        return rider.m_20202_() instanceof Mob mount
                && !IceAndFireDragonCompat.isDragon(mount)
                && !IceAndFireHippocampusCompat.isHippocampus(mount)
                && !IceAndFireHippogryphCompat.isHippogryph(mount);
    }

    /**
     * Repeated calls with the same task keep the path. A real switch drops every route and leg
     * target, and setting nextPlan to 0 makes the next navigate plan at once.
     */
    private void change(Task next) {
        if (task == next) return;
        task = next;
        destination = null;
        path = null;
        exit = null;
        endpoint = null;
        claimedExit = null;
        amphibious = false;
        nextPlan = 0;
    }

    /**
     * Leaves any passage before changing task, so passage progress does not carry into the next
     * order.
     */
    void idle() {
        leavePassage();
        change(Task.IDLE);
        opponent = null;
        brake();
    }

    /**
     * Stops the mount's own navigation and keeps 35% of horizontal velocity, leaving vertical
     * speed alone, so speed fades over a few ticks: 0.4 becomes 0.14 and then 0.049.
     */
    private void brake() {
        mount.m_21573_().m_26573_();
        mount.m_20256_(mount.m_20184_().m_82542_(0.35D, 1.0D, 0.35D));
    }

    /**
     * Follow and formation orders for player-owned riders may be served by a passage; every other
     * order drops the passage first.
     */
    void travel(Task order, Vec3 goal) {
        opponent = null;
        bow = false;
        if ((order == Task.FOLLOW || order == Task.FORMATION) && rider instanceof PlayerOwnedNpcEntity owned) {
            change(order);
            // A true result means followPassage already moved the mount this tick.
            if (passage != null && followPassage(owned)) return;
            if (order == Task.FORMATION) {
                // Leader position comes from the commander, or falls back to the goal when there
                // is none.
                Vec3 leader = owned.getCombatGroupCommander().map(c -> c.m_20201_().m_20182_()).orElse(goal);
                // After this group cleared a passage, and while within 12 blocks of the leader
                // (squared 144), the mount gathers at a point chosen by the passage rather than
                // its formation slot, stopping once within 1.5 blocks (squared 2.25).
                if (completedPassage != null && completedPassage.group.equals(SquadPassage.Group.of(owned))
                        && completedPassage.keepExitClear(goal, leader) && mount.m_20182_().m_82557_(leader) < 144D) {
                    goal = completedPassage.gatherPoint(this, leader);
                    if (mount.m_20182_().m_82557_(goal) < 2.25D) {
                        brake();
                        return;
                    }
                } else if (!canStand(goal)) {
                    goal = leader;
                }
            }
        } else {
            leavePassage();
        }
        navigate(order, goal, true);
    }

    /**
     * Clears the current path so the passage takes over on the next tick. passageDistance starts
     * at MAX_VALUE so the first measured distance always counts as progress.
     */
    void join(SquadPassage route) {
        path = null;
        destination = null;
        nextPlan = 0;
        passage = route;
        passageNode = 0;
        enteredPassage = false;
        passageProgressAt = mount.m_9236_().m_46467_();
        passageDistance = Double.MAX_VALUE;
        passageSeenAt = passageProgressAt;
    }

    /**
     * True for the same group within 180 ticks of finishing, when the passage exit lies within 4
     * blocks of the destination (squared 16).
     */
    boolean recentlyCleared(SquadPassage.Group group, Vec3 destination) {
        return completedPassage != null && group.equals(completedPassage.group)
                && completedPassage.exit().m_82557_(destination) < 16D
                && mount.m_9236_().m_46467_() - completedAt < 180L;
    }

    /**
     * Postpones the next passage discovery by 10 ticks so planPath does not rejoin at once, and
     * drops the path to force a replan.
     */
    private void leavePassage() {
        if (passage == null) return;
        passage = null;
        enteredPassage = false;
        path = null;
        nextPlan = 0;
        nextPassageScan = mount.m_9236_().m_46467_() + 10L;
    }

    /**
     * True while this mount is in the group's passage and is already inside it, or while the
     * threat lies ahead of the entrance.
     */
    boolean deferThreat(PlayerOwnedNpcEntity owned, LivingEntity threat) {
        return passage != null && passage.group.equals(SquadPassage.Group.of(owned))
                && (enteredPassage || passage.aheadOfEntrance(threat.m_20182_()));
    }

    /**
     * Returns true when it moved or held the mount this tick, and false when the caller should
     * navigate normally instead.
     */
    private boolean followPassage(PlayerOwnedNpcEntity owned) {
        long now = mount.m_9236_().m_46467_();
        passageSeenAt = now;
        if (!passage.group.equals(SquadPassage.Group.of(owned))) {
            leavePassage();
            return false;
        }
        // FOLLOW groups track the follow player; other groups track the commander.
        Vec3 leader = passage.group.order() == Task.FOLLOW
                ? owned.getFollowTargetPlayer().map(p -> p.m_20182_()).orElse(null)
                : owned.getCombatGroupCommander().map(c -> c.m_20201_().m_20182_()).orElse(null);
        // Gives up when the leader is gone, or when the leader turned back before this mount
        // entered.
        if (leader == null || !enteredPassage && passage.leaderTurnedBack(leader)) {
            leavePassage();
            return false;
        }
        // At the entrance the mount waits until the passage opens for it.
        if (passageNode == 0 && !passage.isOpen(this, now)) {
            brake();
            return true;
        }
        // Deliberate waiting counts as progress so the stall timers below do not fire.
        if (passage.shouldWait(this)) {
            passageProgressAt = now;
            brake();
            return true;
        }
        Vec3 target = passage.points.get(passageNode);
        double remaining = mount.m_20182_().m_82554_(target);
        // A point counts as reached within about 0.62 blocks horizontally (squared 0.38) and 0.8
        // vertically.
        if (mount.m_20182_().m_82546_(target).m_165924_() < 0.38D && Math.abs(mount.m_20186_() - target.f_82480_) < 0.8D) {
            passageNode++;
            // Reaching the last point records completion and returns false, so travel continues
            // with normal navigation this same tick.
            if (passageNode == passage.points.size()) {
                completedPassage = passage;
                completedAt = now;
                leavePassage();
                return false;
            }
            enteredPassage = true;
            target = passage.points.get(passageNode);
            remaining = mount.m_20182_().m_82554_(target);
            passageProgressAt = now;
            passageDistance = Double.MAX_VALUE;
        }
        // Only a gain of more than 0.12 blocks resets the stall timer.
        if (remaining < passageDistance - 0.12D) {
            passageDistance = remaining;
            passageProgressAt = now;
        }
        Task direction = passage.group.order();
        if (passageNode == 0) {
            // Approaching the entrance, 90 ticks without progress abandons the passage. Within 3
            // blocks of a clear lane the mount steps straight in; otherwise it uses a dry path
            // with no water route.
            if (now - passageProgressAt > 90L) {
                leavePassage();
                return false;
            }
            if (remaining < 3D && clearLane(mount.m_20182_(), target)) stepOnLand(target, 0.26D);
            else navigate(direction, target, false);
        } else {
            // Inside, 45 stalled ticks while the passage is open again makes the mount leave.
            if (now - passageProgressAt > 45L && passage.isOpen(this, now)) {
                leavePassage();
                return false;
            }
            // Inside the passage only direct steps are used; a blocked step brakes in place.
            if (!canStand(target) || !stepOnLand(target, 0.26D)) {
                brake();
                if (now - passageProgressAt > 35L) {
                    // Stuck: back up two points and retry from there.
                    passageNode = Math.max(0, passageNode - 2);
                    // From point 5 a stall retries from point 3. From point 1 it drops to point 0,
                    // which counts as not yet entered.
                    enteredPassage = passageNode > 0;
                    passageDistance = Double.MAX_VALUE;
                    passageProgressAt = now;
                }
            }
        }
        return true;
    }

    /**
     * Plans when there is no destination, when the goal moved 3 or more blocks, or when the path
     * is missing and the retry time has come.
     */
    private void navigate(Task order, Vec3 goal, boolean mayUseWaterRoute) {
        change(order);
        long now = mount.m_9236_().m_46467_();
        // Replan only when the goal moved far enough or a retry is due.
        if (destination == null || destination.m_82557_(goal) >= 9D || path == null && now >= nextPlan) {
            destination = goal;
            // Planning happens only while the mount is grounded or in water.
            if (mount.m_20096_() || mount.m_20072_()) planPath(goal, mayUseWaterRoute);
            // While airborne keep the last route and retry shortly.
            else nextPlan = now + 2L;
        }
        if (path == null) {
            brake();
            return;
        }
        // A stalled or finished path is dropped and retried 12 ticks later.
        if (!advancePath(false)) abandonPath(now);
    }

    private void abandonPath(long now) {
        path = null;
        amphibious = false;
        exit = null;
        nextPlan = now + 12L;
        brake();
    }

    private void planPath(Vec3 goal, boolean mayUseWaterRoute) {
        BlockPos dest = BlockPos.m_274446_(goal);
        // Search range is ceil(distance)+20 clamped to 32..72: a 5-block goal gives 32, a 40-block
        // goal gives 60, and a 100-block goal gives 72.
        int range = Mth.m_14045_(Mth.m_14165_(mount.m_20182_().m_82554_(goal)) + 20, 32, 72);
        // Saves the mount's water costs and makes water impassable for the land search; the
        // finally block restores them even if the search throws.
        float water = mount.m_21439_(BlockPathTypes.WATER);
        float waterBorder = mount.m_21439_(BlockPathTypes.WATER_BORDER);
        Path land;
        try {
            mount.m_21441_(BlockPathTypes.WATER, -1.0F);
            mount.m_21441_(BlockPathTypes.WATER_BORDER, 0.0F);
            GroundPathNavigation navigation = new DryNavigation(mount);
            navigation.m_26529_(2.0F);
            land = navigation.m_148218_(dest, 1, range);
        } finally {
            mount.m_21441_(BlockPathTypes.WATER, water);
            mount.m_21441_(BlockPathTypes.WATER_BORDER, waterBorder);
        }
        // The land search may touch water, but an approaching mount must never choose a route through it.
        amphibious = false;
        exit = null;
        path = land;
        // With 20 nodes and water first found at node 7, only nodes 0..6 are walked.
        nodeLimit = land == null ? 0 : land.m_77398_();
        for (int i = 0; land != null && i < land.m_77398_(); i++) {
            if (waterAt(land.m_77382_(mount, i))) {
                nodeLimit = i;
                break;
            }
        }
        // A water crossing is tried only when allowed, and only when the land path is missing,
        // does not reach the goal, or was cut short by water.
        if (mayUseWaterRoute && (land == null || !land.m_77403_() || nodeLimit < land.m_77398_())) {
            Path crossing;
            try {
                AmphibiousPathNavigation navigation = new AmphibiousPathNavigation(mount, mount.m_9236_());
                navigation.m_26529_(2.0F);
                crossing = navigation.m_148218_(dest, 1, range);
            } finally {
                mount.m_21441_(BlockPathTypes.WATER, water);
                mount.m_21441_(BlockPathTypes.WATER_BORDER, waterBorder);
            }
            // A crossing is kept only if selectExit finds a safe bank; otherwise the truncated
            // land path stays.
            if (crossing != null && selectExit(crossing)) {
                amphibious = true;
                path = crossing;
                nodeLimit = crossing.m_77398_();
            }
        }
        // Progress tracking starts fresh for the new path, and the next replan is allowed after 16
        // ticks.
        node = 0;
        bestDistance = Double.MAX_VALUE;
        lastProgress = mount.m_9236_().m_46467_();
        nextPlan = lastProgress + 16L;
        // Passage discovery runs only for dry follow or formation routes with at least 4 walkable
        // nodes, at most once per 16 ticks, and never while already in a passage.
        if (mayUseWaterRoute && !amphibious && passage == null && lastProgress >= nextPassageScan
                && (task == Task.FOLLOW || task == Task.FORMATION) && land != null
                && nodeLimit >= 4 && rider instanceof PlayerOwnedNpcEntity owned) {
            nextPassageScan = lastProgress + 16L;
            SquadPassage.Group group = SquadPassage.Group.of(owned);
            if (group != null) SquadPassage.discover(this, group, land, nodeLimit);
        }
    }


    /**
     * The exit is the first dry node after a water stretch. If that node fails the bank check, the
     * position built from the node's block is tried instead. It returns false when the path never
     * leaves water, never enters it, or neither candidate is safe.
     */
    private boolean selectExit(Path path) {
        boolean inWater = false;
        for (int i = 0; i < path.m_77398_(); i++) {
            Vec3 node = path.m_77382_(mount, i);
            if (waterAt(node)) inWater = true;
            else if (inWater) {
                Vec3 safe = node;
                if (!NpcWaterEscape.isSafeBank(rider, mount, safe)) {
                    safe = Vec3.m_82539_(path.m_77396_(i));
                    if (!NpcWaterEscape.isSafeBank(rider, mount, safe)) return false;
                }
                exit = safe;
                return true;
            }
        }
        return false;
    }

    private boolean waterAt(Vec3 position) {
        BlockPos cell = BlockPos.m_274446_(position);
        return mount.m_9236_().m_6425_(cell).m_205070_(FluidTags.f_13131_)
                || mount.m_9236_().m_6425_(cell.m_7495_()).m_205070_(FluidTags.f_13131_)
                        && mount.m_9236_().m_8055_(cell.m_7495_()).m_60812_(mount.m_9236_(), cell.m_7495_()).m_83281_();
    }

    /** True when the previously safety-checked route includes a water leg. */
    boolean hasWaterRoute() {
        return amphibious && path != null;
    }

    /** True while following a player with either a squad passage or a reachable path. */
    boolean hasFollowRoute() {
        return task == Task.FOLLOW && (passage != null || path != null && path.m_77403_());
    }

    /**
     * Keeps an amphibious route only while its order still stands: FOLLOW while the player is
     * within 8 blocks of the destination (squared 64), MOVE while the command target is within 1
     * block. The rider must also have no target, not be paused, and the exit must still be a safe
     * bank. Any failure abandons the path.
     */
    boolean continueSwimming() {
        if (!amphibious || path == null || !(rider instanceof PlayerOwnedNpcEntity owned)) return false;
        boolean active = switch (task) {
            case FOLLOW -> owned.getCurrentCommand() == NpcCommandType.FOLLOW
                    && owned.getFollowTargetPlayer().filter(p -> p.m_20182_().m_82557_(destination) < 64D).isPresent();
            case MOVE -> owned.getCurrentCommand() == NpcCommandType.MOVE
                    && Vec3.m_82539_(owned.getCommandTarget()).m_82557_(destination) < 1.0D;
            case PATROL -> owned instanceof CombatNpcEntity combat && combat.hasActivePatrolDeployment();
            case FORMATION -> owned.shouldFollowCombatGroupFormation();
            default -> false;
        };
        if (active && owned.m_5448_() == null && !owned.isGuiInteractionPaused() && exit != null
                && NpcWaterEscape.isSafeBank(rider, mount, exit)
                && advancePath(true)) return true;
        abandonPath(mount.m_9236_().m_46467_());
        return false;
    }

    /**
     * Skips every node already reached within one call, so a fast mount is never aimed backwards.
     * It returns false on a stall, an unloaded target, an unsafe exit, or when every node is used
     * up; navigate then abandons the path.
     */
    private boolean advancePath(boolean swimming) {
        Vec3 position = mount.m_20182_();
        long time = mount.m_9236_().m_46467_();
        while (node < nodeLimit) {
            Vec3 target = path.m_77382_(mount, node);
            // Dry nodes next to the chosen exit are replaced by the exit itself, so the mount
            // lands on the bank that was checked.
            if (amphibious && exit != null && !waterAt(target) && target.m_82557_(exit) < 0.6D) target = exit;
            boolean targetWet = amphibious && waterAt(target);
            // Water nodes are often submerged; aim at the surface above them.
            if (targetWet) target = surfacePoint(target);
            Vec3 delta = target.m_82546_(position);
            // A node is reached within 0.7 blocks horizontally. The vertical allowance is 0.85 on
            // land and 1.65 in water, because of the surface offset.
            if (delta.m_165925_() < 0.7D * 0.7D && Math.abs(delta.f_82480_) < (targetWet ? 1.65D : 0.85D)) {
                node++;
                bestDistance = Double.MAX_VALUE;
                lastProgress = time;
                // Reaching the exit with nodes still left returns false, so the crossing is
                // abandoned and a fresh route is planned from dry land once the retry is due.
                if (!targetWet && exit != null && target.m_82557_(exit) < 0.1D && node < nodeLimit) return false;
                continue;
            }
            double distance = delta.m_82553_();
            if (distance < bestDistance - 0.1D) {
                bestDistance = distance;
                lastProgress = time;
            }
            // Gives up after 30 ticks without getting closer, or when the target's block isn't
            // loaded.
            if (time - lastProgress > 30L || !mount.m_9236_().m_46805_(BlockPos.m_274446_(target))) return false;
            if (swimming || targetWet) {
                if (exit == null || !NpcWaterEscape.isSafeBank(rider, mount, exit)) return false;
                NpcWaterEscape.swimToward(rider, mount, target);
            } else if (!stepOnLand(target, 0.26D)) return false;
            return true;
        }
        return false;
    }

    /**
     * Climbs at most 5 water cells. For a node in cell y=60, with water at 61 and 62 and air at
     * 63, the result is y=62.75.
     */
    private Vec3 surfacePoint(Vec3 node) {
        BlockPos cell = BlockPos.m_274446_(node);
        int surface = 0;
        while (surface < 5 && mount.m_9236_().m_6425_(cell.m_7494_()).m_205070_(FluidTags.f_13131_)) {
            cell = cell.m_7494_();
            surface++;
        }
        return new Vec3(node.f_82479_, cell.m_123342_() + 0.75D, node.f_82481_);
    }

    /**
     * A new enemy or a switch between melee and ranged resets the maneuver state and picks a
     * random side. The rider looks at the enemy every tick, even while waiting.
     */
    void fight(LivingEntity enemy, boolean ranged) {
        leavePassage();
        if (!NpcTargeting.canHarm(rider, enemy)) {
            idle();
            return;
        }
        if (opponent != enemy || ranged != bow) {
            change(Task.IDLE);
            opponent = enemy;
            nextManeuver = 0L;
            nextVisibilityCheck = 0L;
            bow = ranged;
            side = rider.m_217043_().m_188499_() ? 1 : -1;
            waitUntil = 0L;
        }
        yieldedLeg = false;
        rider.m_21563_().m_24960_(enemy, 35.0F, 35.0F);
        if (mount.m_9236_().m_46467_() < waitUntil) {
            brake();
            return;
        }
        if (ranged) tickArcher(enemy);
        else tickCavalry(enemy);
    }

    /**
     * Melee: finish any running leg, or briefly chase. Otherwise pick a turn after a charge, a
     * lane to align or charge along, or a turn away at close range, falling back to plain
     * approach.
     */
    private void tickCavalry(LivingEntity enemy) {
        long time = mount.m_9236_().m_46467_();
        // Strike at most once per charge leg.
        if (task == Task.CHARGE && !struck) struck = tryHit(enemy);
        if (runLeg()) return;

        // An approach window lasts 8 ticks from when it was set, during which the mount just
        // chases and swings.
        if (task == Task.APPROACH && time < nextManeuver) {
            tryHit(enemy);
            navigate(Task.APPROACH, enemy.m_20182_(), false);
            return;
        }

        Vec3 position = mount.m_20182_();
        Vec3 toEnemy = horizontal(enemy.m_20182_().m_82546_(position));
        double distance = position.m_82546_(enemy.m_20182_()).m_165924_();

        if (task == Task.CHARGE) {
            // After a charge leg ends, a turn is tried 2.8 blocks ahead and 3.5 to the side, the
            // preferred side first.
            Vec3 heading = horizontal(mount.m_20184_());
            if (heading.m_82556_() < 0.1D) heading = toEnemy;
            for (int direction : new int[] {side, -side}) {
                Vec3 next = position.m_82549_(heading.m_82490_(2.8D)).m_82549_(lateral(heading, direction).m_82490_(3.5D));
                if (beginLeg(Task.TURN, next, 22)) return;
            }
        }

        // Lanes are the line to the enemy rotated by 0, ±0.65 and ±1.25 about the vertical axis.
        // They pass 1.35 blocks to the enemy's side and end 6 blocks beyond it. At a distance of
        // 10 the entry is 5 blocks back (min(5, 6.5)); at 4 it is 2.6.
        if (distance <= 16D && distance >= 3.5D) {
            // Try lanes that pass the target on the chosen side, at a few angles.
            for (double offset : new double[] {0.0D, side * 0.65D, -side * 0.65D, side * 1.25D, -side * 1.25D}) {
                Vec3 lane = toEnemy.m_82524_((float) offset);
                Vec3 lateralPoint = enemy.m_20182_().m_82549_(lateral(lane, side).m_82490_(1.35D));
                Vec3 entry = lateralPoint.m_82546_(lane.m_82490_(Math.min(5.0D, distance * 0.65D)));
                Vec3 exit = lateralPoint.m_82549_(lane.m_82490_(6.0D));
                if (!clearLane(entry, exit) || occupiedLeg(entry, exit)) continue;
                // Farther than 2.5 blocks from the entry, the mount first aligns on it and claims
                // the exit for friends to see.
                if (position.m_82546_(entry).m_165924_() > 2.5D && beginLeg(Task.ALIGN, entry, 34)) {
                    claimedExit = exit;
                    return;
                }
                // Charges only when the enemy lies within 2.5 blocks of the straight run to the
                // exit; struck is reset so the new run may hit once.
                if (distanceToSegment(enemy.m_20182_(), position, exit) < 2.5D && beginLeg(Task.CHARGE, exit, 55)) {
                    struck = false;
                    return;
                }
            }
        }

        // Too close to line up: swing, then turn away 4 blocks back and 3 to the side.
        if (distance <= 3.6D) {
            tryHit(enemy);
            Vec3 away = toEnemy.m_82490_(-1.0D);
            for (int direction : new int[] {side, -side}) {
                Vec3 next = position.m_82549_(away.m_82490_(4.0D)).m_82549_(lateral(away, direction).m_82490_(3.0D));
                if (beginLeg(Task.TURN, next, 25)) return;
            }
        }
        if (yieldedLeg) {
            waitForLane(time);
            return;
        }
        nextManeuver = time + 8L;
        navigate(Task.APPROACH, enemy.m_20182_(), false);
    }

    /**
     * Reach is never below 3.2. The cooldown is set after any swing that passes the checks,
     * whether it hits or not.
     */
    private boolean tryHit(LivingEntity enemy) {
        double reach = Math.max(3.2D, NpcEquipmentResolver.meleeAttackReach(rider));
        long time = mount.m_9236_().m_46467_();
        if (time < nextHit || mount.m_20280_(enemy) > reach * reach || !rider.hasMeleeLineOfSight(enemy)) return false;
        // Holds back when the enemy's f_19802_ counter is above 10 and its last attacker was
        // another ordinarily mounted NPC this rider cannot harm.
        if (enemy.f_19802_ > 10 && enemy.m_21188_() instanceof NpcBaseEntity ally && ally != rider
                && ordinaryMount(ally) && !NpcTargeting.canHarm(rider, ally)) return false;
        boolean hit = rider.m_7327_(enemy);
        nextHit = time + NpcEquipmentResolver.meleeAttackInterval(rider);
        return hit;
    }

    /**
     * Ranged: keep running legs at range, close in beyond 24 blocks, evade under 8, orbit to a
     * station with a clear shot, search for a shot when blocked, or step in or out radially.
     */
    private void tickArcher(LivingEntity enemy) {
        Vec3 position = mount.m_20182_();
        Vec3 radial = horizontal(position.m_82546_(enemy.m_20182_()));
        if (radial.m_82556_() < 0.01D) radial = new Vec3(1.0D, 0.0D, 0.0D);
        double distance = position.m_82546_(enemy.m_20182_()).m_165924_();
        // Below 7 blocks only an evade leg keeps running; an orbit is dropped so the evade branch
        // can react.
        if (distance >= 7.0D || task == Task.EVADE) {
            if (runLeg()) return;
        }
        if (distance > 24D) {
            navigate(Task.APPROACH, enemy.m_20182_(), false);
            return;
        }

        long time = mount.m_9236_().m_46467_();
        if (task == Task.REPOSITION && time < nextManeuver) {
            navigate(Task.REPOSITION, enemy.m_20182_(), false);
            return;
        }
        // The clear-shot test from the current eye position is cached for 12 ticks.
        if (time >= nextVisibilityCheck) {
            hasShot = NpcRangedAttackHelper.clearShotFrom(rider, enemy, rider.m_146892_());
            nextVisibilityCheck = time + 12L;
        }
        for (int direction : new int[] {side, -side}) {
            Vec3 tangent = lateral(radial, direction);
            if (distance < 8.0D) {
                Vec3 retreat = position.m_82549_(radial.m_82490_(5.0D)).m_82549_(tangent.m_82490_(2.0D));
                if (beginLeg(Task.EVADE, retreat, 24)) return;
                continue;
            }
            // Stations sit on a circle of radius clamp(distance, 11, 17), 0.44 or 0.24 radians off
            // the line from the enemy. At a distance of 20 with 0.44, that is 17·cos = 15.4 out
            // and 17·sin = 7.2 to the side.
            for (double angle : new double[] {0.44D, 0.24D}) {
                double range = Mth.m_14008_(distance, 11.0D, 17.0D);
                Vec3 station = enemy.m_20182_().m_82549_(radial.m_82490_(range * Math.cos(angle)))
                        .m_82549_(tangent.m_82490_(range * Math.sin(angle)));
                // Test the shot from the rider's eye height at that station, not from the mount's feet.
                Vec3 from = station.m_82520_(0.0D, rider.m_20188_() - mount.m_20186_(), 0.0D);
                if ((hasShot || NpcRangedAttackHelper.clearShotFrom(rider, enemy, from))
                        && beginLeg(Task.ORBIT, station, 32)) {
                    // Keeps whichever side worked so later orbits continue the same way.
                    side = direction;
                    return;
                }
            }
        }
        // With no shot, eight directions 45° apart are sampled 7 blocks out, keeping only stations
        // at least 8 blocks from the enemy (squared 64).
        if (!hasShot) {
            Vec3 tangent = lateral(radial, side);
            for (int sample = 0; sample < 8; sample++) {
                Vec3 direction = tangent.m_82524_((float) (sample * Math.PI / 4.0D));
                Vec3 station = position.m_82549_(direction.m_82490_(7.0D));
                Vec3 firingEye = station.m_82520_(0.0D, rider.m_20188_() - mount.m_20186_(), 0.0D);
                if (station.m_82557_(enemy.m_20182_()) >= 64.0D
                        && NpcRangedAttackHelper.clearShotFrom(rider, enemy, firingEye)
                        && beginLeg(Task.REPOSITION, station, 34)) return;
            }
        }
        // Under 11 blocks the mount tries moving 5 blocks out first and then in; otherwise in
        // first.
        for (double maneuver : new double[] {distance < 11.0D ? 1.0D : -1.0D,
                distance < 11.0D ? -1.0D : 1.0D}) {
            if (beginLeg(Task.REPOSITION, position.m_82549_(radial.m_82490_(5.0D * maneuver)), 28)) return;
        }
        if (yieldedLeg) {
            waitForLane(time);
            return;
        }
        nextManeuver = time + 10L;
        navigate(Task.REPOSITION, enemy.m_20182_(), false);
    }

    /**
     * Rejects lanes that are blocked or used by a friend, then runs the first step at once. A
     * failing first step clears the endpoint and reports failure.
     */
    private boolean beginLeg(Task next, Vec3 destination, int durationTicks) {
        if (!clearLane(mount.m_20182_(), destination)) return false;
        if (occupiedLeg(mount.m_20182_(), destination)) return false;
        change(next);
        claimedExit = null;
        endpoint = destination;
        legDeadline = mount.m_9236_().m_46467_() + durationTicks;
        if (runLeg()) return true;
        endpoint = null;
        return false;
    }

    /**
     * Holds for 4 ticks as APPROACH with no leg or claim, so the friend's lane stays free.
     * nextManeuver 0 means the short chase window is not used afterwards.
     */
    private void waitForLane(long time) {
        // Hold still briefly while another mount uses the lane.
        change(Task.APPROACH);
        endpoint = null;
        claimedExit = null;
        nextManeuver = 0L;
        waitUntil = time + 4L;
        brake();
    }

    /**
     * Friends are living, ordinarily mounted NPCs this rider cannot harm, within 20 blocks
     * horizontally and 5 vertically, rescanned every 8 ticks. Only friends in an active fight leg
     * with time left are compared.
     */
    private boolean occupiedLeg(Vec3 start, Vec3 end) {
        long now = mount.m_9236_().m_46467_();
        if (friendsChecked == Long.MIN_VALUE || now - friendsChecked >= 8L) {
            friendsChecked = now;
            nearbyFriends = rider.m_9236_().m_6443_(NpcBaseEntity.class,
                    mount.m_20191_().m_82377_(20D, 5D, 20D),
                    npc -> npc != rider && npc.m_6084_() && ordinaryMount(npc)
                            && !NpcTargeting.canHarm(rider, npc));
        }
        for (NpcBaseEntity friend : nearbyFriends) {
            MountedMovement other = friend.mountedMovement();
            if (other == null || other.opponent == null || !other.opponent.m_6084_()
                    || other.endpoint == null || other.legDeadline <= now) continue;
            Vec3 otherEnd = other.claimedExit != null ? other.claimedExit : other.endpoint;
            // Legs more than 2.5 blocks apart in height are treated as separate levels.
            if (Math.abs(otherEnd.f_82480_ - end.f_82480_) > 2.5D) continue;
            // Two mounts of width 1.4 need 1.4 + 0.7 = 2.1 blocks between paths.
            double lateralClearance = (mount.m_20205_() + other.mount.m_20205_()) * 0.5D + 0.7D;
            // Conflict when this leg's end lies near the friend's remaining path, or the friend's
            // end lies near this leg.
            if (distanceToSegment(end, other.mount.m_20182_(), otherEnd) < lateralClearance
                    || distanceToSegment(otherEnd, start, end) < lateralClearance) {
                yieldedLeg = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Ends a leg on timeout, within about 0.81 blocks of the endpoint (squared 0.65), or on a
     * blocked step. Charges run at pace 0.49, orbits and evades at 0.38, other legs at 0.3.
     */
    private boolean runLeg() {
        if (endpoint == null || mount.m_9236_().m_46467_() >= legDeadline
                || mount.m_20182_().m_82546_(endpoint).m_165925_() < 0.65D) return false;
        double pace = task == Task.CHARGE ? 0.49D
                : task == Task.ORBIT || task == Task.EVADE ? 0.38D : 0.3D;
        if (!stepOnLand(endpoint, pace)) {
            endpoint = null;
            brake();
            return false;
        }
        return true;
    }

    // Samples the ground along the lane; every sample must have a standable floor near the previous one.
    private boolean clearLane(Vec3 start, Vec3 end) {
        // Samples are about 0.8 blocks apart: a 5-block lane uses ceil(6.25) = 7. Each floor is
        // searched relative to the previous one, so climbs and drops are limited per step, and the
        // final floor must be within 1.25 of the end's height.
        Vec3 delta = end.m_82546_(start);
        int samples = Math.max(1, Mth.m_14165_(delta.m_165924_() / 0.8D));
        double lastY = start.f_82480_;
        for (int i = 1; i <= samples; i++) {
            Vec3 sample = start.m_82549_(delta.m_82490_(i / (double) samples));
            lastY = floorAt(sample.f_82479_, lastY, sample.f_82481_);
            if (Double.isNaN(lastY)) return false;
        }
        return Math.abs(lastY - end.f_82480_) <= 1.25D;
    }

    /**
     * Scans four cells down from the cell holding hintY+0.98 and takes the top of the first
     * non-empty collision shape. With hintY 64 and a full block in cell 64, the result is 65,
     * which is allowed. NaN means the chunk isn't loaded, the floor is more than 1.05 up or 1.15
     * down, or there is fluid at the floor. It also means it lies outside the world border, the
     * moved mount or rider boxes collide, or nothing solid was found.
     */
    private double floorAt(double x, double hintY, double z) {
        BlockPos columnTop = BlockPos.m_274561_(x, hintY + 0.98D, z);
        if (!mount.m_9236_().m_46805_(columnTop)) return Double.NaN;
        for (int dy = 0; dy <= 3; dy++) {
            BlockPos support = columnTop.m_6625_(dy);
            BlockState state = mount.m_9236_().m_8055_(support);
            VoxelShape shape = state.m_60812_(mount.m_9236_(), support);
            if (shape.m_83281_()) continue;
            double y = support.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            if (y > hintY + 1.05D || y < hintY - 1.15D) return Double.NaN;
            Vec3 candidate = new Vec3(x, y, z);
            if (!mount.m_9236_().m_6425_(BlockPos.m_274446_(candidate)).m_76178_()) return Double.NaN;
            Vec3 offset = candidate.m_82546_(mount.m_20182_());
            AABB mountBox = mount.m_20191_().m_82383_(offset).m_82406_(0.015D);
            AABB riderBox = rider.m_20191_().m_82383_(offset).m_82406_(0.015D);
            if (!mount.m_9236_().m_6857_().m_61935_(mountBox)
                    || mount.m_9236_().m_186434_(mount, mountBox).iterator().hasNext()
                    || mount.m_9236_().m_186434_(rider, riderBox).iterator().hasNext()) return Double.NaN;
            return y;
        }
        return Double.NaN;
    }

    /**
     * Uses the target's own height as the hint.
     */
    boolean canStand(Vec3 target) {
        return !Double.isNaN(floorAt(target.f_82479_, target.f_82480_, target.f_82481_));
    }

    private boolean stepOnLand(Vec3 target, double pace) {
        Vec3 position = mount.m_20182_();
        Vec3 delta = horizontal(target.m_82546_(position));
        // Speed scales the mount's movement attribute against 0.24 and is clamped to 65..135% of
        // pace. An attribute of 0.3 at pace 0.3 gives 0.375, inside 0.195..0.405.
        double speed = Mth.m_14008_(mount.m_21133_(Attributes.f_22279_) * pace / 0.24D,
                pace * 0.65D, pace * 1.35D);
        float targetYaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
        // During legs the mount turns at most 18° per tick while charging, or 32° otherwise;
        // outside legs it faces the target at once.
        float yaw = endpoint == null ? targetYaw : Mth.m_14148_(mount.m_146908_(), targetYaw,
                task == Task.CHARGE ? 18F : 32F);
        Vec3 facing = Vec3.m_82498_(0.0F, yaw);
        // The stride is capped at the remaining distance so the mount does not overshoot the
        // target.
        double stride = Math.min(speed, position.m_82546_(target).m_165924_());
        Vec3 next = position.m_82549_(facing.m_82490_(stride));
        double floor = floorAt(next.f_82479_, position.f_82480_, next.f_82481_);
        if (Double.isNaN(floor)) return false;
        mount.m_21573_().m_26573_();
        double vy = mount.m_20184_().f_82480_;
        // Jumps when the next floor is above the mount's step height and the mount is grounded.
        if (floor > position.f_82480_ + mount.m_274421_() && mount.m_20096_()) mount.m_21569_().m_24901_();
        mount.m_20334_(facing.f_82479_ * stride, vy, facing.f_82481_ * stride);
        mount.m_146922_(yaw);
        mount.m_5618_(yaw);
        mount.m_5616_(yaw);
        // An archer's rider faces the enemy while the mount runs elsewhere.
        if (bow && opponent != null) {
            Vec3 toEnemy = opponent.m_20182_().m_82546_(rider.m_20182_());
            rider.m_146922_((float) Math.toDegrees(Math.atan2(-toEnemy.f_82479_, toEnemy.f_82481_)));
        } else {
            rider.m_146922_(yaw);
        }
        rider.m_5616_(rider.m_146908_());
        rider.m_5618_(rider.m_146908_());
        return true;
    }

    /**
     * Horizontal perpendicular; for forward (0,0,1), sign 1 gives (-1,0,0) and sign -1 gives
     * (1,0,0).
     */
    private static Vec3 lateral(Vec3 forward, int sign) {
        return new Vec3(-forward.f_82481_ * sign, 0.0D, forward.f_82479_ * sign);
    }

    /**
     * Drops the vertical part and normalizes.
     */
    private static Vec3 horizontal(Vec3 vector) {
        return new Vec3(vector.f_82479_, 0.0D, vector.f_82481_).m_82541_();
    }

    /**
     * Horizontal distance from a point to a segment, with the projection clamped to the segment.
     * For a segment from (0,0) to (10,0) and the point (12,3), the projection clamps to 10 and the
     * result is √13 ≈ 3.6.
     */
    private static double distanceToSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 axis = horizontal(end.m_82546_(start));
        double along = Mth.m_14008_(point.m_82546_(start).m_82526_(axis), 0.0D, end.m_82546_(start).m_165924_());
        return start.m_82549_(axis.m_82490_(along)).m_82546_(point).m_165924_();
    }
}
