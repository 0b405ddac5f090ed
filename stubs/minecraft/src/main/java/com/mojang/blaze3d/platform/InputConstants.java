// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
  // No keyboard is attached to the stand-in client.
  public static boolean m_84830_(long window, int key) { return false; }

  public enum Type { KEYSYM, SCANCODE, MOUSE }
}
