// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerLifecycleEvent extends Event {
  private final MinecraftServer server;

  public ServerLifecycleEvent(MinecraftServer server) { this.server = server; }

  public MinecraftServer getServer() { return server; }
}
