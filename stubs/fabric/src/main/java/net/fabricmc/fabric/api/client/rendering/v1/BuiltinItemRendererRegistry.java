// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class BuiltinItemRendererRegistry {
  public static final BuiltinItemRendererRegistry INSTANCE = new BuiltinItemRendererRegistry();
  private final Map<Item, DynamicItemRenderer> renderers = new HashMap<>();

  private BuiltinItemRendererRegistry() {}

  /**
   * The renderer is only stored, and nothing here draws items with it, unlike Fabric API.
   */
  public void register(ItemLike item, DynamicItemRenderer renderer) { renderers.put(item.m_5456_(), renderer); }

  @FunctionalInterface
  public interface DynamicItemRenderer {
    void render(ItemStack stack, ItemDisplayContext mode, PoseStack matrices, MultiBufferSource vertexConsumers, int light, int overlay);
  }
}
