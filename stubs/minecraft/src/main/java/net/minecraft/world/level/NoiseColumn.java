// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A column of block states from minY up; air outside it. */
public class NoiseColumn {
  private final int minY;
  private final BlockState[] column;

  public NoiseColumn(int minY, BlockState[] column) {
    this.minY = minY;
    this.column = column;
  }

  public BlockState m_183556_(int y) {
    int i = y - minY;
    return i >= 0 && i < column.length ? column[i] : Blocks.f_50016_.m_49966_();
  }
}
