// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

// Posted when a living entity is about to break a block; canceling it keeps the block.
public class LivingDestroyBlockEvent extends LivingEvent {
  public LivingDestroyBlockEvent(LivingEntity entity, BlockPos pos, BlockState state) {
    super(entity);
  }
}
