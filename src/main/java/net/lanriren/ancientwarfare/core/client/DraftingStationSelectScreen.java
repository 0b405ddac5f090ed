/*
 * Lets the player browse the drafting station's templates and confirm one back to the parent
 * screen. The highlighted choice, `candidate`, is an index into `menu().templateNames()`. It is
 * kept apart from the parent's selection and is only handed over through `parent.chooseTemplate`
 * when Done is pressed. Drawing, clicks, wheel scrolling and drags each rebuild the filtered,
 * sorted index list and clamp the two scroll offsets against it. Leaving goes back to the parent
 * while the player's container is still the parent's menu. Otherwise the screen is cleared, and
 * `parent.selectorRemoved` runs unless the exit was a return to the parent.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;

/**
 * Full-sized template selector with categories, scrollbars, item hover support,
 * and live material preview for the highlighted candidate.
 */
public class DraftingStationSelectScreen extends Screen {
	/**
	 * Layout offsets are relative to `left`/`top`. The list panel fills the left 256 px from y 64,
	 * and the material panel fills the right 144 px from y 40. Both end at `GUI_HEIGHT` (64 + 176
	 * = 240, 40 + 200 = 240).
	 */
	private static final int GUI_WIDTH = 400;
	private static final int GUI_HEIGHT = 240;
	private static final int LIST_X = 0;
	private static final int LIST_Y = 64;
	private static final int LIST_WIDTH = 256;
	private static final int LIST_HEIGHT = 176;
	private static final int MATERIAL_X = 256;
	private static final int MATERIAL_Y = 40;
	private static final int MATERIAL_WIDTH = 144;
	private static final int MATERIAL_HEIGHT = 200;
	private static final int ROW_HEIGHT = 12;
	private static final int PADDING = 3;
	private static final int SCROLLBAR_WIDTH = 12;

	private final DraftingStationScreen parent;
	private EditBox search;
	private LegacyTexturedButton done;
	private LegacyTexturedButton playerTemplates;
	private LegacyTexturedButton builtInTemplates;
	private int left;
	private int top;
	/**
	 * Index into the menu's full template list, or -1 when there are no templates; it is not a row
	 * number in the filtered list.
	 */
	private int candidate;
	private int listScroll;
	private int materialScroll;
	/**
	 * -1 while nothing is being dragged, 0 while the list scrollbar is captured, 1 while the
	 * material scrollbar is captured.
	 */
	private int draggingPanel = -1;
	private boolean showingBuiltInTemplates;
	/**
	 * Set only in `m_7379_` just before switching to the parent, so that `m_7861_` does not report
	 * the selector as removed.
	 */
	private boolean returningToParent;

	public DraftingStationSelectScreen(DraftingStationScreen parent) {
		super(Component.m_237115_("gui.ancientwarfare.drafting.select"));
		this.parent = parent;
		// With an empty template list the candidate is -1. Otherwise it starts at the parent's
		// selection, and the category tab opens on whichever category that template belongs to.
		this.candidate = parent.m_6262_().templateCount() == 0 ? -1 : parent.selectedIndex();
		this.showingBuiltInTemplates = parent.m_6262_().isBuiltInTemplate(candidate);
	}

	@Override
	protected void m_7856_() {
		left = (f_96543_ - GUI_WIDTH) / 2;
		top = (f_96544_ - GUI_HEIGHT) / 2;
		// When this method runs again, the previous search text carries over into the new box
		// instead of being lost.
		String query = search == null ? "" : search.m_94155_();
		search = new EditBox(f_96547_, left + 10, top + 34, 220, 10, Component.m_237115_("guistrings.automation.search"));
		search.m_94182_(false);
		search.m_94199_(128);
		search.m_94144_(query);
		// Any text change returns the list to the top, because the old offset may exceed the
		// shorter filtered list.
		search.m_94151_(value -> listScroll = 0);
		m_142416_(search);
		playerTemplates = m_142416_(new LegacyTexturedButton(left + 8, top + 48, 112, 12, Component.m_237115_("gui.ancientwarfare.drafting.player_templates"), button -> setCategory(false)));
		builtInTemplates = m_142416_(new LegacyTexturedButton(left + 120, top + 48, 112, 12, Component.m_237115_("gui.ancientwarfare.drafting.builtin_templates"), button -> setCategory(true)));
		m_142416_(new LegacyTexturedButton(left + 277, top + 8, 55, 12, Component.m_237115_("gui.ancientwarfare.drafting.back"), button -> m_7379_()));
		done = m_142416_(new LegacyTexturedButton(left + 337, top + 8, 55, 12, Component.m_237115_("gui.ancientwarfare.drafting.done"), button -> confirmSelection()));
		// Must follow the button assignments above, since `updateButtons` writes to all three
		// buttons.
		updateButtons();
		draggingPanel = -1;
	}

