// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;

public class WaterBoundPathNavigation extends PathNavigation {
  public WaterBoundPathNavigation(Mob mob, Level level) {
    super(mob, level);
  }

  protected PathFinder m_5532_(int maxVisitedNodes) {
    f_26508_ = new SwimNodeEvaluator(false);
    return new PathFinder(f_26508_, maxVisitedNodes);
  }
}
