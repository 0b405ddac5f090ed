// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

// The client's keyboard: a key pressed or released sets the key's state on the window, sets every
// key mapping bound to it, then runs the key hooks (a loader posts its key event there).
public class KeyboardHandler {
  public final List<Runnable> keyHooks = new ArrayList<>();
  private final Minecraft minecraft;

  KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

  public void key(int key, boolean down) {
    InputConstants.setKeyDown(minecraft.m_91268_().m_85439_(), key, down);
    for (KeyMapping mapping : minecraft.f_91066_.keyMappings) {
      if (mapping.m_90832_(key, 0)) mapping.m_7249_(down);
    }
    keyHooks.forEach(Runnable::run);
  }
}
