/*
 * Keeps a static, replaceable list of loaded engineering recipes sorted by id. setRecipes swaps in
 * an immutable sorted copy, match returns the first recipe whose grid matches, and
 * recipesForResearch filters by exact research id.
 */
package net.lanriren.ancientwarfare.core.common.engineering;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class EngineeringRecipeRegistry {
    private static List<EngineeringRecipe> recipes = List.of();

    private EngineeringRecipeRegistry() {
    }

    public static void setRecipes(List<EngineeringRecipe> loadedRecipes) {
        List<EngineeringRecipe> sorted = new ArrayList<>(loadedRecipes);
        sorted.sort(Comparator.comparing(recipe -> recipe.id().toString()));
        // A later setRecipes replaces this list rather than changing it.
        recipes = List.copyOf(sorted);
    }

    public static List<EngineeringRecipe> all() {
        return recipes;
    }

    public static EngineeringRecipeMatch match(ItemStack[] items) {
        for (EngineeringRecipe recipe : recipes) {
            // Research is not checked here, and when several recipes fit, the smallest id wins.
            if (recipe.matches(items)) {
                return EngineeringRecipeMatch.recipe(recipe);
            }
        }
        return EngineeringRecipeMatch.NONE;
    }

    public static List<EngineeringRecipe> recipesForResearch(String researchId) {
        if (researchId == null) {
            return List.of();
        }
        return recipes.stream()
                .filter(recipe -> researchId.equals(recipe.requiredResearch()))
                .toList();
    }
}
