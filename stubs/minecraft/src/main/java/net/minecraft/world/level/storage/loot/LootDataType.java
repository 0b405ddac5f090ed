// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot;

public class LootDataType<T> {
  public static final LootDataType<LootTable> f_278413_ = new LootDataType<>();
}
