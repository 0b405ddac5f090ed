// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.level;

public enum FullChunkStatus {
  INACCESSIBLE, FULL, BLOCK_TICKING, ENTITY_TICKING;

  public boolean m_287205_(FullChunkStatus other) {
    return ordinal() >= other.ordinal();
  }
}
