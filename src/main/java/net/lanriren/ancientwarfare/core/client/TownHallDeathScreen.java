/*
 * Shows a searchable, scrollable list of NPC death records taken from the parent screen's menu,
 * beside a scrollable panel of details for the selected record. Rendering and every mouse handler
 * rebuild the filtered list and the detail rows from scratch, then clamp both scroll offsets.
 * Because of that, the only state kept between frames is the search text, the two offsets, the
 * dragged panel and the selected record id. When the stored id is not in the filtered list,
 * selection falls back to the first entry. Closing switches back to the parent while the menu
 * still matches; otherwise the parent's deathRecordsRemoved is called on removal.
 */
package net.lanriren.ancientwarfare.core.client;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.menu.TownHallMenu;
import net.lanriren.ancientwarfare.core.tile.TownHallBlockEntity;

public class TownHallDeathScreen extends Screen {
    /**
     * Prefix shared by every translation key this screen builds, including status, field, slot and
     * command keys.
     */
    private static final String KEY = "gui.ancientwarfare.town_hall.";
    /**
     * Each row holds three text lines drawn at offsets 3, 13 and 23, so 34 pixels leaves a small
     * margin below the last line.
     */
    private static final int ROW_HEIGHT = 34;
    private static final int PADDING = 3;
    private static final int SCROLLBAR_WIDTH = 12;
    private static final DateTimeFormatter DEATH_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final TownHallScreen parent;
    private EditBox search;
    private int left;
    private int top;
    private int guiWidth;
    private int guiHeight;
    private int listWidth;
    private int listScroll;
    private int detailScroll;
    /**
     * -1 when no drag is active, 0 while the list scrollbar is dragged, 1 while the detail
     * scrollbar is dragged; scrollToMouse ignores any other value.
     */
    private int draggingPanel = -1;
    /**
     * May be null or name a record the search hides; selection() replaces it with the first
     * visible entry in those cases.
     */
    private UUID selectedRecord;
    /**
     * Set only on the path in m_7379_ that switches back to the parent, and read by m_7861_ to
     * skip the deathRecordsRemoved call.
     */
    private boolean returningToParent;

