// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.RandomState;

/** Generates nothing: a column is what the level already holds. */
public class ChunkGenerator {
  private final Level level;

  public ChunkGenerator(Level level) {
    this.level = level;
  }

  public NoiseColumn m_214184_(int x, int z, Level heightAccessor, RandomState randomState) {
    return new NoiseColumn(level, x, z);
  }
}
