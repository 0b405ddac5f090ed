/*
 * Client screen for editing an advanced spawner. It loads the menu's config into text boxes,
 * toggles and two dropdowns: a searchable, scrolling list of entity types and a sorted list of
 * factions. On save it builds a new config from those widgets, sends it with the menu's position,
 * and closes. The option lists are built once in the constructor, while the setup override
 * rebuilds the widgets and reloads the selections each time it runs. The render, click and scroll
 * handlers share the open flags and scroll offsets, and each recomputes the same geometry:
 * 14-pixel rows, at most eight visible, the entity list at (12,48) width 252 and the faction list
 * at (12,75) width 154.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.menu.AdvancedSpawnerMenu;

public class AdvancedSpawnerScreen extends AbstractContainerScreen<AdvancedSpawnerMenu> {
    private static final int TEXT_COLOR = 0xFF202020;
    private static final int MUTED_COLOR = 0xFF4B4B4B;
    private static final int INPUT_TEXT_COLOR = 0xFFFFFFFF;
    private static final int PANEL = 0xFFE8E0D2;
    private static final int PANEL_DARK = 0xFFC7BCA9;
    private static final int ROW_HOVER = 0xFFEFE8DC;
    private static final int ROW_SELECTED = 0xFFD5E8C7;
    /**
     * Visible rows in either dropdown. The drawing, hit-testing and scroll clamping all use this
     * value, so changing it changes both the list height and the scroll range.
     */
    private static final int DROPDOWN_ROWS = 8;

    /**
     * Filled in the constructor and not refreshed while the screen is open; filteredEntities
     * narrows it by the search text.
     */
    private final List<ResourceLocation> entityOptions = new ArrayList<>();
    private final List<String> factionOptions = new ArrayList<>();

    private EditBox entitySearch;
    private EditBox entityNbt;
    private EditBox minToSpawn;
    private EditBox maxToSpawn;
    private EditBox spawnDelay;
    private EditBox playerRange;
    private EditBox mobRange;
    private EditBox spawnRange;
    private EditBox maxNearby;
    private EditBox spawnYOffset;

    private ResourceLocation selectedEntity;
    private String selectedFaction;
    private boolean entityDropdownOpen;
    private boolean factionDropdownOpen;
    /**
     * Index of the first visible row, kept between 0 and size minus DROPDOWN_ROWS; with 20 matches
     * it ranges from 0 to 12.
     */
    private int entityScroll;
    private int factionScroll;
    private boolean lightSensitive;
    private boolean redstoneSensitive;
    private boolean redstoneMode;
    private boolean transparent;
    private boolean debugMode;
    private Button entityButton;
    private Button factionButton;
    private Button lightButton;
    private Button redstoneButton;
    private Button redstoneModeButton;
    private Button transparentButton;
    private Button debugButton;

    public AdvancedSpawnerScreen(AdvancedSpawnerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Fixed panel size. The background fills f_97726_ by f_97727_ from the panel origin, and
        // every widget offset below assumes 348 by 236.
        f_97726_ = 348;
        f_97727_ = 236;
        f_97731_ = 10000;
        // The option lists are filled before any widget exists, so the dropdown code can rely on
        // them.
        buildEntityOptions();
        buildFactionOptions();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Selections and toggle flags are reloaded from the saved config every time this runs, so
        // unsaved toggle changes do not carry over a rebuild.
        AdvancedSpawnerConfig config = f_97732_.getConfig();
        // This can leave selectedEntity null; the search box then starts empty, and save writes an
        // empty id unless the typed text names a listed entity.
        selectedEntity = ResourceLocation.m_135820_(config.entityId());
        // A blank faction name falls back to "brigand", which buildFactionOptions always adds to
        // the list.
        selectedFaction = config.factionName().isBlank() ? "brigand" : config.factionName();
        lightSensitive = config.lightSensitive();
        redstoneSensitive = config.redstoneSensitive();
        redstoneMode = config.redstoneMode();
        transparent = config.transparent();
        debugMode = config.debugMode();

        entitySearch = addTextBox(f_97735_ + 12, f_97736_ + 28, 154, selectedEntity == null ? "" : selectedEntity.toString(), 128);
        // Opening one dropdown closes the other, so at most one is open at a time.
        entityButton = m_142416_(Button.m_253074_(Component.m_237115_("gui.ancientwarfare.advanced_spawner.select_entity"), b -> {
            entityDropdownOpen = !entityDropdownOpen;
            factionDropdownOpen = false;
        }).m_252987_(f_97735_ + 172, f_97736_ + 27, 92, 18).m_253136_());
        // Created with an empty label; refreshToggleLabels fills in the faction name, so it must
        // run after this button exists.
        factionButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> {
            factionDropdownOpen = !factionDropdownOpen;
            entityDropdownOpen = false;
        }).m_252987_(f_97735_ + 12, f_97736_ + 55, 154, 18).m_253136_());
        entityNbt = addTextBox(f_97735_ + 12, f_97736_ + 202, 322, config.entityNbt(), 2048);

        // Unsigned boxes accept only digits within the given length: three digits caps typed
        // counts at 999, and spawnDelay allows five digits.
        minToSpawn = addNumberBox(f_97735_ + 214, f_97736_ + 58, 34, config.minToSpawn(), 3);
        maxToSpawn = addNumberBox(f_97735_ + 278, f_97736_ + 58, 34, config.maxToSpawn(), 3);
        spawnDelay = addNumberBox(f_97735_ + 214, f_97736_ + 82, 34, config.spawnDelay(), 5);
        playerRange = addNumberBox(f_97735_ + 214, f_97736_ + 106, 34, config.playerRange(), 3);
        mobRange = addNumberBox(f_97735_ + 278, f_97736_ + 106, 34, config.mobRange(), 3);
        spawnRange = addNumberBox(f_97735_ + 214, f_97736_ + 130, 34, config.spawnRange(), 3);
        maxNearby = addNumberBox(f_97735_ + 278, f_97736_ + 130, 34, config.maxNearby(), 3);
        // Four characters include an optional minus sign, so values from -999 to 9999 can be
        // typed.
        spawnYOffset = addSignedNumberBox(f_97735_ + 214, f_97736_ + 154, 34, config.spawnYOffset(), 4);

        // Each toggle flips its field and then relabels all toggles. Save reads the field, not the
        // button.
        lightButton = addToggle(f_97735_ + 12, f_97736_ + 82, 80, "gui.ancientwarfare.advanced_spawner.light", lightSensitive, b -> { lightSensitive = !lightSensitive; refreshToggleLabels(); });
        redstoneButton = addToggle(f_97735_ + 98, f_97736_ + 82, 96, "gui.ancientwarfare.advanced_spawner.redstone", redstoneSensitive, b -> { redstoneSensitive = !redstoneSensitive; refreshToggleLabels(); });
        redstoneModeButton = addToggle(f_97735_ + 12, f_97736_ + 106, 122, "gui.ancientwarfare.advanced_spawner.mode", redstoneMode, b -> { redstoneMode = !redstoneMode; refreshToggleLabels(); });
        transparentButton = addToggle(f_97735_ + 12, f_97736_ + 130, 80, "gui.ancientwarfare.advanced_spawner.transparent", transparent, b -> { transparent = !transparent; refreshToggleLabels(); });
        debugButton = addToggle(f_97735_ + 98, f_97736_ + 130, 96, "gui.ancientwarfare.advanced_spawner.debug", debugMode, b -> { debugMode = !debugMode; refreshToggleLabels(); });

        // Save sends the config and closes; Close leaves without sending anything.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.ancientwarfare.advanced_spawner.save"), b -> save()).m_252987_(f_97735_ + 214, f_97736_ + 176, 58, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.ancientwarfare.advanced_spawner.close"), b -> m_7379_()).m_252987_(f_97735_ + 278, f_97736_ + 176, 58, 18).m_253136_());
        refreshToggleLabels();
    }

    /**
     * Collects the ids of registered entity types that pass the m_20584_ check and sorts them by
     * full "namespace:path" string, so entries group by namespace.
     */
    private void buildEntityOptions() {
        entityOptions.clear();
        BuiltInRegistries.f_256780_.m_6579_().stream()
                .filter(entry -> entry.getValue().m_20584_())
                .map(entry -> entry.getKey().m_135782_())
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .forEach(entityOptions::add);
    }

    /**
     * Adds "brigand" if the registry lacks it, so the blank-name default is always selectable,
     * then sorts alphabetically.
     */
    private void buildFactionOptions() {
        factionOptions.clear();
        factionOptions.addAll(FactionNpcDefaultsRegistry.factionNames());
        if (!factionOptions.contains("brigand")) {
            factionOptions.add("brigand");
        }
        factionOptions.sort(Comparator.naturalOrder());
    }

    /**
     * Registers the box as a screen widget and returns it, so callers can keep a reference and
     * read it at save time.
     */
    private EditBox addTextBox(int x, int y, int width, String value, int maxLength) {
        EditBox box = new EditBox(f_96547_, x, y, width, 16, Component.m_237119_());
        box.m_94199_(maxLength);
        box.m_94202_(INPUT_TEXT_COLOR);
        box.m_94205_(0xFFBFBFBF);
        box.m_94144_(value);
        return m_142416_(box);
    }

    private EditBox addNumberBox(int x, int y, int width, int value, int maxLength) {
        EditBox box = addTextBox(x, y, width, Integer.toString(value), maxLength);
        // Empty text is allowed so the player can clear a field while editing; save then uses the
        // field's fallback.
        box.m_94153_(text -> text.isEmpty() || text.matches("[0-9]+"));
        return box;
    }

    private EditBox addSignedNumberBox(int x, int y, int width, int value, int maxLength) {
        EditBox box = addTextBox(x, y, width, Integer.toString(value), maxLength);
        // A lone "-" does not match this pattern, so a minus sign can only be added in front of
        // digits that are already there.
        box.m_94153_(text -> text.isEmpty() || text.matches("-?[0-9]+"));
        return box;
    }

    private Button addToggle(int x, int y, int width, String labelKey, boolean value, Button.OnPress onPress) {
        return m_142416_(Button.m_253074_(toggleLabel(labelKey, value), onPress).m_252987_(x, y, width, 18).m_253136_());
    }

    private Component toggleLabel(String labelKey, boolean value) {
        // Fills the shared toggle translation with the label and the game's on/off text.
        return Component.m_237110_("gui.ancientwarfare.advanced_spawner.toggle", Component.m_237115_(labelKey), Component.m_237115_(value ? "options.on" : "options.off"));
    }

    /**
     * Rewrites every label from the current fields. The faction button shows the chosen name, and
     * the mode button shows powered/unpowered instead of on/off.
     */
    private void refreshToggleLabels() {
        factionButton.m_93666_(Component.m_237110_("gui.ancientwarfare.advanced_spawner.faction_value", selectedFaction));
        lightButton.m_93666_(toggleLabel("gui.ancientwarfare.advanced_spawner.light", lightSensitive));
        redstoneButton.m_93666_(toggleLabel("gui.ancientwarfare.advanced_spawner.redstone", redstoneSensitive));
        redstoneModeButton.m_93666_(Component.m_237110_("gui.ancientwarfare.advanced_spawner.mode_value", Component.m_237115_(redstoneMode ? "gui.ancientwarfare.advanced_spawner.powered" : "gui.ancientwarfare.advanced_spawner.unpowered")));
        transparentButton.m_93666_(toggleLabel("gui.ancientwarfare.advanced_spawner.transparent", transparent));
        debugButton.m_93666_(toggleLabel("gui.ancientwarfare.advanced_spawner.debug", debugMode));
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Fills the whole panel, then a 20-pixel header strip in which the title is drawn.
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, PANEL);
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + 20, PANEL_DARK);
        graphics.m_280614_(f_96547_, f_96539_, f_97735_ + 10, f_97736_ + 7, TEXT_COLOR, false);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.entity_search", 12, 18);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.faction", 12, 47);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.entity_nbt", 12, 193);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.count", 214, 49);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.to", 254, 62);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.delay", 214, 73);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.player", 214, 97);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.mob", 254, 97);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.spawn", 214, 121);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.nearby", 254, 121);
        drawLabel(graphics, "gui.ancientwarfare.advanced_spawner.y_offset", 214, 145);
    }

    private void renderDropdowns(GuiGraphics graphics, int mouseX, int mouseY) {
        // Called after the widgets are drawn, and the push/pop confines the z lift to the lists.
        graphics.m_280168_().m_85836_();
        // lift the dropdowns above the other widgets
        graphics.m_280168_().m_252880_(0, 0, 400);
        renderEntityDropdown(graphics, mouseX, mouseY);
        renderFactionDropdown(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Left empty on purpose; the title and labels are drawn in the background pass.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    private void drawLabel(GuiGraphics graphics, String key, int x, int y) {
        graphics.m_280614_(f_96547_, Component.m_237115_(key), f_97735_ + x, f_97736_ + y, TEXT_COLOR, false);
    }

    /**
     * Filters by the current search text every frame and clamps the scroll first, so narrowing the
     * search cannot leave the list scrolled past its end. For example, 3 matches with a scroll of
     * 10 clamps to 0.
     */
    private void renderEntityDropdown(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!entityDropdownOpen) return;
        List<ResourceLocation> filtered = filteredEntities();
        entityScroll = Math.min(entityScroll, Math.max(0, filtered.size() - DROPDOWN_ROWS));
        int x = f_97735_ + 12;
        int y = f_97736_ + 48;
        int width = 252;
        renderDropdown(graphics, x, y, width, filtered.size());
        for (int row = 0; row < DROPDOWN_ROWS; row++) {
            int index = entityScroll + row;
            if (index >= filtered.size()) break;
            ResourceLocation id = filtered.get(index);
            renderDropdownRow(graphics, x, y, width, row, id.toString(), id.equals(selectedEntity), mouseX, mouseY);
        }
    }

    /**
     * No clamp is needed here: the faction list never changes size, and scroll() already bounds
     * factionScroll.
     */
    private void renderFactionDropdown(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!factionDropdownOpen) return;
        int x = f_97735_ + 12;
        int y = f_97736_ + 75;
        int width = 154;
        renderDropdown(graphics, x, y, width, factionOptions.size());
        for (int row = 0; row < DROPDOWN_ROWS; row++) {
            int index = factionScroll + row;
            if (index >= factionOptions.size()) break;
            String faction = factionOptions.get(index);
            renderDropdownRow(graphics, x, y, width, row, faction, faction.equals(selectedFaction), mouseX, mouseY);
        }
    }

    /**
     * The list is rows × 14 pixels high, with rows capped at DROPDOWN_ROWS, inside a one-pixel
     * dark border. With no matches only a two-pixel border strip is drawn.
     */
    private void renderDropdown(GuiGraphics graphics, int x, int y, int width, int size) {
        int rows = Math.min(DROPDOWN_ROWS, size);
        graphics.m_280509_(x - 1, y - 1, x + width + 1, y + rows * 14 + 1, 0xFF3A332B);
        graphics.m_280509_(x, y, x + width, y + rows * 14, 0xFFF8F2E8);
    }

    /**
     * Selection colour wins over hover colour. Text is trimmed to the width minus 8, leaving 4
     * pixels of padding on each side.
     */
    private void renderDropdownRow(GuiGraphics graphics, int x, int y, int width, int row, String text, boolean selected, int mouseX, int mouseY) {
        int rowY = y + row * 14;
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= rowY && mouseY < rowY + 14;
        if (selected || hovered) {
            graphics.m_280509_(x, rowY, x + width, rowY + 14, selected ? ROW_SELECTED : ROW_HOVER);
        }
        graphics.m_280614_(f_96547_, Component.m_237113_(f_96547_.m_92834_(text, width - 8)), x + 4, rowY + 3, TEXT_COLOR, false);
    }

    /**
     * An open dropdown gets the click first, so a click on a row never reaches the widget
     * underneath. A click outside the list falls through, and the list stays open.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (entityDropdownOpen && selectEntity(mouseX, mouseY)) return true;
        if (factionDropdownOpen && selectFaction(mouseX, mouseY)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Repeats the render's filtering and clamping so the clicked row maps to the entry that was
     * drawn. Picking an entry copies its id into the search box, which then becomes the filter.
     */
    private boolean selectEntity(double mouseX, double mouseY) {
        List<ResourceLocation> filtered = filteredEntities();
        entityScroll = Math.min(entityScroll, Math.max(0, filtered.size() - DROPDOWN_ROWS));
        int x = f_97735_ + 12;
        int y = f_97736_ + 48;
        int width = 252;
        int row = dropdownRow(mouseX, mouseY, x, y, width, filtered.size());
        if (row < 0) return false;
        // This index is always in range: row is below min(8, size), and the scroll was just
        // clamped to at most size minus 8.
        selectedEntity = filtered.get(entityScroll + row);
        entitySearch.m_94144_(selectedEntity.toString());
        entityDropdownOpen = false;
        return true;
    }

    private boolean selectFaction(double mouseX, double mouseY) {
        int x = f_97735_ + 12;
        int y = f_97736_ + 75;
        int width = 154;
        int row = dropdownRow(mouseX, mouseY, x, y, width, factionOptions.size());
        if (row < 0) return false;
        // In range for the same reason as the entity case, since factionScroll only changes
        // through scroll().
        selectedFaction = factionOptions.get(factionScroll + row);
        factionDropdownOpen = false;
        refreshToggleLabels();
        return true;
    }

    /**
     * Returns -1 outside the list box, otherwise the row under the cursor. For example, 30 pixels
     * below the top gives row 2. An empty list has no area, so it always gives -1.
     */
    private int dropdownRow(double mouseX, double mouseY, int x, int y, int width, int size) {
        int rows = Math.min(DROPDOWN_ROWS, size);
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + rows * 14) return -1;
        return Math.min(rows - 1, (int) ((mouseY - y) / 14));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While a text box has focus, every key but Escape (256) goes to it, so typing the
        // inventory key's letter does not close the screen and lose the edits.
        return m_7222_() instanceof EditBox box && box.m_93696_() && keyCode != 256
                ? box.m_7933_(keyCode, scanCode, modifiers) : super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * While a dropdown is open, the wheel scrolls it wherever the cursor is and the event is
     * consumed. The entity list takes priority.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (entityDropdownOpen) {
            entityScroll = scroll(entityScroll, filteredEntities().size(), delta);
            return true;
        }
        if (factionDropdownOpen) {
            factionScroll = scroll(factionScroll, factionOptions.size(), delta);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Moves exactly one row per event whatever the delta's size; a positive delta moves toward the
     * top. With size 20, value 12 and delta -1, the result is min(12, 13) = 12, so it stays on the
     * last page.
     */
    private int scroll(int value, int size, double delta) {
        int max = Math.max(0, size - DROPDOWN_ROWS);
        return Math.max(0, Math.min(max, value - (int) Math.signum(delta)));
    }

    /**
     * Case-insensitive substring match on the full id; blank text returns every option. The null
     * check covers calls made before the widgets exist.
     */
    private List<ResourceLocation> filteredEntities() {
        String filter = entitySearch == null ? "" : entitySearch.m_94155_().toLowerCase(Locale.ROOT);
        return entityOptions.stream()
                .filter(id -> filter.isBlank() || id.toString().toLowerCase(Locale.ROOT).contains(filter))
                .toList();
    }

    /**
     * If the typed text parses to a listed id, it overrides the dropdown pick, so typing a full id
     * is enough. Otherwise the last picked entity is saved even if the box shows other text.
     */
    private void save() {
        ResourceLocation entity = selectedEntity;
        ResourceLocation typed = ResourceLocation.m_135820_(entitySearch.m_94155_());
        if (typed != null && entityOptions.contains(typed)) entity = typed;
        // Empty or unparsable counts default to 1, and all other numeric fields default to 0.
        AdvancedSpawnerConfig config = new AdvancedSpawnerConfig(
                entity == null ? "" : entity.toString(), selectedFaction, entityNbt.m_94155_(), number(minToSpawn, 1),
                number(maxToSpawn, 1), number(spawnDelay, 0), number(playerRange, 0), number(mobRange, 0),
                number(spawnRange, 0), number(maxNearby, 0), signedNumber(spawnYOffset, 0), lightSensitive,
                redstoneSensitive, redstoneMode, transparent, debugMode);
        // Sends the config keyed by the menu's block position, then closes the screen.
        AWCorePlatform.setAdvancedSpawnerConfig(f_97732_.getPos(), config);
        m_7379_();
    }

    /**
     * Clamps the result to at least 0; empty or unparsable text returns the fallback.
     */
    private int number(EditBox box, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(box.m_94155_()));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Keeps the sign. Empty text or a lone "-" fails to parse and returns the fallback.
     */
    private int signedNumber(EditBox box, int fallback) {
        try {
            return Integer.parseInt(box.m_94155_());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Draw order matters: the base pass and widgets come first, then the dropdowns so they cover
     * the widgets, then the final overlay call.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderDropdowns(graphics, mouseX, mouseY);
        m_280072_(graphics, mouseX, mouseY);
    }
}
