// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
  void m_6213_(ResourceManager manager);

  @Override
  default void reload(ResourceManager manager) {
    m_6213_(manager);
  }
}
