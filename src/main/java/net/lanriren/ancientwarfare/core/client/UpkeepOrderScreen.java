/*
 * Screen for one NPC upkeep order: a target block, side and amount, plus an optional food target.
 * The background draws both panels only when the menu holds an entry; otherwise it shows a muted
 * "empty" line. Tooltips and clicks depend on the same entry check. Clicks are turned into numeric
 * ids by hit-testing fixed rectangles, and those ids are sent to the menu through f_91072_. The
 * rectangles used for drawing, tooltips and hit-testing are written out separately in each place,
 * so moving a control means changing every copy, including the registered layout rectangles.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.lanriren.ancientwarfare.core.common.npc.UpkeepOrderData;
import net.lanriren.ancientwarfare.core.menu.UpkeepOrderMenu;

public class UpkeepOrderScreen extends LegacyContainerScreen<UpkeepOrderMenu> {
    /**
     * TEXT and MUTED carry a full alpha byte (0xFF) and are passed straight to text drawing.
     */
    private static final int TEXT = 0xFF404040;
    private static final int MUTED = 0xFF606060;
    /**
     * The food row's top, relative to the panel. The food panel, its registered rectangle and
     * every food control are positioned from this value.
     */
    private static final int FOOD_Y = 70;

    public UpkeepOrderScreen(UpkeepOrderMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 256, 240);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The two panel rectangles pass false and the individual controls pass true. The food
        // panel rectangle starts at FOOD_Y - 10 = 60, which matches the y + 60 offset used when
        // its background is drawn.
        registerLayoutRect("upkeep target panel", 0, 0, this.f_97726_, 58, false);
        registerLayoutRect("upkeep food panel", 0, FOOD_Y - 10, this.f_97726_, 54, false);
        registerLayoutRect("upkeep target", 8, 10, 16, 16, true);
        registerLayoutRect("upkeep side", 101, 18, 55, 12, true);
        registerLayoutRect("upkeep clear", 30, 34, 60, 12, true);
        registerLayoutRect("upkeep amount", 166, 18, 60, 12, true);
        registerLayoutRect("upkeep amount minus", 166, 34, 12, 12, true);
        registerLayoutRect("upkeep amount plus", 180, 34, 12, 12, true);
        registerLayoutRect("upkeep food filter", 8, FOOD_Y, 16, 16, true);
        registerLayoutRect("upkeep food minus", 166, FOOD_Y + 8, 12, 12, true);
        registerLayoutRect("upkeep food plus", 180, FOOD_Y + 8, 12, 12, true);
        registerLayoutRect("upkeep food assign", 196, FOOD_Y + 8, 44, 12, true);
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGuiStyle.background(graphics, this.f_97735_, this.f_97736_, this.f_97726_, 58);
        // getEntry() is an Optional. A missing entry is treated the same way here and in tooltip
        // and click handling.
        UpkeepOrderData.UpkeepEntry entry = this.f_97732_.getEntry().orElse(null);
        if (entry == null) {
            drawFitted(graphics, Component.m_237115_("guistrings.npc.upkeep_order.empty"), 8, 8, 240, MUTED);
        } else {
            drawTarget(graphics, entry, mouseX, mouseY);
            // The food panel is only drawn when there is an entry, so without an entry nothing is
            // shown for food.
            LegacyGuiStyle.background(graphics, this.f_97735_, this.f_97736_ + 60, this.f_97726_, 54);
            drawFoodTarget(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // This is the only text drawn without adding f_97735_ and f_97736_. Everything else goes
        // through drawFitted, which adds those offsets.
        graphics.m_280614_(this.f_96547_, Component.m_237115_("container.inventory"), 47, 144, TEXT, false);
    }

    private void drawTarget(GuiGraphics graphics, UpkeepOrderData.UpkeepEntry entry, int mouseX, int mouseY) {
        LegacyGuiStyle.slot(graphics, this.f_97735_, this.f_97736_, 8, 10);
        // The icon comes from the block currently in the world at the entry's position, not from
        // stored item data (see blockStack).
        graphics.m_280203_(blockStack(entry.pos()), this.f_97735_ + 8, this.f_97736_ + 10);
        drawFitted(graphics, Component.m_237113_(formatPos(entry.pos())), 30, 8, 126, TEXT);

        // The side button's label key is built from the side's m_122433_() value, so each side
        // needs its own translation entry.
        drawButton(graphics, 101, 18, 55, Component.m_237115_("guistrings.inventory.direction." + entry.side().m_122433_()), mouseX, mouseY);
        drawFitted(graphics, Component.m_237115_("guistrings.npc.upkeep_time"), 166, 8, 74, TEXT);
        // The amount box shows the stored upkeep amount divided by 1200, with two decimals.
        drawValue(graphics, 166, 18, 60, amount(entry));
        drawButton(graphics, 30, 34, 60, Component.m_237115_("guistrings.npc.upkeep_order.clear"), mouseX, mouseY);
        drawButton(graphics, 166, 34, 12, Component.m_237113_("-"), mouseX, mouseY);
        drawButton(graphics, 180, 34, 12, Component.m_237113_("+"), mouseX, mouseY);
    }

    private void drawFoodTarget(GuiGraphics graphics, int mouseX, int mouseY) {
        ItemStack food = this.f_97732_.getFoodTarget();
        LegacyGuiStyle.slot(graphics, this.f_97735_, this.f_97736_, 8, FOOD_Y);
        // An empty food target still shows an icon, the fixed item Items.f_42406_, so the slot
        // never looks blank. The count overlay is drawn only for a real stack.
        ItemStack icon = food.m_41619_() ? new ItemStack(Items.f_42406_) : food;
        graphics.m_280203_(icon, this.f_97735_ + 8, this.f_97736_ + FOOD_Y);
        if (!food.m_41619_()) {
            graphics.m_280370_(this.f_96547_, food, this.f_97735_ + 8, this.f_97736_ + FOOD_Y);
        }
        // An empty target reads as "any food". Otherwise the text takes the stack's name and its
        // count as arguments.
        Component description = food.m_41619_()
                ? Component.m_237115_("guistrings.npc.upkeep_order.any_food")
                : Component.m_237110_("guistrings.npc.upkeep_order.food_target", food.m_41786_(), food.m_41613_());
        // The text area is 124 wide starting at x 30, the same rectangle the tooltip code
        // hit-tests.
        drawFitted(graphics, description, 30, FOOD_Y + 2, 124, food.m_41619_() ? MUTED : TEXT);
        drawButton(graphics, 166, FOOD_Y + 8, 12, Component.m_237113_("-"), mouseX, mouseY);
        drawButton(graphics, 180, FOOD_Y + 8, 12, Component.m_237113_("+"), mouseX, mouseY);
        drawButton(graphics, 196, FOOD_Y + 8, 44, Component.m_237115_("guistrings.npc.upkeep_order.food_plus"), mouseX, mouseY);
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int width, Component label, int mouseX, int mouseY) {
        LegacyGuiStyle.buttonWithText(graphics, this.f_96547_, this.f_97735_, this.f_97736_, x, y, width, 12, label, mouseX, mouseY);
    }

    private void drawValue(GuiGraphics graphics, int x, int y, int width, String value) {
        // Two fills, a light 12-pixel-high box and a black one inset by 1, make a framed field.
        // The text inside gets 2 pixels of padding and a width reduced by 4.
        graphics.m_280509_(this.f_97735_ + x, this.f_97736_ + y, this.f_97735_ + x + width, this.f_97736_ + y + 12, 0xFFE5E5E5);
        graphics.m_280509_(this.f_97735_ + x + 1, this.f_97736_ + y + 1, this.f_97735_ + x + width - 1, this.f_97736_ + y + 11, 0xFF000000);
        drawFitted(graphics, Component.m_237113_(value), x + 2, y + 2, width - 4, 0xFFFFFFFF);
    }

    private void drawFitted(GuiGraphics graphics, Component text, int x, int y, int width, int color) {
        // This uses the same shrink-to-fit rule as the tree farm labels, but adds the panel
        // offset. For example, text measuring 252 in a 126 slot is drawn at half size.
        float scale = Math.min(1.0F, width / (float) Math.max(1, this.f_96547_.m_92852_(text)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(this.f_97735_ + x, this.f_97736_ + y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        UpkeepOrderData.UpkeepEntry entry = this.f_97732_.getEntry().orElse(null);
        // Tooltips only appear when there is an entry and the menu's m_142621_() stack is empty.
        // Otherwise the parent's tooltip handling runs.
        if (entry != null && this.f_97732_.m_142621_().m_41619_()) {
            int x = mouseX - this.f_97735_;
            int y = mouseY - this.f_97736_;
            if (inside(x, y, 8, 10, 16, 16)) {
                graphics.m_280153_(this.f_96547_, blockStack(entry.pos()), mouseX, mouseY);
                return;
            }
            if (inside(x, y, 30, 8, 126, 9)) {
                graphics.m_280557_(this.f_96547_, Component.m_237113_(formatPos(entry.pos())), mouseX, mouseY);
                return;
            }
            if (inside(x, y, 166, 18, 60, 12)) {
                graphics.m_280557_(this.f_96547_, Component.m_237110_("guistrings.npc.upkeep_order.amount", amount(entry)), mouseX, mouseY);
                return;
            }
            // The food slot and its text line share one tooltip: the food stack's own tooltip, or
            // the "any food" text when nothing is set.
            if (inside(x, y, 8, FOOD_Y, 16, 16) || inside(x, y, 30, FOOD_Y + 2, 124, 9)) {
                ItemStack food = this.f_97732_.getFoodTarget();
                if (food.m_41619_()) {
                    graphics.m_280557_(this.f_96547_, Component.m_237115_("guistrings.npc.upkeep_order.any_food"), mouseX, mouseY);
                } else {
                    graphics.m_280153_(this.f_96547_, food, mouseX, mouseY);
                }
                return;
            }
        }
        // Reached when no custom region matched or the checks above failed, so the parent's usual
        // tooltips still work.
        super.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled, and only with an entry present. Any other click, including
        // clicks on the food controls without an entry, goes to the parent.
        if (button == 0 && this.f_97732_.getEntry().isPresent()) {
            int clicked = getButtonAt((int) mouseX - this.f_97735_, (int) mouseY - this.f_97736_);
            if (clicked >= 0) {
                if (this.f_96541_.f_91072_ != null) {
                    this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, clicked);
                }
                // The click counts as handled even when f_91072_ is null and nothing was sent, so
                // it doesn't fall through to the parent.
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Converts a panel-relative point to a button id. The numbers do not follow screen order: side
     * 0, amount plus 1, amount minus 2, clear 3, food plus 4, food minus 5. Both the food slot
     * (hit area one pixel larger on each side than the 16x16 icon) and the food-assign button
     * return 6. The result is -1 when nothing is hit.
     */
    private int getButtonAt(int x, int y) {
        if (inside(x, y, 101, 18, 55, 12)) {
            return 0;
        }
        if (inside(x, y, 30, 34, 60, 12)) {
            return 3;
        }
        if (inside(x, y, 166, 34, 12, 12)) {
            return 2;
        }
        if (inside(x, y, 180, 34, 12, 12)) {
            return 1;
        }
        if (inside(x, y, 7, FOOD_Y - 1, 18, 18)) {
            return 6;
        }
        if (inside(x, y, 166, FOOD_Y + 8, 12, 12)) {
            return 5;
        }
        if (inside(x, y, 180, FOOD_Y + 8, 12, 12)) {
            return 4;
        }
        if (inside(x, y, 196, FOOD_Y + 8, 44, 12)) {
            return 6;
        }
        return -1;
    }

    private ItemStack blockStack(BlockPos pos) {
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null && this.f_96541_.f_91073_.m_46805_(pos)) {
            ItemStack stack = new ItemStack(this.f_96541_.f_91073_.m_8055_(pos).m_60734_());
            // The item made from the block can be empty. Both that case and an unloaded or missing
            // world fall back to Items.f_42127_, so there is always something to draw.
            return stack.m_41619_() ? new ItemStack(Items.f_42127_) : stack;
        }
        return new ItemStack(Items.f_42127_);
    }

    private String amount(UpkeepOrderData.UpkeepEntry entry) {
        // Locale.ROOT keeps the decimal separator a dot. For example, 2400 gives "2.00" and 1800
        // gives "1.50".
        return String.format(Locale.ROOT, "%.2f", entry.upkeepAmount() / 1200.0F);
    }

    private String formatPos(BlockPos pos) {
        return "X:" + pos.m_123341_() + " Y:" + pos.m_123342_() + " Z:" + pos.m_123343_();
    }

    private boolean inside(int x, int y, int left, int top, int width, int height) {
        // The left and top edges are inclusive and the right and bottom edges are exclusive. With
        // left 166 and width 12, x 166 through 177 count as inside and x 178 does not.
        return x >= left && y >= top && x < left + width && y < top + height;
    }
}
