// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
  public static final Enchantment f_44972_ = register("thorns");
  public static final Enchantment f_44987_ = register("fortune");
  public static final Enchantment f_44988_ = register("power");
  public static final Enchantment f_44989_ = register("punch");
  public static final Enchantment f_44990_ = register("flame");
  public static final Enchantment f_44955_ = register("loyalty");
  public static final Enchantment f_44957_ = register("riptide");
  public static final Enchantment f_44959_ = register("multishot");
  public static final Enchantment f_44960_ = register("quick_charge");
  public static final Enchantment f_44961_ = register("piercing");

  private static Enchantment register(String id) {
    // Each entry is a bare Enchantment with no rarity, slots or level range, unlike the game's own
    // subclasses.
    return Registry.m_122965_(BuiltInRegistries.f_256876_, new ResourceLocation("minecraft", id), new Enchantment());
  }
}
