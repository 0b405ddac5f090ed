/*
 * Describes how engineering recipes appear in JEI: a 3x3 input grid, an arrow, one output slot,
 * and the name of the required research. setRecipe places the item slots, and draw paints the slot
 * backgrounds, arrow and text beneath them, so the two methods must use matching coordinates. The
 * static TYPE is the key that the plugin and the transfer handler use to refer to this category.
 */
package net.lanriren.ancientwarfare.core.compat.jei;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringIngredient;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;

public final class EngineeringRecipeCategory implements IRecipeCategory<EngineeringRecipe> {
    /**
     * Namespace and path form the category id, and recipes registered under it must be
     * EngineeringRecipe instances.
     */
    public static final RecipeType<EngineeringRecipe> TYPE = RecipeType.create("ancientwarfare", "engineering", EngineeringRecipe.class);
    /**
     * Canvas size in pixels: three 18-pixel rows give a height of 54, and the output slot ending
     * at 94 + 18 = 112 fits within the width of 116.
     */
    private static final int WIDTH = 116;
    private static final int HEIGHT = 54;

    private final IDrawable icon;
    private final IDrawable slot;
    private final IDrawable arrow;

    /**
     * Drawables are created once here and reused on every draw call.
     */
    public EngineeringRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(AWCoreRegistryAccess.stack(AWCoreIds.RESEARCH_BOOK));
        this.slot = guiHelper.getSlotDrawable();
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<EngineeringRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.ancientwarfare.category.engineering");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, EngineeringRecipe recipe, IFocusGroup focuses) {
        var ingredients = recipe.ingredients();
        // 3x3 input grid, row-major
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Expects at least nine ingredients, read row by row: row 1, col 2 reads index 5
                // and sits at (37, 19).
                EngineeringIngredient ingredient = ingredients[row * 3 + col];
                IRecipeSlotBuilder recipeSlot = builder.addInputSlot(1 + col * 18, 1 + row * 18);
                // An empty ingredient still gets a slot, just without items, so the grid keeps its
                // shape.
                if (!ingredient.isEmpty()) {
                    recipeSlot.addItemStacks(List.of(ingredient.displayStacks()));
                }
            }
        }
        // The output slot sits right of the arrow at the height of the middle grid row, y 19.
        builder.addOutputSlot(95, 19).addItemStack(recipe.result().m_41777_());
    }

    @Override
    public void draw(EngineeringRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics graphics, double mouseX, double mouseY) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Backgrounds sit one pixel up and to the left of the item positions set in
                // setRecipe, so they frame each item.
                slot.draw(graphics, col * 18, row * 18);
            }
        }
        slot.draw(graphics, 94, 18);
        // Centred vertically: an arrow h pixels high is drawn at (54 - h) / 2, so a height of 17
        // gives 18.
        arrow.draw(graphics, 61, (HEIGHT - arrow.getHeight()) / 2);

        String research = researchName(recipe.requiredResearch());
        // The research name is drawn at x 60 on the top edge in dark grey, without a shadow.
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, research, 60, 0, 0x444444, false);
    }

    /**
     * Turns a research id into display text: a translated placeholder when there is no id, the
     * goal's translated name when the registry knows the id, and otherwise the raw id itself.
     */
    private static String researchName(String researchId) {
        if (researchId == null || researchId.isBlank()) {
            return Component.m_237115_("jei.ancientwarfare.no_research").getString();
        }
        ResearchGoal goal = ResearchRegistry.get(researchId);
        return goal == null ? researchId : goal.translatedName().getString();
    }
}
