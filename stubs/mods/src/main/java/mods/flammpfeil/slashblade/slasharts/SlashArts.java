// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.slasharts;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SlashArts {
  public enum ArtsType { Fail, Success, Jackpot, Super }

  private final ResourceLocation id;
  private final int proudSoulCost;

  public SlashArts(ResourceLocation id, int proudSoulCost) {
    this.id = id;
    this.proudSoulCost = proudSoulCost;
  }

  public static ResourceLocation getRegistryKey(SlashArts arts) { return arts == null ? null : arts.id; }

  // Every art of the stand-in starts the first combo state.
  public ResourceLocation doArts(ArtsType type, LivingEntity user) {
    return type == ArtsType.Fail ? ComboStateRegistry.NONE.getId() : ComboStateRegistry.COMBO_A1.getId();
  }

  public int getProudSoulCost() { return proudSoulCost; }
}
