/*
 * Edits a loot-container setup held in one compound tag, spread over four pages for the loot
 * table, potion effects, entity spawn and player message. Any action that changes page, toggles a
 * flag, adds or steps through effects, or saves first calls commit, which copies the current
 * page's boxes back into the tag and blocks the action if parsing fails. After that, rebuild
 * recreates every button and box from the tag, so the tag is the only state that survives a page
 * switch. Save runs the tag through SpecialLootSettings.validate and sends it with the selected
 * container. While open, the suggestion dropdown is drawn above everything and takes every click
 * and scroll.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.LootChestPlacerItem;
import net.lanriren.ancientwarfare.core.menu.LootChestPlacerMenu;
import net.lanriren.ancientwarfare.core.structure.SpecialLootSettings;

public class LootChestPlacerScreen extends AbstractContainerScreen<LootChestPlacerMenu> {
	/**
	 * The index into this array is the page number, and the same order is assumed by the switches
	 * in flag, rebuild, commit, suggestions and the background drawing.
	 */
	private static final String[] PAGES = {"loot", "potion", "entity", "message"};
	/**
	 * Working tag that every page reads and writes; nothing leaves the screen until save succeeds.
	 */
	private final CompoundTag settings;
	private ResourceLocation selectedContainer;
	private int page;
	/**
	 * Index into the effects list on page 1; rebuild clamps it into range after adds, removes and
	 * steps.
	 */
	private int effectIndex;
	/**
	 * The main text box of the current page, which the dropdown filters on and fills; secondary
	 * exists only on pages 0 and 2, duration and amplifier only on page 1.
	 */
	private EditBox primary;
	private EditBox secondary;
	private EditBox duration;
	private EditBox amplifier;
	/**
	 * Empty means no message; otherwise it is drawn at the bottom of the panel.
	 */
	private String error = "";
	private boolean dropdown;
	/**
	 * Index of the first suggestion shown in the four visible rows.
	 */
	private int dropdownScroll;
	public LootChestPlacerScreen(LootChestPlacerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		f_97726_ = 316;
		f_97727_ = 236;
		settings = menu.initialSettings.m_6426_();
		selectedContainer = menu.initialContainer;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		rebuild();
	}

	private void rebuild() {
		m_169413_();
		// Cleared so that a box belonging to a previous page is never read by commit or
		// suggestions.
		primary = secondary = duration = amplifier = null;
		dropdown = false;
		// One unlabeled button per container, 30 px apart, so container 2 starts at x 72; the item
		// icons are drawn over them in the render method.
		for (int i = 0; i < LootChestPlacerItem.CONTAINERS.size(); i++) {
			ResourceLocation id = LootChestPlacerItem.CONTAINERS.get(i);
			button(12 + i * 30, 25, 24, 23, Component.m_237119_(), () -> selectedContainer = id);
		}
		for (int i = 0; i < PAGES.length; i++) {
			final int index = i;
			button(10 + i * 75, 55, 73, 18, tr(PAGES[i]), () -> {
				// Commit first so edits on the current page are kept; on a parse failure the tab
				// switch is refused and the error stays visible.
				if (commit()) {
					page = index;
					error = "";
					rebuild();
				}
			});
		}
		String flag = flag();
		// The flag key is captured when the button is built, so the toggle always targets the page
		// that was showing then.
		button(12, 80, 292, 18, Component.m_237110_("loot_editor.enabled", tr(PAGES[page]), Component.m_237115_(settings.m_128471_(flag) ? "options.on" : "options.off")), () -> {
			if (commit()) {
				settings.m_128379_(flag, !settings.m_128471_(flag));
				rebuild();
			}
		});
		switch (page) {
			case 0 -> {
				primary = field(12, 116, 268, 256, settings.m_128461_("lootTableName"));
				button(282, 116, 22, 18, Component.m_237113_("\u25bc"), this::toggleDropdown);
				// Rolls show as at least 1, and the 3-character box limit matches commit's
				// accepted range of 1 to 64.
				secondary = field(130, 154, 70, 3, Integer.toString(Math.max(1, settings.m_128451_("lootRolls"))));
			}
			case 1 -> {
				ListTag effects = settings.m_128437_("effects", 10);
				// Clamps to 0 through size minus 1, and to 0 when empty; with 3 effects an index
				// of 5 becomes 2.
				effectIndex = Math.max(0, Math.min(effectIndex, Math.max(0, effects.size() - 1)));
				button(12, 102, 22, 18, Component.m_237113_("<"), () -> changeEffect(-1));
				button(74, 102, 22, 18, Component.m_237113_(">"), () -> changeEffect(1));
				button(164, 102, 68, 18, tr("add"), () -> {
					// Adding is capped at 16 effects; a new entry is poison for 200 ticks (10
					// seconds) with amplifier 0, which shows as strength 1.
					if (commit() && effects.size() < 16) {
						CompoundTag newEffect = new CompoundTag();
						newEffect.m_128359_("RegistryName", "minecraft:poison");
						newEffect.m_128405_("Duration", 10 * 20);
						newEffect.m_128405_("Amplifier", 0);
						newEffect.m_128379_("ShowParticles", true);
						effects.add(newEffect);
						settings.m_128365_("effects", effects);
						effectIndex = effects.size() - 1;
						rebuild();
					}
				});
				button(236, 102, 68, 18, tr("remove"), () -> {
					// Remove does not commit, so unsaved edits to the removed effect are dropped;
					// the next rebuild clamps effectIndex if it was the last entry.
					if (!effects.isEmpty()) {
						effects.remove(effectIndex);
						settings.m_128365_("effects", effects);
						rebuild();
					}
				});
				// With no effects the boxes read from a fresh empty tag and are switched off in
				// the line after the fields.
				CompoundTag effect = effects.isEmpty() ? new CompoundTag() : effects.m_128728_(effectIndex);
				primary = field(12, 137, 268, 256, effect.m_128461_("RegistryName"));
				button(282, 137, 22, 18, Component.m_237113_("\u25bc"), this::toggleDropdown);
				// Duration is stored in ticks but shown in seconds, so 200 ticks shows as 10, with
				// a minimum of 1.
				duration = field(92, 175, 58, 6, Integer.toString(Math.max(1, effect.m_128451_("Duration") / 20)));
				// The amplifier is shown plus one, so stored 0 reads as 1; the one-character limit
				// fits commit's range of 1 to 5.
				amplifier = field(246, 175, 58, 1, Integer.toString(effect.m_128451_("Amplifier") + 1));
				primary.f_93623_ = duration.f_93623_ = amplifier.f_93623_ = !effects.isEmpty();
			}
			case 2 -> {
				primary = field(12, 116, 268, 256, settings.m_128461_("entity"));
				button(282, 116, 22, 18, Component.m_237113_("\u25bc"), this::toggleDropdown);
				// Shows the stored compound's string form; up to 6000 characters may be typed.
				secondary = field(12, 164, 292, 6000, settings.m_128469_("entityNBT").toString());
			}
			case 3 -> primary = field(12, 118, 292, 512, settings.m_128461_("playerMessage"));
		}
		// Save commits first, and any IllegalArgumentException from validate puts its message in
		// the error line instead of sending.
		button(170, 211, 65, 18, tr("save"), () -> {
			if (!commit()) return;
			try {
				AWCorePlatform.saveLootSettings(f_97732_.f_38840_, selectedContainer, SpecialLootSettings.validate(settings));
			} catch (IllegalArgumentException exception) {
				error = exception.getMessage();
			}
		});
		button(239, 211, 65, 18, Component.m_237115_("gui.cancel"), this::m_7379_);
	}

	private String flag() {
		return switch (page) {
			case 0 -> "hasLoot";
			case 1 -> "splashPotion";
			case 2 -> "spawnEntity";
			default -> "hasMessage";
		};
	}

	private static Component tr(String key) {
		return Component.m_237115_("loot_editor." + key);
	}

	/**
	 * The x and y values are offsets added to f_97735_ and f_97736_, like every widget and drawing
	 * position here; all boxes are 18 px high.
	 */
	private EditBox field(int x, int y, int width, int limit, String value) {
		EditBox field = new EditBox(f_96547_, f_97735_ + x, f_97736_ + y, width, 18, Component.m_237119_());
		field.m_94199_(limit);
		field.m_94144_(value);
		m_142416_(field);
		return field;
	}

	private void button(int x, int y, int width, int height, Component text, Runnable action) {
		// Drawn through LegacyGuiStyle rather than the default button look.
		m_142416_(new Button(f_97735_ + x, f_97736_ + y, width, height, text, b -> action.run(), supplier -> supplier.get()) {
			@Override
			public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
				LegacyGuiStyle.buttonWithText(graphics, f_96547_, 0, 0, m_252754_(), m_252907_(), m_5711_(), m_93694_(), m_6035_(), mouseX, mouseY);
			}
		});
	}

	/**
	 * Only the current page's boxes are read. Any exception, whether a bad number, a value out of
	 * range or unparsable NBT, sets error to "input" and returns false. Values written before the
	 * failing one stay in the tag.
	 */
	private boolean commit() {
		try {
			switch (page) {
				case 0 -> {
					settings.m_128359_("lootTableName", primary.m_94155_().trim());
					settings.m_128405_("lootRolls", integer(secondary, 1, 64));
				}
				case 1 -> {
					ListTag effects = settings.m_128437_("effects", 10);
					if (!effects.isEmpty()) {
						CompoundTag effect = effects.m_128728_(effectIndex);
						effect.m_128359_("RegistryName", primary.m_94155_().trim());
						// Seconds become ticks, so 30 is stored as 600.
						effect.m_128405_("Duration", integer(duration, 1, 3600) * 20);
						// Strength goes back to the amplifier, so 2 is stored as 1.
						effect.m_128405_("Amplifier", integer(amplifier, 1, 5) - 1);
					}
				}
				case 2 -> {
					settings.m_128359_("entity", primary.m_94155_().trim());
					// Blank NBT text is stored as an empty compound.
					settings.m_128365_("entityNBT", TagParser.m_129359_(secondary.m_94155_().isBlank() ? "{}" : secondary.m_94155_()));
				}
				// Unlike the other text values, the message is stored without trimming.
				case 3 -> settings.m_128359_("playerMessage", primary.m_94155_());
			}
			return true;
		} catch (Exception exception) {
			error = "input";
			return false;
		}
	}

	/**
	 * Non-numeric text throws NumberFormatException and an out-of-range value throws
	 * IllegalArgumentException; commit catches both.
	 */
	private static int integer(EditBox box, int min, int max) {
		int value = Integer.parseInt(box.m_94155_());
		if (value < min || value > max) throw new IllegalArgumentException();
		return value;
	}

	private void changeEffect(int delta) {
		if (commit()) {
			// The index may leave the range, and rebuild clamps it, so pressing "<" on the first
			// effect gives -1, which becomes 0.
			effectIndex += delta;
			rebuild();
		}
	}

	private void toggleDropdown() {
		dropdown = !dropdown;
		dropdownScroll = 0;
	}

	private int dropdownTop() {
		// Page 1 places the list above its effect box, and the other pages place it under their
		// primary box.
		return page == 1 ? 70 : 136;
	}

	private List<String> suggestions() {
		// The typed text is lowercased and options containing it are kept; the options themselves
		// are compared as they are.
		String search = primary.m_94155_().toLowerCase(Locale.ROOT);
		List<String> options = switch (page) {
			case 0 -> f_97732_.lootTables;
			case 1 -> BuiltInRegistries.f_256974_.m_6566_().stream().map(ResourceLocation::toString).sorted().toList();
			// The registry list excludes minecraft:player.
			case 2 -> BuiltInRegistries.f_256780_.m_6566_().stream().filter(id -> !id.toString().equals("minecraft:player")).map(ResourceLocation::toString).sorted().toList();
			default -> List.of();
		};
		List<String> filtered = options.stream().filter(s -> s.contains(search)).toList();
		// An exact single match shows the full list again so another entry can be picked
		return filtered.size() == 1 && filtered.get(0).equals(search) ? options : filtered;
	}

	@Override
	protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		LegacyGuiStyle.background(graphics, f_97735_, f_97736_, f_97726_, f_97727_);
		graphics.m_280614_(f_96547_, f_96539_, f_97735_ + 12, f_97736_ + 9, 0x404040, false);

		for (int i = 0; i < LootChestPlacerItem.CONTAINERS.size(); i++) {
			ResourceLocation id = LootChestPlacerItem.CONTAINERS.get(i);
			if (id.equals(selectedContainer)) {
				// Fills one pixel around the selected container's button: 11 to 37 wide against
				// the button's 12 to 36.
				graphics.m_280509_(f_97735_ + 11 + i * 30, f_97736_ + 24, f_97735_ + 37 + i * 30, f_97736_ + 49, 0xFFB38A35);
			}
		}
		label(graphics, "container_hint", 170, 30);

		switch (page) {
			case 0 -> {
				label(graphics, "table", 12, 104);
				label(graphics, "rolls", 12, 158);
				label(graphics, "table_hint", 12, 185);
			}
			case 1 -> {
				// Shows the current effect and the total, for example 2/3, or 0/0 when the list is
				// empty.
				graphics.m_280056_(f_96547_, (settings.m_128437_("effects", 10).isEmpty() ? 0 : effectIndex + 1) + "/" + settings.m_128437_("effects", 10).size(), f_97735_ + 39, f_97736_ + 107, 0x404040, false);
				label(graphics, "effect", 12, 125);
				label(graphics, "seconds", 12, 179);
				label(graphics, "strength", 166, 179);
			}
			case 2 -> {
				label(graphics, "entity_id", 12, 104);
				label(graphics, "nbt", 12, 151);
				label(graphics, "nbt_hint", 12, 187);
			}
			case 3 -> {
				label(graphics, "message_text", 12, 105);
				label(graphics, "message_hint", 12, 154);
			}
		}

		if (!error.isEmpty()) {
			// The error text is cut to 150 px so it stays left of the save button.
			graphics.m_280056_(f_96547_, f_96547_.m_92834_(Component.m_237110_("loot_editor.invalid", error).getString(), 150), f_97735_ + 12, f_97736_ + 215, 0xBB2222, false);
		}
	}

	private void label(GuiGraphics graphics, String key, int x, int y) {
		Component text = tr(key);
		// Shrink labels that would run past the right edge of the panel
		float scale = Math.min(1.0F, (304.0F - x) / Math.max(1, f_96547_.m_92852_(text)));
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(f_97735_ + x, f_97736_ + y, 0.0F);
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		graphics.m_280614_(f_96547_, text, 0, 0, 0x404040, false);
		graphics.m_280168_().m_85849_();
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		// Icons are drawn after the widgets so they sit on the container buttons, 4 px in;
		// tooltips are suppressed while the dropdown covers the panel.
		for (int i = 0; i < LootChestPlacerItem.CONTAINERS.size(); i++) {
			ResourceLocation id = LootChestPlacerItem.CONTAINERS.get(i);
			graphics.m_280203_(new ItemStack(AWCoreRegistryAccess.item(id)), f_97735_ + 16 + i * 30, f_97736_ + 29);
			if (!dropdown && mouseX >= f_97735_ + 12 + i * 30 && mouseX < f_97735_ + 36 + i * 30 && mouseY >= f_97736_ + 25 && mouseY < f_97736_ + 48)
				graphics.m_280153_(f_96547_, new ItemStack(AWCoreRegistryAccess.item(id)), mouseX, mouseY);
		}
		if (dropdown) {
			List<String> options = suggestions();
			// Keeps four rows filled, so 10 options allow a scroll of at most 6; scrolling too far
			// down is corrected here.
			dropdownScroll = Math.max(0, Math.min(dropdownScroll, Math.max(0, options.size() - 4)));
			int y = f_97736_ + dropdownTop();
			graphics.m_280168_().m_85836_();
			// Raised in depth so the list covers the item icons and widgets drawn earlier.
			graphics.m_280168_().m_252880_(0, 0, 400);
			graphics.m_280509_(f_97735_ + 11, y - 1, f_97735_ + 305, y + 65, 0xFF333333);
			for (int i = 0; i < 4; i++) {
				boolean hovered = mouseX >= f_97735_ + 12 && mouseX < f_97735_ + 304 && mouseY >= y + i * 16 && mouseY < y + i * 16 + 16;
				graphics.m_280509_(f_97735_ + 12, y + i * 16, f_97735_ + 304, y + i * 16 + 16, hovered ? 0xFFCCC4AC : 0xFFE7E2D3);
				if (i + dropdownScroll < options.size())
					graphics.m_280056_(f_96547_, f_96547_.m_92834_(options.get(i + dropdownScroll), 284), f_97735_ + 15, y + i * 16 + 4, 0x303030, false);
			}
			graphics.m_280168_().m_85849_();
		}
	}

	@Override
	public boolean m_6375_(double x, double y, int button) {
		if (dropdown) {
			// A click inside the four rows picks that option, and a click anywhere else only
			// closes the list; both are consumed, so nothing underneath reacts. The check on y
			// before the row number keeps fractions just above the list, which truncate to row 0,
			// from counting.
			int row = (int) ((y - f_97736_ - dropdownTop()) / 16.0);
			if (x >= f_97735_ + 12 && x < f_97735_ + 304 && y >= f_97736_ + dropdownTop() && row >= 0 && row < 4) {
				List<String> options = suggestions();
				if (row + dropdownScroll < options.size()) primary.m_94144_(options.get(row + dropdownScroll));
				dropdown = false;
				return true;
			}
			dropdown = false;
			return true;
		}
		return super.m_6375_(x, y, button);
	}

	@Override
	public boolean m_6050_(double x, double y, double delta) {
		if (dropdown) {
			// Positive delta scrolls up; only the lower bound is applied here, and render clamps
			// the upper one.
			dropdownScroll = Math.max(0, dropdownScroll - (int) Math.signum(delta));
			return true;
		}
		return super.m_6050_(x, y, delta);
	}

	@Override
	public boolean m_7933_(int key, int scan, int modifiers) {
		// While an edit box is focused, every key except code 256 goes to the box, so typing never
		// triggers the screen's own key handling.
		return m_7222_() instanceof EditBox field && field.m_93696_() && key != 256 ? field.m_7933_(key, scan, modifiers) : super.m_7933_(key, scan, modifiers);
	}
}
