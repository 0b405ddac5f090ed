// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
  public static final LootContextParamSet f_81411_ = new LootContextParamSet("chest");
  public static final LootContextParamSet f_81414_ = new LootContextParamSet("fishing");
  public static final LootContextParamSet f_81415_ = new LootContextParamSet("entity");
}
