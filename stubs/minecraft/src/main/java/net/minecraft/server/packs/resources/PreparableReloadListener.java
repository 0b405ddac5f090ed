// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.resources;

/** Reloads at once from the given resources (no preparation threads here). */
public interface PreparableReloadListener {
  void reload(ResourceManager manager);
}
