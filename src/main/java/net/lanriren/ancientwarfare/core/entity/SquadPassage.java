package net.lanriren.ancientwarfare.core.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;

// A narrow stretch of a leader's path that the mounted members of one group
// cross one at a time, in the order they stood when the stretch was found.
final class SquadPassage {
  /**
   * A passage is built only by discover, so it always has at least two points and a line of at
   * least two members.
   */
  final Group group;
  // Path points from just before the narrow stretch to just after it,
  // recentred between the walls where they are close.
  final List<Vec3> points;
  private final List<UUID> line;
  private final Vec3 heading;
  private long checkedAt = Long.MIN_VALUE;
  private boolean open;

  private SquadPassage(Group group, List<Vec3> points, List<UUID> line) {
    this.group = group;
    // Both lists are copied, so later changes to the caller's lists do not reach a passage that
    // members share.
    this.points = List.copyOf(points);
    this.line = List.copyOf(line);
    // The heading ignores height, so the dot-product tests below measure progress along the ground
    // even on slopes.
    Vec3 along = points.get(points.size() - 1).m_82546_(points.get(0));
    this.heading = new Vec3(along.f_82479_, 0.0, along.f_82481_).m_82541_();
  }

  // Called with a path a leader just computed: looks for a stretch with walls
  // on both sides and, if at least two members of the group are near its
  // entrance, makes them all join one passage.
  static void discover(MountedMovement leader, Group group, Path path, int until) {
    // Only the first `until` nodes are scanned, and each scanned node needs a neighbour on both
    // sides, so fewer than four nodes leave nothing to test.
    if (until < 4 || !(leader.rider instanceof PlayerOwnedNpcEntity owner)) {
      return;
    }
    List<PlayerOwnedNpcEntity> members = owner.m_9236_().m_6443_(PlayerOwnedNpcEntity.class,
        leader.mount.m_20191_().m_82377_(32.0, 8.0, 32.0),
        other -> other.m_6084_() && !other.m_21525_() && other.m_5448_() == null
            && MountedMovement.ordinaryMount(other) && group.equals(Group.of(other)));
    if (members.size() < 2) {
      return;
    }
    // Find the first run of nodes with no standing room 3.25 blocks to either side.
    int from = -1;
    int to = -1;
    // Starting at 1 and stopping before until - 1 keeps i - 1 and i + 1 valid.
    for (int i = 1; i < until - 1; i++) {
      Vec3 node = path.m_77382_(leader.mount, i);
      Vec3 corridor = path.m_77382_(leader.mount, i + 1).m_82546_(path.m_77382_(leader.mount, i - 1));
      Vec3 side = new Vec3(-corridor.f_82481_, 0.0, corridor.f_82479_).m_82541_();
      // The side vector is of unit length, or zero when both neighbours are stacked vertically;
      // such nodes have no side and never count as narrow.
      if (side.m_82556_() > 0.5 && !leader.canStand(node.m_82549_(side.m_82490_(3.25)))
          && !leader.canStand(node.m_82546_(side.m_82490_(3.25)))) {
        if (from < 0) from = i;
        to = i;
      } else if (to >= 0 && i - to >= 2) {
        break;
      }
    }
    // A run that reaches the last scanned node may not end there, so it is not treated as a
    // passage.
    if (from < 0 || to >= until - 2) {
      return;
    }
    // Collect the points from two nodes before to three nodes after the
    // narrow run; every point must be standable.
    List<Vec3> pts = new ArrayList<>();
    // For example, from = 5 and to = 8 collect nodes 3 to 11, clamped to until - 1.
    for (int i = Math.max(0, from - 2); i <= Math.min(until - 1, to + 3); i++) {
      Vec3 node = path.m_77382_(leader.mount, i);
      if (!leader.canStand(node)) {
        return;
      }
      boolean throat = i >= from && i <= to;
      if (throat) {
        // Here from >= 1 and to < until - 1, so i - 1 and i + 1 stay in range.
        Vec3 corridor = path.m_77382_(leader.mount, i + 1).m_82546_(path.m_77382_(leader.mount, i - 1));
        Vec3 side = new Vec3(-corridor.f_82481_, 0.0, corridor.f_82479_).m_82541_();
        double left = lateralRoom(leader, node, side);
        double right = lateralRoom(leader, node, side.m_82490_(-1.0));
        // Walls close on both sides: centre the point between them.
        if (left < 3.5 && right < 3.5) {
          // For example, left 1.0 and right 2.0 shift the point 0.5 toward the right, leaving 1.5
          // on each side.
          node = node.m_82549_(side.m_82490_((left - right) / 2.0));
        }
      }
      pts.add(node);
    }
    Vec3 start = pts.get(0);
    Vec3 end = pts.get(pts.size() - 1);
    if (start.m_82557_(end) < 4.0) {
      return; // too short to queue for
    }
    Vec3 ahead = end.m_82546_(start).m_82541_();
    // Drop members already past the entrance, in another passage, or just
    // through this one.
    members.removeIf(other -> other.m_20202_().m_20182_().m_82546_(start).m_82526_(ahead) > 2.0
        || other.mountedMovement().passage != null
        || other.mountedMovement().recentlyCleared(group, end));
    // The leader's own rider must be in the line, otherwise nobody in it is following this path.
    if (members.size() < 2 || !members.contains(owner)) {
      return;
    }
    // The line is ordered by distance of each mount to the entrance.
    members.sort(Comparator.comparingDouble((PlayerOwnedNpcEntity other) ->
        other.m_20202_().m_20238_(start)).thenComparing(Entity::m_20148_));
    SquadPassage passage = new SquadPassage(group, pts,
        members.stream().map(Entity::m_20148_).toList());
    // All members hold the same instance; shouldWait checks for it by identity.
    for (PlayerOwnedNpcEntity member : members) {
      member.mountedMovement().join(passage);
    }
  }

