// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.item;

import net.minecraft.world.item.ItemStack;

// Upgrades are never applied in the stand-in, so every stack answers NONE.
public class UpgradeData {
  public static final UpgradeData NONE = new UpgradeData("");

  private final String upgradedSlot;

  public UpgradeData(String upgradedSlot) { this.upgradedSlot = upgradedSlot; }

  public static UpgradeData getUpgradeData(ItemStack stack) { return NONE; }

  public String getUpgradedSlot() { return upgradedSlot; }
}
