/*
 * Stores and replaces the id of a remembered recipe choice, where null means no choice is
 * remembered.
 */
package net.lanriren.ancientwarfare.core.common.engineering;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface CraftingRecipeMemory {
    @Nullable
    ResourceLocation getSelectedRecipeId();

    void setSelectedRecipeId(@Nullable ResourceLocation selectedId);
}