	private DraftingStationMenu menu() {
		return parent.m_6262_();
	}

	private void setCategory(boolean builtIn) {
		showingBuiltInTemplates = builtIn;
		listScroll = 0;
		updateButtons();
	}

	private void updateButtons() {
		// `f_93623_` is true on the tab of the category not being shown, and on Done only while
		// the candidate is a valid index.
		playerTemplates.f_93623_ = showingBuiltInTemplates;
		builtInTemplates.f_93623_ = !showingBuiltInTemplates;
		done.f_93623_ = candidate >= 0 && candidate < menu().templateCount();
	}

	/**
	 * Keeps indices whose built-in flag matches the shown category and whose lower-cased name
	 * contains the lower-cased query. It then sorts them by name, ignoring case. Because the sort
	 * is stable, equal names keep menu order, and row order generally differs from menu order.
	 */
	private List<Integer> filteredIndices() {
		String query = search == null ? "" : search.m_94155_().toLowerCase(Locale.ROOT);
		List<String> names = menu().templateNames();
		List<Integer> result = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) {
			if (menu().isBuiltInTemplate(i) == showingBuiltInTemplates && names.get(i).toLowerCase(Locale.ROOT).contains(query)) {
				result.add(i);
			}
		}
		result.sort(Comparator.comparing(names::get, String.CASE_INSENSITIVE_ORDER));
		return result;
	}

	/**
	 * Ten pixels of margin plus 12 per row; for example, 20 rows give 250.
	 */
	private static int listContentHeight(int count) {
		return 10 + count * ROW_HEIGHT;
	}

	/**
	 * For 20 rows: 250 - 176 + 6 = 80 px of scroll. For 11 rows the result would be negative, so
	 * it becomes 0 and the list does not scroll.
	 */
	private static int maxListScroll(int count) {
		return Math.max(0, listContentHeight(count) - LIST_HEIGHT + PADDING * 2);
	}

	/**
	 * The material bound depends on the candidate, so this also repairs `materialScroll` after the
	 * candidate changes.
	 */
	private void clampScroll(int count) {
		listScroll = Math.max(0, Math.min(listScroll, maxListScroll(count)));
		materialScroll = Math.max(0, Math.min(materialScroll, DraftingStationScreen.maxMaterialScroll(menu(), candidate, MATERIAL_HEIGHT)));
	}

	private boolean insideList(double x, double y) {
		return DraftingStationScreen.insideMaterialViewport(x, y, left + LIST_X, top + LIST_Y, LIST_WIDTH, LIST_HEIGHT);
	}

	/**
	 * Returns the template index under the point, or -1 outside the indented row area, above the
	 * first row or below the last. For example, with `listScroll` 24 and the mouse 20 px below the
	 * list top, `contentY` = 20 - 3 - 5 + 24 = 36, which is row 3.
	 */
	private int templateAt(double x, double y, List<Integer> indices) {
		if (!insideList(x, y) || x < left + LIST_X + PADDING + 5 || x >= left + LIST_X + LIST_WIDTH - SCROLLBAR_WIDTH - PADDING) {
			return -1;
		}
		double contentY = y - top - LIST_Y - PADDING - 5 + listScroll;
		if (contentY < 0) {
			return -1;
		}
		int row = (int) contentY / ROW_HEIGHT;
		return row < indices.size() ? indices.get(row) : -1;
	}

	private String candidateName() {
		// Falls back to the translated "none" text whenever the candidate is out of range,
		// including -1.
		return candidate >= 0 && candidate < menu().templateCount() ? menu().templateNames().get(candidate) : Component.m_237115_("gui.ancientwarfare.drafting.none").getString();
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(graphics);
		LegacyGuiStyle.background(graphics, left, top, GUI_WIDTH, GUI_HEIGHT);
		graphics.m_280614_(f_96547_, Component.m_237115_("gui.ancientwarfare.drafting.selected"), left + 8, top + 8, -1, false);
		graphics.m_280056_(f_96547_, DraftingStationScreen.fittedText(f_96547_, candidateName(), 240), left + 8, top + 20, -1, false);
		graphics.m_280509_(left + 8, top + 32, left + 232, top + 46, 0xffe6e6e6);
		graphics.m_280509_(left + 9, top + 33, left + 231, top + 45, 0xff000000);
		graphics.m_280056_(f_96547_, DraftingStationScreen.fittedText(f_96547_, Component.m_237115_("gui.ancientwarfare.drafting.materials").getString(), 128), left + MATERIAL_X + 8, top + 30, -1, false);
		// The list is filtered and the offsets clamped before drawing, so a search that shrinks
		// the list never leaves the view scrolled past its end.
		List<Integer> indices = filteredIndices();
		clampScroll(indices.size());

		LegacyGuiStyle.background(graphics, left + LIST_X, top + LIST_Y, LIST_WIDTH, LIST_HEIGHT);
		DraftingStationScreen.drawScrollbar(graphics, left + LIST_X, top + LIST_Y, LIST_WIDTH, LIST_HEIGHT, listContentHeight(indices.size()), listScroll, maxListScroll(indices.size()));
		int right = left + LIST_X + LIST_WIDTH - SCROLLBAR_WIDTH;
		int hoveredIndex = templateAt(mouseX, mouseY, indices);
		graphics.m_280262_();
		// The rectangle given here is the list interior inset by `PADDING` and stopping at the
		// scrollbar; rows are drawn before the matching call below.
		graphics.m_280588_(left + LIST_X + PADDING, top + LIST_Y + PADDING, right, top + LIST_Y + LIST_HEIGHT - PADDING);
		// Only rows that can appear are drawn. With `listScroll` 40, `first` = 35 / 12 = 2 and
		// `last` = min(size, 2 + 14 + 3) = up to 19.
		int first = Math.max(0, (listScroll - 5) / ROW_HEIGHT);
		int last = Math.min(indices.size(), first + LIST_HEIGHT / ROW_HEIGHT + 3);
		List<String> names = menu().templateNames();
		for (int row = first; row < last; row++) {
			int index = indices.get(row);
			int x = left + LIST_X + PADDING + 5;
			int y = top + LIST_Y + PADDING + 5 + row * ROW_HEIGHT - listScroll;
			int rowWidth = LIST_WIDTH - SCROLLBAR_WIDTH - PADDING * 2 - 5;
			// Texture row 80 marks a hovered or chosen row; row 40 is the plain state.
			int stateY = (index == hoveredIndex || index == candidate) ? 80 : 40;
			LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, x, y, rowWidth, ROW_HEIGHT, 0, stateY, 256, 40);
			graphics.m_280056_(f_96547_, DraftingStationScreen.fittedText(f_96547_, names.get(index), rowWidth - 4), x + 2, y + 2, -1, false);
		}
		if (indices.isEmpty()) {
			graphics.m_280056_(f_96547_, DraftingStationScreen.fittedText(f_96547_, Component.m_237115_("gui.ancientwarfare.drafting.category_empty").getString(), 228), left + 8, top + LIST_Y + 8, -1, false);
		}
		graphics.m_280262_();
		graphics.m_280618_();

		// Returns the material stack under the mouse, or an empty stack, which drives the tooltip
		// choice below.
		ItemStack hoveredMaterial = DraftingStationScreen.renderMaterialPanel(graphics, f_96547_, menu(), candidate, left + MATERIAL_X, top + MATERIAL_Y, MATERIAL_WIDTH, MATERIAL_HEIGHT, materialScroll, mouseX, mouseY);
		// Drawn after both panels so the widgets appear on top of them.
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		// Only one tooltip is shown. The material item takes priority, then the full name of a
		// hovered row wider than 229 px (256 - 12 - 15), then the full candidate name when it
		// exceeds the 240 px it is fitted to and the mouse is on that line.
		if (!hoveredMaterial.m_41619_()) {
			graphics.m_280153_(f_96547_, hoveredMaterial, mouseX, mouseY);
		} else if (hoveredIndex >= 0 && f_96547_.m_92895_(names.get(hoveredIndex)) > LIST_WIDTH - SCROLLBAR_WIDTH - 15) {
			graphics.m_280557_(f_96547_, Component.m_237113_(names.get(hoveredIndex)), mouseX, mouseY);
		} else if (mouseX >= left + 8 && mouseX < left + 248 && mouseY >= top + 20 && mouseY < top + 29 && f_96547_.m_92895_(candidateName()) > 240) {
			graphics.m_280557_(f_96547_, Component.m_237113_(candidateName()), mouseX, mouseY);
		}
	}

	@Override
	public boolean m_6375_(double x, double y, int button) {
		List<Integer> indices = filteredIndices();
		clampScroll(indices.size());
		// A scrollbar press only captures the drag when there is something to scroll, and it jumps
		// to the pressed position straight away.
		if (button == 0 && DraftingStationScreen.insideScrollbar(x, y, left + LIST_X, top + LIST_Y, LIST_WIDTH, LIST_HEIGHT) && maxListScroll(indices.size()) > 0) {
			draggingPanel = 0;
			scrollToMouse(y);
			return true;
		}
		if (button == 0 && DraftingStationScreen.insideScrollbar(x, y, left + MATERIAL_X, top + MATERIAL_Y, MATERIAL_WIDTH, MATERIAL_HEIGHT) && DraftingStationScreen.maxMaterialScroll(menu(), candidate, MATERIAL_HEIGHT) > 0) {
			draggingPanel = 1;
			scrollToMouse(y);
			return true;
		}
		int index = templateAt(x, y, indices);
		// Picking a row resets the material offset because the new template has its own material
		// list, refreshes Done and plays the click sound.
		if (button == 0 && index >= 0) {
			candidate = index;
			materialScroll = 0;
			updateButtons();
			f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
			return true;
		}
		return super.m_6375_(x, y, button);
	}

	@Override
	public boolean m_6050_(double x, double y, double delta) {
		if (insideList(x, y) || DraftingStationScreen.insideScrollbar(x, y, left + LIST_X, top + LIST_Y, LIST_WIDTH, LIST_HEIGHT)) {
			// Only the sign of `delta` is used. One notch moves the list three rows (36 px), and a
			// positive value scrolls toward the top.
			listScroll -= (int) Math.signum(delta) * ROW_HEIGHT * 3;
			clampScroll(filteredIndices().size());
			return true;
		}
		if (DraftingStationScreen.insideMaterialViewport(x, y, left + MATERIAL_X, top + MATERIAL_Y, MATERIAL_WIDTH, MATERIAL_HEIGHT) || DraftingStationScreen.insideScrollbar(x, y, left + MATERIAL_X, top + MATERIAL_Y, MATERIAL_WIDTH, MATERIAL_HEIGHT)) {
			// The material panel moves 18 px per notch, then both offsets are clamped again.
			materialScroll -= (int) Math.signum(delta) * 18;
			clampScroll(filteredIndices().size());
			return true;
		}
		return super.m_6050_(x, y, delta);
	}

	/**
	 * Converts the mouse y into an offset for the captured panel. The list count is recomputed
	 * because the search may have changed since the press.
	 */
	private void scrollToMouse(double y) {
		if (draggingPanel == 0) {
			int count = filteredIndices().size();
			listScroll = DraftingStationScreen.scrollOffsetAtMouse(y, top + LIST_Y, LIST_HEIGHT, listContentHeight(count), maxListScroll(count));
		} else if (draggingPanel == 1) {
			materialScroll = DraftingStationScreen.scrollOffsetAtMouse(y, top + MATERIAL_Y, MATERIAL_HEIGHT, DraftingStationScreen.materialContentHeight(menu(), candidate), DraftingStationScreen.maxMaterialScroll(menu(), candidate, MATERIAL_HEIGHT));
		}
	}

	@Override
	public boolean m_7979_(double x, double y, int button, double dragX, double dragY) {
		// Drags only scroll while a panel was captured by a press on its scrollbar; a left-button
		// release below ends the capture.
		if (button == 0 && draggingPanel >= 0) {
			scrollToMouse(y);
			return true;
		}
		return super.m_7979_(x, y, button, dragX, dragY);
	}

	@Override
	public boolean m_6348_(double x, double y, int button) {
		if (button == 0) {
			draggingPanel = -1;
		}
		return super.m_6348_(x, y, button);
	}

	/**
	 * Does nothing without a valid candidate; otherwise the index goes to the parent before this
	 * screen switches back.
	 */
	private void confirmSelection() {
		if (candidate >= 0 && candidate < menu().templateCount()) {
			parent.chooseTemplate(candidate);
			m_7379_();
		}
	}

	@Override
	public void m_86600_() {
		// While the player's container is still this menu, the player checks here may call
		// `m_6915_`. Once it is another container, the screen is cleared with null rather than
		// returning to the parent.
		search.m_94120_();
		if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_36096_ == menu()) {
			if (!f_96541_.f_91074_.m_6084_() || f_96541_.f_91074_.m_213877_()) {
				f_96541_.f_91074_.m_6915_();
			}
		} else {
			f_96541_.m_91152_(null);
		}
	}

	@Override
	public void m_7379_() {
		// Returning to the parent is only possible while its menu is still the player's container.
		// The flag is set before the switch so that `m_7861_` keeps the parent's state.
		if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_36096_ == menu()) {
			returningToParent = true;
			f_96541_.m_91152_(parent);
		} else {
			f_96541_.m_91152_(null);
		}
	}

	@Override
	public void m_7861_() {
		// Tells the parent the selector is gone unless this exit is a return to it.
		if (!returningToParent) {
			parent.selectorRemoved();
		}
		super.m_7861_();
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
