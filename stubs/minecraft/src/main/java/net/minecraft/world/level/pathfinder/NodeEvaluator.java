// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

public abstract class NodeEvaluator {
  protected boolean canOpenDoors;

  public abstract BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob mob);

  public void m_77351_(boolean canPassDoors) {
  }

  public boolean m_77360_() {
    return canOpenDoors;
  }

  public void m_77355_(boolean canOpenDoors) {
    this.canOpenDoors = canOpenDoors;
  }
}
