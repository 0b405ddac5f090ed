// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
  public static boolean m_118936_(String key) { return Language.getInstance().has(key); }
}
