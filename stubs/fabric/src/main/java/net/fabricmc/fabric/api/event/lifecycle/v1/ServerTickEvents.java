// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
  public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server -> {
    for (EndTick listener : listeners) listener.onEndTick(server);
  });

  public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(listeners -> world -> {
    for (EndWorldTick listener : listeners) listener.onEndTick(world);
  });

  @FunctionalInterface
  public interface EndWorldTick {
    void onEndTick(ServerLevel world);
  }

  @FunctionalInterface
  public interface EndTick {
    void onEndTick(MinecraftServer server);
  }
}
