/*
 * Draws a warehouse storage menu as two stacked 74-pixel scrolling panes. The upper pane lists up
 * to ten filter rows, each with a "-" button, followed by a "new filter" button. The lower pane
 * shows a 9-by-5 grid of stored stacks with abbreviated counts, and below both panes sit a
 * capacity line and a connection cycle button. Clicks, wheel turns and keys are hit-tested against
 * these panes and forwarded through AWCorePlatform with the menu's f_38840_, an index and copies
 * of the relevant stacks. Filter scroll is kept locally, while entry scroll lives in f_97732_ and
 * every change to it is also sent out. A scrollbar press sets draggingViewport, which later drag
 * and release events read and clear.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.WarehouseStorageMenu;

public class WarehouseStorageScreen extends LegacyContainerScreen<WarehouseStorageMenu> {
    /**
     * Height of each pane; the entry pane starts at this y, so it doubles as that pane's vertical
     * offset.
     */
    private static final int VIEW_HEIGHT = 74;
    /**
     * Panes span x 0..166; the 12-pixel scrollbar sits right of this, so 166 + 12 matches the
     * 178-pixel screen width.
     */
    private static final int CONTENT_WIDTH = 166;
    private static final int SCROLLBAR_WIDTH = 12;
    private static final int VIEW_PADDING = 3;
    /**
     * Pixels the filter list is scrolled, clamped to 0..maxFilterScroll().
     */
    private int filterScroll;
    /**
     * -1 when no scrollbar is held, 0 while the filter bar is dragged, VIEW_HEIGHT while the entry
     * bar is; scrollToMouse uses the value as the bar's y offset.
     */
    private int draggingViewport = -1;
    /**
     * Last cursor position seen while rendering; m_7933_ reads it because key events carry no
     * cursor position.
     */
    private double lastMouseX, lastMouseY;

    public WarehouseStorageScreen(WarehouseStorageMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 178, 240);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Registers the two pane rectangles and the status strip at the coordinates the rendering
        // and hit tests below use.
        registerLayoutRect("storage filters viewport", 0, 0, 178, VIEW_HEIGHT, false);
        registerLayoutRect("storage quantity viewport", 0, VIEW_HEIGHT, 178, VIEW_HEIGHT, false);
        registerLayoutRect("storage status", 4, 148, 170, 8, false);
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        // Re-clamped every frame because maxFilterScroll() shrinks when filters are removed, which
        // would otherwise leave the list scrolled past its end.
        filterScroll = Math.min(filterScroll, maxFilterScroll());
        LegacyGuiStyle.background(graphics, f_97735_, f_97736_, f_97726_, VIEW_HEIGHT);
        LegacyGuiStyle.background(graphics, f_97735_, f_97736_ + VIEW_HEIGHT, f_97726_, VIEW_HEIGHT);
        renderFilters(graphics, mouseX, mouseY);
        renderEntries(graphics, mouseX, mouseY);
        drawScrollbar(graphics, 0, filterHeight(), filterScroll, maxFilterScroll());
        drawScrollbar(graphics, VIEW_HEIGHT, entryHeight(), f_97732_.getScrollPixels(), f_97732_.getMaxScrollPixels());
        // Connection cycle button, labelled with a half-scale "<>"
        LegacyGuiStyle.button(graphics, f_97735_, f_97736_, 148, 148, 22, 6, mouseX, mouseY);
        graphics.m_280168_().m_85836_();
        // Half-scale text is half as wide, so shifting left by a quarter of the full width centres
        // "<>" on x 159, the middle of the 148..170 button.
        graphics.m_280168_().m_252880_(f_97735_ + 159 - f_96547_.m_92895_("<>") * 0.25F, f_97736_ + 149, 0F);
        graphics.m_280168_().m_85841_(0.5F, 0.5F, 1F);
        graphics.m_280056_(f_96547_, "<>", 0, 0, 0xFFFFFFFF, true);
        graphics.m_280168_().m_85849_();
    }

    private void renderFilters(GuiGraphics graphics, int mouseX, int mouseY) {
        beginViewport(graphics, 0);
        for (int index = 0; index < f_97732_.getFilterCount(); index++) {
            // Rows are 18 pixels apart from y 8; with filterScroll 3, row 1 lands at 8 + 18 - 3 =
            // 23.
            int y = 8 + index * 18 - filterScroll;
            // Skips rows lying wholly above or below the pane; partly visible rows are still
            // drawn.
            if (y + 18 <= 0 || y >= VIEW_HEIGHT) continue;
            LegacyGuiStyle.slot(graphics, f_97735_, f_97736_, 9, y + 1);
            ItemStack stack = f_97732_.getFilterStack(index);
            if (!stack.m_41619_()) graphics.m_280480_(stack, f_97735_ + 9, f_97736_ + y + 1);
            var name = stack.m_41619_() ? Component.m_237119_() : stack.m_41786_();
            graphics.m_280056_(
                f_96547_,
                f_96547_.m_92834_(name.getString(), 118),
                f_97735_ + 28,
                f_97736_ + y + 4,
                0xFFFFFFFF,
                false
            );
            LegacyGuiStyle.buttonWithText(
                graphics,
                f_96547_,
                f_97735_,
                f_97736_,
                150,
                y + 3,
                12,
                12,
                Component.m_237113_("-"),
                mouseX,
                mouseY
            );
            // Highlights the slot only; the hit box starts one pixel above and left of where the
            // slot is drawn.
            if (inside(mouseX, mouseY, 8, y, 18, 18)) {
                graphics.m_280509_(f_97735_ + 9, f_97736_ + y + 1, f_97735_ + 25, f_97736_ + y + 17, 0x80FFFFFF);
            }
        }
        // Ten filters is the cap: the add button disappears, and filterHeight() and click handling
        // use the same limit of 10.
        if (f_97732_.getFilterCount() < 10) {
            LegacyGuiStyle.buttonWithText(
                graphics,
                f_96547_,
                f_97735_,
                f_97736_,
                8,
                newFilterY(),
                95,
                12,
                Component.m_237115_("guistrings.automation.new_filter"),
                mouseX,
                mouseY
            );
        }
        endViewport(graphics);
    }

    private void renderEntries(GuiGraphics graphics, int mouseX, int mouseY) {
        beginViewport(graphics, VIEW_HEIGHT);
        for (int index = 0; index < 45; index++) {
            ItemStack stack = f_97732_.getDisplayStack(index);
            if (stack.m_41619_()) continue;
            int x = 5 + index % 9 * 18;
            // Only the part of getScrollPixels() below one row (modulo 18) shifts the grid here;
            // whole rows are not subtracted. With 25 pixels scrolled, row 0 sits at 79 - 7 = 72.
            int y = 79 + index / 9 * 18 - f_97732_.getScrollPixels() % 18;
            // A cell is skipped when its bottom is at or above y 74 or its top at or below y 148,
            // that is, fully outside the entry pane.
            if (y + 17 <= VIEW_HEIGHT || y - 1 >= 148) continue;
            LegacyGuiStyle.slot(graphics, f_97735_, f_97736_, x, y);
            graphics.m_280480_(stack, f_97735_ + x, f_97736_ + y);
            graphics.m_280302_(f_96547_, stack, f_97735_ + x, f_97736_ + y, "");
            if (inside(mouseX, mouseY, x - 1, y - 1, 18, 18)) {
                graphics.m_280509_(f_97735_ + x, f_97736_ + y, f_97735_ + x + 16, f_97736_ + y + 16, 0x80FFFFFF);
            }
        }
        graphics.m_280262_();
        RenderSystem.disableDepthTest();
        // Quantities are drawn in a second pass so they sit above all item renders
        for (int index = 0; index < 45; index++) {
            long quantity = f_97732_.getDisplayCount(index);
            if (f_97732_.getDisplayStack(index).m_41619_() || quantity <= 1) continue;
            int x = 5 + index % 9 * 18;
            int y = 79 + index / 9 * 18 - f_97732_.getScrollPixels() % 18;
            if (y + 17 <= VIEW_HEIGHT || y - 1 >= 148) continue;
            String count = shortCount(quantity);
            // Shrinks text wider than 16 pixels to fit the slot; a 32-pixel label gets scale 0.5,
            // and max(1, ...) guards against a zero width.
            float scale = Math.min(1F, 16F / Math.max(1, f_96547_.m_92895_(count)));
            graphics.m_280168_().m_85836_();
            // Right-aligns the label at the slot's right edge and bottom-aligns its scaled 9-pixel
            // height; z 300 lifts it above the item renders with depth testing off.
            graphics
                .m_280168_()
                .m_252880_(
                    f_97735_ + x + 16 - f_96547_.m_92895_(count) * scale,
                    f_97736_ + y + 16 - 9F * scale,
                    300F
                );
            graphics.m_280168_().m_85841_(scale, scale, 1F);
            graphics.m_280056_(f_96547_, count, 0, 0, 0xFFFFFFFF, true);
            graphics.m_280168_().m_85849_();
        }
        endViewport(graphics);
        // Depth testing is restored only after the pane is closed, so every quantity label is
        // drawn with it off.
        RenderSystem.enableDepthTest();
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The status line uses abbreviated numbers; the tooltip in m_280072_ shows the same key
        // with raw numbers.
        var status = Component.m_237110_(
            "guistrings.warehouse.storage_capacity",
            shortCount(f_97732_.getStoredCount()),
            shortCount(f_97732_.getCapacity())
        );
        // Caps the text at 0.625 scale and shrinks it further when its width would exceed 140
        // pixels.
        float scale = Math.min(0.625F, 140F / Math.max(1, f_96547_.m_92852_(status)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(4F, 148F, 0F);
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        graphics.m_280614_(
            f_96547_,
            status,
            0,
            0,
            f_97732_.getStoredCount() >= f_97732_.getCapacity() ? 0xFFFF5555 : 0xFF404040,
            false
        );
        graphics.m_280168_().m_85849_();
    }

    /**
     * Tooltips are tried in order (connection button, status line, filter row, grid cell), and the
     * first that matches returns.
     */
    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (inside(mouseX, mouseY, 148, 148, 22, 6)) {
            graphics.m_280677_(
                f_96547_,
                List.of(f_97732_.getConnectionDescription(), Component.m_237115_("guistrings.warehouse.connection_cycle")),
                Optional.empty(),
                mouseX,
                mouseY
            );
            return;
        }
        if (inside(mouseX, mouseY, 4, 148, 140, 8)) {
            graphics.m_280557_(
                f_96547_,
                Component.m_237110_(
                    "guistrings.warehouse.storage_capacity",
                    f_97732_.getStoredCount(),
                    f_97732_.getCapacity()
                ),
                mouseX,
                mouseY
            );
            return;
        }
        int filter = filterRowAt(mouseX, mouseY);
        // Filter rows holding an empty stack get no tooltip and fall through to the later checks.
        if (filter >= 0 && !f_97732_.getFilterStack(filter).m_41619_()) {
            ItemStack stack = f_97732_.getFilterStack(filter);
            graphics.m_280677_(f_96547_, m_280553_(stack), stack.m_150921_(), mouseX, mouseY);
            return;
        }
        int entry = entryAt(mouseX, mouseY);
        // The cell tooltip, with its count line, is shown only while m_142621_() is empty.
        if (
            entry >= 0 &&
            !f_97732_.getDisplayStack(entry).m_41619_() &&
            f_97732_.m_142621_().m_41619_()
        ) {
            ItemStack stack = f_97732_.getDisplayStack(entry);
            List<Component> lines = new ArrayList<>(m_280553_(stack));
            lines.add(
                Component.m_237110_(
                    "guistrings.warehouse.item_count",
                    f_97732_.getDisplayCount(entry)
                )
            );
            graphics.m_280677_(f_96547_, lines, stack.m_150921_(), mouseX, mouseY);
            return;
        }
        super.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && inside(mouseX, mouseY, CONTENT_WIDTH, 0, SCROLLBAR_WIDTH, VIEW_HEIGHT) && maxFilterScroll() > 0) {
            draggingViewport = 0;
            scrollToMouse(mouseY);
            return true;
        }
        if (
            button == 0 &&
            inside(mouseX, mouseY, CONTENT_WIDTH, VIEW_HEIGHT, SCROLLBAR_WIDTH, VIEW_HEIGHT) &&
            f_97732_.getMaxScrollPixels() > 0
        ) {
            draggingViewport = VIEW_HEIGHT;
            scrollToMouse(mouseY);
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, 148, 148, 22, 6)) {
            // Clicking the connection button sends m_105208_ with the menu's f_38840_ and 0,
            // guarded against null f_96541_ and f_91072_.
            if (f_96541_ != null && f_96541_.f_91072_ != null) f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
            return true;
        }
        // Any left or right click over the filter pane is consumed, even when it hits no control.
        if (inside(mouseX, mouseY, 0, 0, CONTENT_WIDTH, VIEW_HEIGHT) && (button == 0 || button == 1)) {
            int filter = filterRowAt(mouseX, mouseY);
            // Row y is computed even for filter -1, but each branch that uses it requires filter
            // >= 0.
            int y = 8 + filter * 18 - filterScroll;
            // Action 2 comes from a left click on the row's "-" button, 1 from either button on
            // the row's slot, and 0 from the add button, checked against the padded pane so a
            // scrolled-away button is not hit.
            if (filter >= 0 && button == 0 && inside(mouseX, mouseY, 150, y + 3, 12, 12)) sendFilterAction(2, filter);
            else if (filter >= 0 && inside(mouseX, mouseY, 8, y, 18, 18)) sendFilterAction(1, filter);
            else if (
                button == 0 &&
                f_97732_.getFilterCount() < 10 &&
                insideViewport(mouseX, mouseY, 0) &&
                inside(mouseX, mouseY, 8, newFilterY(), 95, 12)
            ) sendFilterAction(0, 0);
            return true;
        }
        if (inside(mouseX, mouseY, 0, VIEW_HEIGHT, CONTENT_WIDTH, VIEW_HEIGHT)) {
            // Clicks in the pane's 3-pixel border are consumed without sending anything.
            if (!insideViewport(mouseX, mouseY, VIEW_HEIGHT)) return true;
            int entry = entryAt(mouseX, mouseY);
            if (button == 0 || button == 1) {
                // Left and right clicks are sent even when no cell is hit (entry -1), as PICKUP;
                // QUICK_MOVE needs m_96638_() and a real cell.
                var clickType = m_96638_() && entry >= 0
                    ? ClickType.QUICK_MOVE
                    : ClickType.PICKUP;
                sendEntryClick(entry, button, clickType);
            }
            else if (button == 2 && entry >= 0) sendEntryClick(entry, button, ClickType.CLONE);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Uses the position recorded during rendering to find the cell under the cursor.
        int entry = entryAt(lastMouseX, lastMouseY);
        if (entry >= 0 && f_96541_ != null) {
            if (f_96541_.f_91066_.f_92094_.m_90832_(keyCode, scanCode)) {
                // THROW is sent with button 1 when m_96637_() is true, otherwise with 0.
                sendEntryClick(entry, m_96637_() ? 1 : 0, ClickType.THROW);
                return true;
            }
            if (f_96541_.f_91066_.f_92097_.m_90832_(keyCode, scanCode)) {
                sendEntryClick(entry, 2, ClickType.CLONE);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void sendFilterAction(int action, int index) {
        // Sends the action, row index, current filter count and copies of both the row's filter
        // stack and m_142621_().
        AWCorePlatform.changeWarehouseStorageFilter(
            f_97732_.f_38840_,
            action,
            index,
            f_97732_.getFilterCount(),
            f_97732_.getFilterStack(index).m_41777_(),
            f_97732_.m_142621_().m_41777_()
        );
    }

    private void sendEntryClick(int index, int button, ClickType type) {
        // Sends copies of the displayed stack and of m_142621_() along with the index, button and
        // click type.
        AWCorePlatform.clickWarehouseStorageEntry(
            f_97732_.f_38840_,
            index,
            button,
            type,
            f_97732_.getDisplayStack(index).m_41777_(),
            f_97732_.m_142621_().m_41777_()
        );
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (inside(mouseX, mouseY, 0, 0, f_97726_, VIEW_HEIGHT)) {
            // One wheel notch moves the filter list one 18-pixel row, up for positive delta,
            // clamped to 0..maxFilterScroll().
            filterScroll = Math.max(0, Math.min(maxFilterScroll(), filterScroll + (delta > 0 ? -18 : 18)));
            return true;
        }
        if (inside(mouseX, mouseY, 0, VIEW_HEIGHT, f_97726_, VIEW_HEIGHT)) {
            // Entry scrolling moves by one row and leaves clamping to scrollToPixel inside
            // setEntryPixels.
            setEntryPixels(f_97732_.getScrollPixels() + (delta > 0 ? -18 : 18));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Any drag while a bar is held scrolls that bar, whatever button or position the drag
        // reports.
        if (draggingViewport >= 0) {
            scrollToMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingViewport = -1;
        return super.m_6348_(mouseX, mouseY, button);
    }

    private void setEntryPixels(int pixels) {
        f_97732_.scrollToPixel(pixels);
        // Sends the value read back from the menu after scrollToPixel, not the requested value, so
        // both ends agree.
        AWCorePlatform.setWarehouseStorageScrollPixels(f_97732_.f_38840_, f_97732_.getScrollPixels());
    }

    private void scrollToMouse(double mouseY) {
        int contentHeight = draggingViewport == 0 ? filterHeight() : entryHeight();
        int thumb = thumbHeight(contentHeight);
        // The track is 72 pixels starting one pixel into the bar; subtracting half the thumb
        // centres it on the cursor. With a 36-pixel thumb, a cursor 37 pixels down gives (37 - 1 -
        // 18) / 36 = 0.5.
        double fraction = Math.max(
            0D,
            Math.min(1D, (mouseY - f_97736_ - draggingViewport - 1D - thumb / 2D) / Math.max(1, 72 - thumb))
        );
        // The clamped fraction maps linearly onto the held bar's maximum scroll.
        if (draggingViewport == 0) filterScroll = (int) Math.round(fraction * maxFilterScroll());
        else setEntryPixels((int) Math.round(fraction * f_97732_.getMaxScrollPixels()));
    }

    private void drawScrollbar(GuiGraphics graphics, int y, int contentHeight, int offset, int maximum) {
        LegacyGuiStyle.quarteredTexture(
            graphics,
            LegacyGuiStyle.WIDGETS,
            f_97735_ + CONTENT_WIDTH,
            f_97736_ + y,
            SCROLLBAR_WIDTH,
            VIEW_HEIGHT,
            80,
            120,
            40,
            128
        );
        int thumb = thumbHeight(contentHeight);
        // The thumb travels 72 - thumb pixels; with thumb 36, offset 50 and maximum 100 it sits 18
        // pixels below the track top. A maximum of 0 leaves it at the top.
        int thumbY = f_97736_ + y + 1 + (int) ((72D - thumb) * offset / Math.max(1, maximum));
        LegacyGuiStyle.quarteredTexture(
            graphics,
            LegacyGuiStyle.WIDGETS,
            f_97735_ + CONTENT_WIDTH + 1,
            thumbY,
            10,
            thumb,
            120,
            120,
            32,
            128
        );
    }

    // Thumb size is proportional to the visible share of the content, clamped to 10..72 pixels
    private int thumbHeight(int height) {
        // With 144 pixels of content the thumb is 72 * 72 / 144 = 36; 22 pixels would give 235,
        // capped to 72.
        return Math.max(10, Math.min(72, 72 * 72 / Math.max(1, height)));
    }

    private int filterHeight() {
        // Top margin of 8, 18 per row, plus 12 for the add button while there are fewer than ten
        // filters; three filters give 8 + 54 + 12 = 74.
        return 8 + f_97732_.getFilterCount() * 18 + (f_97732_.getFilterCount() < 10 ? 12 : 0);
    }

    private int maxFilterScroll() {
        // The 3-pixel padding lets the last row scroll clear of the bottom border; 74 pixels of
        // content gives a maximum of 3.
        return Math.max(0, filterHeight() - VIEW_HEIGHT + VIEW_PADDING);
    }

    private int newFilterY() {
        return 8 + f_97732_.getFilterCount() * 18 - filterScroll;
    }

    private int entryHeight() {
        // Rows are counted by rounding up entries over 9, at least one; 20 entries give 3 rows and
        // 22 + 2 * 18 = 58. This height only sizes the thumb.
        return 22 + Math.max(0, (f_97732_.getEntryCount() + 8) / 9 - 1) * 18;
    }

    private int filterRowAt(double mouseX, double mouseY) {
        if (!insideViewport(mouseX, mouseY, 0)) return -1;
        // Undoes the row layout: cursor 40 pixels down with filterScroll 3 gives 35, so row 1.
        int localY = (int) (mouseY - f_97736_ + filterScroll - 8D);
        int index = localY / 18;
        // Points in the top margin or below the last row return -1.
        return localY >= 0 && index < f_97732_.getFilterCount() ? index : -1;
    }

    private int entryAt(double mouseX, double mouseY) {
        if (!insideViewport(mouseX, mouseY, VIEW_HEIGHT) || !inside(mouseX, mouseY, 4, VIEW_HEIGHT, 162, VIEW_HEIGHT))
            return -1;
        // Columns start at x 4 with an 18-pixel pitch; 40 pixels across gives (40 - 4) / 18 = 2.
        int col = (int) (mouseX - f_97735_ - 4D) / 18;
        // Adds back the partial-row offset used when drawing: 100 pixels down with 25 scrolled
        // gives 100 - 78 + 7 = 29, so row 1 and index 11.
        int localY = (int) (mouseY - f_97736_ - VIEW_HEIGHT - 4D + f_97732_.getScrollPixels() % 18);
        if (localY < 0) return -1;
        int row = localY / 18;
        int index = row * 9 + col;
        // Indices past the 45 displayed cells return -1.
        return index < 45 ? index : -1;
    }

    private void beginViewport(GuiGraphics graphics, int y) {
        graphics.m_280262_();
        // Passes the pane's rectangle inset by VIEW_PADDING on the top, left and bottom, and
        // bounded on the right by the scrollbar's left edge.
        graphics.m_280588_(
            f_97735_ + VIEW_PADDING,
            f_97736_ + y + VIEW_PADDING,
            f_97735_ + CONTENT_WIDTH,
            f_97736_ + y + VIEW_HEIGHT - VIEW_PADDING
        );
    }

    private void endViewport(GuiGraphics graphics) {
        graphics.m_280262_();
        graphics.m_280618_();
    }

    private boolean insideViewport(double x, double y, int viewportY) {
        // Matches the rectangle set by beginViewport: x 3..166 and a 68-pixel band starting three
        // pixels into the pane.
        return inside(x, y, VIEW_PADDING, viewportY + VIEW_PADDING, CONTENT_WIDTH - VIEW_PADDING, VIEW_HEIGHT - 6);
    }

    private boolean inside(double x, double y, int localX, int localY, int width, int height) {
        // Rectangles are given relative to the screen origin f_97735_, f_97736_; left and top
        // edges are inside, right and bottom edges are not.
        return x >= f_97735_ + localX &&
            x < f_97735_ + localX + width &&
            y >= f_97736_ + localY &&
            y < f_97736_ + localY + height;
    }

    private static String shortCount(long count) {
        // Values below 1000, including negatives, are printed unchanged.
        if (count < 1000) return Long.toString(count);
        String[] units = { "k", "M", "G", "T", "P", "E" };
        double value = count;
        int unit = -1;
        // Dividing on 999.5 rather than 1000 avoids labels like "1000k": 999600 becomes 0.9996
        // with unit "M" and prints as "1M".
        while (value >= 999.5D && unit < units.length - 1) {
            value /= 1000D;
            unit++;
        }
        // Values of 100 or more drop decimals; smaller ones keep one decimal unless it is zero, so
        // 1234 gives "1.2k" and 150000 gives "150k".
        String text = value >= 100D ? String.format(Locale.ROOT, "%.0f", value)
            : String.format(Locale.ROOT, "%.1f", value).replace(".0", "");
        return text + units[unit];
    }
}
