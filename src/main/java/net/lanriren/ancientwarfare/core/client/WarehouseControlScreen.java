/*
 * Draws a warehouse menu's 45 display slots as a 9-column grid, along with sort controls, a search
 * box, a capacity line and a custom scrollbar. Clicks on those slots go to AWCorePlatform instead
 * of the normal slot handling. Sort, order and wheel actions call f_97732_.m_6366_ locally and
 * also pass the same numeric id to f_91072_.m_105208_. Search text and scroll row are set on the
 * menu and also passed to AWCorePlatform. Scrollbar size, visibility and drag mapping all derive
 * from the menu's matched item count at 9 per row. Sort and order labels are refreshed on every
 * frame from menu state.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu;

public class WarehouseControlScreen extends LegacyContainerScreen<WarehouseControlMenu> {
    private static final int DISPLAY_X = 4;
    private static final int DISPLAY_Y = 42;
    private static final int SCROLLBAR_X = 166;
    private static final int SCROLLBAR_Y = 38;
    private static final int SCROLLBAR_WIDTH = 12;
    private static final int SCROLLBAR_HEIGHT = 96;
    /**
     * This is the length of track the thumb can travel: the 96 px bar minus a 1 px border top and
     * bottom, which is why thumb positions start at SCROLLBAR_Y + 1.
     */
    private static final int VIEW_SIZE = 94;
    private static final int ORDER_LABEL_X = 140;

    private EditBox searchBox;
    private LegacyTexturedButton sortButton;
    private LegacyCheckbox orderCheckbox;
    /**
     * Set by a left press inside the track and cleared by any button release, so drags that begin
     * elsewhere never move the scroll.
     */
    private boolean draggingScrollbar;

    public WarehouseControlScreen(WarehouseControlMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 178, 240);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Sends id 0 and relabels the button at once, because clickButton has already changed the
        // menu's sort type locally.
        sortButton = legacyButton("sort type", 8, 8, 110, 12, sortMessage(), button -> {
            clickButton(0);
            button.m_93666_(sortMessage());
        });
        // Checked means ascending, so the initial state is the inverse of isDescending; toggling
        // sends id 2.
        orderCheckbox = addLegacyWidget("sort order", new LegacyCheckbox(f_97735_ + 122, f_97736_ + 6, 16,
                fittedOrderMessage(), !f_97732_.isDescending(), selected -> clickButton(2)), 122, 6, 16, 16);
        orderCheckbox.m_257544_(Tooltip.m_257550_(orderMessage()));
        searchBox = new EditBox(f_96547_, f_97735_ + 8, f_97736_ + 24, 162, 12,
                Component.m_237115_("guistrings.automation.search"));
        searchBox.m_94199_(64);
        searchBox.m_94144_(f_97732_.getSearch());
        // Each edit updates the local menu filter and also forwards the same text through
        // AWCorePlatform.
        searchBox.m_94151_(value -> {
            f_97732_.setSearch(value);
            AWCorePlatform.setWarehouseSearch(value);
        });
        addLegacyWidget("search", searchBox, 8, 24, 162, 12);
        // Sends id 1 only through m_105208_, with no local m_6366_ call.
        legacyButton("adjust bounds", 8, 220, 40, 12, Component.m_237115_("guistrings.automation.bounds"),
                ignored -> {
                    if (f_96541_.f_91072_ != null) {
                        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1);
                    }
                });
        registerLayoutRect("warehouse item viewport", 0, SCROLLBAR_Y, 178, 96, false);
    }

    /**
     * Applies the id to the local menu first, so labels read from it are current, then forwards
     * the id when f_91072_ is not null.
     */
    private void clickButton(int id) {
        f_97732_.m_6366_(null, id);
        if (f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    private Component sortMessage() {
        return Component.m_237110_("guistrings.automation.sort_type", Component.m_237115_(
                "guistrings.automation.sort." + f_97732_.getSortType().name().toLowerCase(Locale.ROOT)));
    }

    private Component orderMessage() {
        return Component.m_237115_(f_97732_.isDescending() ? "guistrings.automation.descending_short"
                : "guistrings.automation.ascending_short");
    }

    /**
     * Cuts the order text to the space right of ORDER_LABEL_X minus a 4 px margin. For example,
     * with 34 px free and a 9 px wide "...", the text is trimmed to 25 px and the ellipsis is
     * appended; the width is clamped at 0 so it never goes negative.
     */
    private Component fittedOrderMessage() {
        String value = orderMessage().getString();
        int available = f_97726_ - 4 - ORDER_LABEL_X;
        if (f_96547_.m_92895_(value) <= available) {
            return Component.m_237113_(value);
        }
        String ellipsis = "...";
        return Component.m_237113_(
                f_96547_.m_92834_(value, Math.max(0, available - f_96547_.m_92895_(ellipsis))) + ellipsis);
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGuiStyle.background(graphics, f_97735_, f_97736_ + SCROLLBAR_Y, f_97726_, SCROLLBAR_HEIGHT);
        // Only the first 45 menu slots form the display grid; their backgrounds are drawn here,
        // and only for slots whose m_6657_ returns true.
        for (int i = 0; i < 45; i++) {
            Slot slot = f_97732_.m_38853_(i);
            if (slot.m_6657_()) {
                LegacyGuiStyle.slot(graphics, f_97735_, f_97736_, slot.f_40220_, slot.f_40221_);
            }
        }
        if (hasScrollableContent()) {
            drawScrollbar(graphics);
        }
    }

    @Override
    protected boolean renderMenuSlotBackground(Slot slot) {
        // Display slots get the default background only when m_6657_ is true, while every other
        // slot always gets it.
        return f_97732_.f_38839_.indexOf(slot) < 45 ? slot.m_6657_() : true;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        sortButton.m_93666_(sortMessage());
        orderCheckbox.setChecked(!f_97732_.isDescending());
        orderCheckbox.m_93666_(fittedOrderMessage());
        orderCheckbox.m_257544_(Tooltip.m_257550_(orderMessage()));
        // Turns red only when the capacity is positive and has been reached, so a zero capacity
        // always stays grey.
        int color = f_97732_.getTotalCapacity() > 0L && f_97732_.getTotalItemCount() >= f_97732_.getTotalCapacity()
                ? 0xFFFF3333 : 0xFF404040;
        Component usage = Component.m_237110_("guistrings.warehouse.capacity",
                abbreviateCount(f_97732_.getTotalItemCount()), abbreviateCount(f_97732_.getTotalCapacity()));
        drawFittedLabel(graphics, usage, 52, 221, 118, color);
        // A "!" marker appears when any storage is counted as offline; the numbers are in the
        // capacity tooltip.
        if (f_97732_.getOfflineStorageCount() > 0) {
            graphics.m_280056_(f_96547_, "!", 171, 221, 0xFFB06B00, false);
        }
    }

    @Override
    protected void afterContainerRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderScaledDisplayCounts(graphics);
    }

    /**
     * Draws abbreviated counts on top of the items with depth testing off and z at 300. Each count
     * is scaled so that it fits within 18 px and is anchored to the slot's bottom-right corner.
     * For example, text 24 px wide gets a scale of 0.75 and ends at slot x + 16.
     */
    private void renderScaledDisplayCounts(GuiGraphics graphics) {
        graphics.m_280262_();
        RenderSystem.disableDepthTest();
        for (int i = 0; i < 45; i++) {
            ItemStack stack = f_97732_.m_38853_(i).m_7993_();
            long count = f_97732_.getDisplayCount(i);
            // Empty stacks and counts of 1 or less show no number.
            if (stack.m_41619_() || count <= 1L) {
                continue;
            }
            int slotX = f_97735_ + DISPLAY_X + i % 9 * 18;
            int slotY = f_97736_ + DISPLAY_Y + i / 9 * 18;
            String text = abbreviateCount(count);
            int textWidth = f_96547_.m_92895_(text);
            // Max(1, …) guards against division by zero, and the scale never exceeds 1, so short
            // text keeps its normal size.
            float scale = Math.min(1F, 18F / Math.max(1, textWidth));
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(slotX + 16 - textWidth * scale, slotY + 16 - 8F * scale, 300F);
            graphics.m_280168_().m_85841_(scale, scale, 1F);
            graphics.m_280056_(f_96547_, text, 0, 0, 0xFFFFFFFF, true);
            graphics.m_280168_().m_85849_();
        }
        RenderSystem.enableDepthTest();
    }

    private void drawFittedLabel(GuiGraphics graphics, Component text, int x, int y, int availableWidth, int color) {
        // Shrinks the label uniformly when it is wider than availableWidth; the width floor of 1
        // avoids division by zero.
        int width = Math.max(1, f_96547_.m_92852_(text));
        float scale = Math.min(1F, (float) availableWidth / width);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0F);
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        graphics.m_280614_(f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The checkbox label may be truncated, so hovering its area shows the full order text.
        if (inside(mouseX, mouseY, f_97735_ + ORDER_LABEL_X, f_97736_ + 6, f_97726_ - 4 - ORDER_LABEL_X, 16)) {
            graphics.m_280557_(f_96547_, orderMessage(), mouseX, mouseY);
            return;
        }
        int hovered = f_97734_ == null ? -1 : f_97732_.f_38839_.indexOf(f_97734_);
        // The item tooltip appears only when m_142621_ is empty and the hovered slot is an active
        // display slot. It adds the exact, unabbreviated count.
        if (f_97732_.m_142621_().m_41619_() && hovered >= 0 && hovered < 45 && f_97734_.m_6657_()) {
            ItemStack stack = f_97734_.m_7993_();
            List<Component> tooltip = new ArrayList<>(m_280553_(stack));
            tooltip.add(Component.m_237110_("guistrings.warehouse.item_count", f_97732_.getDisplayCount(hovered)));
            graphics.m_280677_(f_96547_, tooltip, stack.m_150921_(), mouseX, mouseY);
            return;
        }
        // The capacity tooltip shows the full numbers, which the label abbreviates.
        if (inside(mouseX, mouseY, f_97735_ + 52, f_97736_ + 220, 118, 13)) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237110_("guistrings.warehouse.capacity", f_97732_.getTotalItemCount(),
                    f_97732_.getTotalCapacity()));
            if (f_97732_.getOfflineStorageCount() > 0) {
                tooltip.add(Component.m_237110_("guistrings.warehouse.offline_storage",
                        f_97732_.getOfflineStorageCount()));
            }
            graphics.m_280677_(f_96547_, tooltip, Optional.empty(), mouseX, mouseY);
            return;
        }
        super.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Keeps 3 significant digits with a unit suffix. For example, 1,234 gives 1.234, formatted as
     * "1.2k", and 150,000 gives "150k". Values under 1,000, including negative values, are
     * returned unchanged.
     */
    private static String abbreviateCount(long value) {
        if (value < 1_000L) {
            return Long.toString(value);
        }
        String[] units = {"k", "M", "G", "T", "P", "E"};
        double scaled = value;
        int unit = -1;
        // Stops at "E", so scaled values for the largest longs stay in that unit.
        while (scaled >= 1_000D && unit < units.length - 1) {
            scaled /= 1_000D;
            unit++;
        }
        // values that would round up to "1000" move on to the next unit
        if (scaled >= 999.5D && unit < units.length - 1) {
            scaled /= 1_000D;
            unit++;
        }
        String number = scaled >= 100D ? String.format(Locale.ROOT, "%.0f", scaled)
                : String.format(Locale.ROOT, "%.1f", scaled).replace(".0", "");
        return number + units[unit];
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll) {
        // A wheel scroll over the viewport is consumed only when there is something to scroll; up
        // sends id 3 and down sends id 4.
        if (hasScrollableContent() && insideViewport(mouseX, mouseY)) {
            clickButton(scroll > 0D ? 3 : 4);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scroll);
    }

    @Override
    protected void m_6597_(Slot slot, int slotId, int mouseButton, ClickType type) {
        // Slot ids 0–44 never reach the default click handling. Only the four listed click types
        // are forwarded, each with copies of the displayed stack and of m_142621_, and any other
        // type is dropped.
        if (slotId >= 0 && slotId < 45) {
            if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE || type == ClickType.THROW
                    || type == ClickType.CLONE) {
                AWCorePlatform.clickWarehouseEntry(f_97732_.f_38840_, slotId, mouseButton, type,
                        f_97732_.m_38853_(slotId).m_7993_().m_41777_(), f_97732_.m_142621_().m_41777_());
            }
            return;
        }
        super.m_6597_(slot, slotId, mouseButton, type);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left press anywhere in the track starts a drag and jumps the thumb to the mouse at
        // once.
        if (hasScrollableContent() && button == 0
                && inside(mouseX, mouseY, f_97735_ + SCROLLBAR_X, f_97736_ + SCROLLBAR_Y, SCROLLBAR_WIDTH,
                SCROLLBAR_HEIGHT)) {
            draggingScrollbar = true;
            scrollToMouse(mouseY);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && hasScrollableContent()) {
            scrollToMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingScrollbar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    private void drawScrollbar(GuiGraphics graphics) {
        LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, f_97735_ + SCROLLBAR_X,
                f_97736_ + SCROLLBAR_Y, SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT, 80, 120, 40, 128);
        int handleHeight = thumbHeight();
        // The thumb top is the track top + 1 + range × offset / max. When max is 0, the thumb
        // stays at the top and no division by zero occurs.
        int range = VIEW_SIZE - handleHeight;
        int relative = f_97736_ + SCROLLBAR_Y + 1;
        int max = f_97732_.getMaxScrollOffset();
        if (max > 0) {
            relative += (int) (range * ((double) f_97732_.getScrollOffset() / max));
        }
        LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, f_97735_ + SCROLLBAR_X + 1, relative, 10,
                handleHeight, 120, 120, 32, 128);
    }

    /**
     * The thumb's share of the track equals the visible share of the content, with a minimum of 10
     * px. For example, 100 matched items give 12 rows and a content height of 220, so the thumb is
     * 94 × 94 / 220 = 40 px.
     */
    private int thumbHeight() {
        return Math.max(10, (VIEW_SIZE * VIEW_SIZE) / contentHeight());
    }

    private void scrollToMouse(double mouseY) {
        int max = f_97732_.getMaxScrollOffset();
        int handleHeight = thumbHeight();
        double range = Math.max(1D, VIEW_SIZE - handleHeight);
        // Centres the thumb on the mouse and clamps the result to 0–1, so drags past either end
        // stick to the first or last row.
        double fraction = (mouseY - (f_97736_ + SCROLLBAR_Y + 1) - handleHeight / 2D) / range;
        fraction = Math.max(0D, Math.min(1D, fraction));
        // Divides the menu's maximum offset by 9 to turn the fraction into a row number. The same
        // row is applied locally and sent through AWCorePlatform.
        int maxRow = (int) Math.round(fraction * (max / 9D));
        f_97732_.scrollToRow(maxRow);
        AWCorePlatform.setWarehouseScrollRow(maxRow);
    }

    private int contentHeight() {
        long matched = f_97732_.getMatchedItemCount();
        // Rounds the matched item count up to whole rows of 9, so 10 items count as 2 rows.
        long rows = matched == 0L ? 0L : (matched + 9L - 1L) / 9L;
        // The first row adds 22 px and each further row adds 18 px; the result is capped at
        // Integer.MAX_VALUE before the int cast.
        return (int) Math.min(Integer.MAX_VALUE, 22L + Math.max(0L, rows - 1L) * 18L);
    }

    private boolean hasScrollableContent() {
        // The bar appears only when the content is taller than the 96 px track. For example, 45
        // items give 22 + 4 × 18 = 94, so no bar is drawn.
        return contentHeight() > SCROLLBAR_HEIGHT;
    }

    private boolean insideViewport(double mouseX, double mouseY) {
        return inside(mouseX, mouseY, f_97735_, f_97736_ + SCROLLBAR_Y, f_97726_, SCROLLBAR_HEIGHT);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
