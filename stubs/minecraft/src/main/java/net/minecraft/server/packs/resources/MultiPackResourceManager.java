// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

/** Resources of several packs; a later pack wins over an earlier one. */
public class MultiPackResourceManager implements ResourceManager {
  private final PackType type;
  private final List<PackResources> packs;

  public MultiPackResourceManager(PackType type, List<PackResources> packs) {
    this.type = type;
    this.packs = packs;
  }

  /** One pack for each folder or jar of the class path that holds a data/ (or assets/) folder. */
  public static MultiPackResourceManager classPath(PackType type) {
    return classPath(type, List.of());
  }

  /** The class path's packs, then the given packs over them. */
  public static MultiPackResourceManager classPath(PackType type, List<PackResources> over) {
    List<PackResources> packs = new ArrayList<>();
    try {
      Enumeration<URL> roots = MultiPackResourceManager.class.getClassLoader().getResources(type.m_10305_());
      while (roots.hasMoreElements()) {
        URI uri = roots.nextElement().toURI();
        if (uri.getScheme().equals("jar")) {
          try {
            FileSystems.newFileSystem(uri, Map.of());
          } catch (FileSystemAlreadyExistsException ignored) {
            // already open
          }
        }
        packs.add(new PathPackResources(uri.toString(), Path.of(uri).getParent(), true));
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
    packs.addAll(over);
    return new MultiPackResourceManager(type, packs);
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
