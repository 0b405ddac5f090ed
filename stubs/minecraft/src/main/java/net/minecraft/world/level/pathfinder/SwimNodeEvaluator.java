// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

public class SwimNodeEvaluator extends NodeEvaluator {
  public SwimNodeEvaluator(boolean allowBreaching) {
  }

  @Override
  public BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob mob) {
    BlockPos pos = new BlockPos(x, y, z);
    return level.m_6425_(pos).m_76178_() ? BlockPathTypes.BLOCKED : BlockPathTypes.WATER;
  }
}
