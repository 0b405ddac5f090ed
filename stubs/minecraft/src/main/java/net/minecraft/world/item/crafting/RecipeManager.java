// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

// Recipes by type and id; the stand-in fills it through m_44024_ (the game loads them from data).
public class RecipeManager {
  private final Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> recipes = new LinkedHashMap<>();
  private final Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

  public void m_44024_(Iterable<Recipe<?>> all) {
    recipes.clear();
    byName.clear();
    for (Recipe<?> recipe : all) {
      recipes.computeIfAbsent(recipe.m_6671_(), type -> new LinkedHashMap<>()).put(recipe.m_6423_(), recipe);
      byName.put(recipe.m_6423_(), recipe);
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends Recipe<?>> List<T> m_44013_(RecipeType<T> type) {
    List<T> out = new ArrayList<>();
    recipes.getOrDefault(type, Map.of()).values().forEach(recipe -> out.add((T) recipe));
    return out;
  }

  public <C extends Container, T extends Recipe<C>> List<T> m_44056_(RecipeType<T> type, C container, Level level) {
    List<T> out = new ArrayList<>();
    // Vanilla sorts the matches by their result's description id; this stub keeps load order, so
    // m_44015_ returns the first loaded match.
    for (T recipe : m_44013_(type)) {
      if (recipe.m_5818_(container, level)) out.add(recipe);
    }
    return out;
  }

  public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
    return m_44056_(type, container, level).stream().findFirst();
  }

  public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
    return Optional.ofNullable(byName.get(id));
  }
}
