/*
 * Shows a scrollable list of block positions held by a combat order, each row with its
 * coordinates, "+" and "-" buttons and a remove button. Drawing, tooltips and click handling all
 * place row i at the same offset, ENTRY_TOP + i * ENTRY_HEIGHT - scrollPixels. A left click on a
 * remove button removes that entry from the client-side order stack and also sends the button id
 * to the server. pressedButton keeps the clicked button drawn as pressed until the mouse is
 * released.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.common.npc.CombatOrderData;
import net.lanriren.ancientwarfare.core.menu.CombatOrderMenu;

public class CombatOrderScreen extends LegacyOrderScreen<CombatOrderMenu> {
	private static final int TEXT_COLOR = 0xffffff;
	/**
	 * Rows start 8 pixels down and are 12 pixels apart, so row 2 has its top at 8 + 24 = 32 before
	 * scrolling.
	 */
	private static final int ENTRY_TOP = 8;
	private static final int ENTRY_HEIGHT = 12;
	/**
	 * Holds the id of the last clicked remove button, or -1 when none is held.
	 */
	private int pressedButton = -1;

	public CombatOrderScreen(CombatOrderMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, 256, 220, 0, 220);
	}

	@Override
	protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		drawOrderViewportBackground(graphics);
		// Every row is drawn even when scrolled out of view; the begin/end viewport calls around
		// the loop bound where rows appear.
		List<BlockPos> entries = f_97732_.getEntries();
		beginOrderViewport(graphics);
		for (int i = 0; i < entries.size(); i++)
			drawEntry(graphics, entries.get(i), i, mouseX, mouseY);
		if (entries.isEmpty())
			drawFittedText(graphics, Component.m_237115_("guistrings.npc.combat_order.empty"), 8, 10, f_97726_ - 24);
		endOrderViewport(graphics);
	}

	@Override
	protected int orderContentHeight() {
		// Total scrollable height, so 5 entries give 8 + 5 * 12 = 68 pixels.
		return ENTRY_TOP + f_97732_.getEntries().size() * ENTRY_HEIGHT;
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
		// No labels are drawn on this screen.
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		// The coordinates tooltip shows only when nothing is carried on the cursor and the mouse
		// is inside the list viewport.
		if (!f_97732_.m_142621_().m_41619_() || !insideOrderViewport(mouseX, mouseY))
			return;
		List<BlockPos> entries = f_97732_.getEntries();
		for (int index = 0; index < entries.size(); index++) {
			int y = ENTRY_TOP + index * ENTRY_HEIGHT - scrollPixels;
			// This hit box matches the fitted coordinate text drawn in drawEntry: x from 8, 108
			// wide, 9 high, one pixel below the row top.
			if (inside(mouseX - f_97735_, mouseY - f_97736_, 8, y + 1, 108, 9)) {
				graphics.m_280557_(f_96547_, Component.m_237113_(coordinates(entries.get(index))), mouseX, mouseY);
				return;
			}
		}
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (button == 0) {
			// scrollPixels is brought back into range before it is used to map the click to a row.
			clampOrderScroll();
			int localX = (int) mouseX - f_97735_;
			int localY = (int) mouseY - f_97736_;
			int clicked = getButtonAt(localX, localY);
			if (clicked >= 0) {
				pressedButton = clicked;
				f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
				// The entry is taken off the local copy right away, using clicked - 10 as its
				// index.
				CombatOrderData.removeEntry(f_97732_.getCombatOrderStack(), clicked - 10);
				if (f_96541_.f_91072_ != null)
					f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, clicked);
				return true;
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		// Releasing any mouse button clears the pressed highlight.
		pressedButton = -1;
		return super.m_6348_(mouseX, mouseY, button);
	}

	private void drawEntry(GuiGraphics graphics, BlockPos pos, int index, int mouseX, int mouseY) {
		int y = ENTRY_TOP + index * ENTRY_HEIGHT - scrollPixels;
		drawFittedText(graphics, Component.m_237113_(coordinates(pos)), 8, y + 1, 108);
		drawTexturedButton(graphics, 120, y, 12, 12, Component.m_237113_("+"), false, false, mouseX, mouseY);
		drawTexturedButton(graphics, 132, y, 12, 12, Component.m_237113_("-"), false, false, mouseX, mouseY);
		// Only this remove button is drawn enabled and can show as pressed; the "+" and "-"
		// buttons are drawn with enabled and pressed both false.
		drawTexturedButton(graphics, 144, y, 60, 12, Component.m_237115_("guistrings.npc.remove_work_point"),
				true, pressedButton == CombatOrderMenu.removeButton(index), mouseX, mouseY);
	}

	private int getButtonAt(int x, int y) {
		// Takes coordinates relative to the screen's left and top, and adds them back for the
		// viewport test, so clicks on rows scrolled outside the viewport are ignored.
		if (!insideOrderViewport(f_97735_ + x, f_97736_ + y))
			return -1;
		int entryCount = f_97732_.getEntries().size();
		for (int i = 0; i < entryCount; i++) {
			int entryY = ENTRY_TOP + i * ENTRY_HEIGHT - scrollPixels;
			// Only the 60-by-12 remove column at x 144 to 203 is tested.
			if (inside(x, y, 144, entryY, 60, 12))
				return CombatOrderMenu.removeButton(i);
		}
		return -1;
	}

	private boolean inside(int x, int y, int left, int top, int width, int height) {
		return x >= left && y >= top && x < left + width && y < top + height;
	}

	private static String coordinates(BlockPos pos) {
		return "X:" + pos.m_123341_() + " Y:" + pos.m_123342_() + " Z:" + pos.m_123343_();
	}

	private void drawFittedText(GuiGraphics graphics, Component text, int x, int y, int width) {
		// Shrinks text only when it is wider than width, and never enlarges it; text 216 pixels
		// wide with width 108 gives scale 0.5. Max(1, ...) keeps an empty text from dividing by
		// zero.
		float scale = Math.min(1.0F, width / (float) Math.max(1, f_96547_.m_92852_(text)));
		graphics.m_280168_().m_85836_();
		// Shifts the shrunken text down by half the height it lost, so it stays centred on the
		// line.
		graphics.m_280168_().m_252880_(f_97735_ + x, f_97736_ + y + f_96547_.f_92710_ * (1.0F - scale) / 2.0F, 0.0F);
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		graphics.m_280614_(f_96547_, text, 0, 0, TEXT_COLOR, false);
		graphics.m_280168_().m_85849_();
	}

	private void drawTexturedButton(GuiGraphics graphics, int x, int y, int width, int height,
	                                Component label, boolean enabled, boolean pressed, int mouseX, int mouseY) {
		boolean hovered = insideOrderViewport(mouseX, mouseY) && inside(mouseX - f_97735_, mouseY - f_97736_, x, y, width, height);
		// Selects a texture row by state: 0 for disabled, 40 for normal, 80 for hovered or
		// pressed.
		int stateY = !enabled ? 0 : (pressed || hovered ? 80 : 40);
		LegacyGuiStyle.nineSlice(graphics, f_97735_, f_97736_, x, y, width, height, 0, stateY, 256, 40);
		int textWidth = f_96547_.m_92852_(label);
		// Labels up to width - 4 pixels keep full size and are centred; wider ones are scaled to
		// fit and start 2 pixels in, so an 80-pixel label on a 60-wide button gets scale 56 / 80 =
		// 0.7.
		float scale = textWidth <= width - 4 ? 1.0F : (width - 4) / (float) textWidth;
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(f_97735_ + x + (scale == 1.0F ? (width - textWidth) / 2.0F : 2.0F), f_97736_ + y + 2.0F, 0.0F);
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		int textColor = enabled ? (hovered ? 0xffa0a0a0 : 0xffffff) : 0xffa9a9a9;
		graphics.m_280614_(f_96547_, label, 0, 0, textColor, true);
		graphics.m_280168_().m_85849_();
	}
}
