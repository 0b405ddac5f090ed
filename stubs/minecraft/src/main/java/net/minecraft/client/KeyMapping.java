// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

// Key state is set by the client's keyboard (KeyboardHandler) for the mappings in Options.keyMappings.
public class KeyMapping {
  private final InputConstants.Type type;
  private final int key;
  private boolean down;
  private int clicks;

  public KeyMapping(String name, int key, String category) {
    this(name, InputConstants.Type.KEYSYM, key, category);
  }

  public KeyMapping(String name, InputConstants.Type type, int key, String category) {
    this.type = type;
    this.key = key;
  }

  public boolean m_90832_(int keyCode, int scanCode) {
    return type == InputConstants.Type.KEYSYM ? keyCode == key : type == InputConstants.Type.SCANCODE && scanCode == key;
  }

  public boolean m_90857_() { return down; }

  public boolean m_90859_() {
    if (clicks == 0) return false;
    clicks--;
    return true;
  }

  public void m_7249_(boolean down) {
    if (down && !this.down) clicks++;
    this.down = down;
  }
}
