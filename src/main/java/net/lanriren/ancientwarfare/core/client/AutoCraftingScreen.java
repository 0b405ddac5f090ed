/*
 * Screen for AutoCraftingMenu, sized 176 by 216, with a craft button, two recipe-cycling arrows
 * and a research book icon drawn in the background. Every button sends an id through
 * f_96541_.f_91072_ along with f_97732_.f_38840_: 1 for craft, and 1000 and 1001 for the arrows.
 * updateRecipeButtons runs again on every background draw, so the arrows appear or hide as the
 * menu's hasMultipleRecipes result changes.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.menu.AutoCraftingMenu;

public class AutoCraftingScreen extends LegacyContainerScreen<AutoCraftingMenu> {
    private LegacyArrowButton previousRecipe;
    private LegacyArrowButton nextRecipe;

    public AutoCraftingScreen(AutoCraftingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 216);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        legacyButton("craft", 125, 44, 36, 12, Component.m_237115_("guistrings.automation.craft"), button -> {
            if (f_96541_.f_91072_ != null) {
                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1);
            }
        });
        // Each arrow gets its absolute position from f_97735_ and f_97736_ plus offsets of 122 or
        // 152 and 26, and the same offsets are passed again to addLegacyWidget.
        previousRecipe = addLegacyWidget("previous recipe", new LegacyArrowButton(f_97735_ + 122, f_97736_ + 26, false, button -> clickRecipeButton(1000)), 122, 26, 10, 16);
        nextRecipe = addLegacyWidget("next recipe", new LegacyArrowButton(f_97735_ + 152, f_97736_ + 26, true, button -> clickRecipeButton(1001)), 152, 26, 10, 16);
        // This must come after both arrows are assigned, because updateRecipeButtons dereferences
        // them.
        updateRecipeButtons();
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // No text labels on this screen.
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280480_(new ItemStack(AWCoreRegistryAccess.item(AWCoreIds.RESEARCH_BOOK)), f_97735_ + 8, f_97736_ + 8);
        updateRecipeButtons();
    }

    private void clickRecipeButton(int id) {
        if (f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    private void updateRecipeButtons() {
        boolean visible = f_97732_.hasMultipleRecipes();
        // f_93623_ and f_93624_ on both arrows get the same flag, so the pair always toggles
        // together.
        previousRecipe.f_93623_ = visible;
        previousRecipe.f_93624_ = visible;
        nextRecipe.f_93623_ = visible;
        nextRecipe.f_93624_ = visible;
    }
}
