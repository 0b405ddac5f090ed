/*
 * Static helpers that draw panels, item slots, arrows and buttons from two shared texture sheets,
 * each treated as a 256x256 atlas. Most shapes go through quarteredTexture, which builds a box of
 * any size from the four corners of a fixed texture region. button picks a normal or hovered
 * region from the mouse position, and buttonWithText then draws its label on top, shrinking any
 * label that would not fit.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class LegacyGuiStyle
{
	public static final ResourceLocation BACKGROUND = new ResourceLocation("ancientwarfare", "textures/gui/guibackgroundlarge.png");
	public static final ResourceLocation WIDGETS = new ResourceLocation("ancientwarfare", "textures/gui/guibuttons1.png");

	private LegacyGuiStyle() {}

	public static void background(GuiGraphics graphics, int x, int y, int width, int height)
	{
		quarteredTexture(graphics, BACKGROUND, x, y, width, height, 0, 0, 256, 240);
	}

	public static void slot(GuiGraphics graphics, int left, int top, int backgroundX, int backgroundY)
	{
		// The 18x18 frame is shifted up and left by one pixel, so its border sits just outside the
		// position given.
		graphics.m_280163_(WIDGETS, left + backgroundX - 1, top + backgroundY - 1, 152, 120, 18, 18, 256, 256);
	}

	public static void slots(GuiGraphics graphics, int left, int top, int backgroundX, int backgroundY, int columns, int rows)
	{
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < columns; col++)
			{
				// Slots step 18 pixels, so column 2, row 1 lands 36 pixels right and 18 pixels
				// down from the first slot.
				slot(graphics, left, top, backgroundX + col * 18, backgroundY + row * 18);
			}
		}
	}

	public static void arrow(GuiGraphics graphics, int left, int top, int x, int y, boolean filled)
	{
		graphics.m_280163_(WIDGETS, left + x, top + y, filled ? 200 : 170, 121, 10, 16, 256, 256);
	}

	public static void button(GuiGraphics graphics, int left, int top, int x, int y, int width, int height, int mouseX, int mouseY)
	{
		// The ranges are half-open, so a mouse on the right or bottom edge pixel does not count as
		// hovering.
		boolean hovered = mouseX >= left + x && mouseX < left + x + width && mouseY >= top + y && mouseY < top + y + height;
		// The button regions are 40 pixels tall, stacked at v 40 for normal and v 80 for hovered.
		nineSlice(graphics, left, top, x, y, width, height, 0, hovered ? 80 : 40, 256, 40);
	}

	public static void buttonWithText(GuiGraphics graphics, Font font, int left, int top, int x, int y, int width, int height, Component text, int mouseX, int mouseY)
	{
		button(graphics, left, top, x, y, width, height, mouseX, mouseY);
		int textWidth = font.m_92852_(text);
		// The label is shrunk to fit width minus 4; for example, a 60-pixel label on a 50-wide
		// button gets scale 46/60, about 0.77.
		float scale = textWidth <= width - 4 ? 1 : (float)(width - 4) / textWidth;
		// The pose is pushed here and popped after drawing, so the translate and scale touch only
		// this label.
		graphics.m_280168_().m_85836_();
		// An unscaled label is centered horizontally; a shrunk one starts 2 pixels in. Vertically
		// it is centered on an 8-pixel line, never above 1 pixel from the top.
		graphics.m_280168_().m_252880_(left + x + (scale == 1 ? (width - textWidth) / 2f : 2), top + y + Math.max(1, (height - 8) / 2f), 0);
		graphics.m_280168_().m_85841_(scale, scale, 1);
		graphics.m_280614_(font, text, 0, 0, 0xFFFFFFFF, true);
		graphics.m_280168_().m_85849_();
	}

	public static void nineSlice(GuiGraphics graphics, int left, int top, int x, int y, int width, int height, int textureX, int textureY, int textureWidth, int textureHeight)
	{
		quarteredTexture(graphics, WIDGETS, left + x, top + y, width, height, textureX, textureY, textureWidth, textureHeight);
	}

	/**
	 * Each quarter takes its pixels from the matching corner of the source region, so the region's
	 * edges stay at the box's edges. For example, width 50 and height 20 from region (0,40,256,40)
	 * give halves of 25 and 10, rightX 231 and bottomY 70. An odd width such as 51 splits into 25
	 * and 26.
	 */
	public static void quarteredTexture(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int textureX, int textureY, int textureWidth, int textureHeight)
	{
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		int rightWidth = width - halfWidth;
		int bottomHeight = height - halfHeight;
		int rightX = textureX + textureWidth - rightWidth;
		int bottomY = textureY + textureHeight - bottomHeight;
		graphics.m_280163_(texture, x, y, textureX, textureY, halfWidth, halfHeight, 256, 256);
		graphics.m_280163_(texture, x + halfWidth, y, rightX, textureY, rightWidth, halfHeight, 256, 256);
		graphics.m_280163_(texture, x, y + halfHeight, textureX, bottomY, halfWidth, bottomHeight, 256, 256);
		graphics.m_280163_(texture, x + halfWidth, y + halfHeight, rightX, bottomY, rightWidth, bottomHeight, 256, 256);
	}
}
