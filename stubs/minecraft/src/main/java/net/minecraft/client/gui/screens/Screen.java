// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

// Keeps its widgets and hands input to them; drawing does nothing.
public abstract class Screen {
  protected final Component f_96539_;
  protected Minecraft f_96541_;
  protected Font f_96547_;
  public int f_96543_;
  public int f_96544_;
  private final List<AbstractWidget> children = new ArrayList<>();
  private AbstractWidget focused;
  private boolean dragging;

  protected Screen(Component title) { this.f_96539_ = title; }

  public final void m_6575_(Minecraft minecraft, int width, int height) {
    f_96541_ = minecraft;
    f_96547_ = minecraft.f_91062_;
    f_96543_ = width;
    f_96544_ = height;
    m_169413_();
    m_7522_(null);
    m_7856_();
  }

  protected void m_7856_() {
  }

  protected <T extends AbstractWidget> T m_142416_(T widget) { return m_7787_(widget); }

  protected <T extends AbstractWidget> T m_7787_(T widget) {
    children.add(widget);
    return widget;
  }

  protected void m_169413_() { children.clear(); }

  public AbstractWidget m_7222_() { return focused; }

  public void m_7522_(AbstractWidget widget) {
    if (focused != null) focused.m_93692_(false);
    focused = widget;
    if (widget != null) widget.m_93692_(true);
  }

  protected void m_264313_(AbstractWidget widget) { m_7522_(widget); }

  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    // Every child is drawn, including those added through m_7787_, which the game only lists for
    // input and never draws.
    for (AbstractWidget widget : List.copyOf(children)) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
  }

  public void m_280273_(GuiGraphics graphics) {
  }

  public void m_86600_() {
  }

  public void m_7861_() {
  }

  public void m_7379_() { f_96541_.m_91152_(null); }

  public boolean m_6913_() { return true; }

  public boolean m_7043_() { return true; }

  public boolean m_6375_(double mouseX, double mouseY, int button) {
    for (AbstractWidget widget : List.copyOf(children)) {
      if (widget.m_6375_(mouseX, mouseY, button)) {
        m_7522_(widget);
        dragging = button == 0;
        return true;
      }
    }
    return false;
  }

  public boolean m_6348_(double mouseX, double mouseY, int button) {
    dragging = false;
    return focused != null && focused.m_6348_(mouseX, mouseY, button);
  }

  public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
    return dragging && focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
  }

  public boolean m_6050_(double mouseX, double mouseY, double delta) {
    for (AbstractWidget widget : List.copyOf(children)) {
      if (widget.m_5953_(mouseX, mouseY) && widget.m_6050_(mouseX, mouseY, delta)) return true;
    }
    return false;
  }

  public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
    if (keyCode == 256 && m_6913_()) {
      m_7379_();
      return true;
    }
    // No Tab or arrow focus stepping follows here, while the game falls back to it when the
    // focused widget does not use the key.
    return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
  }

  public boolean m_5534_(char codePoint, int modifiers) {
    return focused != null && focused.m_5534_(codePoint, modifiers);
  }

  // No keyboard is attached to the stand-in client.
  public static boolean m_96637_() { return false; }

  public static boolean m_96638_() { return false; }
}
