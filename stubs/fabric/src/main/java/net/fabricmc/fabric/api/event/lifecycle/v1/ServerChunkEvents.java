// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
  public static final Event<Load> CHUNK_LOAD = new Event<>(listeners -> (world, chunk) -> {
    for (Load listener : listeners) listener.onChunkLoad(world, chunk);
  });

  @FunctionalInterface
  public interface Load {
    void onChunkLoad(ServerLevel world, LevelChunk chunk);
  }
}