  // Free room beside a point in the given direction, in quarter-block steps,
  // capped at 3.5.
  private static double lateralRoom(MountedMovement leader, Vec3 node, Vec3 direction) {
    // The point itself is not tested. Free at 0.25 to 1.0 but blocked at 1.25 gives 1.0.
    double d = 0.0;
    while (d < 3.5 && leader.canStand(node.m_82549_(direction.m_82490_(d + 0.25)))) {
      d += 0.25;
    }
    return d;
  }

  // The points are rechecked at most once every four ticks.
  boolean isOpen(MountedMovement asker, long now) {
    // One passage is shared by the whole line, so one member's check answers for all in the same
    // four-tick window, using that member's canStand.
    if (now != checkedAt && (checkedAt == Long.MIN_VALUE || now - checkedAt >= 4L)) {
      checkedAt = now;
      open = true;
      for (Vec3 point : points) {
        if (!asker.canStand(point)) {
          open = false;
          break;
        }
      }
    }
    return open;
  }

  // True while someone earlier in the line, still in this passage and seen in
  // it within the last 20 ticks, has not got past the entrance or is close by.
  boolean shouldWait(MountedMovement asker) {
    ServerLevel level = (ServerLevel) asker.mount.m_9236_();
    for (UUID id : line) {
      // Only members ahead of the asker in the line count; an asker missing from the line is
      // checked against everyone.
      if (id.equals(asker.rider.m_20148_())) {
        return false;
      }
      // Unloaded, dead or regrouped members are skipped, so they cannot hold up the line.
      if (level.m_8791_(id) instanceof PlayerOwnedNpcEntity front && front.m_6084_()
          && !front.m_21525_() && !front.isGuiInteractionPaused()
          && group.equals(Group.of(front))) {
        MountedMovement state = front.mountedMovement();
        if (state != null && state.passage == this
            && level.m_46467_() - state.passageSeenAt <= 20L
            && (state.passageNode < 2 || state.mount.m_20280_(asker.mount) < 7.839999999999999)) {
          return true;
        }
      }
    }
    return false;
  }

  // The last point of the passage.
  Vec3 exit() {
    return points.get(points.size() - 1);
  }

  /**
   * True once the node is more than 1 block past the first point along the heading.
   */
  boolean aheadOfEntrance(Vec3 node) {
    return node.m_82546_(points.get(0)).m_82526_(heading) > 1.0;
  }

  // Whether a slot just around the exit should be kept clear while the leader
  // has reached it.
  boolean keepExitClear(Vec3 slot, Vec3 leaderPos) {
    // The leader may be at most 1 block short of the exit; the slot must lie less than 1.5 blocks
    // beyond it and within 10 blocks (squared 100).
    return leaderPos.m_82546_(exit()).m_82526_(heading) >= -1.0
        && slot.m_82546_(exit()).m_82526_(heading) < 1.5 && slot.m_82557_(exit()) < 100.0;
  }

  boolean leaderTurnedBack(Vec3 leaderPos) {
    // More than 2.5 blocks behind the entrance along the heading.
    return leaderPos.m_82546_(points.get(0)).m_82526_(heading) < -2.5;
  }

  // A spot beyond the exit, further out and alternating sides by rank in the
  // line; falls back to the point straight ahead, then to the leader.
  Vec3 gatherPoint(MountedMovement me, Vec3 leaderPos) {
    // Ranks 0 and 1 stand 2.5 blocks past the exit, 2 and 3 at 4.5, each pair on opposite sides. A
    // rider missing from the line gets -1, which lands at 2.5 on the second side.
    int rank = line.indexOf(me.rider.m_20148_());
    Vec3 right = new Vec3(-heading.f_82481_, 0.0, heading.f_82479_);
    Vec3 base = exit().m_82549_(heading.m_82490_(2.5 + (rank / 2) * 2));
    int side = rank % 2 == 0 ? 1 : -1;
    for (int mirror : new int[] { side, -side }) {
      Vec3 slot = base.m_82549_(right.m_82490_(mirror * 2));
      if (me.canStand(slot)) return slot;
    }
    return me.canStand(base) ? base : leaderPos;
  }

  // Which NPCs move together: same owner, and the same follow target or the
  // same combat group commander.
  record Group(UUID owner, UUID leader, MountedMovement.Task order) {
    static Group of(PlayerOwnedNpcEntity member) {
      // The owner may be null; two ownerless groups with the same leader and task still compare
      // equal.
      UUID owner = member.getOwner().orElse(null);
      if (member.getCurrentCommand() == NpcCommandType.FOLLOW) {
        // A FOLLOW command with no target gives no group, and null never equals a group.
        return member.getFollowTarget()
            .map(id -> new Group(owner, id, MountedMovement.Task.FOLLOW)).orElse(null);
      }
      // Only NPCs without any other command move in formation.
      if (member.getCurrentCommand() != NpcCommandType.NONE) {
        return null;
      }
      return member.getCombatGroupCommander()
          .map(leader -> new Group(owner, leader.m_20148_(), MountedMovement.Task.FORMATION)).orElse(null);
    }
  }
}
