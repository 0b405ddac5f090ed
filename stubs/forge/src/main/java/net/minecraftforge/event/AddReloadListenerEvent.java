// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
  private final List<PreparableReloadListener> listeners = new ArrayList<>();

  public void addListener(PreparableReloadListener listener) { listeners.add(listener); }

  public List<PreparableReloadListener> getListeners() { return listeners; }
}
