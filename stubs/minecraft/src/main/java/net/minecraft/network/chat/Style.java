// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined,
    boolean strikethrough, ClickEvent clickEvent, HoverEvent hoverEvent) {
  public static final Style EMPTY = new Style(null, false, false, false, false, null, null);

  public Style m_131140_(ChatFormatting color) {
    return new Style(color, bold, italic, underlined, strikethrough, clickEvent, hoverEvent);
  }

  public Style m_131136_(boolean bold) {
    return new Style(color, bold, italic, underlined, strikethrough, clickEvent, hoverEvent);
  }

  public Style m_131162_(boolean underlined) {
    return new Style(color, bold, italic, underlined, strikethrough, clickEvent, hoverEvent);
  }

  public Style m_131142_(ClickEvent clickEvent) {
    return new Style(color, bold, italic, underlined, strikethrough, clickEvent, hoverEvent);
  }

  public Style m_131144_(HoverEvent hoverEvent) {
    return new Style(color, bold, italic, underlined, strikethrough, clickEvent, hoverEvent);
  }

  public Style applyFormat(ChatFormatting format) {
    return switch (format) {
      case ITALIC -> new Style(color, bold, true, underlined, strikethrough, clickEvent, hoverEvent);
      case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, clickEvent, hoverEvent);
      default -> m_131140_(format);
    };
  }
}
