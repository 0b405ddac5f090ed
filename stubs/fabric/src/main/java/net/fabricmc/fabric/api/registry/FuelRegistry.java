// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.registry;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

// Burn times in ticks; a few vanilla fuels are known, other items give null.
public final class FuelRegistry {
  public static final FuelRegistry INSTANCE = new FuelRegistry();
  private final Map<Item, Integer> fuels = new HashMap<>(Map.of(
      Items.f_42413_, 1600, Items.f_42414_, 1600, Items.f_42585_, 2400, Items.f_42398_, 100));

  private FuelRegistry() {}

  public Integer get(ItemLike item) { return fuels.get(item.m_5456_()); }
}
