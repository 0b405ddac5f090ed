/*
 * Chooses a firing spot for a ranged combat NPC and routes it there. seek is called repeatedly
 * with the current target. It keeps the current route while its checks still pass; otherwise it
 * waits for searchAt, scores spots to either side of the line toward the target, and tries routes
 * to the cheapest ones through dryNavigation. path and destination hold the accepted route and its
 * end point, which destination() exposes. clear() drops both and resets the search timers.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/**
 * Picks a dry firing position beside a foot archer with a clear shot at its
 * target, keeping away from squad-mates and their claimed positions, and
 * paths the archer there. Searches are throttled and staggered by entity id.
 */
final class FootArcherPosition {
  /**
   * Lateral distances in blocks. With two sides and three spots per base, one search scores up to
   * 18 candidates.
   */
  private static final int[] OFFSETS = {3, 6, 10};
  /**
   * Vertical steps tried in order for each guessed column; the first usable one is kept, so level
   * ground beats one up, which beats one down.
   */
  private static final int[] HEIGHTS = {0, 1, -1, 2, -2};
  /**
   * Cap on route attempts per search; the next search resumes from nextCandidate.
   */
  private static final int MAX_PATHS = 4;

  private final CombatNpcEntity archer;
  /** Land-only navigation used to plan routes to firing positions. */
  private final GroundPathNavigation dryNavigation;
  private Vec3 destination;
  /**
   * Game time before which no search runs; 0 means none is scheduled since the last clear.
   */
  private long searchAt;
  private Path path;
  /**
   * Rotating start index into the sorted candidates, so repeated searches don't keep retrying the
   * same unreachable spots first.
   */
  private int nextCandidate;

  FootArcherPosition(CombatNpcEntity archer) {
    this.archer = archer;
    this.dryNavigation = NpcWaterEscape.landNavigation(archer);
  }

  void clear() {
    // Only halts movement when the compared path is still the one stored by the last accepted
    // route, leaving routes set elsewhere alone.
    if (path != null && archer.m_21573_().m_26570_() == path) {
      archer.m_21573_().m_26573_();
    }
    path = null;
    destination = null;
    searchAt = 0L;
    nextCandidate = 0;
  }

  Vec3 destination() {
    return destination;
  }

