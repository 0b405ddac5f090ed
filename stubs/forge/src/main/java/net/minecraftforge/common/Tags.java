// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public class Tags {
  public static class Blocks {
    public static final TagKey<Block> ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));
  }

  public static class Biomes {
    public static final TagKey<Biome> IS_MOUNTAIN = tag("is_mountain");
    public static final TagKey<Biome> IS_PEAK = tag("is_peak");
    public static final TagKey<Biome> IS_SLOPE = tag("is_slope");
    public static final TagKey<Biome> IS_CONIFEROUS = tag("is_coniferous");
    public static final TagKey<Biome> IS_PLAINS = tag("is_plains");
    public static final TagKey<Biome> IS_DESERT = tag("is_desert");
    public static final TagKey<Biome> IS_SWAMP = tag("is_swamp");
    public static final TagKey<Biome> IS_SNOWY = tag("is_snowy");
    public static final TagKey<Biome> IS_MUSHROOM = tag("is_mushroom");
    public static final TagKey<Biome> IS_WASTELAND = tag("is_wasteland");
    public static final TagKey<Biome> IS_DEAD = tag("is_dead");
    public static final TagKey<Biome> IS_SPOOKY = tag("is_spooky");
    public static final TagKey<Biome> IS_MAGICAL = tag("is_magical");

    private static TagKey<Biome> tag(String name) {
      return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("forge", name));
    }
  }
}
