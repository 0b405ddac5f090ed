// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Rolls between minRolls and maxRolls times; each roll picks one entry by weight.
public class LootPool {
  private final int minRolls;
  private final int maxRolls;
  private final List<Entry> entries;

  public LootPool(int minRolls, int maxRolls, List<Entry> entries) {
    this.minRolls = minRolls;
    this.maxRolls = maxRolls;
    this.entries = entries;
  }

  void addRandomItems(List<ItemStack> out, RandomSource random) {
    int totalWeight = entries.stream().mapToInt(Entry::weight).sum();
    if (totalWeight <= 0) return;
    int rolls = minRolls + random.m_188503_(Math.max(1, maxRolls - minRolls + 1));
    for (int roll = 0; roll < rolls; roll++) {
      int pick = random.m_188503_(totalWeight);
      for (Entry entry : entries) {
        pick -= entry.weight();
        if (pick < 0) {
          int count = entry.minCount() + random.m_188503_(Math.max(1, entry.maxCount() - entry.minCount() + 1));
          if (count > 0 && entry.item() != null) out.add(new ItemStack(entry.item(), count));
          break;
        }
      }
    }
  }

  /** An item entry; a null item is an empty entry. */
  public record Entry(Item item, int weight, int minCount, int maxCount) {
  }
}
