// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

// Runs the render steps (pre-render, rotations, animations, layers); nothing is drawn.
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
  protected final GeoModel<T> model;
  private final List<GeoRenderLayer<T>> layers = new ArrayList<>();

  public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
    super(context);
    this.model = model;
  }

  @Override
  public ResourceLocation m_5478_(T animatable) { return model.getTextureResource(animatable); }

  public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
  }

  /**
   * Only the yaw turn is applied; GeckoLib also turns the pose for dying and sleeping entities.
   */
  protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
    poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
  }

  public Color getRenderColor(T animatable, float partialTick, int packedLight) { return Color.WHITE; }

  @Override
  public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
    poseStack.m_85836_();
    BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
    RenderType type = model.getRenderType(entity, m_5478_(entity));
    VertexConsumer buffer = buffers.m_6299_(type);
    int argb = getRenderColor(entity, partialTick, packedLight).getColor();
    float red = (argb >> 16 & 255) / 255F, green = (argb >> 8 & 255) / 255F, blue = (argb & 255) / 255F, alpha = (argb >>> 24) / 255F;
    // One fixed overlay is used for every entity, while GeckoLib picks the overlay from a living
    // entity's hurt or death state.
    preRender(poseStack, entity, baked, buffers, buffer, false, partialTick, packedLight, OverlayTexture.f_118083_, red, green, blue, alpha);
    // The entity yaw goes in as given; GeckoLib passes a living entity's interpolated body
    // rotation.
    applyRotations(entity, poseStack, entity.f_19797_ + partialTick, entityYaw, partialTick);
    model.handleAnimations(entity, entity.m_19879_(), new AnimationState<>(entity, partialTick, null));
    for (GeoRenderLayer<T> layer : layers) {
      layer.render(poseStack, entity, baked, type, buffers, buffer, partialTick, packedLight, OverlayTexture.f_118083_);
    }
    poseStack.m_85849_();
    super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
  }
}
