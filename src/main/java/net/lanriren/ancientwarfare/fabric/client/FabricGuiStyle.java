/*
 * Draws this mod's GUI panels, slot frames and progress bars from two textures, both treated as
 * 256 × 256. Background and progress bars are resized through quartered, which copies each corner
 * of a fixed source region unscaled, so a panel of any size keeps its borders. Slot frames are
 * fixed 18-pixel tiles laid out in a grid.
 */
package net.lanriren.ancientwarfare.fabric.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.gui.GuiGraphics;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;

@Environment(EnvType.CLIENT)
final class FabricGuiStyle {
    private static final ResourceLocation BACKGROUND = AWCoreIds.id("textures/gui/guibackgroundlarge.png");
    private static final ResourceLocation WIDGETS = AWCoreIds.id("textures/gui/guibuttons1.png");

    private FabricGuiStyle() {
    }

    static void background(GuiGraphics graphics, int x, int y, int width, int height) {
        // The background source region is 256 × 240 at the top-left of the texture.
        quartered(graphics, BACKGROUND, x, y, width, height, 0, 0, 256, 240);
    }

    static void slots(GuiGraphics graphics, int guiX, int guiY, int left, int top, int columns, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Frames step by 18 pixels and are drawn one pixel up and left of the slot
                // position; column 2, row 1 lands at left + 35, top + 17.
                graphics.m_280163_(WIDGETS, guiX + left + column * 18 - 1, guiY + top + row * 18 - 1,
                        152.0f, 120.0f, 18, 18, 256, 256);
            }
        }
    }

    static void progress(GuiGraphics graphics, int guiX, int guiY, int x, int y, int width, float value) {
        // The frame is always 12 pixels tall, cut from a 256 × 40 source.
        quartered(graphics, WIDGETS, guiX + x, guiY + y, width, 12, 0, 0, 256, 40);
        // The fill spans the width minus 6, inset by 3 on each side, and is clamped to that span:
        // width 100 at value 0.5 gives 47, value 1.2 gives 94, and a negative value gives 0.
        int fill = Math.max(0, Math.min(width - 6, Math.round((width - 6) * value)));
        if (fill > 0) {
            quartered(graphics, WIDGETS, guiX + x + 3, guiY + y + 3, fill, 6, 152, 234, 104, 10);
        }
    }

    // Draws the region at any size by taking each quarter from the matching corner of the source.
    private static void quartered(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height,
            int sourceX, int sourceY, int sourceWidth, int sourceHeight) {
        // The right and bottom halves take the odd pixel, so width 7 splits 3 and 4. For width 100
        // taken from a 256-wide source, the left half copies source x 0–50 and the right half
        // copies 206–256, leaving the middle of the source unused.
        int left = width / 2;
        int top = height / 2;
        int right = width - left;
        int bottom = height - top;
        graphics.m_280163_(texture, x, y, sourceX, sourceY, left, top, 256, 256);
        graphics.m_280163_(texture, x + left, y, sourceX + sourceWidth - right, sourceY, right, top, 256, 256);
        graphics.m_280163_(texture, x, y + top, sourceX, sourceY + sourceHeight - bottom, left, bottom, 256, 256);
        graphics.m_280163_(texture, x + left, y + top, sourceX + sourceWidth - right,
                sourceY + sourceHeight - bottom, right, bottom, 256, 256);
    }
}
