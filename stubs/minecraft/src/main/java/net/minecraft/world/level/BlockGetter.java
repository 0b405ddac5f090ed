// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
  BlockEntity m_7702_(BlockPos pos);

  BlockState m_8055_(BlockPos pos);

  default FluidState m_6425_(BlockPos pos) {
    return m_8055_(pos).m_60819_();
  }
}
