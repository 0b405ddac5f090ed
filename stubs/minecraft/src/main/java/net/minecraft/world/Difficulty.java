// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world;

public enum Difficulty {
  PEACEFUL, EASY, NORMAL, HARD;

  public int m_19028_() {
    return ordinal();
  }
}
