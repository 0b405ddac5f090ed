// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

// Keeps its text; typing appends at the end and backspace deletes the last character.
public class EditBox extends AbstractWidget {
  private String value = "";
  private int maxLength = 32;
  private boolean editable = true;
  private Predicate<String> filter = text -> true;
  private Consumer<String> responder;

  public EditBox(Font font, int x, int y, int width, int height, Component message) {
    super(x, y, width, height, message);
  }

  public String m_94155_() { return value; }

  public void m_94144_(String text) {
    if (!filter.test(text)) return;
    value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    if (responder != null) responder.accept(value);
  }

  public void m_94151_(Consumer<String> responder) { this.responder = responder; }

  public void m_94153_(Predicate<String> filter) { this.filter = filter; }

  public void m_94199_(int maxLength) {
    this.maxLength = maxLength;
    if (value.length() > maxLength) m_94144_(value.substring(0, maxLength));
  }

  public void m_94182_(boolean bordered) {
  }

  public void m_94186_(boolean editable) { this.editable = editable; }

  public void m_94194_(boolean visible) { f_93624_ = visible; }

  public void m_94202_(int color) {
  }

  public void m_94205_(int color) {
  }

  public void m_94120_() {
  }

  @Override
  public boolean m_6375_(double mouseX, double mouseY, int button) {
    boolean inside = m_5953_(mouseX, mouseY);
    m_93692_(inside && editable);
    return inside;
  }

  @Override
  public boolean m_5534_(char codePoint, int modifiers) {
    // A section sign passes this check here, while the game's allowed-character test rejects it.
    if (!m_93696_() || !editable || codePoint < ' ' || codePoint == 127) return false;
    m_94144_(value + codePoint);
    return true;
  }

  @Override
  public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
    // Arrows, home, end and the select-all, copy, cut and paste shortcuts do nothing here, whereas
    // the game moves the cursor or uses the clipboard for them.
    if (!m_93696_() || !editable) return false;
    if (keyCode == 259 && !value.isEmpty()) m_94144_(value.substring(0, value.length() - 1));
    // Only the editing keys it handles are used up; a letter comes through m_5534_.
    return keyCode == 259;
  }

  @Override
  protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
  }

  @Override
  protected void m_168797_(NarrationElementOutput output) {
  }
}
