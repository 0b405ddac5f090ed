/*
 * Draws a warehouse stock panel with four filter rows, each showing the filter item, its name, a
 * stock count and, in linker mode, a target count and equality, plus a connection status line.
 * Clicking a filter slot or a button first updates the client menu through its preview methods,
 * then forwards the change: filters go through AWCorePlatform with the menu position, and numbered
 * button ids go through the client's menu click call. Each frame the screen refreshes the menu's
 * client filters and rewrites button labels and tooltips from menu state before drawing, so labels
 * follow server updates. Linker mode widens the screen and adds the match, equality and target
 * controls.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.WarehouseStockViewerMenu;

public class WarehouseStockViewerScreen extends LegacyContainerScreen<WarehouseStockViewerMenu> {
    /**
     * Height of the background panel and the layout rect; the status line sits at y 75 inside it.
     */
    private static final int STOCK_PANEL_HEIGHT = 86;
    /**
     * Rebuilt on each m_7856_ call, indexed by filter row so the render method can relabel row i
     * from getEquality(i).
     */
    private final List<LegacyTexturedButton> equalityButtons = new ArrayList<>();
    private LegacyTexturedButton matchButton;
    private LegacyTexturedButton binding;

    public WarehouseStockViewerScreen(WarehouseStockViewerMenu menu, Inventory inventory, Component title) {
        // Linker menus get a 250 wide screen to fit the extra equality and target columns; other
        // menus use 178.
        super(menu, inventory, title, menu.isLinker() ? 250 : 178, 172);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        equalityButtons.clear();
        registerLayoutRect("stock list", 0, 0, f_97726_, STOCK_PANEL_HEIGHT, false);
        binding = legacyButton("controller binding", f_97726_ - 28, 74, 20, 10, Component.m_237113_(">"), b -> clickButton(31));
        if (f_97732_.isLinker()) {
            matchButton = legacyButton("match mode", 8, 74, 100, 10, matchLabel(), b -> clickButton(30));
        }
        // Rows are 16 pixels apart; button y starts at 10 while slot graphics start at 8, which
        // vertically centres the 12 pixel buttons on the 16 pixel slots.
        for (int i = 0; i < 4; i++) {
            int slot = i, y = 10 + i * 16;
            LegacyTexturedButton clear = legacyButton("clear filter " + i, f_97726_ - 28, y, 12, 12, Component.m_237113_("-"), b -> setFilter(slot, ItemStack.f_41583_));
            clear.m_257544_(Tooltip.m_257550_(Component.m_237115_("guistrings.warehouse.remove_filter")));
            if (f_97732_.isLinker()) {
                equalityButtons.add(legacyButton("equality " + i, 139, y, 16, 12, Component.m_237113_(f_97732_.getEquality(i)), b -> clickButton(20 + slot)));
                // Button ids encode the row: equality is 20 + row, and decrease and increase are
                // 100 + row * 2 and that plus one, so row 2 sends 104 and 105.
                legacyButton("decrease " + i, 157, y, 12, 12, Component.m_237113_("-"), b -> clickButton(100 + slot * 2));
                legacyButton("increase " + i, 205, y, 12, 12, Component.m_237113_("+"), b -> clickButton(100 + slot * 2 + 1));
            }
        }
    }

    private Component matchLabel() {
        return Component.m_237115_("guistrings.warehouse.match." + (f_97732_.requiresAll() ? "all" : "any"));
    }

    // Applies the button locally, then sends it to the server menu
    private void clickButton(int id) {
        f_97732_.previewButton(id);
        if (f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    private void setFilter(int slot, ItemStack filter) {
        f_97732_.previewFilterItem(slot, filter);
        AWCorePlatform.setWarehouseStockFilter(f_97732_.getPos(), slot, filter);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int slot = filterAt(mouseX, mouseY);
        if (slot >= 0 && (button == 0 || button == 1)) {
            // Left click copies the stack from m_142621_ so later changes to it do not alter the
            // filter; right click clears the row.
            ItemStack filter = button == 1 ? ItemStack.f_41583_ : f_97732_.m_142621_().m_41777_();
            // The count is forced to 1 so the filter holds one item; an empty stack is passed on
            // unchanged.
            if (!filter.m_41619_()) {
                filter.m_41764_(1);
            }
            setFilter(slot, filter);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private int filterAt(double mouseX, double mouseY) {
        int x = (int) mouseX - f_97735_, y = (int) mouseY - f_97736_;
        // The hit box covers 18 pixels across and the four 16 pixel rows; a relative y of 40 gives
        // (40 - 8) / 16 = row 2, and anything outside returns -1.
        if (x >= 8 && x < 26 && y >= 8 && y < 72) {
            return (y - 8) / 16;
        }
        return -1;
    }

    @Override
    protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGuiStyle.background(graphics, f_97735_, f_97736_, f_97726_, STOCK_PANEL_HEIGHT);
        for (int i = 0; i < 4; i++)
            LegacyGuiStyle.slot(graphics, f_97735_, f_97736_, 8, 8 + i * 16);
    }

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        for (int i = 0; i < 4; i++) {
            int y = 8 + i * 16;
            ItemStack stack = f_97732_.getFilterItem(i);
            if (!stack.m_41619_()) {
                graphics.m_280480_(stack, 8, y);
            }
            String name = stack.m_41619_() ? Component.m_237115_("guistrings.warehouse.empty_filter").getString() : stack.m_41786_().getString();
            // Linker rows leave one pixel less for the name because the equality button starts at
            // x 139.
            graphics.m_280056_(f_96547_, truncate(name, f_97732_.isLinker() ? 72 : 73), 28, y + 4, 0xffffffff, false);
            // Counts are right aligned at the given x and shrunk to fit the column width; only
            // linker mode draws the target column ending at x 202.
            drawCount(graphics, f_97732_.getQuantity(i), f_97732_.isLinker() ? 136 : 148, y + 4, f_97732_.isLinker() ? 32 : 40);
            if (f_97732_.isLinker())
                drawCount(graphics, f_97732_.getTarget(i), 202, y + 4, 30);
        }
        // The status line ends 32 pixels before the right edge, which keeps it clear of the
        // binding button; in linker mode it starts after the 100 pixel match button.
        int statusLeft = f_97732_.isLinker() ? 112 : 8, width = f_97726_ - 32 - statusLeft;
        Component status = Component.m_237115_("guistrings.warehouse.connection." + f_97732_.getConnectionStatus());
        graphics.m_280056_(f_96547_, truncate(status.getString(), width), statusLeft, 75,
                f_97732_.getConnectionStatus() == 1 ? 0xff404040 : 0xffb06b00, false);
    }

    private String truncate(String text, int width) {
        // Text that fits is returned as is; otherwise it is cut to the width minus the width of
        // the ellipsis, clamped at zero, and the ellipsis is appended.
        return f_96547_.m_92895_(text) <= width ? text : f_96547_.m_92834_(text, Math.max(0, width - f_96547_.m_92895_("..."))) + "...";
    }

    private void drawCount(GuiGraphics graphics, long value, int right, int y, int width) {
        String text = formatCount(value);
        // The scale is capped at 1 so short text is never enlarged; the max of 1 avoids dividing
        // by zero for empty text.
        float scale = Math.min(1f, (float) width / Math.max(1, f_96547_.m_92895_(text)));
        graphics.m_280168_().m_85836_();
        // The translation uses the scaled width so the right edge of the shrunk text lands exactly
        // on the given x; the push and pop keep the transform from leaking into later drawing.
        graphics.m_280168_().m_252880_(right - f_96547_.m_92895_(text) * scale, y, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1f);
        graphics.m_280056_(f_96547_, text, 0, 0, 0xffffffff, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Refreshing and relabelling happen before the superclass draws so the buttons show this
        // frame's state.
        f_97732_.refreshClientFilters();
        if (matchButton != null) {
            matchButton.m_93666_(matchLabel());
        }
        binding.m_257544_(Tooltip.m_257550_(Component.m_237115_("guistrings.warehouse.change_controller").m_130946_("\n")
                .m_7220_(Component.m_237115_("guistrings.warehouse.connection." + f_97732_.getConnectionStatus()))));
        for (int i = 0; i < equalityButtons.size(); i++)
            equalityButtons.get(i).m_93666_(Component.m_237113_(f_97732_.getEquality(i)));
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int x = mouseX - f_97735_, y = mouseY - f_97736_;
        // Tooltip regions follow the row layout: item tooltip over the slot and name up to x 102,
        // stock count up to the count column's end, and the target value between 170 and 204 in
        // linker mode.
        if (y >= 8 && y < 72) {
            int slot = (y - 8) / 16;
            ItemStack stack = f_97732_.getFilterItem(slot);
            if (x >= 8 && x < 102 && !stack.m_41619_()) {
                graphics.m_280153_(f_96547_, stack, mouseX, mouseY);
            } else if (x >= 102 && x < (f_97732_.isLinker() ? 138 : 150)) {
                graphics.m_280557_(f_96547_, Component.m_237110_("guistrings.warehouse.item_count", f_97732_.getQuantity(slot)), mouseX, mouseY);
            } else if (f_97732_.isLinker() && x >= 170 && x < 204) {
                graphics.m_280557_(f_96547_, Component.m_237113_(Integer.toString(f_97732_.getTarget(slot))), mouseX, mouseY);
            }
        }
        // The status tooltip adds the controller coordinates only when getControllerPos returns a
        // position.
        if (y >= 74 && y < 84 && x >= (f_97732_.isLinker() ? 112 : 8) && x < f_97726_ - 30) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237115_("guistrings.warehouse.connection." + f_97732_.getConnectionStatus()));
            if (f_97732_.getControllerPos() != null) {
                tooltip.add(Component.m_237110_("guistrings.warehouse.controller_position",
                        f_97732_.getControllerPos().m_123341_(), f_97732_.getControllerPos().m_123342_(), f_97732_.getControllerPos().m_123343_()));
            }
            graphics.m_280677_(f_96547_, tooltip, Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Values below 10000 print in full, negative ones included; larger values are scaled by
     * thousands to one decimal, so 12345 becomes "12.3k".
     */
    private static String formatCount(long value) {
        if (value < 10000)
            return Long.toString(value);
        String[] suffix = new String[]{"k", "M", "G", "T", "P", "E"};
        double result = value / 1000D;
        int i = 0;
        // The 999.95 threshold stops rounding from printing "1000.0"; 999950 gives 999.95, is
        // divided again and prints "1.0M", and the bound on i stops at "E".
        while (result >= 999.95D && i < suffix.length - 1) {
            result /= 1000;
            i++;
        }
        return String.format(Locale.ROOT, "%.1f%s", result, suffix[i]);
    }
}
