// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;

/** Flat ground: one block state a layer from the level's bottom up, air above (no noise, biomes or features). */
public class ChunkGenerator {
  private final Level level;
  private final BlockState[] layers;

  public ChunkGenerator(Level level) {
    this.level = level;
    this.layers = new BlockState[level.m_151558_() - level.m_141937_()];
    Arrays.fill(layers, Blocks.f_50016_.m_49966_());
  }

  /** Lays the state on every column from fromY to toY, both included. */
  public void lay(int fromY, int toY, BlockState state) {
    Arrays.fill(layers, fromY - level.m_141937_(), toY - level.m_141937_() + 1, state);
  }

  public BlockState groundAt(int y) {
    int layer = y - level.m_141937_();
    return layer >= 0 && layer < layers.length ? layers[layer] : Blocks.f_50016_.m_49966_();
  }

  /** The column as generated, before anything was built on it. */
  public NoiseColumn m_214184_(int x, int z, Level heightAccessor, RandomState randomState) {
    return new NoiseColumn(level.m_141937_(), layers.clone());
  }
}
