// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.scores;

public abstract class Team {
  public boolean m_83536_(Team other) {
    return other == this;
  }
}
