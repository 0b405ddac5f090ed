// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

public class AmphibiousPathNavigation extends PathNavigation {
  public AmphibiousPathNavigation(Mob mob, Level level) {
    super(mob, level);
  }

  protected PathFinder m_5532_(int maxVisitedNodes) {
    f_26508_ = new WalkNodeEvaluator();
    f_26508_.m_77351_(true);
    return new PathFinder(f_26508_, maxVisitedNodes);
  }
}
