// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
  public static final LootTable f_79105_ = new LootTable(List.of());
  private final List<LootPool> pools;

  public LootTable(List<LootPool> pools) {
    this.pools = pools;
  }

  /**
   * Stacks are not split at the item's max stack size in this stub, while the game's table splits
   * oversized stacks.
   */
  public List<ItemStack> m_287195_(LootParams params) {
    return roll(params.m_287258_().f_46441_);
  }

  public List<ItemStack> m_287214_(LootParams params, long seed) {
    return roll(RandomSource.m_216335_(seed));
  }

  private List<ItemStack> roll(RandomSource random) {
    List<ItemStack> out = new ArrayList<>();
    for (LootPool pool : pools) pool.addRandomItems(out, random);
    return out;
  }
}
