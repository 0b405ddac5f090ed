package net.lanriren.ancientwarfare.example;

import net.minecraft.server.ServerConsole;
import net.minecraftforge.fml.loading.StandInLaunch;
import net.lanriren.ancientwarfare.core.forge.ForgeAncientWarfareCore;

/**
 * Starts the mod as Forge does on a client (see StandInLaunch), then hands over to the console.
 */
public final class ForgeStart {
  public static void main(String[] args) throws Exception {
    StandInLaunch.run(start());
  }

  /** Builds the mod and starts the integrated server; returns its console, not yet reading input. */
  public static ServerConsole start() {
    return StandInLaunch.start(ForgeAncientWarfareCore::new, ForgeAncientWarfareCore.class);
  }
}
