/*
 * Base container screen with a scrolling order list and a 12-pixel scrollbar along the right edge
 * of its viewport. Subclasses report orderContentHeight, and scrollPixels holds the scroll offset.
 * clampOrderScroll keeps that offset within zero and maxOrderScroll on init, on drawing and on
 * clicks. Drawing first calls drawOrderViewportBackground, then brackets the list content between
 * beginOrderViewport and endOrderViewport. A left click on the scrollbar starts a drag that
 * follows the mouse until the left button is released, and the wheel moves the list 18 pixels per
 * step.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class LegacyOrderScreen<T extends AbstractContainerMenu> extends LegacyContainerScreen<T>
{
	private static final int PADDING = 3;
	private static final int SCROLLBAR_WIDTH = 12;

	protected final int orderViewportTop;
	protected final int orderViewportHeight;
	protected int scrollPixels;
	private boolean draggingOrderScrollbar;

	protected LegacyOrderScreen(T menu, Inventory inventory, Component title, int width, int height, int orderViewportTop, int orderViewportHeight)
	{
		super(menu, inventory, title, width, height);
		this.orderViewportTop = orderViewportTop;
		this.orderViewportHeight = orderViewportHeight;
	}

	@Override
	protected void m_7856_()
	{
		super.m_7856_();
		registerLayoutRect("order viewport", 0, orderViewportTop, f_97726_, orderViewportHeight, false);
		// The content height may have changed since the last layout, so the stored offset is
		// pulled back into range here.
		clampOrderScroll();
	}

	/** Total height of the order list content. */
	protected abstract int orderContentHeight();

	protected boolean isOrderViewportActive()
	{
		return true;
	}

	protected final int maxOrderScroll()
	{
		// The content height is widened to long before subtracting. For example, content 300 in a
		// 100-pixel viewport gives 203, and any content of 97 or less gives 0.
		return (int)Math.max(0, (long)orderContentHeight() - orderViewportHeight + PADDING);
	}

	protected final void clampOrderScroll()
	{
		scrollPixels = Math.max(0, Math.min(scrollPixels, maxOrderScroll()));
	}

	protected final void drawOrderViewportBackground(GuiGraphics graphics)
	{
		clampOrderScroll();
		LegacyGuiStyle.background(graphics, f_97735_, f_97736_ + orderViewportTop, f_97726_, orderViewportHeight);
		if(!isOrderViewportActive())
		{
			return;
		}
		int x = f_97735_ + f_97726_ - SCROLLBAR_WIDTH;
		int y = f_97736_ + orderViewportTop;
		// Draws the scrollbar track from a 40x128 region, then the thumb from a 32x128 region just
		// inside it.
		LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, x, y, SCROLLBAR_WIDTH, orderViewportHeight, 80, 120, 40, 128);

		int thumbHeight = orderThumbHeight();
		int trackHeight = orderViewportHeight - 2 - thumbHeight;
		// The thumb moves in proportion to the scroll offset. With viewport 100, thumb 32, track
		// 66 and scroll 101 of 203, it sits 32 pixels down. The max of 1 prevents division by zero
		// when nothing scrolls.
		int thumbY = y + 1 + (int)((long)trackHeight * scrollPixels / Math.max(1, maxOrderScroll()));
		LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, x + 1, thumbY, 10, thumbHeight, 120, 120, 32, 128);
	}

	protected final void beginOrderViewport(GuiGraphics graphics)
	{
		graphics.m_280262_();
		// Clips to the viewport inset by PADDING, except that the right edge stops at the
		// scrollbar. endOrderViewport must follow every call to this.
		graphics.m_280588_(f_97735_ + PADDING, f_97736_ + orderViewportTop + PADDING,
				f_97735_ + f_97726_ - SCROLLBAR_WIDTH, f_97736_ + orderViewportTop + orderViewportHeight - PADDING);
	}

	protected final void endOrderViewport(GuiGraphics graphics)
	{
		graphics.m_280262_();
		graphics.m_280618_();
	}

	protected final boolean insideOrderViewport(double mouseX, double mouseY)
	{
		// The hit area excludes the padding and the scrollbar, so clicks on the scrollbar are not
		// treated as list clicks.
		return isOrderViewportActive() && inside(mouseX, mouseY, f_97735_ + PADDING, f_97736_ + orderViewportTop + PADDING,
				f_97726_ - SCROLLBAR_WIDTH - PADDING, orderViewportHeight - PADDING * 2);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button)
	{
		clampOrderScroll();
		// A drag starts only when there is something to scroll, and the thumb jumps at once to the
		// click.
		if(button == 0 && isOrderViewportActive() && maxOrderScroll() > 0 &&
				inside(mouseX, mouseY, f_97735_ + f_97726_ - SCROLLBAR_WIDTH, f_97736_ + orderViewportTop,
						SCROLLBAR_WIDTH, orderViewportHeight))
		{
			draggingOrderScrollbar = true;
			scrollOrderToMouse(mouseY);
			return true;
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta)
	{
		if(isOrderViewportActive() && inside(mouseX, mouseY, f_97735_, f_97736_ + orderViewportTop, f_97726_, orderViewportHeight))
		{
			clampOrderScroll();
			// Only the sign of delta is used, so each wheel event moves exactly 18 pixels, and a
			// positive delta scrolls up.
			scrollPixels = Math.max(0, Math.min(maxOrderScroll(), scrollPixels - (int)Math.signum(delta) * 18));
			return true;
		}
		return super.m_6050_(mouseX, mouseY, delta);
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY)
	{
		if(draggingOrderScrollbar && button == 0 && isOrderViewportActive())
		{
			scrollOrderToMouse(mouseY);
			return true;
		}
		return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button)
	{
		if(button == 0)
		{
			// Only a left-button release ends the drag, matching the left-button check that
			// started it.
			draggingOrderScrollbar = false;
		}
		return super.m_6348_(mouseX, mouseY, button);
	}

	private int orderThumbHeight()
	{
		int trackHeight = orderViewportHeight - 2;
		// The thumb covers the same share of the track as the viewport covers of the content, at
		// least 10 pixels and at most the whole track. Content 300 with track 98 gives 98*98/300 =
		// 32. Short content is floored at trackHeight, so the thumb then fills the track.
		return Math.min(trackHeight, Math.max(10, (int)((long)trackHeight * trackHeight / Math.max(trackHeight, orderContentHeight()))));
	}

	private void scrollOrderToMouse(double mouseY)
	{
		int thumbHeight = orderThumbHeight();
		double track = Math.max(1, orderViewportHeight - 2 - thumbHeight);
		// The thumb's center follows the mouse. For a mouse 49 pixels below the viewport top with
		// a 32-pixel thumb, position is 32. Over a 66-pixel track that is 0.485, which sets the
		// scroll to 98 of 203.
		double position = mouseY - f_97736_ - orderViewportTop - 1 - thumbHeight / 2.0;
		scrollPixels = (int)Math.round(Math.max(0, Math.min(1, position / track)) * maxOrderScroll());
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height)
	{
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}
}
