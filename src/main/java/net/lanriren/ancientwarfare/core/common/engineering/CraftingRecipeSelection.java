/*
 * Builds, orders and picks from the recipes that fit a crafting grid. matching collects
 * engineering recipes unlocked by the given completed research plus standard crafting recipes,
 * sorted by id. select and cycle read a remembered id against that list. normalize writes the
 * chosen id back into a CraftingRecipeMemory so the stored choice names a recipe in the list, or
 * null when the list is empty, and result assembles the chosen recipe's output.
 */
package net.lanriren.ancientwarfare.core.common.engineering;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public final class CraftingRecipeSelection {
    private CraftingRecipeSelection() {
    }

    public static List<Recipe<CraftingContainer>> matching(Level level, CraftingContainer container, Set<String> completedResearch) {
        List<Recipe<CraftingContainer>> out = new ArrayList<>();
        RecipeType<EngineeringRecipe> engineeringType = AWCoreRegistryAccess.recipeType(AWCoreIds.id("engineering"));
        // Engineering recipes with a research requirement are skipped unless hasCompletedResearch
        // accepts it; those with no requirement always pass.
        for (EngineeringRecipe recipe : level.m_7465_().m_44056_(engineeringType, container, level)) {
            String required = recipe.requiredResearch();
            if (required != null && !EngineeringRecipeLogic.hasCompletedResearch(completedResearch, required)) {
                continue;
            }
            out.add(recipe);
        }
        // Recipes of the standard crafting type are added with no research check.
        out.addAll(level.m_7465_().m_44056_(RecipeType.f_44107_, container, level));
        // Sorting by id string fixes one order across both recipe types, so select's fallback and
        // cycle's steps are repeatable.
        out.sort(Comparator.comparing(recipe -> recipe.m_6423_().toString()));
        return out;
    }

    @Nullable
    public static Recipe<CraftingContainer> select(List<Recipe<CraftingContainer>> recipes, @Nullable ResourceLocation selectedId) {
        if (recipes.isEmpty()) {
            return null;
        }
        if (selectedId != null) {
            for (Recipe<CraftingContainer> recipe : recipes) {
                if (recipe.m_6423_().equals(selectedId)) {
                    return recipe;
                }
            }
        }
        // An unset id, or one that no longer matches, falls back to the first recipe in id order.
        return recipes.get(0);
    }

    @Nullable
    public static ResourceLocation cycle(List<Recipe<CraftingContainer>> recipes, @Nullable ResourceLocation selectedId, int direction) {
        if (recipes.isEmpty()) {
            return null;
        }
        // An id not found in the list counts as index 0, so cycling forward from it lands on index
        // 1.
        int current = 0;
        if (selectedId != null) {
            for (int i = 0; i < recipes.size(); i++) {
                if (recipes.get(i).m_6423_().equals(selectedId)) {
                    current = i;
                    break;
                }
            }
        }
        // floorMod wraps both ways: with 3 recipes, current 0 and direction -1 gives index 2, and
        // current 2 with direction 1 gives 0.
        return recipes.get(Math.floorMod(current + direction, recipes.size())).m_6423_();
    }

    public static ItemStack result(@Nullable Recipe<CraftingContainer> recipe, CraftingContainer container, Level level) {
        return recipe == null ? ItemStack.f_41583_ : recipe.m_5874_(container, level.m_9598_());
    }

    @Nullable
    public static Recipe<CraftingContainer> normalize(List<Recipe<CraftingContainer>> recipes, CraftingRecipeMemory memory) {
        Recipe<CraftingContainer> selected = select(recipes, memory.getSelectedRecipeId());
        ResourceLocation normalizedId = selected == null ? null : selected.m_6423_();
        // Memory is written only when the id changes, for example when it is cleared to null
        // because no recipe fits.
        if (!Objects.equals(normalizedId, memory.getSelectedRecipeId())) {
            memory.setSelectedRecipeId(normalizedId);
        }
        return selected;
    }
}
