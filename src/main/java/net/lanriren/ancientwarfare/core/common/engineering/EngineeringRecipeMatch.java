/*
 * Wraps the result of an optional engineering recipe lookup. NONE is the shared no-match value,
 * and result and requiredResearch return empty or null instead of failing when nothing matched.
 */
package net.lanriren.ancientwarfare.core.common.engineering;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

public record EngineeringRecipeMatch(@Nullable EngineeringRecipe recipe) {
    public static final EngineeringRecipeMatch NONE = new EngineeringRecipeMatch(null);

    public static EngineeringRecipeMatch recipe(EngineeringRecipe recipe) {
        return new EngineeringRecipeMatch(recipe);
    }

    public boolean isPresent() {
        return recipe != null;
    }

    public ItemStack result() {
        // assemble gives a fresh copy on each call.
        return recipe == null ? ItemStack.f_41583_ : recipe.assemble();
    }

    @Nullable
    public String requiredResearch() {
        return recipe == null ? null : recipe.requiredResearch();
    }
}
