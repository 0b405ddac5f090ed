// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.platform;

public final class Window {
  public long m_85439_() { return 0L; }
}
