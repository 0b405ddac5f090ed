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

// No path finding: a path is the straight line of blocks to the target, followed node by node.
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
    int steps = (int) Math.ceil(Math.sqrt(target.m_123331_(start)));
    List<Node> nodes = new ArrayList<>();
    for (int i = 1; i <= steps; i++) {
      double t = i / (double) steps;
      nodes.add(new Node((int) Math.round(start.m_123341_() + (target.m_123341_() - start.m_123341_()) * t),
          (int) Math.round(start.m_123342_() + (target.m_123342_() - start.m_123342_()) * t),
          (int) Math.round(start.m_123343_() + (target.m_123343_() - start.m_123343_()) * t)));
    }
    if (nodes.isEmpty()) nodes.add(new Node(target.m_123341_(), target.m_123342_(), target.m_123343_()));
    return new Path(nodes, target, true);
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
