// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkEvent extends LevelEvent {
  private final ChunkAccess chunk;

  public ChunkEvent(LevelAccessor level, ChunkAccess chunk) {
    super(level);
    this.chunk = chunk;
  }

  public ChunkAccess getChunk() { return chunk; }

  public static class Load extends ChunkEvent {
    private final boolean newChunk;

    public Load(LevelAccessor level, ChunkAccess chunk, boolean newChunk) {
      super(level, chunk);
      this.newChunk = newChunk;
    }

    public boolean isNewChunk() { return newChunk; }
  }

  public static class Unload extends ChunkEvent {
    public Unload(LevelAccessor level, ChunkAccess chunk) { super(level, chunk); }
  }
}
