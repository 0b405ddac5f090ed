// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
  public static class RegisterLayerDefinitions extends EntityRenderersEvent {
    private final BiConsumer<ModelLayerLocation, Supplier<LayerDefinition>> layers;

    /** The host hands each registered layer on to its model set. */
    public RegisterLayerDefinitions(BiConsumer<ModelLayerLocation, Supplier<LayerDefinition>> layers) { this.layers = layers; }

    public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) {
      layers.accept(layer, supplier);
    }
  }

  public static class AddLayers extends EntityRenderersEvent {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers;

    public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers) { this.renderers = renderers; }

    /**
     * Unlike Forge's generic version, which casts to the caller's living-entity renderer type,
     * this returns the renderer untyped, or null when none is registered.
     */
    public EntityRenderer<?> getRenderer(EntityType<?> type) { return renderers.get(type); }
  }
}
