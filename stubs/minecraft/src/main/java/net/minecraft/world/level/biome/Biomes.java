// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biomes {
  public static final ResourceKey<Biome> f_48202_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains"));
  public static final ResourceKey<Biome> f_48208_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("river"));
  /** The stand-in world is plains everywhere. */
  public static final Holder<Biome> PLAINS = new Holder.Reference<>(null, f_48202_, new Biome(0.8F));
}
