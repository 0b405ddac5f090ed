// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
  BlockEntityRenderer<T> m_173570_(Context context);

  class Context {
    private final EntityModelSet models;

    public Context(EntityModelSet models) { this.models = models; }

    public ModelPart m_173582_(ModelLayerLocation layer) { return models.m_171103_(layer); }

    public EntityModelSet m_173585_() { return models; }
  }
}
