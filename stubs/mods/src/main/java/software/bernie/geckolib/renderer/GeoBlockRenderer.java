// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

// Runs the render steps (pre-render, facing rotation, animations, layers); nothing is drawn.
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T> {
  protected final GeoModel<T> model;
  private final List<GeoRenderLayer<T>> layers = new ArrayList<>();

  public GeoBlockRenderer(GeoModel<T> model) { this.model = model; }

  public GeoBlockRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
    layers.add(layer);
    return this;
  }

  public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
  }

  /**
   * Always north here, so rotateBlock turns nothing unless a subclass overrides this; GeckoLib
   * reads the block state's facing property and falls back to north only when there is none.
   */
  protected Direction getFacing(T animatable) { return Direction.NORTH; }

  protected void rotateBlock(Direction facing, PoseStack poseStack) {
    switch (facing) {
      case SOUTH -> poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
      case WEST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
      case EAST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
      case UP -> poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
      case DOWN -> poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
      default -> {
      }
    }
  }

  @Override
  public void m_6922_(T animatable, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
    poseStack.m_85836_();
    BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
    RenderType type = model.getRenderType(animatable, model.getTextureResource(animatable));
    VertexConsumer buffer = buffers.m_6299_(type);
    preRender(poseStack, animatable, baked, buffers, buffer, false, partialTick, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    poseStack.m_85837_(0.5D, 0.0D, 0.5D);
    rotateBlock(getFacing(animatable), poseStack);
    model.handleAnimations(animatable, animatable.m_58899_().m_121878_(), new AnimationState<>(animatable, partialTick, null));
    for (GeoRenderLayer<T> layer : layers) {
      layer.render(poseStack, animatable, baked, type, buffers, buffer, partialTick, packedLight, packedOverlay);
    }
    poseStack.m_85849_();
  }
}
