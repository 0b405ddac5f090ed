// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

// A fixed-width font: every character is 6 pixels wide and lines are 9 high.
public class Font {
  public final int f_92710_ = 9;
  public final int f_92714_ = 9;

  public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }

  public int m_92852_(Component text) { return m_92895_(text.getString()); }

  /**
   * Any sequence not made by m_92923_ measures 0 here, whereas the game measures the characters of
   * any sequence.
   */
  public int m_92724_(FormattedCharSequence text) { return text instanceof Line line ? m_92895_(line.text) : 0; }

  public String m_92834_(String text, int width) {
    return text.length() * 6 <= width ? text : text.substring(0, Math.max(0, width / 6));
  }

  // Word wrap at the given width.
  public List<FormattedCharSequence> m_92923_(Component text, int width) {
    List<FormattedCharSequence> lines = new ArrayList<>();
    for (String paragraph : text.getString().split("\n", -1)) {
      StringBuilder line = new StringBuilder();
      for (String word : paragraph.split(" ")) {
        // A single word wider than the width stays whole on its own line here, where the game
        // breaks it.
        if (line.length() > 0 && m_92895_(line + " " + word) > width) {
          lines.add(new Line(line.toString()));
          line.setLength(0);
        }
        if (line.length() > 0) line.append(' ');
        line.append(word);
      }
      lines.add(new Line(line.toString()));
    }
    return lines;
  }

  public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int packedLight) {
    return (int) x + m_92895_(text);
  }

  public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

  private record Line(String text) implements FormattedCharSequence {
  }
}
