// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade;

import net.minecraftforge.common.ForgeConfigSpec;

public class SlashBladeConfig {
  private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
  public static final ForgeConfigSpec.IntValue SUMMON_SWORD_COST = BUILDER.defineInRange("summon_sword_cost", 2, 0, 1000);
  public static final ForgeConfigSpec.IntValue SUMMON_SWORD_ART_COST = BUILDER.defineInRange("summon_sword_art_cost", 20, 0, 1000);
}
