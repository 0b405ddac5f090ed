// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;

/**
 * Keys for some biome tags, each built from a bare tag name and a single registry key.
 */
public class BiomeTags {
  public static final TagKey<Biome> f_207602_ = create("is_deep_ocean");
  public static final TagKey<Biome> f_207603_ = create("is_ocean");
  public static final TagKey<Biome> f_207604_ = create("is_beach");
  public static final TagKey<Biome> f_207605_ = create("is_river");
  public static final TagKey<Biome> f_207606_ = create("is_mountain");
  public static final TagKey<Biome> f_207607_ = create("is_badlands");
  public static final TagKey<Biome> f_207609_ = create("is_taiga");
  public static final TagKey<Biome> f_207610_ = create("is_jungle");
  public static final TagKey<Biome> f_207611_ = create("is_forest");
  public static final TagKey<Biome> f_215816_ = create("is_savanna");

  private static TagKey<Biome> create(String name) {
    return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(name));
  }
}
