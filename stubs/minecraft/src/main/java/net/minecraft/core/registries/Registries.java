// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public class Registries {
  public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
  public static final ResourceKey<Registry<Item>> f_256913_ = key("item");
  public static final ResourceKey<Registry<EntityType<?>>> f_256939_ = key("entity_type");
  public static final ResourceKey<Registry<RecipeType<?>>> f_256954_ = key("recipe_type");
  public static final ResourceKey<Registry<RecipeSerializer<?>>> f_256764_ = key("recipe_serializer");
  public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");
  public static final ResourceKey<Registry<Biome>> f_256952_ = key("worldgen/biome");

  static <T> ResourceKey<Registry<T>> key(String name) {
    return ResourceKey.m_135788_(new ResourceLocation(name));
  }
}
