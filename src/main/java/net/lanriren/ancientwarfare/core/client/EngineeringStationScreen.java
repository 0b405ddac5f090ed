/*
 * Shows the engineering station menu with a research book icon, the title and any research the
 * current recipe still needs. Two arrow buttons send button ids 1000 and 1001 with the menu's
 * container id through `f_91072_`. Both arrows are shown only while the menu reports more than one
 * recipe. That state is refreshed at creation and on every background draw.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.menu.EngineeringStationMenu;

public class EngineeringStationScreen extends LegacyContainerScreen<EngineeringStationMenu> {
	private static final int TEXT_COLOR = 0xffffff;
	private LegacyArrowButton previousRecipe;
	private LegacyArrowButton nextRecipe;

	public EngineeringStationScreen(EngineeringStationMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, 176, 192);
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		previousRecipe = addLegacyWidget("previous recipe", new LegacyArrowButton(
				f_97735_ + 122, f_97736_ + 26, false,
				button -> clickRecipeButton(1000)), 122, 26, 10, 16);
		nextRecipe = addLegacyWidget("next recipe", new LegacyArrowButton(
				f_97735_ + 152, f_97736_ + 26, true,
				button -> clickRecipeButton(1001)), 152, 26, 10, 16);
		updateRecipeButtons();
	}

	@Override
	protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		graphics.m_280480_(new ItemStack(AWCoreRegistryAccess.item(AWCoreIds.RESEARCH_BOOK)), f_97735_ + 8, f_97736_ + 8);
		// Refreshed on every draw so the arrows follow changes to the menu's recipe count without
		// a separate update.
		updateRecipeButtons();
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.m_280614_(f_96547_, f_169604_, 8, 100, TEXT_COLOR, false);
		String locked = f_97732_.getLockedResearchName();
		// The requirement line is shown only when the menu reports a locked research name.
		if (!locked.isEmpty()) {
			graphics.m_280614_(f_96547_, Component.m_237110_("guistrings.research.requires", locked), 8, 104, TEXT_COLOR, false);
		}
	}

	private void clickRecipeButton(int id) {
		// Clicks are dropped when `f_91072_` is null, so nothing is sent.
		if (f_96541_.f_91072_ != null) {
			f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
		}
	}

	private void updateRecipeButtons() {
		boolean visible = f_97732_.hasMultipleRecipes();
		// Both flags are set together, so the arrows always share the same state.
		previousRecipe.f_93623_ = previousRecipe.f_93624_ = visible;
		nextRecipe.f_93623_ = nextRecipe.f_93624_ = visible;
	}
}
