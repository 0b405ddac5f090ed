/*
 * Client screen that lists a FactionTradeMenu's trades as scrollable rows, each with a 3x3 input
 * grid, a 3x3 output grid, an availability label and a trade button, and below them a drawn grid
 * of empty inventory slot frames. Every layout constant is a pixel offset added to f_97735_ and
 * f_97736_. Scrolling is one pixel offset, scrollPixels, shared by drawing, button hit-testing,
 * hover lookup and the scrollbar. The wheel, a scrollbar click and a scrollbar drag each write
 * scrollPixels within 0 to maxScrollPixels. A click on a trade button sends
 * FactionTradeMenu.tradeButton(index) through m_105208_ and holds that id in pressedButton until
 * the mouse is released.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.npc.FactionTradeListRegistry;
import net.lanriren.ancientwarfare.core.menu.FactionTradeMenu;

public class FactionTradeScreen extends AbstractContainerScreen<FactionTradeMenu> {
    private static final int PANEL_WIDTH = 256;
    private static final int PANEL_HEIGHT = 240;
    private static final int VIEW_TOP = 0;
    /**
     * Height of the scrolling trade band. Rows starting at or below it are neither drawn nor
     * hit-tested, and the inventory frames begin 12 pixels lower at PLAYER_INV_Y.
     */
    private static final int VIEW_HEIGHT = 148;
    private static final int VIEW_BOTTOM = VIEW_TOP + VIEW_HEIGHT;
    /**
     * Vertical pitch of one trade row, the 54-pixel-tall grids plus spacing, so row n starts at
     * ENTRY_START_Y + n * 59 before scrolling.
     */
    private static final int ENTRY_HEIGHT = 59;
    private static final int ENTRY_START_Y = 8;
    private static final int SLOT = 18;
    private static final int GRID_SIZE = 9;
    /**
     * Column origins: the input grid spans x 8 to 61, the output grid starts at 71, and the action
     * column at 133 is 70 wide.
     */
    private static final int INPUT_X = 8;
    private static final int OUTPUT_X = 71;
    private static final int ACTION_X = 133;
    private static final int SCROLLBAR_X = 244;
    private static final int SCROLLBAR_WIDTH = 12;
    private static final int PLAYER_INV_X = 8;
    private static final int PLAYER_INV_Y = 160;
    /**
     * Colors are ARGB with a full alpha byte.
     */
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_COLOR = 0xFFBEBEBE;
    private static final int READY_COLOR = 0xFFD8F0C0;
    private static final int UNAVAILABLE_COLOR = 0xFFFFB0A8;

    private static final ResourceLocation BACKGROUND = new ResourceLocation("ancientwarfare", "textures/gui/guibackgroundlarge.png");
    private static final ResourceLocation BUTTONS = new ResourceLocation("ancientwarfare", "textures/gui/guibuttons1.png");

    /**
     * Content offset in pixels. At 0 the first row sits at ENTRY_START_Y, and drawTrades,
     * getButtonAt and hoveredTradeStack all subtract it in the same row formula.
     */
    private int scrollPixels;
    /**
     * -1 when no trade button is held, otherwise an id from FactionTradeMenu.tradeButton, which
     * makes drawTrade show that button pressed.
     */
    private int pressedButton = -1;
    /**
     * Set by a left click in the scrollbar column and cleared on any release. While it is true,
     * every drag event moves the scroll.
     */
    private boolean draggingScrollbar;

    public FactionTradeScreen(FactionTradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
        this.f_97728_ = 10000;
        this.f_97729_ = 10000;
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
        ItemStack hovered = hoveredTradeStack(mouseX, mouseY);
        if (!hovered.m_41619_()) {
            graphics.m_280153_(this.f_96547_, hovered, mouseX, mouseY);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        drawQuarteredTexture(graphics, BACKGROUND, 0, 0, PANEL_WIDTH, PANEL_HEIGHT, 0, 0, PANEL_WIDTH, PANEL_HEIGHT);
        drawQuarteredTexture(graphics, BACKGROUND, 0, 0, PANEL_WIDTH, VIEW_HEIGHT, 0, 0, PANEL_WIDTH, PANEL_HEIGHT);
        drawTrades(graphics, mouseX, mouseY);
        drawPlayerInventorySlots(graphics);
        drawScrollbar(graphics);
    }

    private void drawTrades(GuiGraphics graphics, int mouseX, int mouseY) {
        List<FactionTradeListRegistry.FactionTradeEntry> trades = this.f_97732_.getTrades();
        // Re-clamps the offset every frame, because the trade list may be shorter than when
        // scrollPixels was last set; with 2 trades the maximum is 0.
        scrollPixels = Math.min(scrollPixels, maxScrollPixels(trades.size()));
        // Limits drawing to the view band left of the scrollbar (x up to 244, y 0 to 148). The
        // m_280618_ call after the loop ends this limit, so the two calls must stay matched.
        graphics.m_280588_(f_97735_, f_97736_ + VIEW_TOP, f_97735_ + PANEL_WIDTH - SCROLLBAR_WIDTH, f_97736_ + VIEW_BOTTOM);
        if (trades.isEmpty()) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.npc.trade.no_trades"), f_97735_ + INPUT_X, f_97736_ + ENTRY_START_Y, MUTED_COLOR, false);
        }
        // Row y = 8 + index * 59 - scrollPixels. With scrollPixels 37, row 0 sits at -29 and is
        // drawn partly clipped, and row 2 sits at 89. Rows wholly above the view are skipped, and
        // the loop stops at the first row starting at or below 148.
        for (int index = 0; index < trades.size(); index++) {
            int y = ENTRY_START_Y + index * ENTRY_HEIGHT - scrollPixels;
            if (y >= VIEW_HEIGHT) {
                break;
            }
            if (y + ENTRY_HEIGHT <= 0) {
                continue;
            }
            drawTrade(graphics, trades.get(index), index, y, mouseX, mouseY);
        }
        graphics.m_280618_();
    }

    /**
     * Draws one row at view-relative y: both grids, a ">" in the 9-pixel gap between them, the
     * availability text, the trade button 17 pixels lower, and a black divider at y + 55 just
     * under the grids. The button is drawn enabled whatever canTrade returns; only the label and
     * its color change.
     */
    private void drawTrade(GuiGraphics graphics, FactionTradeListRegistry.FactionTradeEntry trade, int index, int y, int mouseX, int mouseY) {
        drawStackGrid(graphics, INPUT_X, y, trade.inputs());
        drawStackGrid(graphics, OUTPUT_X, y, trade.outputs());

        graphics.m_280056_(this.f_96547_, ">", f_97735_ + 63, f_97736_ + y + 20, TEXT_COLOR, false);

        boolean canTrade = this.f_97732_.canTrade(index);
        Component state = Component.m_237115_(canTrade ? "guistrings.npc.trade.available" : "guistrings.npc.trade.unavailable");
        int stateY = y;
        drawFitted(graphics, state, ACTION_X, stateY, 70, canTrade ? READY_COLOR : UNAVAILABLE_COLOR);

        drawButton(graphics, ACTION_X, y + 17, 70, 20, Component.m_237115_("guistrings.npc.trade.trade"),
                true, pressedButton == FactionTradeMenu.tradeButton(index), mouseX, mouseY);

        graphics.m_280656_(f_97735_, f_97735_ + PANEL_WIDTH - 1, f_97736_ + y + ENTRY_HEIGHT - 4, 0xFF000000);
    }

    /**
     * Always draws nine frames in row-major order, with slot % 3 as the column and slot / 3 as the
     * row, so slot 4 lands at (x + 18, y + 18). Stacks past the ninth are ignored, and a shorter
     * list leaves empty frames.
     */
    private void drawStackGrid(GuiGraphics graphics, int x, int y, List<ItemStack> stacks) {
        for (int slot = 0; slot < GRID_SIZE; slot++) {
            int slotX = x + slot % 3 * SLOT;
            int slotY = y + slot / 3 * SLOT;
            drawSlot(graphics, slotX, slotY);
            if (slot < stacks.size() && !stacks.get(slot).m_41619_()) {
                ItemStack stack = stacks.get(slot);
                graphics.m_280203_(stack, f_97735_ + slotX, f_97736_ + slotY);
                graphics.m_280370_(this.f_96547_, stack, f_97735_ + slotX, f_97736_ + slotY);
            }
        }
    }

    /**
     * Only frames are drawn here: three rows of nine from y 160, then a fourth row at 218, which
     * leaves a 4-pixel gap after the 54-pixel block.
     */
    private void drawPlayerInventorySlots(GuiGraphics graphics) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(graphics, PLAYER_INV_X + col * SLOT, PLAYER_INV_Y + row * SLOT);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(graphics, PLAYER_INV_X + col * SLOT, PLAYER_INV_Y + 58);
        }
    }

    /**
     * The 18-pixel frame is shifted one pixel up and left of the slot position and taken from u
     * 152, v 120 of the 256 by 256 button sheet. stackAt uses the same offset for hit-testing.
     */
    private void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.m_280163_(BUTTONS, f_97735_ + x - 1, f_97736_ + y - 1, 152.0F, 120.0F, SLOT, SLOT, 256, 256);
    }

    /**
     * The thumb moves over the track left after its own height, in proportion to scrollPixels /
     * max. With 3 trades the max is 37 and the thumb is 115 tall, so travel is 148 - 2 - 115 = 31,
     * and scrollPixels 18 puts the thumb top at 1 + round(31 * 18 / 37) = 16.
     */
    private void drawScrollbar(GuiGraphics graphics) {
        drawQuarteredTexture(graphics, BUTTONS, SCROLLBAR_X, VIEW_TOP, SCROLLBAR_WIDTH, VIEW_HEIGHT, 80, 120, 40, 128);
        int max = maxScrollPixels(this.f_97732_.getTrades().size());
        int thumbHeight = thumbHeight(this.f_97732_.getTrades().size());
        int thumbY = VIEW_TOP + 1;
        // When nothing scrolls, max is 0 and the thumb stays at the top rather than dividing by
        // zero.
        if (max > 0) {
            thumbY += (int) Math.round((double) (VIEW_HEIGHT - 2 - thumbHeight) * scrollPixels / max);
        }
        drawQuarteredTexture(graphics, BUTTONS, SCROLLBAR_X + 1, thumbY, SCROLLBAR_WIDTH - 2, thumbHeight, 120, 120, 32, 128);
    }

    /**
     * Picks a 40-pixel band of the button sheet: v 0 when disabled or pressed, 40 when idle, 80
     * when hovered. A hovered label also switches to 0xFFA09FFF.
     */
    private void drawButton(GuiGraphics graphics, int x, int y, int width, int height, Component label, boolean enabled, boolean pressed, int mouseX, int mouseY) {
        boolean hovered = enabled && inBounds(mouseX, mouseY, f_97735_ + x, f_97736_ + y, width, height);
        int textureY = enabled && !pressed ? (hovered ? 80 : 40) : 0;
        drawQuarteredTexture(graphics, BUTTONS, x, y, width, height, 0, textureY, 256, 40);
        drawCenteredFitted(graphics, label, x, y, width, height, hovered ? 0xFFA09FFF : TEXT_COLOR);
    }

    /**
     * Splits both the destination and the source rectangle into quarters and maps each source
     * quarter onto the matching destination quarter; an odd size puts the extra pixel in the right
     * column or bottom row. A 70 by 20 button from a 256 by 40 source gives 35 by 10 quarters,
     * each fed a 128 by 20 source quarter. The texture size is passed as 256 by 256.
     */
    private void drawQuarteredTexture(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int u, int v, int sourceWidth, int sourceHeight) {
        int leftWidth = width / 2;
        int rightWidth = width - leftWidth;
        int topHeight = height / 2;
        int bottomHeight = height - topHeight;
        int sourceLeft = sourceWidth / 2;
        int sourceRight = sourceWidth - sourceLeft;
        int sourceTop = sourceHeight / 2;
        int sourceBottom = sourceHeight - sourceTop;

        graphics.m_280411_(texture, f_97735_ + x, f_97736_ + y, leftWidth, topHeight, u, v, sourceLeft, sourceTop, 256, 256);
        graphics.m_280411_(texture, f_97735_ + x + leftWidth, f_97736_ + y, rightWidth, topHeight, u + sourceLeft, v, sourceRight, sourceTop, 256, 256);
        graphics.m_280411_(texture, f_97735_ + x, f_97736_ + y + topHeight, leftWidth, bottomHeight, u, v + sourceTop, sourceLeft, sourceBottom, 256, 256);
        graphics.m_280411_(texture, f_97735_ + x + leftWidth, f_97736_ + y + topHeight, rightWidth, bottomHeight, u + sourceLeft, v + sourceTop, sourceRight, sourceBottom, 256, 256);
    }

    /**
     * Shrinks the text only when it is wider than width - 4, leaving 2 pixels on each side, then
     * centers the scaled size in the box. A 90-pixel label in a 70-wide button gets scale 66 / 90
     * ≈ 0.73 and a left offset of (70 - 66) / 2 = 2.
     */
    private void drawCenteredFitted(GuiGraphics graphics, Component text, int x, int y, int width, int height, int color) {
        int textWidth = this.f_96547_.m_92852_(text);
        float scale = textWidth <= width - 4 ? 1.0F : (width - 4F) / textWidth;
        int scaledWidth = Math.round(textWidth * scale);
        int scaledHeight = Math.round(this.f_96547_.f_92710_ * scale);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_ + x + (width - scaledWidth) / 2.0F, f_97736_ + y + (height - scaledHeight) / 2.0F, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Left-aligned at (x, y) with no margin and no centering. Text within maxWidth is drawn at
     * full size; wider text is scaled by maxWidth / textWidth, so a 100-pixel label in 70 draws at
     * 0.7.
     */
    private void drawFitted(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        int textWidth = this.f_96547_.m_92852_(text);
        if (textWidth <= maxWidth) {
            graphics.m_280614_(this.f_96547_, text, f_97735_ + x, f_97736_ + y, color, false);
            return;
        }
        float scale = maxWidth / (float) textWidth;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_ + x, f_97736_ + y, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && inBounds(mouseX, mouseY, f_97735_ + SCROLLBAR_X, f_97736_ + VIEW_TOP, SCROLLBAR_WIDTH, VIEW_HEIGHT)) {
            draggingScrollbar = true;
            updateScrollFromMouse(mouseY);
            return true;
        }
        if (button == 0) {
            pressedButton = getButtonAt(mouseX, mouseY);
            if (pressedButton >= 0) {
                this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, pressedButton);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (inBounds(mouseX, mouseY, f_97735_, f_97736_ + VIEW_TOP, PANEL_WIDTH, VIEW_HEIGHT)) {
            scrollPixels = Math.max(0, Math.min(maxScrollPixels(this.f_97732_.getTrades().size()), scrollPixels - (int) Math.signum(delta) * SLOT));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        pressedButton = -1;
        draggingScrollbar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Uses the same row formula and the same 70 by 20 box at y + 17 as drawTrade, so the two must
     * change together. The outer check excludes the scrollbar column and everything outside the
     * view band, so a button clipped out of view cannot be clicked.
     */
    private int getButtonAt(double mouseX, double mouseY) {
        if (!inBounds(mouseX, mouseY, f_97735_, f_97736_ + VIEW_TOP, SCROLLBAR_X, VIEW_HEIGHT)) {
            return -1;
        }
        List<FactionTradeListRegistry.FactionTradeEntry> trades = this.f_97732_.getTrades();
        for (int index = 0; index < trades.size(); index++) {
            int y = ENTRY_START_Y + index * ENTRY_HEIGHT - scrollPixels;
            if (y >= VIEW_HEIGHT) {
                break;
            }
            if (y + ENTRY_HEIGHT > 0 && inBounds(mouseX, mouseY, f_97735_ + ACTION_X, f_97736_ + y + 17, 70, 20)) {
                return FactionTradeMenu.tradeButton(index);
            }
        }
        return -1;
    }

    /**
     * Scans visible rows in order, inputs before outputs, and returns the first non-empty stack
     * under the pointer, or f_41583_ when there is none.
     */
    private ItemStack hoveredTradeStack(double mouseX, double mouseY) {
        if (!inBounds(mouseX, mouseY, f_97735_, f_97736_ + VIEW_TOP, SCROLLBAR_X, VIEW_HEIGHT)) {
            return ItemStack.f_41583_;
        }
        List<FactionTradeListRegistry.FactionTradeEntry> trades = this.f_97732_.getTrades();
        for (int index = 0; index < trades.size(); index++) {
            int y = ENTRY_START_Y + index * ENTRY_HEIGHT - scrollPixels;
            if (y >= VIEW_HEIGHT) {
                break;
            }
            if (y + ENTRY_HEIGHT <= 0) {
                continue;
            }
            ItemStack stack = stackAt(mouseX, mouseY, INPUT_X, y, trades.get(index).inputs());
            if (!stack.m_41619_()) {
                return stack;
            }
            stack = stackAt(mouseX, mouseY, OUTPUT_X, y, trades.get(index).outputs());
            if (!stack.m_41619_()) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Checks only min(9, size) slots, using the one-pixel frame offset of drawSlot. It can return
     * an empty entry from the list, which the caller treats as no hit.
     */
    private ItemStack stackAt(double mouseX, double mouseY, int x, int y, List<ItemStack> stacks) {
        for (int slot = 0; slot < Math.min(GRID_SIZE, stacks.size()); slot++) {
            int slotX = x + slot % 3 * SLOT;
            int slotY = y + slot / 3 * SLOT;
            if (inBounds(mouseX, mouseY, f_97735_ + slotX - 1, f_97736_ + slotY - 1, SLOT, SLOT)) {
                return stacks.get(slot);
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Centers the thumb on the pointer. The pointer's distance below the track top, minus half the
     * thumb and clamped to 0..travel, maps linearly onto 0..max. With 3 trades (travel 31, max
     * 37), a pointer 74 pixels below the panel top gives local 74 - 1 - 57.5 = 15.5 and
     * scrollPixels round(15.5 / 31 * 37) = 19.
     */
    private void updateScrollFromMouse(double mouseY) {
        int max = maxScrollPixels(this.f_97732_.getTrades().size());
        int thumbHeight = thumbHeight(this.f_97732_.getTrades().size());
        // With max 0 the thumb fills the track and travel is 0, so returning here also avoids
        // dividing by zero.
        if (max <= 0) {
            scrollPixels = 0;
            return;
        }
        int travel = VIEW_HEIGHT - 2 - thumbHeight;
        double local = Math.max(0.0D, Math.min(travel, mouseY - (f_97736_ + VIEW_TOP + 1) - thumbHeight / 2.0D));
        scrollPixels = (int) Math.round((local / travel) * max);
    }

    /**
     * Content height minus view height, floored at 0: 3 trades give 8 + 177 - 148 = 37, while 2
     * trades give 126 - 148, which becomes 0.
     */
    private int maxScrollPixels(int tradeCount) {
        return Math.max(0, ENTRY_START_Y + tradeCount * ENTRY_HEIGHT - VIEW_HEIGHT);
    }

    /**
     * Fills the 146-pixel track when all content fits; otherwise the height is proportional to
     * track / content and never below 10. For 3 trades that is 146 * 146 / 185 ≈ 115.2, rounded to
     * 115.
     */
    private int thumbHeight(int tradeCount) {
        int contentHeight = ENTRY_START_Y + tradeCount * ENTRY_HEIGHT;
        int trackHeight = VIEW_HEIGHT - 2;
        if (contentHeight <= VIEW_HEIGHT) {
            return trackHeight;
        }
        return Math.max(10, (int) Math.round((double) trackHeight * trackHeight / contentHeight));
    }

    /**
     * Half-open box: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean inBounds(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
