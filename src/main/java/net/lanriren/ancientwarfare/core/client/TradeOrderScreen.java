/*
 * Shows a trade order menu under three tabs held in mode: 0 lists trades in a scrolling viewport,
 * 1 edits a route target in three coordinate boxes with a depart button, and 2 shows only a
 * notice. Drawing and hit testing share the same layout constants and scrollPixels arithmetic, so
 * drawTrades and getButtonAt must change together. getButtonAt turns a click into a code: -10 to
 * -12 for tabs, -20 for depart, -1 for nothing, and zero or more for trade controls. m_6375_ sends
 * those trade codes through m_105208_ and keeps them in pressedButton until the mouse is released.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.npc.TradeOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.TradeOrderMenu;

public class TradeOrderScreen extends LegacyOrderScreen<TradeOrderMenu> {
    private static final int PANEL_WIDTH = 256, PANEL_HEIGHT = 240, LIST_Y = 24, LIST_HEIGHT = 128;
    private static final int ENTRY_TOP = 8, ENTRY_HEIGHT = 59, INPUT_X = 8, OUTPUT_X = 71;
    private static final int CONTROL_X = 129, CONTROL_WIDTH = 55, SLOT = 18;
    private static final int TEXT = 0xFFFFFFFF, MUTED = 0xFFB8B8B8;
    /**
     * -1 means no button is held; otherwise it holds a getButtonAt code, which the drawing code
     * compares against to show that button pressed.
     */
    private int pressedButton = -1;
    /**
     * 0 trades, 1 route, 2 restock; changed only by a tab click in m_6375_.
     */
    private int mode;
    private EditBox routeX, routeY, routeZ;
    /**
     * An empty text means no error, and drawRoute then shows the route title instead of this
     * status.
     */
    private Component routeStatus = Component.m_237119_();

    public TradeOrderScreen(TradeOrderMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, PANEL_WIDTH, PANEL_HEIGHT, LIST_Y, LIST_HEIGHT);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        BlockPos target = f_97732_.getRouteTarget();
        routeX = addRouteBox(f_97735_ + 50, f_97736_ + 52, target.m_123341_());
        routeY = addRouteBox(f_97735_ + 50, f_97736_ + 78, target.m_123342_());
        routeZ = addRouteBox(f_97735_ + 50, f_97736_ + 104, target.m_123343_());
        // Applies the current mode to the freshly built boxes, so they stay hidden unless the
        // route tab is open.
        updateRouteWidgetVisibility();
    }

    private EditBox addRouteBox(int x, int y, int value) {
        EditBox box = new EditBox(f_96547_, x, y, 158, 18, Component.m_237119_());
        box.m_94199_(12);
        box.m_94202_(TEXT); box.m_94205_(MUTED);
        // Allows only an optional leading minus followed by digits, so an empty box, a lone minus
        // or a twelve-digit value still pass here and are left for depart to reject.
        box.m_94153_(text -> text.matches("-?[0-9]*"));
        box.m_94144_(Integer.toString(value));
        // Each box is registered under a name built from its absolute y, which keeps the three
        // names distinct.
        return addLegacyWidget("route coordinate " + y, box, x - f_97735_, y - f_97736_, 158, 18);
    }

    private void updateRouteWidgetVisibility() {
        boolean visible = mode == 1;
        routeX.m_94194_(visible);
        routeY.m_94194_(visible);
        routeZ.m_94194_(visible);
        routeX.m_94186_(visible);
        routeY.m_94186_(visible);
        routeZ.m_94186_(visible);

        // Hidden boxes also get m_93692_(false), so that state set on the route tab is cleared
        // once another tab opens.
        if (!visible) {
            routeX.m_93692_(false);
            routeY.m_93692_(false);
            routeZ.m_93692_(false);
        }
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        drawOrderViewportBackground(graphics);

        drawTabs(graphics, mouseX, mouseY);
        if (mode == 0) {
            drawTrades(graphics, mouseX, mouseY);
        } else if (mode == 1) {
            drawRoute(graphics, mouseX, mouseY);
        } else {
            drawCenteredFitted(graphics, Component.m_237115_("guistrings.npc.trade_order.restock_unavailable"),
                    8, 76, f_97726_ - 24, 12, MUTED);
        }
    }

    @Override
    protected int orderContentHeight() {
        // Full list height: top margin, 59 pixels per trade and 12 for the add button; two trades
        // give 8 + 118 + 12 = 138, more than the 128-pixel viewport.
        return ENTRY_TOP + f_97732_.getTrades().size() * ENTRY_HEIGHT + 12;
    }

    @Override
    protected boolean isOrderViewportActive() {
        // Only the trades tab uses the scrolling viewport.
        return mode == 0;
    }

    private void drawRoute(GuiGraphics graphics, int mouseX, int mouseY) {
        // With an empty routeStatus the route title is shown in white; a status set by depart
        // replaces it in 0xFFFF7777.
        Component heading = routeStatus.getString().isEmpty() ? Component.m_237115_("guistrings.npc.trade_order.route_title") : routeStatus;
        drawCenteredFitted(graphics, heading, 8, 34, f_97726_ - 24, 12,
                routeStatus.getString().isEmpty() ? TEXT : 0xFFFF7777);
        graphics.m_280614_(f_96547_, Component.m_237113_("X"), f_97735_ + 30, f_97736_ + 57, TEXT, false);
        graphics.m_280614_(f_96547_, Component.m_237113_("Y"), f_97735_ + 30, f_97736_ + 83, TEXT, false);
        graphics.m_280614_(f_96547_, Component.m_237113_("Z"), f_97735_ + 30, f_97736_ + 109, TEXT, false);
        // The depart button is drawn only for a bound trader, and getButtonAt tests the same
        // condition, so an unbound trader gets a hint and nothing clickable.
        if (f_97732_.isTraderBound())
            drawButton(graphics, 81, 130, 94, 16, Component.m_237115_("guistrings.npc.trade_order.depart"),
                    false, mouseX, mouseY);
        else drawCenteredFitted(graphics,
                Component.m_237115_("guistrings.npc.trade_order.route_unbound_hint"), 8, 132,
                f_97726_ - 24, 12, MUTED);
    }

    /**
     * All three boxes are parsed before anything changes; an empty box, a lone minus or a value
     * past int range throws, which sets the invalid-coordinates status and sends nothing.
     */
    private void depart() {
        try {
            int x = Integer.parseInt(routeX.m_94155_());
            int y = Integer.parseInt(routeY.m_94155_());
            int z = Integer.parseInt(routeZ.m_94155_());
            // A successful parse clears any earlier error before the request is sent.
            routeStatus = Component.m_237119_();
            AWCorePlatform.sendTraderToRoute(f_97732_.getTraderEntityId(), new BlockPos(x, y, z));
        } catch (NumberFormatException exception) {
            routeStatus = Component.m_237115_("guistrings.npc.trade_order.invalid_coordinates");
        }
    }

    /**
     * Left empty, so nothing from the parent's version of this method is drawn; all text on this
     * screen comes from renderLegacyBackground and its helpers.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {}

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Drawn after the parent render so the hovered trade stack's m_280153_ output covers the
        // rest of the screen.
        ItemStack hovered = hoveredTradeStack(mouseX, mouseY);
        if (!hovered.m_41619_()) graphics.m_280153_(f_96547_, hovered, mouseX, mouseY);
    }

    private void drawTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        drawTab(graphics, 8, Component.m_237115_("guistrings.npc.trade.trade"), 0, mouseX, mouseY);
        drawTab(graphics, 83, Component.m_237115_("guistrings.npc.trade_order.route"), 1, mouseX, mouseY);
        drawTab(graphics, 158, Component.m_237115_("guistrings.npc.trade_order.restock"), 2, mouseX, mouseY);
    }

    private void drawTab(GuiGraphics graphics, int x, Component label, int tabMode, int mouseX, int mouseY) {
        // The open tab uses the sprite at 0, 0 and never highlights on hover; the other tabs are
        // drawn as ordinary buttons.
        if (mode == tabMode) {
            LegacyGuiStyle.nineSlice(graphics, f_97735_, f_97736_, x, 8, 75, 12, 0, 0, 256, 40);
            drawCenteredFitted(graphics, label, x + 2, 9, 71, 10, TEXT);
        } else LegacyGuiStyle.buttonWithText(graphics, f_96547_, f_97735_, f_97736_, x, 8, 75, 12, label, mouseX, mouseY);
    }

    private void drawTrades(GuiGraphics graphics, int mouseX, int mouseY) {
        List<TradeOrderData.TradeEntry> trades = f_97732_.getTrades();
        // clampOrderScroll runs first so the offsets below, like those in getButtonAt after the
        // clamp in m_6375_, see the same scrollPixels.
        clampOrderScroll();
        beginOrderViewport(graphics);

        for (int index = 0; index < trades.size(); index++) {
            // Entry top in panel space: index 2 with scrollPixels 20 gives 24 + 8 + 118 - 20 =
            // 130.
            int y = LIST_Y + ENTRY_TOP + index * ENTRY_HEIGHT - scrollPixels;
            // Entries wholly above 24 or below 152 are skipped; partly visible ones are still
            // drawn between beginOrderViewport and endOrderViewport.
            if (y + ENTRY_HEIGHT < LIST_Y || y > LIST_Y + LIST_HEIGHT) continue;
            drawTrade(graphics, trades.get(index), index, y, mouseX, mouseY);
        }
        // The add button follows the last entry and is drawn only when its 12 pixels overlap the
        // 24 to 152 band; code 1 marks it pressed.
        int addY = LIST_Y + ENTRY_TOP + trades.size() * ENTRY_HEIGHT - scrollPixels;
        if (addY < LIST_Y + LIST_HEIGHT && addY + 12 > LIST_Y)
            drawButton(graphics, 8, addY, f_97726_ - 24, 12,
                    Component.m_237115_("guistrings.npc.trade.add"),
                    pressedButton == 1, mouseX, mouseY);

        endOrderViewport(graphics);
    }

    private void drawTrade(GuiGraphics graphics, TradeOrderData.TradeEntry trade, int index, int y, int mouseX,
            int mouseY) {
        drawGrid(graphics, INPUT_X, y, trade.inputs());
        graphics.m_280614_(f_96547_, Component.m_237113_(">"), f_97735_ + 63, f_97736_ + y + SLOT + 2, TEXT, true);
        drawGrid(graphics, OUTPUT_X, y, trade.outputs());
        drawButton(graphics, CONTROL_X, y - 1, CONTROL_WIDTH, 12,
                Component.m_237115_("guistrings.npc.trade_order.move_up"),
                pressedButton == TradeOrderMenu.moveUpButton(index), mouseX, mouseY);
        // The three controls sit at y - 1, y + 20 and y + 41, the same offsets getButtonAt tests.
        drawButton(graphics, CONTROL_X, y + SLOT + 2, CONTROL_WIDTH, 12,
                Component.m_237115_("guistrings.npc.trade_order.remove"),
                pressedButton == TradeOrderMenu.removeButton(index), mouseX, mouseY);
        drawButton(graphics, CONTROL_X, y + SLOT + 23, CONTROL_WIDTH, 12,
                Component.m_237115_("guistrings.npc.trade_order.move_down"),
                pressedButton == TradeOrderMenu.moveDownButton(index), mouseX, mouseY);
        // A one-pixel black rule, 4 pixels above the next entry's top, divides trades.
        graphics.m_280509_(f_97735_ + 3, f_97736_ + y + ENTRY_HEIGHT - 4,
                f_97735_ + f_97726_ - 12, f_97736_ + y + ENTRY_HEIGHT - 3, 0xFF000000);
    }

    private void drawGrid(GuiGraphics graphics, int x, int y, List<ItemStack> stacks) {
        // Reads nine stacks, so each inputs and outputs list must hold at least nine; slot 5 sits
        // in column 2, row 1, at x + 36, y + 18.
        for (int slot = 0; slot < 9; slot++) {
            int sx = x + slot % 3 * SLOT, sy = y + slot / 3 * SLOT;
            LegacyGuiStyle.slot(graphics, f_97735_, f_97736_, sx, sy);
            ItemStack stack = stacks.get(slot);
            if (!stack.m_41619_()) {
                graphics.m_280203_(stack, f_97735_ + sx, f_97736_ + sy);
                graphics.m_280370_(f_96547_, stack, f_97735_ + sx, f_97736_ + sy);
            }
        }
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int width, int height, Component label,
            boolean pressed, int mouseX, int mouseY) {
        // On the trades tab the cursor must also be inside the viewport, so buttons scrolled out
        // of it do not highlight.
        boolean hovered = inBounds(mouseX - f_97735_, mouseY - f_97736_, x, y, width, height)
                && (mode != 0 || insideOrderViewport(mouseX, mouseY));
        // Sprite row 80 is used when pressed or hovered, row 40 otherwise.
        LegacyGuiStyle.nineSlice(graphics, f_97735_, f_97736_, x, y, width, height, 0, pressed || hovered ? 80 : 40, 256, 40);
        drawCenteredFitted(graphics, label, x + 2, y + 1, width - 4, height - 2, TEXT);
    }

    private void drawCenteredFitted(GuiGraphics graphics, Component text, int x, int y, int width, int height,
            int color) {
        int textWidth = f_96547_.m_92852_(text);
        // Text only ever shrinks: 142 pixels of text in a 71-pixel box gives scale 0.5, so
        // scaledWidth is 71 and the centring offset is 0.
        float scale = textWidth <= width ? 1F : (float) width / textWidth;
        int scaledWidth = Math.round(textWidth * scale);
        int scaledHeight = Math.round(f_96547_.f_92710_ * scale);

        // The translate and scale sit between m_85836_ and m_85849_, so they are confined to this
        // one text draw.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_ + x + (width - scaledWidth) / 2F,
                f_97736_ + y + (height - scaledHeight) / 2F, 0F);
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        graphics.m_280614_(f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            clampOrderScroll();
            int clicked = getButtonAt(mouseX, mouseY);
            // Depart is tested before the tab rule because -20 is also at most -10 and would
            // otherwise set mode to 20 - 10 = 10.
            if (clicked == -20) { depart(); return true; }
            if (clicked <= -10) {
                // -10, -11 and -12 become modes 0, 1 and 2.
                mode = -clicked - 10;
                // Switching tabs resets the scroll and any held button, so the new tab starts at
                // the top with nothing pressed.
                scrollPixels = 0;
                pressedButton = -1;
                updateRouteWidgetVisibility();
                return true;
            }
            if (clicked >= 0) {
                pressedButton = clicked;
                // Trade controls and the add button are sent with the menu's f_38840_; when
                // f_91072_ is null nothing is sent, yet the click is still consumed.
                if (f_96541_.f_91072_ != null) f_96541_.f_91072_.m_105208_(
                        f_97732_.f_38840_, clicked);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any release ends the pressed look, whichever mouse button it is.
        pressedButton = -1;
        return super.m_6348_(mouseX, mouseY, button);
    }

    private int getButtonAt(double mouseX, double mouseY) {
        int x = (int) mouseX - f_97735_, y = (int) mouseY - f_97736_;
        // Tabs are tested first on every tab, so they stay clickable outside the viewport.
        if (inBounds(x, y, 8, 8, 75, 12)) return -10;
        if (inBounds(x, y, 83, 8, 75, 12)) return -11;
        if (inBounds(x, y, 158, 8, 75, 12)) return -12;
        if (mode == 1 && f_97732_.isTraderBound() && inBounds(x, y, 81, 130, 94, 16)) return -20;
        // Outside the trades tab, or outside the viewport, only the tabs and depart can be hit.
        if (mode != 0 || !insideOrderViewport(mouseX, mouseY)) return -1;

        List<TradeOrderData.TradeEntry> trades = f_97732_.getTrades();
        for (int index = 0; index < trades.size(); index++) {
            int entryY = LIST_Y + ENTRY_TOP + index * ENTRY_HEIGHT - scrollPixels;
            if (entryY + ENTRY_HEIGHT < LIST_Y || entryY > LIST_Y + LIST_HEIGHT) continue;
            // Input slots, then output slots, then the three controls are tested; the first match
            // wins.
            int slot = slotAt(x, y, INPUT_X, entryY);
            if (slot >= 0) return TradeOrderMenu.inputSlotButton(index, slot);
            slot = slotAt(x, y, OUTPUT_X, entryY);
            if (slot >= 0) return TradeOrderMenu.outputSlotButton(index, slot);
            if (inBounds(x, y, CONTROL_X, entryY - 1, CONTROL_WIDTH, 12)) return TradeOrderMenu.moveUpButton(index);
            if (inBounds(x, y, CONTROL_X, entryY + SLOT + 2, CONTROL_WIDTH, 12))
                return TradeOrderMenu.removeButton(index);
            if (inBounds(x, y, CONTROL_X, entryY + SLOT + 23, CONTROL_WIDTH, 12))
                return TradeOrderMenu.moveDownButton(index);
        }
        int addY = LIST_Y + ENTRY_TOP + trades.size() * ENTRY_HEIGHT - scrollPixels;
        // Code 1 is the add button, at the same row drawTrades uses.
        return inBounds(x, y, 8, addY, f_97726_ - 24, 12) ? 1 : -1;
    }

    /**
     * Each hit box starts one pixel up and left of the slot position and is 18 square, matching
     * the 18-pixel spacing, so neighbouring boxes meet without overlapping.
     */
    private int slotAt(int x, int y, int slotX, int slotY) {
        for (int slot = 0; slot < 9; slot++) {
            int sx = slotX + slot % 3 * SLOT, sy = slotY + slot / 3 * SLOT;
            if (inBounds(x, y, sx - 1, sy - 1, 18, 18)) return slot;
        }
        return -1;
    }

    private ItemStack hoveredTradeStack(int mouseX, int mouseY) {
        // Stacks are reported only on the trades tab, inside the viewport, and while
        // f_97732_.m_142621_() is empty.
        if (mode != 0 || !f_97732_.m_142621_().m_41619_() || !insideOrderViewport(mouseX, mouseY)) return ItemStack.f_41583_;
        int x = mouseX - f_97735_, y = mouseY - f_97736_;
        List<TradeOrderData.TradeEntry> trades = f_97732_.getTrades();
        // No visibility skip is needed here, because the viewport check above means only slots
        // inside the viewport can match.
        for (int index = 0; index < trades.size(); index++) {
            int entryY = LIST_Y + ENTRY_TOP + index * ENTRY_HEIGHT - scrollPixels;
            int slot = slotAt(x, y, INPUT_X, entryY);
            if (slot >= 0) return trades.get(index).inputs().get(slot);
            slot = slotAt(x, y, OUTPUT_X, entryY);
            if (slot >= 0) return trades.get(index).outputs().get(slot);
        }
        return ItemStack.f_41583_;
    }

    private static boolean inBounds(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open test: left and top edges count as inside, right and bottom edges do not.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
