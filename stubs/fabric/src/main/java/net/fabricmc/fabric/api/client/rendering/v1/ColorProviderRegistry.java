// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;

public final class ColorProviderRegistry<T, P> {
  public static final ColorProviderRegistry<ItemLike, ItemColor> ITEM = new ColorProviderRegistry<>();
  private final Map<T, P> providers = new HashMap<>();

  private ColorProviderRegistry() {}

  @SafeVarargs
  public final void register(P provider, T... objects) {
    for (T object : objects) providers.put(object, provider);
  }
}
