/*
 * Shows manual content as a scaled, centred two-page book. Each category is read from JSON
 * resources, turned into wrapped text lines and rows of item stacks, and paginated by
 * ManualPaginator. It is then drawn one spread (two pages) at a time. Each render rebuilds the
 * clickable link areas, and mouse clicks test against the areas from the most recent frame. Links,
 * footer controls, the wheel and keys all go through navigate, goBack and setPage, which keep
 * pageIndex even and push earlier locations onto a history stack capped at 64.
 */
package net.lanriren.ancientwarfare.core.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.client.manual.ManualPaginator;
import net.lanriren.ancientwarfare.core.menu.ManualMenu;
import org.lwjgl.glfw.GLFW;

/** A paginated open-book manual with links and browsing history. */
public class ManualScreen extends AbstractContainerScreen<ManualMenu> {
	private static final ResourceLocation MANUAL_TEXTURE =
		new ResourceLocation("ancientwarfare", "textures/gui/manual.png");
	private static final String INITIAL_CATEGORY = "table_of_contents";

	/**
	 * Book dimensions in unscaled units; all drawing and hit tests below work in this space, which
	 * render maps to the screen with bookLeft, bookTop and bookScale.
	 */
	private static final int BOOK_WIDTH = 412;
	private static final int BOOK_HEIGHT = 254;
	private static final int PAGE_WIDTH = 206;
	/**
	 * Wrap width passed to addText; PAGE_TEXT_HEIGHT is the page height handed to the paginator.
	 */
	private static final int PAGE_TEXT_WIDTH = 174;
	private static final int PAGE_TEXT_HEIGHT = 202;
	private static final int LINE_HEIGHT = 10;
	/**
	 * Stacks are split into rows of eight; at 21-unit spacing a full row spans 7 * 21 + 16 = 163
	 * units, inside the 174-unit text width.
	 */
	private static final int ITEMS_PER_ROW = 8;

	/**
	 * Refilled by renderPage every frame, so clicks hit only areas drawn in the latest frame.
	 */
	private final List<LinkArea> links = new ArrayList<>();
	/**
	 * Newest entry first (push and peek act on the head).
	 */
	private final Deque<Location> history = new ArrayDeque<>();

	/**
	 * Starts as an empty book so page lookups work before m_7856_ loads the first category.
	 */
	private ManualPaginator.Book<ManualElement> book =
		ManualPaginator.paginate(List.of(), PAGE_TEXT_HEIGHT);
	private String currentCategory = INITIAL_CATEGORY;
	/**
	 * Index of the left page, kept even by clampPage.
	 */
	private int pageIndex;
	private float bookScale = 1;
	private float bookLeft;
	private float bookTop;
	/**
	 * Reset each frame and set by renderPage when the mouse is over a stack.
	 */
	private ItemStack hoveredItem = ItemStack.f_41583_;

	public ManualScreen(ManualMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		f_97726_ = BOOK_WIDTH;
		f_97727_ = BOOK_HEIGHT;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Shrink the book to fit the screen with a small margin, never enlarging it.
		bookScale = Math.min(1, Math.min(
			(f_96543_ - 12f) / BOOK_WIDTH,
			(f_96544_ - 12f) / BOOK_HEIGHT));
		// The 0.1 floor keeps the scale positive, so the mouse mapping never divides by zero or by
		// a negative. Example: 300 by 200 gives min(1, 288/412 ≈ 0.699, 188/254 ≈ 0.740) ≈ 0.699.
		bookScale = Math.max(0.1f, bookScale);
		// Centres the scaled book; with the example above, bookLeft = (300 - 288) / 2 = 6.
		bookLeft = (f_96543_ - BOOK_WIDTH * bookScale) / 2;
		bookTop = (f_96544_ - BOOK_HEIGHT * bookScale) / 2;
		// loadCategory rereads the resources and resets to page 0, so the saved index is restored
		// afterwards and clamped in case the new content has fewer pages.
		int saved = pageIndex;
		loadCategory(currentCategory);
		pageIndex = clampPage(saved);
	}

