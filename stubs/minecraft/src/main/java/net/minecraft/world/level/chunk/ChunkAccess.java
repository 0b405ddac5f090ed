// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess implements BlockGetter {
  public abstract ChunkPos m_7697_();
}
