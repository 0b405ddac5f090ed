// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
  private final NoiseBiomeSource source;

  public BiomeManager(NoiseBiomeSource source) {
    this.source = source;
  }

  public BiomeManager m_186687_(NoiseBiomeSource source) {
    return new BiomeManager(source);
  }

  public Holder<Biome> m_204214_(BlockPos pos) {
    return source.m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
  }

  public interface NoiseBiomeSource {
    Holder<Biome> m_203495_(int x, int y, int z);
  }
}
