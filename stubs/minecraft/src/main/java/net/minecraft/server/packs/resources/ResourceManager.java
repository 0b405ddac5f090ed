// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
  Optional<Resource> m_213713_(ResourceLocation location);

  Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
