// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
  public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
  public static final ResourceKey<DamageType> f_268613_ = key("cramming");
  static final ResourceKey<DamageType> GENERIC = key("generic");
  static final ResourceKey<DamageType> MOB_ATTACK = key("mob");
  static final ResourceKey<DamageType> THROWN = key("thrown");

  private static ResourceKey<DamageType> key(String name) {
    return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("damage_type")), new ResourceLocation(name));
  }
}
