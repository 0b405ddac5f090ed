// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

// Told by AbstractContainerMenu.m_38946_ about changed slots and data slots.
public interface ContainerListener {
  void m_7934_(AbstractContainerMenu menu, int slot, ItemStack stack);

  void m_142153_(AbstractContainerMenu menu, int dataSlot, int value);
}
