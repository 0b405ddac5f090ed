/*
 * Keeps a backpack level on an item stack within 0..MAX_LEVEL and derives its slot count as one
 * nine-slot row per level plus a base row, so level 0 gives 9 slots and level 3 gives 36.
 */
package net.lanriren.ancientwarfare.core.common.backpack;

import net.minecraft.world.item.ItemStack;

public final class BackpackData {
  public static final String LEVEL_TAG = "backpackLevel";
  public static final String ITEMS_TAG = "backpackItems";
  public static final int MAX_LEVEL = 3;
  public static final int SLOTS_PER_LEVEL = 9;

  private BackpackData() {
  }

  public static int clampLevel(int level) {
    return Math.max(0, Math.min(MAX_LEVEL, level));
  }

  public static int getLevel(ItemStack stack) {
    // Clamping on read keeps any stored out-of-range value inside 0..3.
    return clampLevel(stack.m_41784_().m_128451_(LEVEL_TAG));
  }

  public static void setLevel(ItemStack stack, int level) {
    stack.m_41784_().m_128405_(LEVEL_TAG, clampLevel(level));
  }

  public static int getSlotCount(ItemStack stack) {
    return getSlotCountForLevel(getLevel(stack));
  }

  public static int getSlotCountForLevel(int level) {
    // Out-of-range inputs are clamped first, e.g. level 7 gives (3+1)*9 = 36.
    return (clampLevel(level) + 1) * SLOTS_PER_LEVEL;
  }
}
