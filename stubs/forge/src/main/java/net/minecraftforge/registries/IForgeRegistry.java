// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

// Reads and writes through the vanilla registry it wraps.
public class IForgeRegistry<T> {
  final Registry<T> registry;

  IForgeRegistry(Registry<T> registry) { this.registry = registry; }

  public T getValue(ResourceLocation id) { return registry.m_7745_(id); }

  public boolean containsKey(ResourceLocation id) { return registry.m_7804_(id); }
}
