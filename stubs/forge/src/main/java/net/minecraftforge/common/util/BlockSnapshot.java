// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;

public class BlockSnapshot {
  private final BlockPos pos;

  public BlockSnapshot(BlockPos pos) { this.pos = pos; }

  public BlockPos getPos() { return pos; }
}
