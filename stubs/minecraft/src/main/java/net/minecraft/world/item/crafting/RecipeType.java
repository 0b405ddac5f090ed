// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
  RecipeType<CraftingRecipe> f_44107_ = register("crafting");
  RecipeType<Recipe<?>> f_44108_ = register("smelting");

  private static <T extends Recipe<?>> RecipeType<T> register(String id) {
    return Registry.m_122965_(BuiltInRegistries.f_256990_, new ResourceLocation("minecraft", id), new RecipeType<T>() {
      @Override
      public String toString() {
        return id;
      }
    });
  }
}
