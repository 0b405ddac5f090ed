/*
 * Client-side trade screen built from an NBT tag. `show` is the entry point: it builds the screen
 * from the tag, which supplies the title, an optional message, both sides' coin totals and two
 * lists of goods rows. Mouse clicks change each `Row`'s `quantity`. The balance, which is the
 * market rows' total minus the player rows' total, then decides whether Confirm is enabled and how
 * the footer reads. The layout fields are filled when the panel is laid out and are then shared by
 * drawing, click hit-testing and wheel scrolling. Confirm, old-trades and close each send a
 * `PacketMarketAction` tag to the server, and the `replaced` flag keeps a screen that another
 * market screen takes over from sending a close action.
 */
package net.lanriren.ancientwarfare.npc.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.lanriren.ancientwarfare.core.network.NetworkHandler;
import net.lanriren.ancientwarfare.npc.network.PacketMarketAction;
import net.lanriren.ancientwarfare.npc.war.Markets;

import org.lwjgl.input.Mouse;

/**
 * Two-column trade dialog: the player's goods on the left, the city's stock on the right.
 * Left click adds one to the deal (shift: ten), right click takes them back. Confirm is only
 * enabled while the deal can be paid by the side that owes the balance.
 */
@SideOnly(Side.CLIENT)
public class GuiMarket extends GuiScreen {

    /**
     * Layout sizes in screen pixels. The panel is clamped to the screen minus `PADDING` on each
     * side, and `FOOTER_HEIGHT` reserves room below the lists for the balance lines, the message
     * and the buttons.
     */
    private static final int PANEL_MAX_WIDTH = 440;
    private static final int PANEL_MAX_HEIGHT = 280;
    private static final int PADDING = 6;
    private static final int ROW_HEIGHT = 18;
    private static final int HEADER_HEIGHT = 24;
    private static final int FOOTER_HEIGHT = 64;
    private static final int TOOLTIP_WIDTH = 220;

    private static final int PANEL_COLOR = 0xe0101010;
    private static final int BORDER_COLOR = 0xffb08a3e;
    private static final int ROW_COLOR = 0x40ffffff;
    private static final int ROW_HOVER_COLOR = 0x60ffffff;

    private static final int ID_CONFIRM = 0;
    private static final int ID_RESET = 1;
    private static final int ID_CLOSE = 2;
    private static final int ID_OLD_TRADES = 3;

    /** scroll positions are kept while one market dialog replaces another, reset otherwise */
    private static int playerScroll = 0;
    private static int marketScroll = 0;

    private final ITextComponent title;
    @Nullable
    private final ITextComponent message;
    private final int playerCopper;
    private final int cityCopper;
    private final boolean oldTrades;

    private final List<Row> playerRows = new ArrayList<>();
    private final List<Row> marketRows = new ArrayList<>();

    /** set when another market dialog takes this one's place, so no close action is sent */
    private boolean replaced = false;

    /**
     * Filled by the layout method and read by drawing, `getRowAt` and the wheel handler, so none
     * of those give sensible positions before layout has run.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int columnWidth;
    private int listTop;
    private int visibleRows;

    /**
     * Reads every field from the tag sent with `show`. "message" is optional, and the rows keep
     * the order of the "player" and "market" lists.
     */
    private GuiMarket(NBTTagCompound tag) {
        title = ITextComponent.Serializer.func_150699_a(tag.func_74779_i("title"));
        message = tag.func_74764_b("message") ? ITextComponent.Serializer.func_150699_a(tag.func_74779_i("message")) : null;
        playerCopper = tag.func_74762_e("playerCopper");
        cityCopper = tag.func_74762_e("cityCopper");
        oldTrades = tag.func_74767_n("oldTrades");
        readRows(tag.func_150295_c("player", Constants.NBT.TAG_COMPOUND), playerRows);
        readRows(tag.func_150295_c("market", Constants.NBT.TAG_COMPOUND), marketRows);
    }