  void seek(LivingEntity target) {
    long now = archer.m_9236_().m_46467_();
    if (searchAt == 0L) {
      // First search after joining the fight: stop and stagger it by entity id.
      searchAt = now + 12L + Math.floorMod(archer.m_19879_(), 5);
      archer.m_21573_().m_26573_();
    }
    // A stored route is kept only while every check below holds; any failure drops it and
    // schedules a retry 6 ticks later rather than waiting the long interval.
    if (path != null) {
      PathNavigation navigation = archer.m_21573_();
      if (navigation.m_26570_() == path && !navigation.m_26571_()
          && NpcWaterEscape.isSafeBank(archer, archer, destination)
          // Replan if fluid has appeared on the route since it was planned.
          && archer.m_9236_().m_6425_(path.m_77400_()).m_76178_()) {
        return;
      }
      clear();
      // clear() zeroed searchAt; setting it here keeps the next call out of the first-search
      // branch, which would stop the archer and stagger again.
      searchAt = now + 6L;
    }
    if (now < searchAt || !archer.m_20096_()) {
      return;
    }
    // The next search comes 40 to 48 ticks later, offset by id, even after a success.
    searchAt = now + 40L + Math.floorMod(archer.m_19879_(), 9);
    Vec3 origin = archer.m_20182_();
    Vec3 upslope = target.m_20182_().m_82546_(origin).m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
    // The normalized vector is unit length unless the horizontal offset is degenerate, such as a
    // target straight above; then +x is used.
    if (upslope.m_82556_() < 0.5D) {
      upslope = new Vec3(1.0D, 0.0D, 0.0D);
    }
    // upslope rotated 90 degrees in the horizontal plane: (x, z) becomes (-z, x).
    Vec3 lateral = new Vec3(-upslope.f_82481_, 0.0D, upslope.f_82479_);
    // Nearby combat NPCs with the same owner and this target, within 23 blocks horizontally and 4
    // vertically; only their positions and claimed destinations feed the crowding cost.
    List<CombatNpcEntity> squad = archer.m_9236_().m_6443_(CombatNpcEntity.class,
        archer.m_20191_().m_82377_(23.0D, 4.0D, 23.0D),
        other -> other != archer && other.m_6084_() && !other.m_20159_()
            && other.m_5448_() == target
            && other.getOwner().equals(archer.getOwner()));
    List<Candidate> scored = new ArrayList<>();
    // Id parity picks which side is probed first, so neighbours tend to fan out opposite ways.
    // List.sort is stable, so equal costs keep this probe order.
    int sign = (archer.m_19879_() & 1) == 0 ? 1 : -1;
    for (int offset : OFFSETS) {
      for (int probe : new int[] {sign, -sign}) {
        Vec3 base = origin.m_82549_(lateral.m_82490_(probe * offset));
        consider(base, target, squad, scored);
        // Each base also yields spots half the offset back and forward along upslope; offset 6
        // gives spots 3 blocks either way.
        consider(base.m_82546_(upslope.m_82490_(offset * 0.5D)), target, squad, scored);
        consider(base.m_82549_(upslope.m_82490_(offset * 0.5D)), target, squad, scored);
      }
    }
    scored.sort(Comparator.comparingDouble(Candidate::cost));
    if (scored.isEmpty()) {
      return;
    }
    // Candidates rounding to the same block column would produce the same route, so only the first
    // is tried.
    Set<BlockPos> seen = new HashSet<>();
    int paths = 0;
    for (int offset = 0; offset < scored.size(); offset++) {
      int index = (nextCandidate + offset) % scored.size();
      Candidate candidate = scored.get(index);
      Vec3 feet = candidate.feet();
      // The 0.5 lift puts a floor height lying on a block boundary into the block the archer
      // stands in.
      BlockPos column = BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ + 0.5D, feet.f_82481_);
      if (!seen.add(column) || !NpcRangedAttackHelper.clearShotFrom(archer, target,
          feet.m_82520_(0.0D, archer.m_20192_(), 0.0D))) {
        continue;
      }
      Path route = NpcWaterEscape.findLandPath(archer, dryNavigation, column, 0, false);
      // A route is used only if it passes the route check, has no fluid node and is accepted by
      // the archer's navigation.
      if (route != null && route.m_77403_() && staysOnLand(route)
          && archer.m_21573_().m_26536_(route, archer.playerWalkNavigationSpeed())) {
        // Kept for identity checks in seek and clear().
        path = archer.m_21573_().m_26570_();
        destination = feet;
        return;
      }
      // Every attempt that didn't succeed counts, including null routes; after 4, the next search
      // starts just past this candidate.
      if (++paths >= MAX_PATHS) {
        nextCandidate = (index + 1) % scored.size();
        return;
      }
    }
    // A full pass without success makes the next search start from the cheapest again.
    nextCandidate = 0;
  }

  /**
   * Turns one guessed point into at most one candidate. The first height whose floor is within
   * 0.75 of the probed block, is a safe bank and is at least 6 blocks from the target (36 is 6
   * squared) is kept and costed as distance from the archer plus crowding.
   */
  private void consider(Vec3 guess, LivingEntity target, List<CombatNpcEntity> squad,
      List<Candidate> scored) {
    BlockPos guessColumn = BlockPos.m_274446_(guess);
    if (!archer.m_9236_().m_46805_(guessColumn)) {
      return;
    }
    for (int step : HEIGHTS) {
      BlockPos probe = guessColumn.m_6630_(step);
      double floor = WalkNodeEvaluator.m_77611_(archer.m_9236_(), probe);
      Vec3 feet = new Vec3(guessColumn.m_123341_() + 0.5D, floor, guessColumn.m_123343_() + 0.5D);
      if (Math.abs(floor - probe.m_123342_()) > 0.75D
          || !NpcWaterEscape.isSafeBank(archer, archer, feet)
          || feet.m_82557_(target.m_20182_()) < 36.0D) {
        continue;
      }
      double cost = feet.m_82554_(archer.m_20182_());
      for (CombatNpcEntity other : squad) {
        Vec3 claimed = other.firingDestination();
        double separation = feet.m_82554_(other.m_20182_());
        if (claimed != null) {
          separation = Math.min(separation, feet.m_82554_(claimed));
        }
        // A squad-mate or its claimed spot within 3 blocks adds 6 per block of shortfall: 1 block
        // away adds 12, 3 or more adds nothing.
        cost += 6.0D * Math.max(0.0D, 3.0D - separation);
      }
      scored.add(new Candidate(feet, cost));
      return;
    }
  }

  /** True when no node of the route lies in fluid. */
  private boolean staysOnLand(Path route) {
    for (int i = 0; i < route.m_77398_(); i++) {
      if (!archer.m_9236_().m_6425_(route.m_77396_(i)).m_76178_()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Lower cost is tried first.
   */
  private record Candidate(Vec3 feet, double cost) {
  }
}
