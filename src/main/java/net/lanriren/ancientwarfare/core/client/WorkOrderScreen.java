/*
 * Edits a work order by drawing the menu's work-site entries inside the base class's scrolled
 * order viewport and turning clicks into edits. Each edit is made twice: first locally on the
 * stack through WorkOrderData, then as a menu button id sent by send. After sending, send
 * refreshes both toggle labels from the menu. Drawing and hit testing both place rows with rowTop,
 * so the buttons drawn and the areas clicked move together with the scroll offset.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.npc.WorkOrderData;
import net.lanriren.ancientwarfare.core.menu.WorkOrderMenu;

/**
 * Work order: priority and shift toggles above a scrolled list of work sites, each with its work
 * length, +/- buttons and a remove button. Changes are applied to the held stack at once and the
 * same button id is sent to the menu.
 */
public class WorkOrderScreen extends LegacyOrderScreen<WorkOrderMenu> {
	private static final int TEXT_COLOR = 0xffffff;
	private static final int VIEW_TOP = 20;
	private static final int ENTRY_HEIGHT = 14;
	private LegacyTexturedButton priorityButton;
	private LegacyTexturedButton shiftButton;

	public WorkOrderScreen(WorkOrderMenu menu, Inventory playerInventory, Component title) {
		// The list band runs from y 20 to 150, above the player inventory at y 156.
		super(menu, playerInventory, title, 256, 240, VIEW_TOP, 130);
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// The labels are read from the menu here. Later they change only inside send, which runs
		// after each local toggle.
		priorityButton = legacyButton("priority", 8, 4, 116, 12, priorityLabel(), button -> {
			WorkOrderData.togglePriority(f_97732_.getWorkOrderStack());
			send(WorkOrderMenu.BUTTON_TOGGLE_PRIORITY);
		});
		shiftButton = legacyButton("shift", 132, 4, 116, 12, shiftLabel(), button -> {
			WorkOrderData.toggleShift(f_97732_.getWorkOrderStack());
			send(WorkOrderMenu.BUTTON_TOGGLE_SHIFT);
		});
	}

	private Component priorityLabel() {
		return Component.m_237115_("guistrings.npc.work_order.priority." + f_97732_.getPriorityType().name().toLowerCase(Locale.ROOT));
	}

	private Component shiftLabel() {
		return Component.m_237115_(f_97732_.isNightShift() ? "guistrings.npc.work_order.night_shift" : "guistrings.npc.work_order.day_shift");
	}

	/**
	 * Without a game mode, only the server request is skipped. The labels are refreshed either
	 * way.
	 */
	private void send(int buttonId) {
		if (f_96541_.f_91072_ != null)
			f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, buttonId);
		priorityButton.m_93666_(priorityLabel());
		shiftButton.m_93666_(shiftLabel());
	}

	@Override
	protected int orderContentHeight() {
		// This is a 4-pixel top pad plus one 14-pixel row per entry. For example, five entries
		// give 4 + 5 * 14 = 74 pixels.
		return 4 + f_97732_.getEntries().size() * ENTRY_HEIGHT;
	}

	@Override
	protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		drawOrderViewportBackground(graphics);
		List<WorkOrderData.WorkEntry> entries = f_97732_.getEntries();
		// Everything drawn up to endOrderViewport falls inside the viewport begun here, so the two
		// calls must stay paired.
		beginOrderViewport(graphics);
		for (int i = 0; i < entries.size(); i++) {
			WorkOrderData.WorkEntry entry = entries.get(i);
			// rowTop is relative to the screen, so adding topPos gives the absolute y used for
			// drawing.
			int y = f_97736_ + rowTop(i);
			graphics.m_280614_(f_96547_, Component.m_237113_("X:" + entry.pos().m_123341_() + " Y:" + entry.pos().m_123342_() + " Z:" + entry.pos().m_123343_()), f_97735_ + 8, y + 2, TEXT_COLOR, false);
			// Work length in minutes: one step of WORK_LENGTH_STEP ticks is one minute.
			graphics.m_280614_(f_96547_, Component.m_237110_("guistrings.npc.work_order.work_length", entry.workLength() / WorkOrderData.WORK_LENGTH_STEP), f_97735_ + 120, y + 2, TEXT_COLOR, false);
			// These x ranges (164 to 176, 178 to 190, 192 to 240) must match the hit tests in
			// m_6375_, or clicks will land on the wrong action.
			LegacyGuiStyle.buttonWithText(graphics, f_96547_, f_97735_, f_97736_, 164, rowTop(i), 12, 12, Component.m_237113_("+"), mouseX, mouseY);
			LegacyGuiStyle.buttonWithText(graphics, f_96547_, f_97735_, f_97736_, 178, rowTop(i), 12, 12, Component.m_237113_("-"), mouseX, mouseY);
			LegacyGuiStyle.buttonWithText(graphics, f_96547_, f_97735_, f_97736_, 192, rowTop(i), 48, 12, Component.m_237115_("guistrings.npc.remove_work_point"), mouseX, mouseY);
		}
		// The placeholder sits at the same spot as the first row would, 6 pixels below the top of
		// the band.
		if (entries.isEmpty())
			graphics.m_280614_(f_96547_, Component.m_237115_("guistrings.npc.work_order.empty"), f_97735_ + 8, f_97736_ + VIEW_TOP + 6, TEXT_COLOR, false);
		endOrderViewport(graphics);
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
		// The list and the buttons carry all the text.
	}

	/**
	 * With no scroll, row 0 starts at 24 and row 2 at 24 + 28 = 52. scrollPixels moves every row
	 * up by the same amount.
	 */
	private int rowTop(int index) {
		return VIEW_TOP + 4 + index * ENTRY_HEIGHT - scrollPixels;
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Only left clicks inside the list band are handled here. Every other click goes straight
		// to the base screen.
		if (button == 0 && insideOrderViewport(mouseX, mouseY)) {
			// The scroll is clamped before the rows are hit-tested, so rowTop uses the same offset
			// as the rows being clicked.
			clampOrderScroll();
			int x = (int) mouseX - f_97735_;
			int y = (int) mouseY - f_97736_;
			ItemStack stack = f_97732_.getWorkOrderStack();
			for (int i = 0; i < f_97732_.getEntries().size(); i++) {
				// Only the 12-pixel button band of each 14-pixel row counts. A click in the
				// 2-pixel gap matches no row.
				if (y < rowTop(i) || y >= rowTop(i) + 12)
					continue;
				if (x >= 164 && x < 176) {
					WorkOrderData.incrementWorkLength(stack, i);
					send(WorkOrderMenu.incrementButton(i));
					return true;
				}
				if (x >= 178 && x < 190) {
					WorkOrderData.decrementWorkLength(stack, i);
					send(WorkOrderMenu.decrementButton(i));
					return true;
				}
				if (x >= 192 && x < 240) {
					// Removing an entry shifts the later indices and shrinks the content. The
					// method therefore returns at once and clamps the scroll again.
					WorkOrderData.removeEntry(stack, i);
					send(WorkOrderMenu.removeButton(i));
					clampOrderScroll();
					return true;
				}
			}
		}
		// Clicks that miss every row button fall through to the base screen's handling.
		return super.m_6375_(mouseX, mouseY, button);
	}
}
