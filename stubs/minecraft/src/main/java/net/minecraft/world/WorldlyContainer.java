// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public interface WorldlyContainer extends Container {
  int[] getSlotsForFace(Direction side);

  boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side);

  boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side);
}
