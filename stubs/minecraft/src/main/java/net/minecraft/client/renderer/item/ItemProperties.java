// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
  private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

  public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
    PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, property);
  }
}
