/*
 * Offers static helpers for engineering recipes: lookup against the loaded registry list or the
 * level's recipe manager, and a lenient check of completed research ids.
 */
package net.lanriren.ancientwarfare.core.common.engineering;

import java.util.Set;

import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public final class EngineeringRecipeLogic {
    private EngineeringRecipeLogic() {
    }

    public static EngineeringRecipeMatch match(ItemStack[] items) {
        return EngineeringRecipeRegistry.match(items);
    }

    public static EngineeringRecipeMatch match(Level level, CraftingContainer container) {
        if (level == null) {
            // A missing level yields NONE instead of a lookup.
            return EngineeringRecipeMatch.NONE;
        }
        RecipeType<EngineeringRecipe> type = AWCoreRegistryAccess.recipeType(AWCoreIds.id("engineering"));
        // The first engineering recipe the recipe manager finds for the container is wrapped;
        // research is not checked here.
        return level.m_7465_().m_44015_(type, container, level)
                .map(EngineeringRecipeMatch::recipe)
                .orElse(EngineeringRecipeMatch.NONE);
    }

    public static boolean hasCompletedResearch(Set<String> completed, String required) {
        // A required id matches a completed id exactly, with the ancientwarfare prefix, or as the
        // part after any namespace, so required siege matches completed othermod:siege.
        if (completed.contains(required) || completed.contains("ancientwarfare:" + required)) {
            return true;
        }
        for (String id : completed) {
            if (id.equals(required) || id.endsWith(":" + required)) {
                return true;
            }
        }
        return false;
    }
}
