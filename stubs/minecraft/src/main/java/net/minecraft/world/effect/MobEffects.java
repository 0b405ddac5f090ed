// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
  public static final MobEffect f_19597_ = register("slowness", false);
  public static final MobEffect f_19599_ = register("mining_fatigue", false);
  public static final MobEffect f_19600_ = register("strength", true);
  public static final MobEffect f_19605_ = register("regeneration", true);
  public static final MobEffect f_19614_ = register("poison", false);
  public static final MobEffect f_19615_ = register("wither", false);
  public static final MobEffect f_19619_ = register("glowing", false);

  /**
   * Effects here carry only a beneficial flag, while Minecraft's also carry a category, colour and
   * attribute modifiers.
   */
  private static MobEffect register(String name, boolean beneficial) {
    return Registry.m_122965_(BuiltInRegistries.f_256974_, new ResourceLocation(name), new MobEffect(beneficial));
  }
}
