// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
  public static final Event<Unload> ENTITY_UNLOAD = new Event<>(listeners -> (entity, world) -> {
    for (Unload listener : listeners) listener.onUnload(entity, world);
  });

  @FunctionalInterface
  public interface Unload {
    void onUnload(Entity entity, ServerLevel world);
  }
}
