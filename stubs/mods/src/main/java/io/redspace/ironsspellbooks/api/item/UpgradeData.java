// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

// The upgrades of an item live in its tag, under ISB_Upgrade: the slot they were made for and a list of
// attribute bonuses ({attribute, amount}); a stack without them answers NONE.
public class UpgradeData {
  public static final String TAG = "ISB_Upgrade";
  public static final UpgradeData NONE = new UpgradeData("", Map.of());

  private final String upgradedSlot;
  private final Map<ResourceLocation, Double> bonuses;

  public UpgradeData(String upgradedSlot, Map<ResourceLocation, Double> bonuses) {
    this.upgradedSlot = upgradedSlot;
    this.bonuses = bonuses;
  }

  public static UpgradeData getUpgradeData(ItemStack stack) {
    if (stack == null || !stack.m_41782_() || !stack.m_41783_().m_128441_(TAG)) return NONE;
    CompoundTag tag = stack.m_41783_().m_128469_(TAG);
    Map<ResourceLocation, Double> bonuses = new LinkedHashMap<>();
    ListTag list = tag.m_128437_("upgrades", 10);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag entry = list.m_128728_(i);
      bonuses.merge(new ResourceLocation(entry.m_128461_("attribute")), entry.m_128459_("amount"), Double::sum);
    }
    return new UpgradeData(tag.m_128461_("upgradedSlot"), bonuses);
  }

  public String getUpgradedSlot() { return upgradedSlot; }

  public Map<ResourceLocation, Double> bonuses() { return bonuses; }
}
