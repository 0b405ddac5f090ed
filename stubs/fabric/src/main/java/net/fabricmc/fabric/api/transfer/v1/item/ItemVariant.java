// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.world.item.ItemStack;

// An item with its tag, without a count.
public final class ItemVariant {
  private final ItemStack prototype;

  private ItemVariant(ItemStack prototype) { this.prototype = prototype; }

  public static ItemVariant of(ItemStack stack) { return new ItemVariant(stack.m_255036_(1)); }

  public boolean isBlank() { return prototype.m_41619_(); }

  public boolean matches(ItemStack stack) { return ItemStack.m_150942_(prototype, stack); }

  public ItemStack toStack(int count) { return prototype.m_255036_(count); }
}
