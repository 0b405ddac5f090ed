// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
  public AbstractButton(int x, int y, int width, int height, Component message) {
    super(x, y, width, height, message);
  }

  public abstract void m_5691_();

  @Override
  public void m_5716_(double mouseX, double mouseY) { m_5691_(); }

  // Enter, space or keypad enter press a focused button.
  @Override
  public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
    if (!f_93623_ || !f_93624_ || keyCode != 257 && keyCode != 32 && keyCode != 335) return false;
    m_5691_();
    return true;
  }

  @Override
  protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
  }

  @Override
  protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }
}
