// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import java.util.Locale;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class SimpleCraftingRecipeSerializer<T extends CustomRecipe> implements RecipeSerializer<T> {
  private final Factory<T> constructor;

  public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
    this.constructor = constructor;
  }

  @Override
  public T m_6729_(ResourceLocation id, JsonObject json) {
    // Any letter case matches here, because the name is upper-cased before valueOf; the game
    // accepts only the exact lower-case names.
    String name = json.has("category") ? json.get("category").getAsString().toUpperCase(Locale.ROOT) : "MISC";
    CraftingBookCategory category;
    try {
      category = CraftingBookCategory.valueOf(name);
    } catch (IllegalArgumentException e) {
      category = CraftingBookCategory.MISC;
    }
    return constructor.m_247424_(id, category);
  }

  @Override
  public T m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
    return constructor.m_247424_(id, buffer.m_130066_(CraftingBookCategory.class));
  }

  @Override
  public void m_6178_(FriendlyByteBuf buffer, T recipe) {
    buffer.m_130068_(recipe.category());
  }

  @FunctionalInterface
  public interface Factory<T extends CustomRecipe> {
    T m_247424_(ResourceLocation id, CraftingBookCategory category);
  }
}
