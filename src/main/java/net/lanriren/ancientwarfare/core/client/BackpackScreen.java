/*
 * Draws a backpack screen whose height follows the menu's row count, painting a stretched
 * background and empty slot frames for the backpack grid, the three player rows and the hotbar.
 * The constructor fixes the width at 176 and derives the height, and m_7286_ lays out the same
 * vertical stack from getBackpackRows, so the two calculations must stay in step. The slot frames
 * are decoration only, drawn one frame per 18-pixel cell.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.BackpackMenu;

public class BackpackScreen extends AbstractContainerScreen<BackpackMenu> {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("ancientwarfare", "textures/gui/guibackgroundlarge.png");
    private static final ResourceLocation WIDGETS = new ResourceLocation("ancientwarfare", "textures/gui/guibuttons1.png");

    public BackpackScreen(BackpackMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        f_97726_ = 176;
        // The height is the backpack rows plus the player area. With 3 rows it is 8 + 54 + 8 + 76
        // + 8 = 154, where 76 is three rows of 18 (54), a 4-pixel gap and an 18-pixel hotbar.
        f_97727_ = 8 + menu.getBackpackRows() * 18 + 8 + 76 + 8;
        f_97728_ = 1000;
        f_97731_ = 1000;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        drawBackground(graphics);
        drawSlotGrid(graphics, 8, 8, 9, f_97732_.getBackpackRows());
        // With 3 backpack rows, playerTop is 70, and the hotbar row drawn at playerTop + 58 lands
        // at 128, ending 8 above the height of 154.
        int playerTop = 8 + f_97732_.getBackpackRows() * 18 + 8;
        drawSlotGrid(graphics, 8, playerTop, 9, 3);
        drawSlotGrid(graphics, 8, playerTop + 58, 9, 1);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    private void drawBackground(GuiGraphics graphics) {
        drawNineSlice(graphics, BACKGROUND, 0, 0, f_97726_, f_97727_, 0, 0, 256, 240);
    }

    private void drawSlotGrid(GuiGraphics graphics, int x, int y, int columns, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                drawDecorativeSlot(graphics, x + col * 18, y + row * 18);
            }
        }
    }

    private void drawDecorativeSlot(GuiGraphics graphics, int x, int y) {
        // The 18-pixel frame taken from u 152, v 120 is drawn one pixel left of and above the
        // given slot position.
        graphics.m_280218_(WIDGETS, f_97735_ + x - 1, f_97736_ + y - 1, 152, 120, 18, 18);
    }

    private void drawNineSlice(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int u, int v, int texWidth, int texHeight) {
        // Splits the area into four quadrants. The top-left quadrant copies the texture's top-left
        // corner, and the right and bottom quadrants read from the texture's right and bottom
        // edges. For 176 by 154 on a 256 by 240 texture, the halves are 88 and 77, the right half
        // reads from u 168 and the bottom half from v 163.
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        graphics.m_280218_(texture, f_97735_ + x, f_97736_ + y, u, v, halfWidth, halfHeight);
        graphics.m_280218_(texture, f_97735_ + x + halfWidth, f_97736_ + y, u + texWidth - (width - halfWidth), v,
                width - halfWidth, halfHeight);
        graphics.m_280218_(texture, f_97735_ + x, f_97736_ + y + halfHeight, u, v + texHeight - (height - halfHeight),
                halfWidth, height - halfHeight);
        graphics.m_280218_(texture, f_97735_ + x + halfWidth, f_97736_ + y + halfHeight,
                u + texWidth - (width - halfWidth), v + texHeight - (height - halfHeight),
                width - halfWidth, height - halfHeight);
    }
}
