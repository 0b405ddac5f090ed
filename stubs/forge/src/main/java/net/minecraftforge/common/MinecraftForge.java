// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common;

import net.minecraft.server.ReloadableServerResources;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
  public static final IEventBus EVENT_BUS = new IEventBus();

  static {
    // Forge's part in the server's data loading: the listeners that AddReloadListenerEvent collects.
    ReloadableServerResources.LOADER_LISTENERS.add(() -> {
      AddReloadListenerEvent event = new AddReloadListenerEvent();
      EVENT_BUS.post(event);
      return event.getListeners();
    });
  }
}
