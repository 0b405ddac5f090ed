/*
 * Moves a mount by direct position steps through step. In water, travel heads for a target along a
 * clear straight line or a swim path whose water nodes become blocked where mount and rider would
 * collide. On land, recoverOnLand drops the mount under its own gravity, then walks it along a
 * ground route to a reachable water entry. If no entry is found, it sets a flag read by
 * canWalkInland, and the caller may then drive walkInland. destination maps a shore point to a
 * nearby water spot the mount fits in. Plans and searches are throttled by game-time fields.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Movement for hippocampus mounts: swims toward water goals, and when the
 * mount is stranded on land, walks it back to a reachable water entry or
 * lets the caller walk it inland.
 */
final class HippocampusNavigation {
  private final Mob mount;
  private final PathNavigation swimming;
  /** Ground routing used to walk back to water or inland. */
  private final ShoreNavigation walking;
  /**
   * Ground route to a water entry during recovery, or null while none is known.
   */
  private Path shorePath;
  private boolean allowInlandWalk;
  private Path inlandPath;
  private Vec3 inlandGoal;
  private long nextInlandPlan;
  private long lastInlandPlan;
  private int inlandStall;
  /**
   * Where the last entry search ran; drifting more than 32 blocks from it restarts recovery.
   */
  private Vec3 searchedFrom;
  /** Entry targets the mount stalled on; forgotten periodically. */
  private final Set<BlockPos> blockedEntries = new HashSet<>();
  private long nextEntrySearch;
  private long forgetBlockedEntries;
  /**
   * Own fall speed while unsupported on land; reset once supported or back in water.
   */
  private double fallSpeed;
  /**
   * Consecutive recovery ticks with no movement along shorePath.
   */
  private int stalledTicks;
  /**
   * The opportunity passed to the current recovery; a different one restarts it.
   */
  private BlockPos recoveryOrder;
  private boolean recovering;
  private Path path;
  /**
   * Target the swim path was planned for; a new target more than 2 blocks away forces a replan.
   */
  private Vec3 pathGoal;
  private long nextPlan;
  /**
   * requestedColumn, shore, nextShoreSearch and searchedRadius form the 20-tick cache for
   * destination.
   */
  private BlockPos requestedColumn;
  private Vec3 shore;
  private long nextShoreSearch;
  private int searchedRadius;

  HippocampusNavigation(Mob mount) {
    this.mount = mount;
    this.swimming = new WaterBoundPathNavigation(mount, mount.m_9236_()) {
      protected PathFinder m_5532_(int maxVisitedNodes) {
        // Water nodes become BLOCKED where fits() fails at the node centre, so swim paths avoid
        // gaps too tight for mount and rider.
        this.f_26508_ = new SwimNodeEvaluator(false) {
          @Override
          public BlockPathTypes m_7209_(
              BlockGetter level, int x, int y, int z, Mob mob) {
            final BlockPathTypes blockPathType = super.m_7209_(level, x,
                y, z, mob);
            if (blockPathType != BlockPathTypes.WATER) {
              return blockPathType;
            }
            // The cast applies before the multiply: for a value of 1.4, (int) 2.4 = 2 gives half =
            // 1.0.
            final double half = (int) (mob.m_20205_() + 1.0F) * 0.5D;
            final Vec3 center = new Vec3(x + half, y + 0.35D, z + half);
            return HippocampusNavigation.this.fits(center)
                ? blockPathType
                : BlockPathTypes.BLOCKED;
          }
        };
        return new PathFinder(this.f_26508_, maxVisitedNodes);
      }
    };
    this.walking = new ShoreNavigation(mount);
  }

  void reset() {
    // Clears only swim-path state; land recovery and shore-search state stay.
    this.path = null;
    this.pathGoal = null;
    this.nextPlan = 0L;
  }

  private boolean water(BlockPos pos) {
    final Level level = this.mount.m_9236_();
    return level.m_46805_(pos) && level.m_6425_(pos).m_205070_(FluidTags.f_13131_);
  }

  private boolean wet(Vec3 pos) {
    return water(BlockPos.m_274446_(pos));
  }

