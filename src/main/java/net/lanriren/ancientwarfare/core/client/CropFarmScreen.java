/*
 * Main crop farm screen with a row of three buttons along the bottom that open the sides, bounds
 * and control views, plus section titles over the inventory areas. Each button sends its id, 0, 1
 * or 2, to the server with the menu's container id, and the server decides what happens.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.CropFarmMenu;

public class CropFarmScreen extends LegacyContainerScreen<CropFarmMenu> {
	private static final int TEXT_COLOR = 16777215;

	public CropFarmScreen(CropFarmMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, 178, 240);
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// The buttons sit 20 pixels above the bottom edge, 50 pixels wide and side by side at x 8,
		// 58 and 108.
		legacyButton("sides", 8, f_97727_ - 20, 50, 12,
				Component.m_237115_("guistrings.inventory.setsides"), button -> clickButton(0));
		legacyButton("bounds", 58, f_97727_ - 20, 50, 12,
				Component.m_237115_("guistrings.automation.bounds"), button -> clickButton(1));
		legacyButton("control", 108, f_97727_ - 20, 50, 12,
				Component.m_237115_("guistrings.automation.control"), button -> clickButton(2));
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
		drawLabel(graphics, Component.m_237115_("guistrings.automation.top"), 8, 8, 162);
		// Resources and upgrades titles share a line, so each is squeezed into its own column
		// width of 68 and 90.
		drawLabel(graphics, Component.m_237115_("guistrings.automation.resources"), 8, 72, 68);
		drawLabel(graphics, Component.m_237115_("guistrings.automation.upgrades"), 80, 72, 90);
		drawLabel(graphics, Component.m_237115_("guistrings.automation.special_resources"), 8, 102, 162);
	}

	private void clickButton(int buttonId) {
		// Without a client game mode the click is silently dropped.
		if (f_96541_.f_91072_ != null)
			f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, buttonId);
	}

	private void drawLabel(GuiGraphics graphics, Component label, int x, int y, int width) {
		// A label wider than its column is scaled down and never enlarged: 180 pixels in a 162
		// column gives scale 0.9.
		float scale = Math.min(1.0F, width / (float) Math.max(1, f_96547_.m_92852_(label)));
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(x, y, 0.0F);
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		graphics.m_280614_(f_96547_, label, 0, 0, TEXT_COLOR, false);
		graphics.m_280168_().m_85849_();
	}
}
