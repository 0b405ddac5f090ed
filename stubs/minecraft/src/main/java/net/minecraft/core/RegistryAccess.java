// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core;

// The registries a level sees (here always the built-in ones).
public interface RegistryAccess {
  RegistryAccess EMPTY = new RegistryAccess() { };
}