  /**
   * Clamps desired's height into the swimmable band of one water block. With water above, the band
   * is the whole block. In the top block it ends 0.55 below the fluid depth, so depth 0.9 at y 62
   * gives 62 to 62.35, and depth 0.5 gives 61.95, below the floor, so null.
   */
  private Vec3 waterPosition(BlockPos column, Vec3 desired) {
    if (!this.water(column)) {
      return null;
    }
    double surface = column.m_123342_() + 0.99D;
    if (!this.water(column.m_7494_())) {
      final double depth = this.mount.m_9236_().m_6425_(column)
          .m_76155_(this.mount.m_9236_(), column);
      surface = column.m_123342_() + depth - 0.55D;
    }
    if (surface < column.m_123342_()) {
      return null;
    }
    return new Vec3(desired.f_82479_,
        Mth.m_14008_(desired.f_82480_, column.m_123342_(), surface),
        desired.f_82481_);
  }

  /**
   * Returns the first spot that is swimmable water and fits, checking the desired block, then
   * alternating down before up per distance; with (1, 2) the order is 0, -1, +1, -2.
   */
  private Vec3 waterInColumn(Vec3 desired, int upwards, int downwards) {
    final BlockPos origin = BlockPos.m_274446_(desired);
    Vec3 candidate = waterPosition(origin, desired);
    if (candidate != null && this.fits(candidate)) {
      return candidate;
    }
    for (int step = 1; step <= Math.max(upwards, downwards); step++) {
      if (step <= downwards) {
        candidate = waterPosition(origin.m_6625_(step), desired);
        if (candidate != null && this.fits(candidate)) {
          return candidate;
        }
      }
      if (step <= upwards) {
        candidate = waterPosition(origin.m_6630_(step), desired);
        if (candidate != null && this.fits(candidate)) {
          return candidate;
        }
      }
    }
    return null;
  }

  Vec3 destination(Vec3 shoreTarget, int radius) {
    // A target within one block above or two below usable water is returned directly, skipping the
    // ring search and its cache.
    Vec3 direct = waterInColumn(shoreTarget, 1, 2);
    if (direct != null) {
      return direct;
    }

    final BlockPos target = BlockPos.m_274446_(shoreTarget);
    final long time = this.mount.m_9236_().m_46467_();
    // Reuse the last shore search for the same column and radius for 20 ticks.
    if (target.equals(this.requestedColumn) && radius == this.searchedRadius && time < this.nextShoreSearch) {
      return this.shore;
    }
    this.requestedColumn = target;
    this.searchedRadius = radius;
    this.nextShoreSearch = time + 20L;
    this.shore = null;
    double bestDistance = Double.POSITIVE_INFINITY;
    // Rings are square; the search stops once ring squared exceeds bestDistance + 2. With
    // bestDistance 7, ring 3 (9) still runs and ring 4 (16) does not.
    for (int ring = 0; ring <= radius && ring * ring <= bestDistance + 2.0D; ring++) {
      for (int x = -ring; x <= ring; x++) {
        for (int z = -ring; z <= ring; z++) {
          // Inner cells belong to smaller rings already searched.
          if (Math.max(Math.abs(x), Math.abs(z)) != ring) {
            continue;
          }
          final BlockPos column = target.m_7918_(x, 0, z);
          // Columns away from the target are probed deeper, 3 up and 7 down.
          final Vec3 candidate = waterInColumn(Vec3.m_82512_(column), 3, 7);
          if (candidate == null) {
            continue;
          }
          final double distance = candidate.m_82557_(shoreTarget);
          if (distance < bestDistance) {
            bestDistance = distance;
            this.shore = candidate;
          }
        }
      }
    }
    return this.shore;
  }

