// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ForgeEventFactory {
  // Forge asks its listeners here; the stand-in has none that object, so breaking is allowed.
  public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) { return true; }
}
