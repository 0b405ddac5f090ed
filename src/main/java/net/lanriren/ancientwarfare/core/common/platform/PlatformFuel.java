/*
 * Gives the burn time of a stack; the default gives 0.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.world.item.ItemStack;

public interface PlatformFuel {
  int burnTime(ItemStack stack);
}
