package net.lanriren.ancientwarfare.example;

import net.fabricmc.loader.impl.StandInLaunch;
import net.minecraft.server.ServerConsole;
import net.lanriren.ancientwarfare.fabric.AncientWarfareFabric;
import net.lanriren.ancientwarfare.fabric.client.AncientWarfareFabricClient;

/**
 * Starts the mod as Fabric Loader does on a client (see StandInLaunch), then hands over to the console.
 */
public final class FabricStart {
  public static void main(String[] args) throws Exception {
    StandInLaunch.run(start());
  }

  /** Runs the mod's main and client entrypoints and starts the integrated server; returns its console, not yet reading input. */
  public static ServerConsole start() {
    return StandInLaunch.start(new AncientWarfareFabric(), new AncientWarfareFabricClient());
  }
}
