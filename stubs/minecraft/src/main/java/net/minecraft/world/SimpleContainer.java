// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
  private final int size;
  private final List<ItemStack> items;

  public SimpleContainer(int size) {
    this.size = size;
    this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
  }

  @Override
  public int m_6643_() {
    return size;
  }

  @Override
  public boolean m_7983_() {
    for (ItemStack stack : items) {
      if (!stack.m_41619_()) return false;
    }
    return true;
  }

  @Override
  public ItemStack m_8020_(int slot) {
    return slot >= 0 && slot < size ? items.get(slot) : ItemStack.f_41583_;
  }

  @Override
  public ItemStack m_7407_(int slot, int amount) {
    ItemStack removed = ContainerHelper.m_18969_(items, slot, amount);
    if (!removed.m_41619_()) m_6596_();
    return removed;
  }

  /**
   * A slot outside the list gives the empty stack here, where Minecraft's container throws.
   */
  @Override
  public ItemStack m_8016_(int slot) {
    return ContainerHelper.m_18966_(items, slot);
  }

  @Override
  public void m_6836_(int slot, ItemStack stack) {
    items.set(slot, stack);
    if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
    m_6596_();
  }

  /**
   * Marking the container changed does nothing here, while Minecraft's simple container tells each
   * of its registered listeners.
   */
  @Override
  public void m_6596_() {
  }

  @Override
  public boolean m_6542_(Player player) {
    return true;
  }

  @Override
  public void m_6211_() {
    Collections.fill(items, ItemStack.f_41583_);
    m_6596_();
  }
}