  /**
   * Places the mount's box at destination, adds the rider's box 0.6 higher when there is a rider,
   * and fits when the level's collision query over that box finds nothing.
   */
  private boolean fits(Vec3 destination) {
    final Vec3 offset = destination.m_82546_(this.mount.m_20182_());
    AABB box = this.mount.m_20191_().m_82383_(offset);
    final Entity rider = this.mount.m_146895_();
    if (rider != null) {
      box = box.m_82367_(rider.m_6972_(rider.m_20089_()).m_20393_(destination.m_82520_(0.0D, 0.6D, 0.0D)));
    }
    return !this.mount.m_9236_().m_186434_(this.mount, box.m_82406_(0.002D)).iterator().hasNext();
  }

  private boolean clearSwim(Vec3 goal) {
    final Vec3 origin = this.mount.m_20182_();
    // One sample per half block, never fewer than one, skipping the start: 3.2 blocks gives
    // ceil(6.4) = 7 samples, each of which must be water and fit.
    final int probes = Math.max(1, Mth.m_14165_(origin.m_82554_(goal) * 2.0D));
    for (int i = 1; i <= probes; i++) {
      final Vec3 probe = origin.m_165921_(goal, (double) i / probes);
      if (!this.wet(probe) || !this.fits(probe)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true only when in water, within reachRadius and with a clear straight swim to target;
   * every other case moves at most one step and returns false.
   */
  boolean travel(Vec3 target, double step, double reachRadius) {
    if (target == null) {
      return false;
    }
    final Vec3 position = this.mount.m_20182_();
    if (!this.wet(position)) {
      return false;
    }
    if (position.m_82557_(target) <= reachRadius * reachRadius && this.clearSwim(target)) {
      return true;
    }
    final Vec3 delta = target.m_82546_(position);
    // Plan toward a leg of at most 16 blocks so far goals stay cheap to path.
    final Vec3 plannedTarget = delta.m_82556_() > 256.0D
        ? position.m_82549_(delta.m_82541_().m_82490_(16.0D))
        : target;
    final long time = this.mount.m_9236_().m_46467_();
    // 4.0 is 2 blocks squared.
    final boolean newTarget = this.pathGoal == null || this.pathGoal.m_82557_(target) > 4.0D;
    if (newTarget || this.path == null || this.path.m_77392_() || time >= this.nextPlan) {
      // Swim straight when the direct line is clear water; otherwise use the swim path.
      if (this.clearSwim(plannedTarget)) {
        this.path = null;
        this.step(plannedTarget, step);
        return false;
      }
      if (newTarget || time >= this.nextPlan) {
        this.pathGoal = target;
        this.path = this.swimPath(plannedTarget);
        // A failed plan is retried after 20 ticks; a found path is refreshed after 35.
        this.nextPlan = time + (this.path == null ? 20 : 35);
      }
    }

    if (this.path == null || this.path.m_77392_()) {
      // No usable swim path: stay put.
      return false;
    }
    Vec3 waypoint = this.path.m_77380_(this.mount);
    // Waypoints are lifted 0.35 and snapped into water in their block or the one below; null means
    // no fitting water there.
    waypoint = waterInColumn(waypoint.m_82520_(0.0D, 0.35D, 0.0D), 0, 1);
    // Skips waypoints the mount already sits on, within 0.02 blocks (0.0004 squared).
    while (waypoint != null && position.m_82557_(waypoint) < 0.0004D && !this.path.m_77392_()) {
      this.path.m_77374_();
      if (!this.path.m_77392_()) {
        waypoint = this.path.m_77380_(this.mount);
        waypoint = waterInColumn(waypoint.m_82520_(0.0D, 0.35D, 0.0D), 0, 1);
      }
    }
    if (this.path.m_77392_()) {
      // Path used up; replan soon.
      this.nextPlan = time + 4L;
      return false;
    }
    // The path is discarded so the next call replans from scratch.
    if (waypoint == null || !this.clearSwim(waypoint)) {
      this.path = null;
      return false;
    }
    this.step(waypoint, step);
    return false;
  }

  /**
   * Returns true when it handled the mount this tick and false when the mount is in water with
   * nothing left to do, leaving movement to the caller. opportunity names preferred water.
   */
  boolean recoverOnLand(boolean paused, BlockPos opportunity) {
    this.allowInlandWalk = false;
    if (this.inWater()) {
      // Right after recovery ends in water, the mount first rises into the swimmable band at 0.19
      // per tick, then all land and swim state is reset.
      if (this.recovering) {
        final Vec3 surface = this.waterPosition(this.mount.m_20183_(), this.mount.m_20182_());
        if (surface != null && this.mount.m_20186_() - surface.f_82480_ > 0.05D && this.fits(surface)) {
          this.step(surface, 0.19D);
          return true;
        }
        this.recovering = false;
        this.stopInlandWalk();
        this.shorePath = null;
        this.blockedEntries.clear();
        this.searchedFrom = null;
        this.fallSpeed = 0.0D;
        this.reset();
      }
      return false;
    }

    final long time = this.mount.m_9236_().m_46467_();
    final boolean newOrder = !this.recovering || !Objects.equals(opportunity, this.recoveryOrder)
        || (this.searchedFrom != null && this.searchedFrom.m_82557_(this.mount.m_20182_()) > 32.0D * 32.0D);
    if (newOrder) {
      this.stopInlandWalk();
      this.recoveryOrder = opportunity;
      this.shorePath = null;
      this.searchedFrom = null;
      this.blockedEntries.clear();
      this.recovering = true;
      this.nextEntrySearch = time;
      this.forgetBlockedEntries = time + 100L;
      this.stalledTicks = 0;
    }
    if (!this.supported()) {
      // Adds 0.08, damps by 0.98 and caps at 3.92 per tick; from rest the first fall is 0.0784.
      this.fallSpeed = Math.min(3.92D, (this.fallSpeed + 0.08D) * 0.98D);
      this.mount.m_6478_(MoverType.SELF, new Vec3(0.0D, -this.fallSpeed, 0.0D));
      return true;
    }
    this.fallSpeed = 0.0D;
    // Stay put while paused.
    if (paused) {
      return true;
    }
    if (time >= this.forgetBlockedEntries) {
      this.blockedEntries.clear();
      this.forgetBlockedEntries = time + 100L;
    }
    if (this.shorePath == null && time >= this.nextEntrySearch) {
      this.searchedFrom = this.mount.m_20182_();
      this.shorePath = this.findEntry();
      if (this.shorePath != null) {
        this.stopInlandWalk();
      }
      // Searches repeat 80 ticks after a failure or 40 after a success, plus id mod 11 to stagger
      // mounts.
      this.nextEntrySearch = time + (this.shorePath == null ? 80 : 40) + this.mount.m_19879_() % 11;
      this.stalledTicks = 0;
    }
    // No water entry found: let the caller walk the mount inland instead.
    if (this.shorePath == null) {
      this.allowInlandWalk = true;
      return true;
    }
    if (this.walkPath(this.shorePath, 0.19D)) {
      this.stalledTicks = 0;
    } else if (++this.stalledTicks >= 8) {
      this.blockedEntries.add(this.shorePath.m_77406_());
      this.shorePath = null;
      this.nextEntrySearch = time + 4L;
    }
    return true;
  }

  boolean canWalkInland() {
    return this.allowInlandWalk;
  }

  void stopInlandWalk() {
    this.inlandPath = null;
    this.inlandGoal = null;
    this.inlandStall = 0;
    this.nextInlandPlan = 0L;
    // Allows an immediate replan on the next inland walk.
    this.lastInlandPlan = -10L;
  }

  /**
   * Returns true only on arrival. Until then it walks at 0.12 along a path planned at most 24
   * blocks toward goal, and returns false.
   */
  boolean walkInland(Vec3 goal, double tolerance) {
    final Vec3 position = this.mount.m_20182_();
    final Vec3 delta = goal.m_82546_(position);
    // Arrived when within tolerance and the mount fits at the goal and halfway there.
    if (delta.m_82556_() <= tolerance * tolerance && this.fits(goal) && this.fits(position.m_165921_(goal, 0.5D))) {
      this.stopInlandWalk();
      return true;
    }
    final long time = this.mount.m_9236_().m_46467_();
    // Replan for a moved goal at most every 10 ticks, otherwise only once the path is used up.
    final boolean newCoordinator = this.inlandGoal == null || this.inlandGoal.m_82557_(goal) > 1.5D * 1.5D;
    final boolean goalChanged = newCoordinator && time - this.lastInlandPlan >= 10L;
    final boolean planMissing = time >= this.nextInlandPlan
        && (this.inlandPath == null || this.inlandPath.m_77392_());
    if (goalChanged || planMissing) {
      // A goal 30 blocks away is planned as a 24-block leg along the same direction.
      final Vec3 plannedGoal = delta.m_82556_() > 24.0D * 24.0D
          ? position.m_82549_(delta.m_82541_().m_82490_(24.0D))
          : goal;
      final BlockPos standingColumn = BlockPos.m_274446_(plannedGoal);
      this.inlandPath = this.mount.m_9236_().m_46805_(standingColumn)
          ? this.walking.route(Set.of(standingColumn))
          : null;
      this.lastInlandPlan = time;
      this.inlandGoal = goal;
      this.inlandStall = 0;
      this.nextInlandPlan = time + 20L;
    }
    if (this.inlandPath == null || this.inlandPath.m_77392_()) {
      return false;
    }
    if (this.walkPath(this.inlandPath, 0.12D)) {
      this.inlandStall = 0;
    } else if (++this.inlandStall >= 6) {
      this.inlandPath = null;
      this.nextInlandPlan = time + 12L;
    }
    return false;
  }

  /**
   * Skips waypoints the mount is already on, moves horizontally by at most speed, and when blocked
   * hops up to 1 block if the waypoint is higher and both the raised spot and the raised step fit.
   * Returns whether the mount moved more than 0.01 blocks.
   */
  private boolean walkPath(Path route, double speed) {
    final Vec3 position = this.mount.m_20182_();
    Vec3 waypoint = null;
    while (!route.m_77392_()) {
      waypoint = route.m_77380_(this.mount);
      if (position.m_82546_(waypoint).m_165925_() > 0.01D) {
        break;
      }
      route.m_77374_();
    }
    if (route.m_77392_()) {
      // A spent route that fails this check produces no movement, which callers count as a stall.
      if (!route.m_77403_()) {
        return false;
      }
      waypoint = Vec3.m_82512_(route.m_77406_());
    }

    final Vec3 horizontal = waypoint.m_82546_(position).m_82542_(1.0D, 0.0D, 1.0D);
    final Vec3 step = position.m_82549_(horizontal.m_82541_().m_82490_(Math.min(speed, horizontal.m_82553_())));
    final double hop = Mth.m_14008_(waypoint.f_82480_ - position.f_82480_, 0.0D, 1.0D);
    if (this.fits(step)) {
      this.step(step, speed);
    } else if (hop > 0.0D && this.fits(position.m_82520_(0.0D, hop, 0.0D)) && this.fits(step.m_82520_(0.0D, hop, 0.0D))) {
      this.mount.m_6478_(MoverType.SELF, new Vec3(0.0D, hop, 0.0D));
      this.step(step.m_82520_(0.0D, hop, 0.0D), speed);
    }
    return position.m_82557_(this.mount.m_20182_()) > 1.0E-4D;
  }

  private boolean supported() {
    final AABB box = this.mount.m_20191_();
    // A thin slab from 0.035 below the box bottom to 0.002 above it, inset 0.002 at the sides; any
    // collision there means the mount is supported.
    final AABB footprint = new AABB(
        box.f_82288_ + 0.002D, box.f_82289_ - 0.035D, box.f_82290_ + 0.002D,
        box.f_82291_ - 0.002D, box.f_82289_ + 0.002D, box.f_82293_ - 0.002D);
    return this.mount.m_9236_().m_186434_(this.mount, footprint).iterator().hasNext();
  }

  /**
   * Returns a ground route to water, or null when nothing within 24 blocks is reachable.
   */
  private Path findEntry() {
    final BlockPos center = this.mount.m_20183_();
    // Prefer the water the order named, then search outward in rings, pathing to
    // all entries gathered so far together instead of one search per column.
    if (this.recoveryOrder != null && center.m_123331_(this.recoveryOrder) <= 24.0D * 24.0D) {
      final Vec3 orderedWater = this.waterInColumn(Vec3.m_82512_(this.recoveryOrder), 1, 2);
      if (orderedWater != null && !this.blockedEntries.contains(BlockPos.m_274446_(orderedWater))) {
        final Path ordered = this.walking.route(Set.of(BlockPos.m_274446_(orderedWater)));
        if (ordered != null && ordered.m_77403_()) {
          return ordered;
        }
      }
    }

    final Set<BlockPos> entries = new HashSet<>();
    for (int radius = 0; radius <= 24; radius++) {
      for (int x = -radius; x <= radius; x++) {
        // Off the square's edge, z jumps from -radius straight to +radius, so only the perimeter
        // is visited; at radius 0, |x| equals radius, so the step is 1, not 0.
        for (int z = -radius; z <= radius; z += Math.abs(x) == radius ? 1 : radius * 2) {
          final BlockPos column = center.m_7918_(x, 0, z);
          if (!this.mount.m_9236_().m_46805_(column)) {
            continue;
          }
          // Scans from 2 above to 6 below and takes the top water block with no water over it.
          for (int y = 2; y >= -6; y--) {
            final BlockPos water = column.m_6630_(y);
            if (this.water(water) && !this.water(water.m_7494_()) && !this.blockedEntries.contains(water)) {
              // Topmost water block without water above; the column is done after it.
              final Vec3 entry = this.waterPosition(water, Vec3.m_82512_(water));
              if (entry != null && this.fits(entry)) {
                entries.add(water);
              }
              break;
            }
          }
        }
      }
      // Routing runs at radii 0, 4, 8, 12, 16, 20 and 24, so at most seven group routes per
      // search.
      if (!entries.isEmpty() && (radius % 4 == 0 || radius == 24)) {
        // Path to the gathered entries as a group; drop them and keep searching
        // if none of them is reachable.
        final Path group = this.walking.route(entries);
        if (group != null && group.m_77403_()) {
          return group;
        }
        entries.clear();
      }
    }
    return null;
  }

  /** Ground navigation used to route the mount to water entries and inland goals. */
  private final class ShoreNavigation extends GroundPathNavigation {
    ShoreNavigation(Mob mob) {
      super(mob, mob.m_9236_());
      this.m_7008_(true);
      this.m_26529_(4.0F);
    }

    Path route(Set<BlockPos> entries) {
      return this.m_148222_(entries, 8, false, 0, 36.0F);
    }

    @Override
    protected boolean m_7632_() {
      // Only recompute while the mount stands on something.
      return HippocampusNavigation.this.supported();
    }
  }

  private Path swimPath(Vec3 target) {
    BlockPos goal = BlockPos.m_274446_(target);
    // Drops the goal one block when the target block isn't water, or when it is the top water
    // block with water below.
    if (!this.water(goal) || !this.water(goal.m_7494_()) && this.water(goal.m_7495_())) {
      goal = goal.m_7495_();
    }
    return this.swimming.m_7864_(goal, 0);
  }

  /**
   * Moves at most speed toward target, skipping offsets under 0.01 blocks. Facing follows
   * atan2(-dx, dz) in degrees, limited to 14 degrees per call, and is skipped when the target is
   * almost straight above or below.
   */
  private void step(Vec3 target, double speed) {
    final Vec3 position = this.mount.m_20182_();
    final Vec3 delta = target.m_82546_(position);
    if (delta.m_82556_() < 1.0E-4D) {
      return;
    }
    final Vec3 movement = delta.m_82541_().m_82490_(Math.min(speed, delta.m_82553_()));
    this.mount.m_6478_(MoverType.SELF, movement);
    this.mount.m_20256_(Vec3.f_82478_);
    if (delta.m_165925_() > 0.01D) {
      float desired = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
      desired = Mth.m_14148_(this.mount.m_146908_(), desired, 14.0F);
      this.mount.m_146922_(desired);
      this.mount.m_5618_(desired);
      this.mount.m_5616_(desired);
    }
  }

  boolean inWater() {
    return wet(this.mount.m_20182_());
  }
}
