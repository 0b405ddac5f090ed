// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
  public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(listeners -> server -> {
    for (ServerStopping listener : listeners) listener.onServerStopping(server);
  });
  public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(listeners -> server -> {
    for (ServerStopped listener : listeners) listener.onServerStopped(server);
  });

  @FunctionalInterface
  public interface ServerStopping {
    void onServerStopping(MinecraftServer server);
  }

  @FunctionalInterface
  public interface ServerStopped {
    void onServerStopped(MinecraftServer server);
  }
}
