// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
  protected int f_93618_;
  protected int f_93619_;
  public boolean f_93623_ = true;
  public boolean f_93624_ = true;
  private boolean hovered;
  private int x;
  private int y;
  private Component message;
  private boolean focused;

  public AbstractWidget(int x, int y, int width, int height, Component message) {
    this.x = x;
    this.y = y;
    this.f_93618_ = width;
    this.f_93619_ = height;
    this.message = message;
  }

  public int m_252754_() { return x; }

  public int m_252907_() { return y; }

  public void m_252865_(int x) { this.x = x; }

  public void m_253211_(int y) { this.y = y; }

  public int m_5711_() { return f_93618_; }

  public int m_93694_() { return f_93619_; }

  public Component m_6035_() { return message; }

  public void m_93666_(Component message) { this.message = message; }

  /**
   * The tooltip is ignored here, unlike the game, which keeps it and shows it on hover or focus.
   */
  public void m_257544_(Tooltip tooltip) {}

  public boolean m_93696_() { return focused; }

  public void m_93692_(boolean focused) { this.focused = focused; }

  public boolean m_198029_() { return hovered || focused; }

  public boolean m_5953_(double mouseX, double mouseY) {
    return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
  }

  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    if (!f_93624_) return;
    hovered = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    m_87963_(graphics, mouseX, mouseY, partialTick);
  }

  protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

  public void m_5716_(double mouseX, double mouseY) {
  }

  public boolean m_6375_(double mouseX, double mouseY, int button) {
    if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
    // No click sound is played here, while the game plays one on each accepted click.
    m_5716_(mouseX, mouseY);
    return true;
  }

  public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }

  public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

  public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

  public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

  public boolean m_5534_(char codePoint, int modifiers) { return false; }

  protected abstract void m_168797_(NarrationElementOutput output);

  protected void m_168802_(NarrationElementOutput output) {
  }
}
