// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer extends SimpleContainer implements CraftingContainer {
  private final AbstractContainerMenu menu;
  private final int width;
  private final int height;

  public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
    super(width * height);
    this.menu = menu;
    this.width = width;
    this.height = height;
  }

  @Override
  public void m_6836_(int slot, ItemStack stack) {
    super.m_6836_(slot, stack);
    menu.m_6199_(this);
  }

  @Override
  public int m_39347_() {
    return width;
  }

  @Override
  public int m_39346_() {
    return height;
  }
}
