// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Splits, clears, saves and loads slot lists; saves keep only non-empty stacks with byte slot, and
 * loads skip slots past the end.
 */
public class ContainerHelper {
  public static ItemStack m_18969_(List<ItemStack> items, int slot, int amount) {
    return slot >= 0 && slot < items.size() && !items.get(slot).m_41619_() && amount > 0
        ? items.get(slot).m_41620_(amount) : ItemStack.f_41583_;
  }

  public static ItemStack m_18966_(List<ItemStack> items, int slot) {
    return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.f_41583_) : ItemStack.f_41583_;
  }

  public static CompoundTag m_18973_(CompoundTag tag, List<ItemStack> items) {
    ListTag list = new ListTag();
    for (int i = 0; i < items.size(); i++) {
      ItemStack stack = items.get(i);
      if (!stack.m_41619_()) {
        CompoundTag entry = new CompoundTag();
        entry.m_128344_("Slot", (byte) i);
        stack.m_41739_(entry);
        list.add(entry);
      }
    }
    tag.m_128365_("Items", list);
    return tag;
  }

  public static void m_18980_(CompoundTag tag, List<ItemStack> items) {
    ListTag list = tag.m_128437_("Items", 10);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag entry = list.m_128728_(i);
      int slot = entry.m_128445_("Slot") & 255;
      if (slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
    }
  }
}
