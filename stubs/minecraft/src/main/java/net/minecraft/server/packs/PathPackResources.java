// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

/** A pack read from a folder: FOLDER/data/NAMESPACE/PATH. */
public class PathPackResources extends AbstractPackResources {
  private final Path root;

  public PathPackResources(String name, Path root, boolean builtin) {
    super(name, builtin);
    this.root = root;
  }

  private static IoSupplier<InputStream> open(Path file) {
    return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
  }

  @Override
  public IoSupplier<InputStream> m_8017_(String... elements) {
    // Joins the elements as given, where Minecraft's PathPackResources first validates the path
    // and rejects invalid elements.
    return open(root.resolve(String.join("/", elements)));
  }

  @Override
  public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
    return open(root.resolve(type.m_10305_()).resolve(location.m_135827_()).resolve(location.m_135815_()));
  }

  @Override
  public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
    Path base = root.resolve(type.m_10305_()).resolve(namespace);
    Path dir = base.resolve(path);
    if (!Files.isDirectory(dir)) return;
    try (Stream<Path> files = Files.walk(dir)) {
      files.filter(Files::isRegularFile).sorted().forEach(file -> output.accept(
          new ResourceLocation(namespace, base.relativize(file).toString().replace('\\', '/')), open(file)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public Set<String> m_5698_(PackType type) {
    Set<String> namespaces = new TreeSet<>();
    try (Stream<Path> dirs = Files.list(root.resolve(type.m_10305_()))) {
      dirs.filter(Files::isDirectory).forEach(dir -> namespaces.add(dir.getFileName().toString()));
    } catch (IOException e) {
      // no such folder: no namespaces
    }
    return namespaces;
  }

  @Override
  public void close() {
  }
}