    public TownHallDeathScreen(TownHallScreen parent) {
        super(Component.m_237115_(KEY + "records"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Sizes clamp to the available area minus a 12 pixel margin. Example: with 300 in
        // f_96543_, guiWidth is 288 and listWidth is max(108, 288*37/100 = 106) = 108; with 1000,
        // guiWidth is 440 and 440*37/100 = 162 is capped to 160.
        guiWidth = Math.min(440, Math.max(1, this.f_96543_ - 12));
        guiHeight = Math.min(290, Math.max(1, this.f_96544_ - 12));
        listWidth = Math.min(160, Math.max(108, guiWidth * 37 / 100));
        left = (this.f_96543_ - guiWidth) / 2;
        top = (this.f_96544_ - guiHeight) / 2;

        // The search box is recreated each time this runs, so the old text is read first and
        // copied into the new box.
        String query = this.search == null ? "" : this.search.m_94155_();
        this.search = new EditBox(this.f_96547_, left + 10, top + 36, listWidth - 20, 10,
                Component.m_237115_(KEY + "search"));
        this.search.m_94182_(false);
        this.search.m_94199_(128);
        this.search.m_94144_(query);
        // Any text change moves the list back to the top, because the old offset may point past
        // the shorter filtered list.
        this.search.m_94151_(value -> listScroll = 0);
        this.m_142416_(this.search);

        this.m_142416_(new LegacyTexturedButton(left + guiWidth - 64, top + 8, 56, 14,
                Component.m_237115_("gui.ancientwarfare.drafting.back"), button -> m_7379_()));
        // A drag in progress is dropped because the layout it was measured against has just been
        // recomputed.
        this.draggingPanel = -1;
    }

    private TownHallMenu menu() {
        return parent.m_6262_();
    }

    private int listTop() {
        return top + 56;
    }

    private int listHeight() {
        return guiHeight - 64;
    }

    private int detailLeft() {
        return left + listWidth + 4;
    }

    private int detailWidth() {
        return guiWidth - listWidth - 12;
    }

    private int detailHeight() {
        return guiHeight - 40;
    }

    private List<TownHallBlockEntity.NpcDeathEntry> filteredEntries() {
        // The query is lowercased and trimmed, so a query of only spaces filters nothing.
        String query = this.search == null ? "" : this.search.m_94155_().toLowerCase(Locale.ROOT).trim();
        List<TownHallBlockEntity.NpcDeathEntry> entries = new ArrayList<>(menu().getDeathNotices());
        // The menu's list is copied before reversal, so the last stored notice is shown first
        // without changing the menu's list.
        Collections.reverse(entries);
        if (!query.isEmpty()) {
            // The match runs against name, profession and status joined with spaces, so one query
            // can span fields, for example the end of a name plus the start of a profession.
            entries.removeIf(entry -> !(name(entry) + " " + profession(entry) + " " + status(entry).getString())
                    .toLowerCase(Locale.ROOT).contains(query));
        }
        return entries;
    }

    /**
     * Has a side effect: when the stored id is missing, it selects the first entry and resets the
     * detail scroll. It returns null only for an empty list.
     */
    private TownHallBlockEntity.NpcDeathEntry selection(List<TownHallBlockEntity.NpcDeathEntry> entries) {
        for (TownHallBlockEntity.NpcDeathEntry entry : entries) {
            if (entry.recordId().equals(selectedRecord))
                return entry;
        }
        if (entries.isEmpty())
            return null;
        selectedRecord = entries.get(0).recordId();
        detailScroll = 0;
        return entries.get(0);
    }

    private static Component status(TownHallBlockEntity.NpcDeathEntry entry) {
        // Checks run in priority order: resurrected, then in progress, then able to be
        // resurrected, else just recorded.
        String state = entry.resurrected() ? "resurrected" : entry.beingResurrected() ? "resurrecting"
                : entry.canResurrect() ? "awaiting_resurrection" : "recorded";
        return Component.m_237115_(KEY + state);
    }

    private static String name(TownHallBlockEntity.NpcDeathEntry entry) {
        // A blank stored name falls back to the profession text, so each row still has a title.
        return entry.npcName().isBlank() ? profession(entry) : entry.npcName();
    }

    private static String profession(TownHallBlockEntity.NpcDeathEntry entry) {
        // Key lookup order: the subtype key if it has a translation, else the base key, else the
        // base key with "_npc" added. If none of these translates, the raw npcType string is
        // returned.
        String subtype = entry.details().m_128461_("NpcSubtype");
        String key = "entity.ancientwarfare." + entry.npcType();
        if (!subtype.isBlank() && I18n.m_118936_(key + "." + subtype)) {
            key += "." + subtype;
        } else if (!I18n.m_118936_(key) && I18n.m_118936_(key + "_npc")) {
            key += "_npc";
        }
        return I18n.m_118936_(key) ? Component.m_237115_(key).getString() : entry.npcType();
    }

    private static int listContentHeight(int count) {
        // Rows plus 10 extra pixels; for example 3 entries give 10 + 3*34 = 112.
        return 10 + count * ROW_HEIGHT;
    }

    private int maxListScroll(int count) {
        // Example: guiHeight 290 gives listHeight 226, and 10 entries give content 350, so the
        // maximum offset is 350 - 226 + 6 = 130. A short list yields 0.
        return Math.max(0, listContentHeight(count) - listHeight() + PADDING * 2);
    }

    private int maxDetailScroll(List<DetailRow> rows) {
        return Math.max(0, detailContentHeight(rows) - detailHeight() + PADDING * 2);
    }

    private static int detailContentHeight(List<DetailRow> rows) {
        // Each text row adds 11 and each item row adds 22, plus the same 10 pixel allowance used
        // for the list.
        return 10 + rows.stream().mapToInt(DetailRow::height).sum();
    }

    private void clampScroll(int count, List<DetailRow> rows) {
        // Both offsets are kept within 0 and their maximum after filtering or a selection change
        // shrinks the content; the outer max forces 0 when the maximum is 0.
        listScroll = Math.max(0, Math.min(listScroll, maxListScroll(count)));
        detailScroll = Math.max(0, Math.min(detailScroll, maxDetailScroll(rows)));
    }

    /**
     * Returns -1 outside the inner list area (padding and scrollbar strip excluded), above the
     * first row, or past the last entry.
     */
    private int rowAt(double x, double y, int count) {
        if (!inside(x, y, left + 8, listTop(), listWidth - 8, listHeight()))
            return -1;
        // Undoes the drawing offset used in renderList. Example: listTop 100, no scroll, y 145
        // gives 145 - 100 - 3 - 5 = 37, which is row 1.
        double contentY = y - listTop() - PADDING - 5 + listScroll;
        if (contentY < 0)
            return -1;
        int row = (int) contentY / ROW_HEIGHT;
        return row < count ? row : -1;
    }

    private static boolean inside(double x, double y, int left, int top, int width, int height) {
        // The right edge stops SCROLLBAR_WIDTH short of the panel edge, so clicks and hovers on
        // the scrollbar never count as content.
        return x >= left + PADDING && x < left + width - SCROLLBAR_WIDTH && y >= top + PADDING
                && y < top + height - PADDING;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        LegacyGuiStyle.background(graphics, left, top, guiWidth, guiHeight);
        String header = Component.m_237110_(KEY + "deaths_total", menu().getDeathNotices().size()).getString();
        graphics.m_280056_(this.f_96547_, fitted(header, guiWidth - 80), left + 8, top + 10, 0xFFFFFFFF, false);
        graphics.m_280509_(left + 8, top + 32, left + listWidth - 8, top + 50, 0xFFE6E6E6);
        graphics.m_280509_(left + 9, top + 33, left + listWidth - 9, top + 49, 0xFF000000);
        // The placeholder label is drawn only while the box holds no text and m_93696_ returns
        // false.
        if (search.m_94155_().isEmpty() && !search.m_93696_()) {
            graphics.m_280056_(this.f_96547_,
                    fitted(Component.m_237115_(KEY + "search").getString(), listWidth - 20), left + 10, top + 36,
                    0xFF888888, false);
        }

        // Filtering, selection, row building and clamping all run before drawing, so both panels
        // and the tooltips use the same valid offsets.
        List<TownHallBlockEntity.NpcDeathEntry> entries = filteredEntries();
        TownHallBlockEntity.NpcDeathEntry selected = selection(entries);
        List<DetailRow> details = detailRows(selected);
        clampScroll(entries.size(), details);
        renderList(graphics, entries, mouseX, mouseY);
        ItemStack hoveredItem = renderDetails(graphics, details, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // An item tooltip takes precedence; the name tooltip is considered only when no item is
        // hovered.
        if (!hoveredItem.m_41619_()) {
            graphics.m_280153_(this.f_96547_, hoveredItem, mouseX, mouseY);
        } else {
            int hovered = rowAt(mouseX, mouseY, entries.size());
            // The full name is shown as a tooltip only when it is wider than the row text space,
            // which is the case where the drawn name was shortened.
            if (hovered >= 0
                    && this.f_96547_.m_92895_(name(entries.get(hovered))) > listWidth - SCROLLBAR_WIDTH - 16 - 6) {
                graphics.m_280557_(this.f_96547_, Component.m_237113_(name(entries.get(hovered))), mouseX, mouseY);
            }
        }
    }

    private void renderList(GuiGraphics graphics, List<TownHallBlockEntity.NpcDeathEntry> entries, int mouseX,
            int mouseY) {
        int panelLeft = left + 8;
        int panelWidth = listWidth - 8;
        LegacyGuiStyle.background(graphics, panelLeft, listTop(), panelWidth, listHeight());
        DraftingStationScreen.drawScrollbar(graphics, panelLeft, listTop(), panelWidth, listHeight(),
                listContentHeight(entries.size()), listScroll, maxListScroll(entries.size()));
        int right = panelLeft + panelWidth - SCROLLBAR_WIDTH;
        int hovered = rowAt(mouseX, mouseY, entries.size());
        graphics.m_280262_();
        graphics.m_280588_(panelLeft + PADDING, listTop() + PADDING, right,
                listTop() + listHeight() - PADDING);
        // Only rows near the visible window are drawn. Example: listScroll 75 gives first (75 -
        // 5)/34 = 2, and listHeight 226 gives last = min(count, 2 + 6 + 3) = 11.
        int first = Math.max(0, (listScroll - 5) / ROW_HEIGHT);
        int last = Math.min(entries.size(), first + listHeight() / ROW_HEIGHT + 3);
        for (int row = first; row < last; row++) {
            TownHallBlockEntity.NpcDeathEntry entry = entries.get(row);
            int x = panelLeft + PADDING + 2;
            int y = listTop() + PADDING + 5 + row * ROW_HEIGHT - listScroll;
            int rowWidth = right - x - 2;
            // Selected or hovered rows take the texture region at v 80; other rows use v 40.
            int stateY = entry.recordId().equals(selectedRecord) || row == hovered ? 80 : 40;
            LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, x, y, rowWidth, ROW_HEIGHT, 0, stateY,
                    256, 40);
            graphics.m_280056_(this.f_96547_, fitted(name(entry), rowWidth - 6), x + 3, y + 3, 0xFFFFFFFF, false);
            graphics.m_280056_(this.f_96547_, fitted(profession(entry), rowWidth - 6), x + 3, y + 13, 0xFFCCCCCC,
                    false);
            graphics.m_280056_(this.f_96547_, fitted(status(entry).getString(), rowWidth - 6), x + 3, y + 23,
                    entry.resurrected() ? 0xFFB6DE9A : 0xFFE9CC9A, false);
        }
        if (entries.isEmpty()) {
            Component empty = Component.m_237115_(KEY
                    + (menu().getDeathNotices().isEmpty() ? "empty" : "no_results"));
            int y = listTop() + 8;
            for (FormattedCharSequence line : this.f_96547_.m_92923_(empty, panelWidth - SCROLLBAR_WIDTH - 14)) {
                graphics.m_280649_(this.f_96547_, line, panelLeft + 7, y, 0xFFCCCCCC, false);
                y += 11;
            }
        }
        graphics.m_280262_();
        graphics.m_280618_();
    }

    private ItemStack renderDetails(GuiGraphics graphics, List<DetailRow> rows, int mouseX, int mouseY) {
        int panelLeft = detailLeft();
        int panelTop = top + 32;
        int panelWidth = detailWidth();
        LegacyGuiStyle.background(graphics, panelLeft, panelTop, panelWidth, detailHeight());
        DraftingStationScreen.drawScrollbar(graphics, panelLeft, panelTop, panelWidth, detailHeight(),
                detailContentHeight(rows), detailScroll, maxDetailScroll(rows));
        graphics.m_280262_();
        graphics.m_280588_(panelLeft + PADDING, panelTop + PADDING,
                panelLeft + panelWidth - SCROLLBAR_WIDTH, panelTop + detailHeight() - PADDING);
        int x = panelLeft + PADDING + 4;
        // Row positions start at the top of the panel minus the scroll offset. y advances for
        // every row, but only rows overlapping the inner area are drawn.
        int y = panelTop + PADDING + 5 - detailScroll;
        ItemStack hovered = ItemStack.f_41583_;
        for (DetailRow row : rows) {
            if (y + row.height() > panelTop + PADDING && y < panelTop + detailHeight() - PADDING) {
                // A non-null stack marks an item row; text rows carry null for both label and
                // stack.
                if (row.stack() != null) {
                    LegacyGuiStyle.slot(graphics, panelLeft, panelTop, 7, y - panelTop + 1);
                    if (!row.stack().m_41619_()) {
                        graphics.m_280480_(row.stack(), x, y + 1);
                        graphics.m_280370_(this.f_96547_, row.stack(), x, y + 1);
                        // The hover test also requires the pointer to be inside the inner panel,
                        // so icons scrolled out of view never raise a tooltip.
                        if (inside(mouseX, mouseY, panelLeft, panelTop, panelWidth, detailHeight())
                                && mouseX >= x && mouseX < x + 16 && mouseY >= y + 1 && mouseY < y + 17)
                            hovered = row.stack();
                    }
                    graphics.m_280056_(this.f_96547_,
                            fitted(row.label().getString(), panelWidth - SCROLLBAR_WIDTH - 38),
                            x + 22, y + 1, 0xFFCCCCCC, false);
                    // An empty stack is drawn as an empty slot with the "none" label instead of an
                    // item name.
                    String itemName = row.stack().m_41619_()
                            ? Component.m_237115_(KEY + "none").getString()
                            : row.stack().m_41786_().getString();
                    graphics.m_280056_(this.f_96547_, fitted(itemName, panelWidth - SCROLLBAR_WIDTH - 38), x + 22,
                            y + 10, 0xFFFFFFFF, false);
                } else {
                    graphics.m_280649_(this.f_96547_, row.text(), x, y, row.color(), false);
                }
            }
            y += row.height();
        }
        graphics.m_280262_();
        graphics.m_280618_();
        return hovered;
    }

    /**
     * Text values are wrapped into 11 pixel lines up front, each stored as its own row. That is
     * why detailContentHeight can sum row heights, and why scrolling and drawing need no further
     * layout.
     */
    private List<DetailRow> detailRows(TownHallBlockEntity.NpcDeathEntry entry) {
        List<DetailRow> rows = new ArrayList<>();
        if (entry == null) {
            addText(rows, Component.m_237115_(KEY + "select_record"), 0xFFCCCCCC);
            return rows;
        }
        CompoundTag data = entry.details();
        addText(rows, Component.m_237113_(name(entry)), 0xFFFFFFFF);
        addField(rows, "profession", profession(entry));
        addField(rows, "status", status(entry).getString());
        String owner = data.m_128461_("OwnerName");
        // The owner shown is OwnerName if present, then the Owner UUID as a string, then the
        // unknown label.
        if (owner.isBlank() && data.m_128403_("Owner"))
            owner = data.m_128342_("Owner").toString();
        addField(rows, "owner", owner.isBlank() ? unknown() : owner);
        addField(rows, "death_cause", entry.deathCause());
        // The plain DeathMessage is the default. It is replaced only when DeathMessageJson is
        // non-blank and parses to a non-null component, and it is left out entirely when the
        // result is blank.
        Component deathMessage = Component.m_237113_(data.m_128461_("DeathMessage"));
        if (!data.m_128461_("DeathMessageJson").isBlank()) {
            try {
                Component localized = Component.Serializer.m_130701_(data.m_128461_("DeathMessageJson"));
                if (localized != null) {
                    deathMessage = localized;
                }
            } catch (RuntimeException ignored) {
                // Keep the plain-text fallback for malformed data.
            }
        }
        if (!deathMessage.getString().isBlank())
            addText(rows, deathMessage, 0xFFE9CC9A);
        if (!data.m_128461_("KillerName").isBlank())
            addField(rows, "killer", data.m_128461_("KillerName"));
        long time = data.m_128454_("DeathTimeMillis");
        // Values of zero or less show the unknown label. Positive values are epoch milliseconds
        // formatted in the system default zone, for example 2024-05-01 13:45:00.
        addField(rows, "death_time", time > 0
                ? DEATH_DATE.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault())) : unknown());
        // Game time is listed only when the type 99 check passes and the stored value is not
        // negative.
        if (data.m_128425_("DeathGameTime", 99) && data.m_128454_("DeathGameTime") >= 0) {
            addField(rows, "game_time", Long.toString(data.m_128454_("DeathGameTime")));
        }
        addField(rows, "dimension",
                data.m_128461_("Dimension").isBlank() ? unknown() : data.m_128461_("Dimension"));
        addField(rows, "position", coordinates(entry.pos()));
        if (data.m_128403_("NpcUUID"))
            addField(rows, "npc_uuid", data.m_128342_("NpcUUID").toString());
        if (data.m_128425_("MaxHealth", 99))
            addField(rows, "max_health", number(data.m_128457_("MaxHealth")));
        if (data.m_128425_("AttackDamage", 99))
            addField(rows, "attack_damage", number(data.m_128459_("AttackDamage")));
        if (data.m_128425_("CombatRank", 99))
            addField(rows, "rank", Integer.toString(data.m_128451_("CombatRank")));
        if (!data.m_128461_("Command").isBlank()) {
            // The command name is lowercased to form a translation key; when no translation
            // exists, the raw stored string is shown.
            String commandKey = KEY + "command." + data.m_128461_("Command").toLowerCase(Locale.ROOT);
            addField(rows, "command", I18n.m_118936_(commandKey) ? Component.m_237115_(commandKey).getString()
                    : data.m_128461_("Command"));
        }
        if (data.m_128425_("CommandTarget", 99))
            addField(rows, "command_target",
                    coordinates(BlockPos.m_122022_(data.m_128454_("CommandTarget"))));
        // When HomeSet is stored as true, HomePos is shown as coordinates; when false, the "none"
        // label is shown; when absent, no home row is added at all.
        if (data.m_128441_("HomeSet")) {
            addField(rows, "home", data.m_128471_("HomeSet")
                    ? coordinates(BlockPos.m_122022_(data.m_128454_("HomePos")))
                    : Component.m_237115_(KEY + "none").getString());
        }
        if (data.m_128425_("TownHallPos", 99))
            addField(rows, "town_hall", coordinates(BlockPos.m_122022_(data.m_128454_("TownHallPos"))));
        if (!data.m_128461_("MountType").isBlank())
            addField(rows, "mount", data.m_128461_("MountType"));
        // Each compound in the Equipment list becomes one item row, labelled by its Slot string
        // and showing the stack read from its Stack tag.
        ListTag equipment = data.m_128437_("Equipment", 10);
        if (!equipment.isEmpty()) {
            addText(rows, Component.m_237115_(KEY + "equipment_at_death"), 0xFFE9CC9A);
            for (int i = 0; i < equipment.size(); i++) {
                CompoundTag equipped = equipment.m_128728_(i);
                rows.add(DetailRow.item(Component.m_237115_(KEY + "slot." + equipped.m_128461_("Slot")),
                        ItemStack.m_41712_(equipped.m_128469_("Stack"))));
            }
        }
        // Each supply adds an item row only when a compound is stored under that name. The label
        // key uses the lowercased name, for example KEY + "food".
        for (String supply : List.of("Food", "Orders", "Upkeep")) {
            if (data.m_128425_(supply, 10))
                rows.add(DetailRow.item(Component.m_237115_(KEY + supply.toLowerCase(Locale.ROOT)),
                        ItemStack.m_41712_(data.m_128469_(supply))));
        }
        return rows;
    }

