// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
  public static final TagKey<DamageType> f_268415_ = create("is_explosion");
  public static final TagKey<DamageType> f_268490_ = create("bypasses_armor");
  public static final TagKey<DamageType> f_268745_ = create("is_fire");

  private static TagKey<DamageType> create(String name) {
    return TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("damage_type")), new ResourceLocation(name));
  }
}
