// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
  private final String namespace;
  private final String path;

  public ResourceLocation(String namespace, String path) {
    if (!m_135843_(namespace) || !validPath(path)) {
      // This stub throws IllegalArgumentException where Minecraft throws
      // ResourceLocationException.
      throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
    }
    this.namespace = namespace;
    this.path = path;
  }

  // "namespace:path"; without a colon the namespace is minecraft.
  public ResourceLocation(String id) {
    this(id.indexOf(':') < 0 ? "minecraft" : id.indexOf(':') == 0 ? "minecraft" : id.substring(0, id.indexOf(':')),
        id.substring(id.indexOf(':') + 1));
  }

  public static ResourceLocation m_135820_(String id) {
    try {
      return new ResourceLocation(id);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public static ResourceLocation m_214293_(String namespace, String path) {
    return m_135843_(namespace) && validPath(path) ? new ResourceLocation(namespace, path) : null;
  }

  public static boolean m_135843_(String namespace) {
    return namespace != null && namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
  }

  private static boolean validPath(String path) {
    return path != null && path.chars().allMatch(c -> c == '/' || c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
  }

  public String m_135827_() { return namespace; }
  public String m_135815_() { return path; }

  @Override
  public boolean equals(Object o) {
    return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
  }

  @Override
  public int hashCode() {
    return 31 * namespace.hashCode() + path.hashCode();
  }

  @Override
  public int compareTo(ResourceLocation o) {
    int c = path.compareTo(o.path);
    return c != 0 ? c : namespace.compareTo(o.namespace);
  }

  @Override
  public String toString() {
    return namespace + ":" + path;
  }
}
