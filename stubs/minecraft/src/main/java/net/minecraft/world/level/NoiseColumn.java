// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A column of block states; the stand-in reads it from the level as it stands. */
public class NoiseColumn {
  private final BlockGetter level;
  private final int x;
  private final int z;

  public NoiseColumn(BlockGetter level, int x, int z) {
    this.level = level;
    this.x = x;
    this.z = z;
  }

  public BlockState m_183556_(int y) {
    return level.m_8055_(new BlockPos(x, y, z));
  }
}
