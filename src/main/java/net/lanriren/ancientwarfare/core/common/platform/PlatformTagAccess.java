/*
 * Answers block and biome tag queries for AWCorePlatform, which screens null arguments out before
 * calling either method.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public interface PlatformTagAccess {
  boolean isOre(BlockState state);
  boolean isBiome(Holder<Biome> biome, BiomeTag tag);

  /**
   * Named biome groups passed to isBiome; the default access reports false for every one.
   */
  enum BiomeTag {
    MOUNTAIN,
    PEAK,
    SLOPE,
    CONIFEROUS,
    PLAINS,
    DESERT,
    SWAMP,
    SNOWY,
    MUSHROOM,
    WASTELAND,
    DEAD,
    SPOOKY,
    MAGICAL
  }
}
