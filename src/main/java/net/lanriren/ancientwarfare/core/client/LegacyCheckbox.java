/*
 * A square checkbox drawn from LegacyGuiStyle's widget sheet, with its label to the right.
 * Pressing it flips the stored state and then reports the new value to the callback; setChecked
 * changes the state without calling the callback.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class LegacyCheckbox extends AbstractButton
{
	private boolean checked;
	private final OnToggle onToggle;

	public LegacyCheckbox( int x, int y, int size, Component label, boolean checked, OnToggle onToggle )
	{
		super( x, y, size, size, label );
		this.checked = checked;
		this.onToggle = onToggle;
	}

	@Override
	public void m_5691_()
	{
		checked = !checked;
		onToggle.onToggle( checked );
	}

	public void setChecked( boolean checked )
	{
		this.checked = checked;
	}

	@Override
	protected void m_87963_( GuiGraphics graphics, int mouseX, int mouseY, float partialTick )
	{
		RenderSystem.enableBlend();
		// Texture row is 120 when f_93623_ is false, otherwise 200 when m_198029_ is true and 160
		// when not. The column is 40 when checked and 0 when not. For example, a checked box with
		// f_93623_ true and m_198029_ false samples (40, 160).
		int vOffset = f_93623_ ? (m_198029_() ? 200 : 160) : 120;
		int uOffset = checked ? 40 : 0;
		LegacyGuiStyle.quarteredTexture( graphics, LegacyGuiStyle.WIDGETS, m_252754_(), m_252907_(), f_93618_, f_93619_, uOffset, vOffset, 40, 40 );
		// The label starts 2 pixels right of the box. It is centred for 8-pixel text, so a size of
		// 20 gives (20 - 8) / 2 = 6, and the offset is clamped to 0 for boxes under 8 pixels.
		graphics.m_280614_( Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ + 2, m_252907_() + Math.max( 0, (f_93619_ - 8) / 2 ), -1, true );
		RenderSystem.disableBlend();
	}

	@Override
	protected void m_168797_( NarrationElementOutput output )
	{
		m_168802_( output );
	}

	@FunctionalInterface
	public interface OnToggle
	{
		void onToggle( boolean checked );
	}
}
