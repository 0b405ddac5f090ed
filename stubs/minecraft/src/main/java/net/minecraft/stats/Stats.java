// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public class Stats {
  public static final StatType<Item> f_12982_ = new StatType<>();
}
