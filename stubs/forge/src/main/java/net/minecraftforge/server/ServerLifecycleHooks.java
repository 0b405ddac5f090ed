// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class ServerLifecycleHooks {
  private static MinecraftServer currentServer;

  public static MinecraftServer getCurrentServer() { return currentServer; }

  // Called by the server as it starts: it becomes the current server and listeners hear of it.
  public static void handleServerStarting(MinecraftServer server) {
    currentServer = server;
    MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
  }

  public static void handleServerStopped(MinecraftServer server) {
    MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    currentServer = null;
  }
}
