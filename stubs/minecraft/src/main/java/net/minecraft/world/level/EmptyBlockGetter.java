// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public enum EmptyBlockGetter implements BlockGetter {
  INSTANCE;

  @Override
  public BlockEntity m_7702_(BlockPos pos) {
    return null;
  }

  @Override
  public BlockState m_8055_(BlockPos pos) {
    return Blocks.f_50016_.m_49966_();
  }
}
