// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.resources.language;

public class LanguageManager {
  private String selected = "en_us";

  public String m_264236_() { return selected; }
}
