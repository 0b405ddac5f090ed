// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * No equals override, so equal text compares unequal, unlike Minecraft's, which compares contents,
 * style and siblings.
 */
public class MutableComponent implements Component {
  final String text;
  final String key;
  final Object[] args;
  private final List<Component> siblings = new ArrayList<>();
  private Style style = Style.EMPTY;

  MutableComponent(String text, String key, Object[] args) {
    this.text = text;
    this.key = key;
    this.args = args;
  }

  @Override
  public List<Component> m_7360_() {
    return siblings;
  }

  @Override
  public String contentsText() {
    return key == null ? text : Language.getInstance().format(key, args);
  }

  MutableComponent copyAll() {
    MutableComponent copy = new MutableComponent(text, key, args);
    copy.style = style;
    siblings.forEach(sibling -> copy.siblings.add(sibling.m_6881_()));
    return copy;
  }

  public MutableComponent m_6270_(Style style) {
    this.style = style;
    return this;
  }

  public MutableComponent m_7220_(Component sibling) {
    siblings.add(sibling);
    return this;
  }

  public MutableComponent m_130946_(String text) {
    return m_7220_(Component.m_237113_(text));
  }

  public MutableComponent m_130938_(UnaryOperator<Style> change) {
    return m_6270_(change.apply(style));
  }

  public MutableComponent m_130940_(ChatFormatting format) {
    return m_6270_(style.applyFormat(format));
  }

  public MutableComponent m_130944_(ChatFormatting... formats) {
    for (ChatFormatting format : formats) m_130940_(format);
    return this;
  }

  @Override
  public String toString() {
    return getString();
  }
}
