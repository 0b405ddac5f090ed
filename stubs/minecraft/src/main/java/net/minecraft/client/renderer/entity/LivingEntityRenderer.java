// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

// Poses the model and passes over its layers; nothing is drawn.
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
  protected M f_115290_;
  protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

  protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
    super(context);
    this.f_115290_ = model;
    this.f_114477_ = shadowRadius;
  }

  public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }

  @Override
  public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
    float age = entity.f_19797_ + partialTick;
    // Limb swing, head yaw and pitch are always 0 here and the pose is not pushed or rotated;
    // Minecraft derives them from the entity and partial tick.
    f_115290_.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, 0.0F);
    f_115290_.m_7695_(poseStack, buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity))), packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    for (RenderLayer<T, M> layer : layers) layer.m_6494_(poseStack, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, age, 0.0F, 0.0F);
    super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
  }
}
