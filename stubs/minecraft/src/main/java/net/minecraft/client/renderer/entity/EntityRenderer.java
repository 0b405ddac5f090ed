// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
  protected final EntityRenderDispatcher f_114476_;
  protected float f_114477_;

  protected EntityRenderer(EntityRendererProvider.Context context) {
    this.f_114476_ = context.m_174022_();
  }

  public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
    return entity.m_6000_(camX, camY, camZ) && frustum.m_113029_(entity.m_20191_().m_82400_(0.5D));
  }

  // Nothing is drawn (no name tags, no shadows).
  public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
  }

  public abstract ResourceLocation m_5478_(T entity);
}
