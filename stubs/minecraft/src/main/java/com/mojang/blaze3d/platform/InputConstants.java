// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
  // The keys held down on each window, as the client's keyboard reports them (see KeyboardHandler).
  private static final Set<String> DOWN = new HashSet<>();

  public static boolean m_84830_(long window, int key) { return DOWN.contains(window + ":" + key); }

  public static void setKeyDown(long window, int key, boolean down) {
    if (down) DOWN.add(window + ":" + key);
    else DOWN.remove(window + ":" + key);
  }

  public enum Type { KEYSYM, SCANCODE, MOUSE }
}
