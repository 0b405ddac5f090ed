/*
 * A 10x16 button that draws a left- or right-pointing arrow through LegacyGuiStyle and passes
 * itself to the supplied callback when pressed. Its message comes from the key gui.next or
 * gui.previous, chosen by the same flag as the arrow's direction.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class LegacyArrowButton extends AbstractButton
{
	private final boolean right;
	private final OnPress onPress;

	public LegacyArrowButton( int x, int y, boolean right, OnPress onPress )
	{
		super( x, y, 10, 16, Component.m_237115_( right ? "gui.next" : "gui.previous" ) );
		this.right = right;
		this.onPress = onPress;
	}

	@Override
	public void m_5691_()
	{
		onPress.onPress( this );
	}

	@Override
	protected void m_87963_( GuiGraphics graphics, int mouseX, int mouseY, float partialTick )
	{
		LegacyGuiStyle.arrow( graphics, m_252754_(), m_252907_(), 0, 0, right );
	}

	@Override
	protected void m_168797_( NarrationElementOutput output )
	{
		m_168802_( output );
	}

	@FunctionalInterface
	public interface OnPress
	{
		void onPress( LegacyArrowButton button );
	}
}
