/*
 * Client screen for the quarry menu: three side-by-side buttons along the bottom edge each send a
 * fixed id (0, 1 or 2) to the menu through clickButton, and the foreground pass draws three labels
 * shrunk by drawLabel to fit their widths. Labels use panel-local coordinates, with no offset
 * fields added.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.QuarryMenu;

public class QuarryScreen extends LegacyContainerScreen<QuarryMenu>
{
	private static final int TEXT_COLOR = 0xFFFFFF;

	public QuarryScreen(QuarryMenu menu, Inventory playerInventory, Component title)
	{
		super(menu, playerInventory, title, 178, 240);
	}

	@Override
	protected void m_7856_()
	{
		super.m_7856_();
		// The buttons start at x 8, 58 and 108 and are each 50 wide, so they sit edge to edge;
		// f_97727_ - 20 keeps them 20 pixels above the f_97727_ value passed to the superclass.
		legacyButton("sides", 8, f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.inventory.setsides"), button -> clickButton(0));
		legacyButton("bounds", 58, f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.automation.bounds"), button -> clickButton(1));
		legacyButton("control", 108, f_97727_ - 20, 50, 12, Component.m_237115_("guistrings.automation.control"), button -> clickButton(2));
	}

	private void clickButton(int id)
	{
		// The click is dropped rather than sent when f_91072_ is null.
		if(f_96541_.f_91072_ != null)
		{
			f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
		}
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY)
	{
		drawLabel(graphics, Component.m_237115_("guistrings.automation.resources"), 8, 8, 162);
		drawLabel(graphics, Component.m_237115_("guistrings.automation.upgrades"), 8, 114, 68);
		drawLabel(graphics, this.f_169604_, 8, 128, 68);
	}

	private void drawLabel(GuiGraphics graphics, Component label, int x, int y, int width)
	{
		// Shrinks text wider than width and never enlarges it: a 200-pixel label in 162 pixels
		// gets scale 0.81. Math.max(1, ...) avoids dividing by zero for an empty label.
		float scale = Math.min(1.0F, width / (float) Math.max(1, this.f_96547_.m_92852_(label)));
		// Push and pop bracket the translate and scale so they do not carry over to later drawing;
		// translating first makes the text scale about (x, y).
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(x, y, 0.0F);
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		graphics.m_280614_(this.f_96547_, label, 0, 0, TEXT_COLOR, false);
		graphics.m_280168_().m_85849_();
	}
}
