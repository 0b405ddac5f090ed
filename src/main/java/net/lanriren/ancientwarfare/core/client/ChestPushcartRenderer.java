/*
 * Draws the chest pushcart entity with ChestPushcartModel, turned to the entity's interpolated
 * yaw. Body, crates and wheels are each rendered with their own texture. The body texture is
 * chosen by the entity's material level, while the crate and wheel textures stay fixed.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;

public class ChestPushcartRenderer extends EntityRenderer<ChestPushcartEntity> {
    /**
     * The constructor bakes the model from this key, so a layer definition such as the one from
     * createBodyLayer must be registered under the same location.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AWCoreIds.id("chest_pushcart"), "main");
    /**
     * This array is indexed by material level, so the level must lie from 0 to 4; any other value
     * throws when the texture is looked up.
     */
    private static final ResourceLocation[] BODY_TEXTURES = {
        AWCoreIds.id("textures/entity/vehicle/chest_pushcart/aw5_oak_planks_light.png"),
        AWCoreIds.id("textures/entity/vehicle/chest_pushcart/variants/chest_pushcart_body_iron_band_1.png"),
        AWCoreIds.id("textures/entity/vehicle/chest_pushcart/variants/chest_pushcart_body_iron_band_2.png"),
        AWCoreIds.id("textures/entity/vehicle/chest_pushcart/variants/chest_pushcart_body_iron_body.png"),
        AWCoreIds.id("textures/entity/vehicle/chest_pushcart/variants/chest_pushcart_body_steel_body.png")
    };
    private static final ResourceLocation CRATE_TEXTURE = AWCoreIds.id("textures/entity/vehicle/chest_pushcart/aw4_chest_crate.png");
    private static final ResourceLocation WHEEL_TEXTURE = AWCoreIds.id("textures/entity/vehicle/chest_pushcart/aw4_dark_wheel_wood.png");

    private final ChestPushcartModel model;

    public ChestPushcartRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius in blocks.
        f_114477_ = 0.8F;
        model = new ChestPushcartModel(context.m_174023_(LAYER));
    }

    @Override
    public void m_7392_(ChestPushcartEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Blends the previous and current yaw by the partial tick, then turns the model about Y by
        // 180 minus that value. Example: yaw 10 then 20 at partial 0.5 gives 15, which is a 165
        // degree turn.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_())));
        poseStack.m_85837_(0.0D, 0.0D, 0.0D);
        poseStack.m_85841_(1.0F, 1.0F, 1.0F);
        // Passing tick count plus partial tick lets the model recover the partial tick for its
        // wheel blend.
        model.m_6973_(entity, 0.0F, 0.0F, entity.f_19797_ + partialTick, 0.0F, 0.0F);
        // Each group draws through its own buffer with its own texture, and the body uses the
        // texture chosen by material level.
        model.renderBody(poseStack, bufferSource.m_6299_(model.m_103119_(m_5478_(entity))), packedLight, OverlayTexture.f_118083_);
        model.renderCrates(poseStack, bufferSource.m_6299_(model.m_103119_(CRATE_TEXTURE)), packedLight, OverlayTexture.f_118083_);
        model.renderWheels(poseStack, bufferSource.m_6299_(model.m_103119_(WHEEL_TEXTURE)), packedLight, OverlayTexture.f_118083_);
        // The pose is popped before the base call, so extras that call draws, such as the name
        // tag, are placed without this rotation.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ChestPushcartEntity entity) {
        return BODY_TEXTURES[entity.getMaterialLevel()];
    }
}
