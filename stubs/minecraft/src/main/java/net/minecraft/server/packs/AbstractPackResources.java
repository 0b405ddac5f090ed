// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server.packs;

public abstract class AbstractPackResources implements PackResources {
  protected AbstractPackResources(String name, boolean builtin) {
  }
}
