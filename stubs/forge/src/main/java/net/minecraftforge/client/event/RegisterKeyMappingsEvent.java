// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
  private final List<KeyMapping> mappings = new ArrayList<>();

  public void register(KeyMapping mapping) { mappings.add(mapping); }

  public List<KeyMapping> getMappings() { return mappings; }
}
