/*
 * Client screen for the pushcart's container, showing a scrollable storage grid, a row of upgrade
 * slots and the player inventory on a background cut from a larger texture. The scroll and pack
 * buttons send their button ids through the game mode. Scroll buttons also apply the same scroll
 * to the client menu at once, so the visible rows change without waiting for a reply. Scroll
 * buttons are shown only when storage has more rows than fit, and are enabled only while the menu
 * can move further in that direction.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.ChestPushcartMenu;

public class ChestPushcartScreen extends AbstractContainerScreen<ChestPushcartMenu> {

    private static final ResourceLocation BACKGROUND = new ResourceLocation("ancientwarfare", "textures/gui/guibackgroundlarge.png");
    private static final ResourceLocation WIDGETS = new ResourceLocation("ancientwarfare", "textures/gui/guibuttons1.png");
    /**
     * The font renderer treats a zero alpha byte as opaque, so this colour draws white.
     */
    private static final int TEXT_COLOR = 0x00FFFFFF;
    private Button upButton;
    private Button downButton;

    public ChestPushcartScreen(ChestPushcartMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The panel is 195 by 212. The title is placed at 8,8 and the inventory label at y 116,
        // both measured from the panel's corner.
        f_97726_ = 195;
        f_97727_ = 212;
        f_97728_ = 8;
        f_97729_ = 8;
        f_97731_ = 116;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Sends the scroll-up id, applies the same one-row scroll locally, then re-checks both
        // buttons, because reaching either end changes which button can be pressed.
        upButton = m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, ChestPushcartMenu.scrollUpButtonId());
            f_97732_.scrollStorageRows(-1);
            updateScrollButtons();
        }).m_252987_(f_97735_ + 171, f_97736_ + 33, 16, 16).m_253136_());
        downButton = m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, ChestPushcartMenu.scrollDownButtonId());
            f_97732_.scrollStorageRows(1);
            updateScrollButtons();
        }).m_252987_(f_97735_ + 171, f_97736_ + 71, 16, 16).m_253136_());
        // The container is closed right after the pack id is sent.
        m_142416_(Button.m_253074_(Component.m_237115_("guistrings.vehicle.pack"), button -> {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, ChestPushcartMenu.packButtonId());
            f_96541_.f_91074_.m_6915_();
        }).m_252987_(f_97735_ + 8, f_97736_ + 91, 45, 18).m_253136_());
        // Sets the buttons' initial visibility and enabled state; the scroll handlers refresh both
        // afterwards.
        updateScrollButtons();
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        drawNineSlice(graphics, BACKGROUND, 0, 0, f_97726_, f_97727_, 0, 0, 256, 240);
        // The storage grid is 9 columns by the menu's visible-row count, so its height follows the
        // menu. Below it come the 6 upgrade slots, the 3 inventory rows and the hotbar.
        drawSlotGrid(graphics, 8, 34, 9, f_97732_.getVisibleStorageRows());
        drawSlotGrid(graphics, 62, 92, 6, 1);
        drawSlotGrid(graphics, 8, 128, 9, 3);
        drawSlotGrid(graphics, 8, 186, 9, 1);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, TEXT_COLOR, false);
        // The row indicator appears only when scrolling is possible. The top row is shown 1-based,
        // so top row 0 of 6 rows reads as 1 and 6.
        if (f_97732_.getStorageRows() > f_97732_.getVisibleStorageRows()) {
            graphics.m_280614_(f_96547_, Component.m_237110_("guistrings.vehicle.storage_rows",
                    f_97732_.getTopStorageRow() + 1, f_97732_.getStorageRows()), 8, 23, TEXT_COLOR, false);
        }
        graphics.m_280614_(f_96547_, Component.m_237115_("guistrings.automation.upgrades"), 62, 82, TEXT_COLOR, false);
        graphics.m_280614_(f_96547_, f_169604_, 8, f_97731_, TEXT_COLOR, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    private void updateScrollButtons() {
        if (upButton != null) {
            upButton.f_93624_ = f_97732_.getStorageRows() > f_97732_.getVisibleStorageRows();
            // Being active also requires being visible, so a hidden button never takes a click.
            upButton.f_93623_ = upButton.f_93624_ && f_97732_.canScrollUp();
        }
        if (downButton != null) {
            downButton.f_93624_ = f_97732_.getStorageRows() > f_97732_.getVisibleStorageRows();
            downButton.f_93623_ = downButton.f_93624_ && f_97732_.canScrollDown();
        }
    }

    /**
     * Slots repeat every 18 pixels. The 18-square frame sprite is drawn 1 pixel up and left so it
     * rings the 16-pixel item area. Example: column 2, row 1 of a grid at 8,34 draws at offset
     * 43,51.
     */
    private void drawSlotGrid(GuiGraphics graphics, int x, int y, int columns, int rows) {
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                graphics.m_280218_(WIDGETS, f_97735_ + x + col * 18 - 1, f_97736_ + y + row * 18 - 1, 152, 120, 18, 18);
            }
        }
    }

    /**
     * Draws the panel as four quadrants, each taken from the matching corner of the texture
     * region, so corners and edges keep their artwork and the middle of the region is skipped.
     * Example: width 195 in a region 256 wide gives a left half of 97 and a right half of 98 taken
     * from u 158; height 212 in 240 gives halves of 106, the bottom one taken from v 134.
     */
    private void drawNineSlice(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int u, int v, int texWidth, int texHeight) {
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        graphics.m_280218_(texture, f_97735_ + x, f_97736_ + y, u, v, halfWidth, halfHeight);
        graphics.m_280218_(texture, f_97735_ + x + halfWidth, f_97736_ + y, u + texWidth - (width - halfWidth), v, width - halfWidth, halfHeight);
        graphics.m_280218_(texture, f_97735_ + x, f_97736_ + y + halfHeight, u, v + texHeight - (height - halfHeight), halfWidth, height - halfHeight);
        graphics.m_280218_(texture, f_97735_ + x + halfWidth, f_97736_ + y + halfHeight, u + texWidth - (width - halfWidth), v + texHeight - (height - halfHeight), width - halfWidth, height - halfHeight);
    }
}
