// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
  EntityRenderer<T> m_174009_(Context context);

  class Context {
    private final EntityRenderDispatcher dispatcher;
    private final EntityModelSet models;
    /**
     * Each Context makes its own ItemInHandRenderer and ModelManager; Minecraft's Context is
     * handed the game's shared instances.
     */
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final ModelManager modelManager = new ModelManager();

    public Context(EntityRenderDispatcher dispatcher, EntityModelSet models) {
      this.dispatcher = dispatcher;
      this.models = models;
    }

    public EntityRenderDispatcher m_174022_() { return dispatcher; }

    public ModelPart m_174023_(ModelLayerLocation layer) { return models.m_171103_(layer); }

    public ItemInHandRenderer m_234598_() { return itemInHandRenderer; }

    public ModelManager m_266367_() { return modelManager; }
  }
}
