// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
  public static class Item extends RegisterColorHandlersEvent {
    private final Map<ItemLike, ItemColor> colors = new LinkedHashMap<>();

    public void register(ItemColor color, ItemLike... items) {
      // The colors stay in this event's map; Forge registers them with ItemColors.
      for (ItemLike item : items) colors.put(item, color);
    }
  }
}
