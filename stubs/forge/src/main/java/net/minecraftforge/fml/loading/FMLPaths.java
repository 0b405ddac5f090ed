// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
  CONFIGDIR;

  // The config folder below the working directory, as in a game folder.
  public Path get() { return Path.of("config").toAbsolutePath(); }
}
