// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

// No path finding: a path walks block by block toward the target and stops where a block is in the way.
public abstract class PathNavigation {
  private final Mob mob;
  private Path path;
  private double speed;
  protected NodeEvaluator f_26508_;

  public PathNavigation(Mob mob, Level level) {
    this.mob = mob;
    m_5532_(256);
  }

  protected abstract PathFinder m_5532_(int maxVisitedNodes);

  protected boolean m_7632_() {
    return true;
  }

  public NodeEvaluator m_26575_() {
    return f_26508_;
  }

  public void m_26529_(float multiplier) {
  }

  public void m_7008_(boolean canFloat) {
  }

  public Path m_7864_(BlockPos pos, int accuracy) {
    return m_148222_(Set.of(pos), 0, false, accuracy, 0.0F);
  }

  public Path m_148218_(BlockPos pos, int regionOffset, int accuracy) {
    return m_148222_(Set.of(pos), regionOffset, false, accuracy, 0.0F);
  }

  public Path m_26548_(Set<BlockPos> targets, int accuracy) {
    return m_148222_(targets, 0, false, accuracy, 0.0F);
  }

  protected Path m_148222_(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) {
    if (targets.isEmpty() || !m_7632_()) return null;
    BlockPos start = mob.m_20183_();
    BlockPos target = null;
    for (BlockPos pos : targets) {
      if (target == null || pos.m_123331_(start) < target.m_123331_(start)) target = pos;
    }
    // One block a step toward the target (diagonally while both ways are left), one block up over a
    // step and down to the ground below; a step that is blocked ends the path there.
    List<Node> nodes = new ArrayList<>();
    BlockPos at = start;
    while (at.m_123341_() != target.m_123341_() || at.m_123343_() != target.m_123343_()) {
      BlockPos next = at.m_7918_(Integer.signum(target.m_123341_() - at.m_123341_()), 0, Integer.signum(target.m_123343_() - at.m_123343_()));
      if (!free(next)) {
        if (!free(next.m_7494_())) break;
        next = next.m_7494_();
      }
      for (int fall = 0; fall < 3 && free(next.m_7495_()); fall++) next = next.m_7495_();
      nodes.add(new Node(next.m_123341_(), next.m_123342_(), next.m_123343_()));
      at = next;
    }
    if (nodes.isEmpty()) nodes.add(new Node(at.m_123341_(), at.m_123342_(), at.m_123343_()));
    return new Path(nodes, target, at.m_123331_(target) <= (accuracy + 1) * (accuracy + 1));
  }

  // Room for the mob: no collision shape at the block and the one above it.
  private boolean free(BlockPos pos) {
    Level level = mob.m_9236_();
    return level.m_8055_(pos).m_60812_(level, pos).m_83281_() && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
  }

  public boolean m_26519_(double x, double y, double z, double speed) {
    return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed);
  }

  public boolean m_5624_(Entity entity, double speed) {
    return m_26536_(m_7864_(entity.m_20183_(), 1), speed);
  }

  public boolean m_26536_(Path path, double speed) {
    this.path = path;
    this.speed = speed;
    return path != null;
  }

  public Path m_26570_() {
    return path;
  }

  public boolean m_26571_() {
    return path == null || path.m_77392_();
  }

  public boolean m_26572_() {
    return !m_26571_();
  }

  public void m_26573_() {
    path = null;
  }

  public void m_7638_() {
    if (m_26571_()) return;
    Vec3 next = path.m_77380_(mob);
    double dx = next.f_82479_ - mob.m_20185_(), dz = next.f_82481_ - mob.m_20189_();
    if (dx * dx + dz * dz < 0.25D && Math.abs(next.f_82480_ - mob.m_20186_()) < 1.0D) {
      path.m_77374_();
      if (m_26571_()) return;
      next = path.m_77380_(mob);
    }
    mob.m_21566_().m_6849_(next.f_82479_, next.f_82480_, next.f_82481_, speed);
  }
}
