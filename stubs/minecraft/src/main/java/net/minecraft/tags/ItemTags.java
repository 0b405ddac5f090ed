// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public class ItemTags {
  public static final TagKey<Item> f_13149_ = create("small_flowers");

  private static TagKey<Item> create(String name) {
    return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(name));
  }
}
