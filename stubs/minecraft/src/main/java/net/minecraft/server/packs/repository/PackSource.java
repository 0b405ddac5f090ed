// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs.repository;

public interface PackSource {
  PackSource f_10527_ = new PackSource() {};
}
