/*
 * Container screen for editing a worksite's bounds. Each of its eight buttons sends its id both to
 * a local preview callback and on through the game client. The background draws a top-down map of
 * the bounds and the worksite block, and the labels show the bounds' size. The bounds and worksite
 * suppliers are read again on every frame, so the map follows any change.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

abstract class LegacyWorksiteBoundsScreen<T extends AbstractContainerMenu> extends LegacyContainerScreen<T>
{
	/**
	 * Each key's index is the id its button sends. Ids 0 to 3 form the first row and 4 to 7 the
	 * second.
	 */
	private static final String[] BUTTON_KEYS = {
			"north", "south", "west", "east",
			"xsize_minus", "xsize_plus", "zsize_minus", "zsize_plus"
	};
	private static final int MAP_X = 40;
	private static final int MAP_Y = 44;
	private static final int MAP_SIZE = 176;

	private final Supplier<BlockPos> boundsMin;
	private final Supplier<BlockPos> boundsMax;
	private final Supplier<BlockPos> worksitePos;
	private final IntConsumer previewButton;

	protected LegacyWorksiteBoundsScreen(T menu, Inventory inventory, Component title, Supplier<BlockPos> boundsMin,
			Supplier<BlockPos> boundsMax, Supplier<BlockPos> worksitePos, IntConsumer previewButton)
	{
		super(menu, inventory, title, 256, 240);
		this.boundsMin = boundsMin;
		this.boundsMax = boundsMax;
		this.worksitePos = worksitePos;
		this.previewButton = previewButton;
	}

	@Override
	protected void m_7856_()
	{
		super.m_7856_();
		for(int id = 0; id < BUTTON_KEYS.length; id++)
		{
			final int buttonId = id;
			// Buttons sit 40 pixels apart in rows of four, so id 5 goes to x 88, y 24.
			legacyButton("bounds adjustment " + id, 48 + id % 4 * 40, 12 + id / 4 * 12, 40, 12,
					Component.m_237115_("guistrings.automation." + BUTTON_KEYS[id]), button -> {
				previewButton.accept(buttonId);
				// The same id goes through m_105208_ along with this menu's f_38840_.
				f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, buttonId);
			});
		}
		registerLayoutRect("bounds preview", MAP_X, MAP_Y, MAP_SIZE, MAP_SIZE, true);
		registerLayoutRect("bounds size", 8, 226, 240, 9, true);
	}

	@Override
	protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY)
	{
		BlockPos min = boundsMin.get();
		BlockPos max = boundsMax.get();
		BlockPos worksite = worksitePos.get();
		// The map covers both the bounds and the worksite, so the worksite shows even when it lies
		// outside the bounds.
		int minX = Math.min(min.m_123341_(), worksite.m_123341_());
		int minZ = Math.min(min.m_123343_(), worksite.m_123343_());
		int maxX = Math.max(max.m_123341_(), worksite.m_123341_());
		int maxZ = Math.max(max.m_123343_(), worksite.m_123343_());
		// The span is computed in long to avoid int overflow and is at least 1.
		long columns = Math.max(1, (long)maxX - minX + 1);
		long rows = Math.max(1, (long)maxZ - minZ + 1);
		// Fits the larger span plus one cell of margin on each side into 174 pixels, at most 16
		// per block. A 9x5 area gives 174/11, about 15.8, while a 5x5 area gives 24.9, capped at
		// 16.
		double scale = Math.min(16, (MAP_SIZE - 2D) / Math.max(columns + 2D, rows + 2D));
		// The map is centered in its square on both axes.
		double originX = f_97735_ + MAP_X + (MAP_SIZE - columns * scale) / 2D;
		double originY = f_97736_ + MAP_Y + (MAP_SIZE - rows * scale) / 2D;
		graphics.m_280262_();
		graphics.m_280588_(f_97735_ + MAP_X, f_97736_ + MAP_Y, f_97735_ + MAP_X + MAP_SIZE, f_97736_ + MAP_Y + MAP_SIZE);
		int x1 = pixel(originX + ((long)min.m_123341_() - minX) * scale);
		int y1 = pixel(originY + ((long)min.m_123343_() - minZ) * scale);
		int x2 = pixel(originX + ((long)max.m_123341_() - minX + 1) * scale);
		int y2 = pixel(originY + ((long)max.m_123343_() - minZ + 1) * scale);
		// The bounds are drawn as a filled rectangle at least one pixel wide and tall, even when
		// rounding collapses it.
		graphics.m_280509_(x1, y1, Math.max(x1 + 1, x2), Math.max(y1 + 1, y2), 0xFF000000);
		// Grid lines are drawn only when a block is at least 3 pixels wide. Each line marks a
		// block's left or top edge, so no line is drawn past the last block.
		if(scale >= 3)
		{
			for(long x = min.m_123341_(); x <= max.m_123341_(); x++)
			{
				int gridX = pixel(originX + (x - minX) * scale);
				graphics.m_280509_(gridX, y1, gridX + 1, y2, 0xFF606060);
			}
			for(long z = min.m_123343_(); z <= max.m_123343_(); z++)
			{
				int gridY = pixel(originY + (z - minZ) * scale);
				graphics.m_280509_(x1, gridY, x2, gridY + 1, 0xFF606060);
			}
		}
		double worksiteX = originX + ((long)worksite.m_123341_() - minX) * scale;
		double worksiteY = originY + ((long)worksite.m_123343_() - minZ) * scale;
		// The worksite block is drawn as one cell, at least one pixel in size.
		graphics.m_280509_(pixel(worksiteX), pixel(worksiteY),
				Math.max(pixel(worksiteX) + 1, pixel(worksiteX + scale)),
				Math.max(pixel(worksiteY) + 1, pixel(worksiteY + scale)), 0xFF0000FF);
		graphics.m_280262_();
		// Ends the clipping started before the map was drawn.
		graphics.m_280618_();
	}

	private static int pixel(double coordinate)
	{
		return (int)Math.round(coordinate);
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY)
	{
		BlockPos min = boundsMin.get();
		BlockPos max = boundsMax.get();
		// Sizes count blocks inclusively in long, so x from 10 to 14 reads as 5.
		Component label = Component.m_237110_("guistrings.automation.bounds_size",
				(long)max.m_123341_() - min.m_123341_() + 1, (long)max.m_123343_() - min.m_123343_() + 1);
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(8, 226, 0);
		// The label is shrunk to fit 240 pixels. The max of 1 prevents dividing by zero on a
		// zero-width label.
		float scale = Math.min(1F, 240F / Math.max(1, f_96547_.m_92852_(label)));
		graphics.m_280168_().m_85841_(scale, scale, 1);
		graphics.m_280614_(f_96547_, label, 0, 0, 0xFFFFFFFF, false);
		graphics.m_280168_().m_85849_();
	}
}