    /**
     * Each compound holds an id that is echoed back in the deal, the stack to show, the stock,
     * per-unit prices for successive units, the price factor used for colouring, and the special
     * flag.
     */
    private static void readRows(NBTTagList list, List<Row> rows) {
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            rows.add(new Row(tag.func_74779_i("id"), new ItemStack(tag.func_74775_l("stack")),
                    tag.func_74762_e("stock"), tag.func_74759_k("prices"), tag.func_74760_g("factor"), tag.func_74767_n("special")));
        }
    }

    /** opens the dialog, or closes an open one when the tag asks for it */
    public static void show(NBTTagCompound tag) {
        Minecraft mc = Minecraft.func_71410_x();
        // A market screen already open is marked replaced before anything else, so swapping it out
        // or closing it below sends no close action for it.
        if (mc.field_71462_r instanceof GuiMarket) {
            ((GuiMarket) mc.field_71462_r).replaced = true;
        } else {
            playerScroll = 0;
            marketScroll = 0;
        }
        // A close request shuts only a market screen. Because that screen was just marked
        // replaced, closing it this way sends nothing back.
        if (tag.func_74767_n("close")) {
            if (mc.field_71462_r instanceof GuiMarket) {
                mc.func_147108_a(null);
            }
            return;
        }
        mc.func_147108_a(new GuiMarket(tag));
    }

    @Override
    public void func_73866_w_() {
        this.field_146292_n.clear();
        // Example: a 480×300 scaled screen gives panelWidth min(440, 468) = 440, panelHeight 280,
        // left 20 and top 10. columnWidth is then (440 − 12 − 6) / 2 = 211, leaving a 6-pixel gap
        // between the two columns.
        this.panelWidth = Math.min(PANEL_MAX_WIDTH, this.field_146294_l - PADDING * 2);
        this.panelHeight = Math.min(PANEL_MAX_HEIGHT, this.field_146295_m - PADDING * 2);
        this.left = (this.field_146294_l - this.panelWidth) / 2;
        this.top = (this.field_146295_m - this.panelHeight) / 2;
        this.columnWidth = (this.panelWidth - PADDING * 2 - 6) / 2;
        this.listTop = this.top + HEADER_HEIGHT + 12;
        // Rows that fit between the list top and the footer, never fewer than one. With
        // panelHeight 280 that is (280 − 64 − 36) / 18 = 10 rows.
        this.visibleRows = Math.max(1, ((this.top + this.panelHeight - FOOTER_HEIGHT) - this.listTop) / ROW_HEIGHT);
        //the visible area may have shrunk since the scroll positions were saved
        playerScroll = clampScroll(playerScroll, playerRows.size());
        marketScroll = clampScroll(marketScroll, marketRows.size());

        int buttonY = this.top + this.panelHeight - PADDING - 20;
        // Buttons share the width evenly with 4-pixel gaps. With four buttons in a 440 panel each
        // is (440 − 12 − 12) / 4 = 104 wide; Close always comes last.
        int count = oldTrades ? 4 : 3;
        int buttonWidth = (this.panelWidth - PADDING * 2 - (count - 1) * 4) / count;
        int x = this.left + PADDING;
        this.field_146292_n.add(new GuiButton(ID_CONFIRM, x, buttonY, buttonWidth, 20, I18n.func_135052_a("gui.aw.market.confirm")));
        x += buttonWidth + 4;
        this.field_146292_n.add(new GuiButton(ID_RESET, x, buttonY, buttonWidth, 20, I18n.func_135052_a("gui.aw.market.reset")));
        x += buttonWidth + 4;
        if (oldTrades) {
            this.field_146292_n.add(new GuiButton(ID_OLD_TRADES, x, buttonY, buttonWidth, 20, I18n.func_135052_a("gui.aw.market.old_trades")));
            x += buttonWidth + 4;
        }
        this.field_146292_n.add(new GuiButton(ID_CLOSE, x, buttonY, buttonWidth, 20, I18n.func_135052_a("gui.aw.market.close")));
        updateConfirm();
    }

    /**
     * Keeps the first shown row between 0 and size − visibleRows. A list shorter than the view,
     * such as 3 rows with 10 visible, gives max(0, −7) = 0.
     */
    private int clampScroll(int scroll, int size) {
        return Math.max(0, Math.min(scroll, size - visibleRows));
    }

    private void updateConfirm() {
        for (GuiButton button : this.field_146292_n) {
            if (button.field_146127_k == ID_CONFIRM) {
                // A balance of zero or below means the city owes −balance; a positive balance
                // means the player owes it. Example: selling two units priced 10 and 8 (18) while
                // buying one at 30 gives balance 12, so Confirm needs at least 12 in playerCopper.
                button.field_146124_l = hasDeal() && (getBalance() <= 0 ? -getBalance() <= cityCopper : getBalance() <= playerCopper);
            }
        }
    }

    /**
     * True as soon as any row on either side has a quantity above zero, so an empty deal never
     * enables Confirm.
     */
    private boolean hasDeal() {
        for (Row row : playerRows) {
            if (row.quantity > 0) {
                return true;
            }
        }
        for (Row row : marketRows) {
            if (row.quantity > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Positive means the player pays; negative means the city pays.
     */
    private int getBalance() {
        return sum(marketRows) - sum(playerRows);
    }

    private static int sum(List<Row> rows) {
        int total = 0;
        for (Row row : rows) {
            total += row.getTotal();
        }
        return total;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_73734_a(left, top, left + panelWidth, top + panelHeight, PANEL_COLOR);
        func_73730_a(left, left + panelWidth - 1, top, BORDER_COLOR);
        func_73730_a(left, left + panelWidth - 1, top + panelHeight - 1, BORDER_COLOR);
        func_73728_b(left, top, top + panelHeight - 1, BORDER_COLOR);
        func_73728_b(left + panelWidth - 1, top, top + panelHeight - 1, BORDER_COLOR);

        // Draws the frame and headers, then both columns. Hover detection happens while drawing,
        // so the tooltip uses the same row bounds as the highlight.
        if (title != null) {
            func_73732_a(field_146289_q, title.func_150254_d(), field_146294_l / 2, top + PADDING, 0xffd700);
        }

        int playerLeft = left + PADDING;
        int marketLeft = left + PADDING + 6 + columnWidth;

        field_146289_q.func_78276_b(I18n.func_135052_a("gui.aw.market.your_goods"), playerLeft, top + HEADER_HEIGHT, 0xc0c0c0);
        field_146289_q.func_78276_b(I18n.func_135052_a("gui.aw.market.city_goods"), marketLeft, top + HEADER_HEIGHT, 0xc0c0c0);

        Row hovered = null;
        Row hoveredPlayer = drawColumn(playerRows, playerScroll, playerLeft, mouseX, mouseY, true);
        Row hoveredMarket = drawColumn(marketRows, marketScroll, marketLeft, mouseX, mouseY, false);
        // Both columns are tested, with the player column taking precedence; the tooltip later
        // compares references against hoveredPlayer to pick the sell or buy hint.
        if (hoveredPlayer != null) {
            hovered = hoveredPlayer;
        } else if (hoveredMarket != null) {
            hovered = hoveredMarket;
        }

        int footerY = top + panelHeight - FOOTER_HEIGHT + 2;
        int balance = getBalance();
        String balanceText;
        if (balance > 0) {
            balanceText = I18n.func_135052_a("gui.aw.market.balance_pay", Markets.formatMoney(balance));
        } else if (balance < 0) {
            balanceText = I18n.func_135052_a("gui.aw.market.balance_receive", Markets.formatMoney(-balance));
        } else {
            balanceText = I18n.func_135052_a("gui.aw.market.balance_none");
        }
        // Turns red when the side that owes the balance lacks the coins, the same case in which
        // `updateConfirm` leaves Confirm disabled.
        int balanceColor = ((balance > playerCopper) || (-balance > cityCopper)) ? 0xff5555 : 0xffffff;
        field_146289_q.func_78276_b(balanceText, left + PADDING, footerY, balanceColor);

        String coins = I18n.func_135052_a("gui.aw.market.coins", Markets.formatMoney(playerCopper), Markets.formatMoney(cityCopper));
        field_146289_q.func_78276_b(coins, left + PADDING, footerY + 11, 0xc0c0c0);

        if (message != null) {
            // The message is cut to the panel's inner width instead of wrapped, so only one line
            // ever shows.
            String line = field_146289_q.func_78269_a(message.func_150254_d(), panelWidth - PADDING * 2);
            field_146289_q.func_78276_b(line, left + PADDING, footerY + ROW_HEIGHT + 4, 0xffff55);
        }

        // Buttons are drawn by the superclass after the panel so they sit on top, and the tooltip
        // is drawn last so it covers everything.
        super.func_73863_a(mouseX, mouseY, partialTicks);

        if (hovered != null) {
            List<String> tooltip = new ArrayList<>(func_191927_a(hovered.stack));
            for (String line : field_146289_q.func_78271_c(I18n.func_135052_a(hovered == hoveredPlayer ? "gui.aw.market.tip_sell" : "gui.aw.market.tip_buy"), TOOLTIP_WIDTH)) {
                tooltip.add(TextFormatting.GRAY + line);
            }
            if (hovered.special) {
                for (String line : field_146289_q.func_78271_c(I18n.func_135052_a("gui.aw.market.tip_special"), TOOLTIP_WIDTH)) {
                    tooltip.add(TextFormatting.GOLD + line);
                }
            }
            this.func_146283_a(tooltip, mouseX, mouseY);
        }
    }

    @Nullable
    private Row drawColumn(List<Row> rows, int scroll, int offset, int mouseX, int mouseY, boolean own) {
        Row hovered = null;
        if (rows.isEmpty()) {
            field_146289_q.func_78276_b(TextFormatting.ITALIC + I18n.func_135052_a(own ? "gui.aw.market.nothing_to_sell" : "gui.aw.market.nothing_to_buy"), offset + 2, listTop + 4, 0x808080);
            return null;
        }
        for (int i = 0; i < visibleRows; i++) {
            if (scroll + i >= rows.size()) {
                break;
            }
            Row row = rows.get(scroll + i);
            int rowY = listTop + i * ROW_HEIGHT;
            // The hover test stops one pixel short of the next row, matching the 1-pixel gap left
            // by the row background below.
            boolean covered = mouseX >= offset && mouseX < offset + columnWidth && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT - 1;
            if (covered) {
                hovered = row;
            }
            func_73734_a(offset, rowY, offset + columnWidth, rowY + ROW_HEIGHT - 1, covered ? ROW_HOVER_COLOR : ROW_COLOR);

            RenderHelper.func_74520_c();
            this.field_146296_j.func_180450_b(row.stack, offset + 1, rowY);
            RenderHelper.func_74518_a();

            //price of the next unit; "-" once no further unit can be traded
            String price = row.prices.length > row.quantity ? Markets.formatMoney(row.prices[row.quantity]) : "-";
            int priceColor = getPriceColor(row, own);
            // Shows what remains after the current deal, stock − quantity; the player's own goods
            // get an "x" prefix.
            String stock = own ? ("x" + (row.stock - row.quantity)) : ("" + (row.stock - row.quantity));
            // The pending amount, shown as "-n" for goods leaving the player and "+n" for goods
            // arriving.
            String deal = row.quantity > 0 ? ((own ? "-" : "+") + row.quantity) : "";

            int rightEdge = offset + columnWidth - 2;
            int priceWidth = field_146289_q.func_78256_a(price);
            field_146289_q.func_78276_b(price, rightEdge - priceWidth, rowY + 5, priceColor);
            int stockRight = rightEdge - priceWidth - 6;
            int stockWidth = field_146289_q.func_78256_a(stock);
            field_146289_q.func_78276_b(stock, stockRight - stockWidth, rowY + 5, 0xa0a0a0);

            // Text is placed from the right: price, then stock, then the deal amount. The name
            // gets whatever is left after the 20-pixel icon area, and at least 10 pixels even when
            // the right-hand text overlaps it.
            int namePixels = stockRight - stockWidth - 4 - (offset + 20);
            if (!deal.isEmpty()) {
                int dealWidth = field_146289_q.func_78256_a(deal);
                field_146289_q.func_78276_b(deal, stockRight - stockWidth - 4 - dealWidth, rowY + 5, 0xffff55);
                namePixels -= dealWidth + 4;
            }
            String name = (row.special ? TextFormatting.GOLD : "") + row.stack.func_82833_r();
            field_146289_q.func_78276_b(field_146289_q.func_78269_a(name, Math.max(10, namePixels)), offset + 20, rowY + 5, 0xffffff);
        }
        //scrollbar knob, only when the list does not fit
        if (rows.size() > visibleRows) {
            int barHeight = visibleRows * ROW_HEIGHT;
            // The knob's share of the bar equals the visible share of the list, with a minimum of
            // 8 pixels. Example: 10 of 25 rows over a 180-pixel bar gives 72; at the last scroll
            // position, 15, knobTop is listTop + 108, so its bottom meets the bar's end.
            int knob = Math.max(8, barHeight * visibleRows / rows.size());
            int knobTop = listTop + (barHeight - knob) * scroll / Math.max(1, rows.size() - visibleRows);
            func_73734_a(offset + columnWidth + 1, knobTop, offset + columnWidth + 3, knobTop + knob, BORDER_COLOR);
        }
        return hovered;
    }

    /**
     * Colours from the player's side of each trade: a factor above 1.15 is good when selling and
     * shows green, and bad when buying and shows red; below 0.90 the colours swap. Special rows
     * always use orange.
     */
    private static int getPriceColor(Row row, boolean own) {
        if (row.special) {
            return 0xffaa00;
        }
        boolean high = row.factor > 1.15F;
        boolean low = row.factor < 0.90F;
        if (own) {
            return high ? 0x55ff55 : (low ? 0xff7777 : 0xffffff);
        }
        return low ? 0x55ff55 : (high ? 0xff7777 : 0xffffff);
    }

    /** left click adds one (shift: ten), up to the stock and the known prices; right click takes them back */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        int playerLeft = left + PADDING;
        int marketLeft = left + PADDING + 6 + columnWidth;
        // Rows are hit-tested from the scroll offset, so a click always changes the row drawn
        // under the cursor.
        Row row = getRowAt(playerRows, playerScroll, playerLeft, mouseX, mouseY);
        if (row == null) {
            row = getRowAt(marketRows, marketScroll, marketLeft, mouseX, mouseY);
        }
        if (row == null) {
            return;
        }
        int amount = func_146272_n() ? 10 : 1;
        if (mouseButton == 0) {
            // Quantity is capped by both the stock and the number of known prices. Example: with
            // stock 7, five prices and quantity 0, a shift-click gives min(5, min(7, 10)) = 5.
            row.quantity = Math.min(row.prices.length, Math.min(row.stock, row.quantity + amount));
        } else if (mouseButton == 1) {
            row.quantity = Math.max(0, row.quantity - amount);
        }
        updateConfirm();
    }

    @Nullable
    private Row getRowAt(List<Row> rows, int scroll, int offset, int mouseX, int mouseY) {
        if (mouseX >= offset && mouseX < offset + columnWidth && mouseY >= listTop) {
            int index = (mouseY - listTop) / ROW_HEIGHT;
            if (index < visibleRows && scroll + index < rows.size()) {
                return rows.get(scroll + index);
            }
        }
        return null;
    }

    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
        int delta = Mouse.getEventDWheel();
        if (delta == 0) {
            return;
        }
        // Rescales the raw mouse x into the screen's scaled width so it can be compared with the
        // layout fields.
        int mouseX = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int notch = delta > 0 ? -1 : 1;
        // The split point sits in the middle of the 6-pixel gap between the columns. Wheel-up
        // (positive delta) moves the list toward its start, one row per event.
        if (mouseX < left + PADDING + columnWidth + 3) {
            playerScroll = clampScroll(playerScroll + notch, playerRows.size());
        } else {
            marketScroll = clampScroll(marketScroll + notch, marketRows.size());
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        switch (button.field_146127_k) {
            case ID_CONFIRM:
                // The deal lists only rows with a positive quantity, player rows first, each given
                // by its id and qty.
                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74778_a("action", "confirm");
                NBTTagList list = new NBTTagList();
                addDeal(list, playerRows);
                addDeal(list, marketRows);
                tag.func_74782_a("deal", list);
                // Every button is disabled, so no second confirm, reset or old-trades request can
                // come from this screen.
                for (GuiButton b : this.field_146292_n) {
                    b.field_146124_l = false;
                }
                NetworkHandler.sendToServer(new PacketMarketAction(tag));
                break;
            case ID_RESET:
                for (Row row : playerRows) {
                    row.quantity = 0;
                }
                for (Row row : marketRows) {
                    row.quantity = 0;
                }
                updateConfirm();
                break;
            case ID_OLD_TRADES:
                // The screen stays open after this request; only the close action is suppressed.
                replaced = true; //keeps func_146281_b from sending a close action
                NetworkHandler.sendToServer(new PacketMarketAction(action("oldtrades")));
                break;
            case ID_CLOSE:
            default:
                this.field_146297_k.func_147108_a(null);
                break;
        }
    }

    private static NBTTagCompound action(String name) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("action", name);
        return tag;
    }

    private static void addDeal(NBTTagList list, List<Row> rows) {
        for (Row row : rows) {
            if (row.quantity > 0) {
                NBTTagCompound tag = new NBTTagCompound();
                tag.func_74778_a("id", row.id);
                tag.func_74768_a("qty", row.quantity);
                list.func_74742_a(tag);
            }
        }
    }

    @Override
    public void func_146281_b() {
        if (!replaced) {
            NetworkHandler.sendToServer(new PacketMarketAction(action("close")));
        }
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    /**
     * One line of a column. `quantity` is the only mutable state and holds the units currently in
     * the deal.
     */
    private static class Row {

        private final String id;
        private final ItemStack stack;
        private final int stock;
        private final int[] prices;
        private final float factor;
        private final boolean special;
        private int quantity = 0;

        private Row(String id, ItemStack stack, int stock, int[] prices, float factor, boolean special) {
            this.id = id;
            this.stack = stack;
            this.stock = stock;
            this.prices = prices;
            this.factor = factor;
            this.special = special;
        }

        /**
         * Sums the prices of the first `quantity` units, since each successive unit may cost
         * differently. Example: prices {10, 8, 6} with quantity 2 give 18.
         */
        private int getTotal() {
            int total = 0;
            for (int i = 0; i < quantity && i < prices.length; i++) {
                total += prices[i];
            }
            return total;
        }
    }
}
