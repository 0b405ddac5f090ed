// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/** Resources of several packs; a later pack wins over an earlier one. */
public class MultiPackResourceManager implements ResourceManager {
  private final PackType type;
  private final List<PackResources> packs;

  public MultiPackResourceManager(PackType type, List<PackResources> packs) {
    this.type = type;
    this.packs = packs;
  }

  @Override
  public Optional<Resource> m_213713_(ResourceLocation location) {
    for (int i = packs.size() - 1; i >= 0; i--) {
      IoSupplier<java.io.InputStream> stream = packs.get(i).m_214146_(type, location);
      if (stream != null) return Optional.of(new Resource(stream));
    }
    return Optional.empty();
  }

  @Override
  public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
    Map<ResourceLocation, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
    for (PackResources pack : packs) {
      for (String namespace : pack.m_5698_(type)) {
        pack.m_8031_(type, namespace, path, (location, stream) -> {
          if (filter.test(location)) found.put(location, new Resource(stream));
        });
      }
    }
    return found;
  }
}
