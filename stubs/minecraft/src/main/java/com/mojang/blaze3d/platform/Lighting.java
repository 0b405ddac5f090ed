// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.platform;

public class Lighting {
  public static void m_84931_() {
  }
}
