// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.tag.convention.v1;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public final class ConventionalBiomeTags {
  public static final TagKey<Biome> MOUNTAIN = tag("mountain");
  public static final TagKey<Biome> MOUNTAIN_PEAK = tag("mountain/peak");
  public static final TagKey<Biome> MOUNTAIN_SLOPE = tag("mountain/slope");
  public static final TagKey<Biome> TREE_CONIFEROUS = tag("tree/coniferous");
  public static final TagKey<Biome> PLAINS = tag("plains");
  public static final TagKey<Biome> DESERT = tag("desert");
  public static final TagKey<Biome> SWAMP = tag("swamp");
  public static final TagKey<Biome> SNOWY = tag("snowy");
  public static final TagKey<Biome> MUSHROOM = tag("mushroom");
  public static final TagKey<Biome> WASTELAND = tag("wasteland");
  public static final TagKey<Biome> DEAD = tag("dead");

  private static TagKey<Biome> tag(String path) { return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("c", path)); }
}