	@Override
	protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		// Drawn at the origin because render has already translated and scaled the pose; 512 is
		// the texture sheet size.
		graphics.m_280163_(MANUAL_TEXTURE, 0, 0, 0, 0, BOOK_WIDTH, BOOK_HEIGHT,
			512, 512);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(graphics);
		links.clear();
		hoveredItem = ItemStack.f_41583_;
		// Inverse of the translate-then-scale below. Example: mouse x 150, bookLeft 6, scale 0.699
		// gives (150 - 6) / 0.699 ≈ 206.
		double scaledMouseX = (mouseX - bookLeft) / bookScale;
		double scaledMouseY = (mouseY - bookTop) / bookScale;

		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(bookLeft, bookTop, 0);
		graphics.m_280168_().m_85841_(bookScale, bookScale, 1);
		m_7286_(graphics, partialTick, mouseX, mouseY);
		// The right page sits 206 units (one page width) after the left; it may not exist, in
		// which case renderPage draws nothing.
		renderPage(graphics, pageIndex, 22, 18, scaledMouseX, scaledMouseY);
		renderPage(graphics, pageIndex + 1, 228, 18, scaledMouseX, scaledMouseY);
		renderFooter(graphics, scaledMouseX, scaledMouseY);
		graphics.m_280168_().m_85849_();

