/*
 * A button drawn from the shared widget sheet, with a label shrunk to fit and presses passed to an
 * OnPress callback. The constructor adds a tooltip holding the full label when the label is wider
 * than width minus 4, the same test that makes rendering shrink it.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class LegacyTexturedButton extends AbstractButton
{
	private final OnPress onPress;

	public LegacyTexturedButton(int x, int y, int width, int height, Component label, OnPress onPress)
	{
		super(x, y, width, height, label);
		this.onPress = onPress;
		Font font = Minecraft.m_91087_().f_91062_;
		if(font.m_92852_(label) > width - 4)
		{
			m_257544_(Tooltip.m_257550_(label));
		}
	}

	@Override
	public void m_5691_()
	{
		onPress.onPress(this);
	}

	@Override
	protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
	{
		RenderSystem.enableBlend();
		// The texture row is 0 when f_93623_ is false; otherwise it is 80 while m_198029_ holds
		// and 40 when not.
		int textureY = f_93623_ ? (m_198029_() ? 80 : 40) : 0;
		LegacyGuiStyle.quarteredTexture(graphics, LegacyGuiStyle.WIDGETS, m_252754_(), m_252907_(), f_93618_, f_93619_, 0, textureY, 256, 40);
		Font font = Minecraft.m_91087_().f_91062_;
		int textWidth = font.m_92852_(m_6035_());
		float scale = textWidth <= f_93618_ - 4 ? 1F : (float)(f_93618_ - 4) / textWidth;
		// The alternate color applies only when both f_93623_ and m_198029_ hold; otherwise the
		// label is drawn with -1.
		int color = f_93623_ && m_198029_() ? -6250336 : -1;
		graphics.m_280168_().m_85836_();
		// Moving the origin to the button's center makes the scale shrink the label around that
		// point, so a shrunk label stays centered.
		graphics.m_280168_().m_252880_(m_252754_() + f_93618_ / 2F, m_252907_() + f_93619_ / 2F, 1);
		graphics.m_280168_().m_85841_(scale, scale, 1);
		graphics.m_280653_(font, m_6035_(), 0, -4, color);
		graphics.m_280168_().m_85849_();
		RenderSystem.disableBlend();
	}

	@Override
	protected void m_168797_(NarrationElementOutput output)
	{
		m_168802_(output);
	}

	@FunctionalInterface
	public interface OnPress
	{
		void onPress(LegacyTexturedButton button);
	}
}