    private void addField(List<DetailRow> rows, String key, String value) {
        addText(rows, Component.m_237110_(KEY + key, value), 0xFFDDDDDD);
    }

    private void addText(List<DetailRow> rows, Component text, int color) {
        // The wrap width never drops below 24 pixels, so a very narrow panel still produces rows
        // instead of failing to wrap.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(text, Math.max(24,
                detailWidth() - SCROLLBAR_WIDTH - 14))) {
            rows.add(new DetailRow(line, null, null, 11, color));
        }
    }

    private String fitted(String text, int width) {
        // Negative widths from small layouts are clamped to 0 before fitting.
        return DraftingStationScreen.fittedText(this.f_96547_, text, Math.max(0, width));
    }

    private static String coordinates(BlockPos pos) {
        return pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
    }

    private static String number(double value) {
        // Uses one decimal place in the root locale, so the separator is always a dot; for example
        // 20 prints as "20.0".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String unknown() {
        return Component.m_237115_(KEY + "unknown").getString();
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // Rebuilds and clamps the same state used for drawing, so hit tests match what was shown
        // in the last frame.
        List<TownHallBlockEntity.NpcDeathEntry> entries = filteredEntries();
        List<DetailRow> rows = detailRows(selection(entries));
        clampScroll(entries.size(), rows);
        // A scrollbar press starts a drag only when the panel can actually scroll, and it jumps
        // straight to the pressed position.
        if (button == 0
                && DraftingStationScreen.insideScrollbar(x, y, left + 8, listTop(), listWidth - 8, listHeight())
                && maxListScroll(entries.size()) > 0) {
            draggingPanel = 0;
            scrollToMouse(y, entries.size(), rows);
            return true;
        }
        if (button == 0
                && DraftingStationScreen.insideScrollbar(x, y, detailLeft(), top + 32, detailWidth(),
                detailHeight())
                && maxDetailScroll(rows) > 0) {
            draggingPanel = 1;
            scrollToMouse(y, entries.size(), rows);
            return true;
        }
        int row = rowAt(x, y, entries.size());
        if (button == 0 && row >= 0) {
            // Clicking a row selects it and returns the detail panel to the top.
            selectedRecord = entries.get(row).recordId();
            detailScroll = 0;
            return true;
        }
        return super.m_6375_(x, y, button);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        List<TownHallBlockEntity.NpcDeathEntry> entries = filteredEntries();
        List<DetailRow> rows = detailRows(selection(entries));
        if (inside(x, y, left + 8, listTop(), listWidth - 8, listHeight())
                || DraftingStationScreen.insideScrollbar(x, y, left + 8, listTop(), listWidth - 8, listHeight())) {
            // Only the sign of delta is used: one wheel step moves the list by two rows (68
            // pixels) and the details by 33 pixels, which is three text lines.
            listScroll -= (int) Math.signum(delta) * ROW_HEIGHT * 2;
        } else if (inside(x, y, detailLeft(), top + 32, detailWidth(), detailHeight())
                || DraftingStationScreen.insideScrollbar(x, y, detailLeft(), top + 32, detailWidth(),
                detailHeight())) {
            detailScroll -= (int) Math.signum(delta) * 33;
        } else {
            return super.m_6050_(x, y, delta);
        }
        // Clamping afterwards stops the wheel from scrolling past either end.
        clampScroll(entries.size(), rows);
        return true;
    }

    /**
     * Maps the pointer y to an offset for whichever panel is being dragged, using that panel's own
     * top, height and content size.
     */
    private void scrollToMouse(double y, int count, List<DetailRow> rows) {
        if (draggingPanel == 0) {
            listScroll = DraftingStationScreen.scrollOffsetAtMouse(y, listTop(), listHeight(),
                    listContentHeight(count), maxListScroll(count));
        } else if (draggingPanel == 1) {
            detailScroll = DraftingStationScreen.scrollOffsetAtMouse(y, top + 32, detailHeight(),
                    detailContentHeight(rows), maxDetailScroll(rows));
        }
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dragX, double dragY) {
        // The drag keeps following the pointer even after it leaves the scrollbar, until button 0
        // is released.
        if (button == 0 && draggingPanel >= 0) {
            List<TownHallBlockEntity.NpcDeathEntry> entries = filteredEntries();
            scrollToMouse(y, entries.size(), detailRows(selection(entries)));
            return true;
        }
        return super.m_7979_(x, y, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        // Only releasing button 0 ends a drag, matching the button that started it.
        if (button == 0)
            draggingPanel = -1;
        return super.m_6348_(x, y, button);
    }

    @Override
    public void m_86600_() {
        this.search.m_94120_();
        // While the player's f_36096_ is this screen's menu, a failed check from m_6084_,
        // m_213877_ or m_6875_ calls m_6915_. When there is no player or the menu differs, the
        // screen is cleared.
        if (this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.f_36096_ == menu()) {
            if (!this.f_96541_.f_91074_.m_6084_() || this.f_96541_.f_91074_.m_213877_()
                    || !menu().m_6875_(this.f_96541_.f_91074_)) {
                this.f_96541_.f_91074_.m_6915_();
            }
        } else {
            this.f_96541_.m_91152_(null);
        }
    }

    @Override
    public void m_7379_() {
        // Switches back to the parent only while the player still has this menu open and m_6875_
        // accepts it; otherwise the screen is cleared.
        if (this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.f_36096_ == menu()
                && menu().m_6875_(this.f_96541_.f_91074_)) {
            // The flag is set before the switch so m_7861_ sees it and skips notifying the parent.
            returningToParent = true;
            this.f_96541_.m_91152_(parent);
        } else {
            this.f_96541_.m_91152_(null);
        }
    }

    @Override
    public void m_7861_() {
        // The parent is notified only when this screen is left by any route other than the return
        // path in m_7379_.
        if (!returningToParent) {
            parent.deathRecordsRemoved();
        }
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Text rows carry a wrapped line and are 11 pixels tall; item rows carry a label and a stack
     * and are 22 pixels tall, enough for the slot plus two text lines.
     */
    private record DetailRow(FormattedCharSequence text, Component label, ItemStack stack, int height, int color) {
        private static DetailRow item(Component label, ItemStack stack) {
            return new DetailRow(null, label, stack, 22, 0xFFFFFFFF);
        }
    }
}