		// Drawn after the pose is popped, so the tooltip uses unscaled screen coordinates.
		if (!hoveredItem.m_41619_()) graphics.m_280153_(f_96547_, hoveredItem, mouseX, mouseY);
	}

	private void renderFooter(GuiGraphics graphics, double mouseX, double mouseY) {
		// Page numbers shown are one-based.
		graphics.m_280653_(f_96547_, Component.m_237110_("gui.ancientwarfare.manual.pages",
			pageIndex + 1, pageIndex + 2, book.pages().size()), 272, 232, 0x666666);
		// Arrows move by a whole spread.
		drawControl(graphics, Component.m_237113_("<"), 355, canTurn(-2), mouseX, mouseY);
		drawControl(graphics, Component.m_237113_(">"), 389, canTurn(2), mouseX, mouseY);
		// Contents and chapter controls appear only outside the table of contents; chapter is
		// enabled only past the first spread.
		if (!currentCategory.equals(INITIAL_CATEGORY)) {
			drawControl(graphics, Component.m_237115_("gui.ancientwarfare.manual.contents"), 22, true, mouseX, mouseY);
			drawControl(graphics, Component.m_237115_("gui.ancientwarfare.manual.chapter"), 90, pageIndex > 0, mouseX, mouseY);
		}
		drawControl(graphics, Component.m_237115_("gui.ancientwarfare.manual.back"), 158, !history.isEmpty(), mouseX, mouseY);
	}

	private void drawControl(GuiGraphics graphics, Component text, int x, boolean enabled,
			double mouseX, double mouseY) {
		// Disabled controls are grey. The hover box starts 3 units left of the text, is 6 units
		// wider and spans rows 228 to 245; click ranges in m_6375_ are fixed separately.
		int color = !enabled ? 0xAAAAAA
			: contains(mouseX, mouseY, x - 3, 228, f_96547_.m_92852_(text) + 6, 18)
				? 0x9A4F19 : 0x444444;
		graphics.m_280614_(f_96547_, text, x, 232, color, false);
	}

	private void renderPage(GuiGraphics graphics, int index, int x, int y,
			double mouseX, double mouseY) {
		// Indexes past the last page draw nothing, as on the final spread of a book with an odd
		// page count.
		if (index >= book.pages().size()) return;
		for (ManualPaginator.Placed<ManualElement> placed : book.pages().get(index)) {
			int top = y + placed.y();
			if (placed.content() instanceof TextLine line) {
				int color = line.link() == null ? 0x111111 : 0x604323;
				int width = f_96547_.m_92724_(line.line());
				if (line.link() != null) {
					// The link area covers only the drawn width of the line and one LINE_HEIGHT.
					LinkArea area = new LinkArea(x, top, width, LINE_HEIGHT, line.link());
					links.add(area);
					if (area.contains(mouseX, mouseY)) color = 0xA3571C;
				}
				graphics.m_280649_(f_96547_, line.line(), x, top, color, false);
			} else if (placed.content() instanceof ItemRow row) {
				for (int i = 0; i < row.stacks().size(); i++) {
					ItemStack stack = row.stacks().get(i);
					int itemX = x + i * 21;
					graphics.m_280480_(stack, itemX, top);
					// Hover area is the 16 by 16 icon, not the full 21-unit slot.
					if (contains(mouseX, mouseY, itemX, top, 16, 16)) hoveredItem = stack;
				}
			}
		}
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		double localX = (mouseX - bookLeft) / bookScale;
		double localY = (mouseY - bookTop) / bookScale;
		if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
			// Footer band in book space. An arrow click returns only if the turn happened;
			// otherwise the click falls through to the other checks and the links.
			if (localY >= 228 && localY < 247) {
				if (localX >= 346 && localX < 377 && turnPage(-2)) return true;
				if (localX >= 380 && localX < 408 && turnPage(2)) return true;
				if (!currentCategory.equals(INITIAL_CATEGORY)) {
					if (localX >= 19 && localX < 85) {
						navigate(new Target(INITIAL_CATEGORY, ""));
						return true;
					}
					// The current location is recorded first so back returns to it.
					if (localX >= 87 && localX < 153 && pageIndex > 0) {
						remember();
						setPage(0);
						return true;
					}
				}
				if (localX >= 155 && localX < 218 && goBack()) return true;
			}
			// navigate clears links through setPage; iterating a copy keeps the loop independent
			// of that.
			for (LinkArea link : List.copyOf(links)) {
				if (link.contains(localX, localY)) {
					navigate(link.target());
					return true;
				}
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	protected boolean m_7467_(double mouseX, double mouseY, int left, int top, int button) {
		// True only for points outside the scaled book rectangle, measured in screen coordinates.
		return !contains(mouseX, mouseY, bookLeft, bookTop,
			BOOK_WIDTH * bookScale, BOOK_HEIGHT * bookScale);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		// Wheel up (positive delta) turns back a spread and wheel down turns forward, only over
		// the book; the event is consumed even when no turn is possible.
		if (delta != 0 && contains(mouseX, mouseY, bookLeft, bookTop,
				BOOK_WIDTH * bookScale, BOOK_HEIGHT * bookScale)) {
			turnPage(delta > 0 ? -2 : 2);
			return true;
		}
		return super.m_6050_(mouseX, mouseY, delta);
	}

	@Override
	public boolean m_7933_(int key, int scanCode, int modifiers) {
		// Page keys are consumed even at either end of the book.
		if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_PAGE_DOWN) {
			turnPage(2);
			return true;
		}
		if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_PAGE_UP) {
			turnPage(-2);
			return true;
		}
		if (key == GLFW.GLFW_KEY_HOME) {
			navigate(new Target(INITIAL_CATEGORY, ""));
			return true;
		}
		// Backspace is consumed only when there was history to return to.
		if (key == GLFW.GLFW_KEY_BACKSPACE && goBack()) return true;
		return super.m_7933_(key, scanCode, modifiers);
	}

	private boolean canTurn(int direction) {
		// Example: with 5 pages at index 4, canTurn(2) checks 6 < 5 and fails.
		return pageIndex + direction >= 0 && pageIndex + direction < book.pages().size();
	}

	private boolean turnPage(int direction) {
		if (!canTurn(direction)) return false;
		setPage(pageIndex + direction);
		return true;
	}

	// The left page always has an even index.
	private int clampPage(int value) {
		// Example: value 7 with 5 pages gives min(6, 4 / 2 * 2 = 4) = 4. With 0 pages, (0 - 1) / 2
		// truncates to 0, so the result is 0. A negative value such as -3 becomes -2, then 0.
		return Math.max(0, Math.min(value / 2 * 2, (book.pages().size() - 1) / 2 * 2));
	}

	private void setPage(int value) {
		pageIndex = clampPage(value);
		// Drops stale areas from the old spread so they cannot be clicked before the next render.
		links.clear();
	}

	private void remember() {
		Location location = new Location(currentCategory, pageIndex);
		// Repeating the top entry is skipped, and the oldest entries are dropped past 64.
		if (!location.equals(history.peek())) history.push(location);
		while (history.size() > 64) history.removeLast();
	}

	private void navigate(Target target) {
		remember();
		if (!currentCategory.equals(target.category())) loadCategory(target.category());
		// The category reloads only when it differs. An unknown anchor falls back to page 0, and
		// an anchor on page 3 opens the spread at pages 2 and 3.
		setPage(target.anchor().isEmpty() ? 0 : book.anchors().getOrDefault(target.anchor(), 0));
	}

	private boolean goBack() {
		if (history.isEmpty()) return false;
		// Popping without pushing lets repeated back steps walk down the stack.
		Location location = history.pop();
		if (!currentCategory.equals(location.category())) loadCategory(location.category());
		setPage(location.page());
		return true;
	}

	private void loadCategory(String category) {
		currentCategory = category;
		book = ManualPaginator.paginate(readElements(category), PAGE_TEXT_HEIGHT);
		setPage(0);
	}

	private Optional<Resource> findResource(String locale, String category) {
		ResourceLocation id = ResourceLocation.m_135820_(
			"ancientwarfare:registry/manual/" + locale + "/" + category + ".json");
		// A null id yields no resource.
		return id == null ? Optional.empty() : Minecraft.m_91087_().m_91098_().m_213713_(id);
	}

	private List<ManualPaginator.Element<ManualElement>> readElements(String category) {
		String selectedLocale = Minecraft.m_91087_().m_91102_()
			.m_264236_().toLowerCase(Locale.ROOT);
		// Lookup order is the selected locale, then zh_cn for other zh_ locales, then en_us unless
		// it was selected; for example zh_tw tries zh_tw, zh_cn, en_us.
		List<String> locales = new ArrayList<>();
		locales.add(selectedLocale);
		if (selectedLocale.startsWith("zh_") && !selectedLocale.equals("zh_cn")) {
			locales.add("zh_cn");
		}
		if (!selectedLocale.equals("en_us")) locales.add("en_us");

		for (String locale : locales) {
			Optional<Resource> resource = findResource(locale, category);
			if (resource.isEmpty()) continue;
			// A missing or unreadable file in one locale moves on to the next. Elements built
			// before an exception are discarded, so only a file that parses completely is used.
			try (BufferedReader reader = resource.get().m_215508_()) {
				JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
				List<ManualPaginator.Element<ManualElement>> elements = new ArrayList<>();
				for (JsonElement value : GsonHelper.m_13832_(root, "content", new JsonArray())) {
					JsonObject item = value.getAsJsonObject();
					String type = GsonHelper.m_13851_(item, "content_type", "text");
					// A missing type counts as text, and unknown types are skipped.
					switch (type) {
						// Headings are bold, flagged for the paginator, end with a 5-unit gap and
						// carry the anchor on their first line.
						case "heading" -> addText(elements,
							Component.m_237113_(GsonHelper.m_13851_(item, "text", ""))
								.m_130938_(style -> style.m_131136_(true)),
							null, 5, true, GsonHelper.m_13851_(item, "anchor", ""));
						case "toc_list" -> {
							for (JsonElement entryValue : GsonHelper.m_13832_(item, "items", new JsonArray())) {
								JsonObject entry = entryValue.getAsJsonObject();
								// Each entry links to its category_link, or the current category
								// if absent, at the given anchor.
								Target target = new Target(
									GsonHelper.m_13851_(entry, "category_link", category),
									GsonHelper.m_13851_(entry, "anchor", ""));
								addText(elements,
									Component.m_237113_(GsonHelper.m_13851_(entry, "text", "")),
									target, 5, false, null);
							}
						}
						case "text" -> addText(elements,
							Component.m_237113_(GsonHelper.m_13851_(item, "text", "")),
							null, 4, false, null);
						case "item" -> addItems(elements, item);
						default -> {
						}
					}
				}
				return elements;
			} catch (Exception exception) {
				AncientWarfareCore.LOG.warn(
					"Failed to read manual category {} in {}; trying fallback",
					category, locale, exception);
			}
		}

		// Reached when no locale produced content: a single line with the translated
		// missing-category message.
		List<ManualPaginator.Element<ManualElement>> error = new ArrayList<>();
		addText(error, Component.m_237110_("gui.ancientwarfare.manual.missing", category),
			null, 0, false, null);
		return error;
	}

	private void addText(List<ManualPaginator.Element<ManualElement>> elements,
			Component text, Target link, int gap, boolean heading, String anchor) {
		// Only the last line gets the gap and only the first carries the anchor; for example,
		// three lines get gaps 0, 0 and 4.
		List<FormattedCharSequence> lines = f_96547_.m_92923_(text, PAGE_TEXT_WIDTH);
		for (int i = 0; i < lines.size(); i++) {
			elements.add(new ManualPaginator.Element<>(
				new TextLine(lines.get(i), link), LINE_HEIGHT,
				i == lines.size() - 1 ? gap : 0, heading,
				i == 0 ? anchor : null));
		}
	}

	private void addItems(List<ManualPaginator.Element<ManualElement>> elements, JsonObject json) {
		List<ItemStack> stacks = new ArrayList<>();
		// A single item under "name" comes first, then any "items" entries; stacks for which
		// m_41619_ is true are skipped.
		if (json.has("name")) {
			ItemStack stack = readItem(json);
			if (!stack.m_41619_()) stacks.add(stack);
		}
		for (JsonElement value : GsonHelper.m_13832_(json, "items", new JsonArray())) {
			ItemStack stack = readItem(value.getAsJsonObject());
			if (!stack.m_41619_()) stacks.add(stack);
		}
		// Example: 10 stacks become rows of 8 and 2, each 16 units tall with a 5-unit gap.
		for (int i = 0; i < stacks.size(); i += ITEMS_PER_ROW) {
			elements.add(new ManualPaginator.Element<>(
				new ItemRow(List.copyOf(stacks.subList(i,
					Math.min(stacks.size(), i + ITEMS_PER_ROW)))),
				16, 5, false, null));
		}
	}

	private ItemStack readItem(JsonObject json) {
		String name = GsonHelper.m_13851_(json, "name", "");
		ResourceLocation id = ResourceLocation.m_135820_(name);
		// Unknown or unparsable ids give ItemStack.f_41583_.
		if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) return ItemStack.f_41583_;
		ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id));
		if (json.has("tag")) {
			try {
				JsonElement tag = json.get("tag");
				// The tag may be a JSON object, serialised to text, or a string; either is parsed
				// as SNBT. If the tag fails to parse, it is logged and the stack is kept without
				// it.
				stack.m_41751_(TagParser.m_129359_(tag.isJsonObject()
					? tag.toString() : tag.getAsString()));
			} catch (Exception exception) {
				AncientWarfareCore.LOG.warn("Invalid manual item data for {}", name, exception);
			}
		}
		return stack;
	}

	private static boolean contains(double mouseX, double mouseY,
			double x, double y, double width, double height) {
		// Half-open bounds: the right and bottom edges are excluded.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	/**
	 * Sealed so renderPage can handle both kinds by pattern matching.
	 */
	private sealed interface ManualElement permits TextLine, ItemRow {}
	/**
	 * A null link means plain, unclickable text.
	 */
	private record TextLine(FormattedCharSequence line, Target link) implements ManualElement {}
	private record ItemRow(List<ItemStack> stacks) implements ManualElement {}
	/**
	 * An empty anchor means the top of the category.
	 */
	private record Target(String category, String anchor) {}
	/**
	 * page is the left page index of the spread.
	 */
	private record Location(String category, int page) {}
	private record LinkArea(int x, int y, int width, int height, Target target) {
		private boolean contains(double mouseX, double mouseY) {
			return ManualScreen.contains(mouseX, mouseY, x, y, width, height);
		}
	}
}
