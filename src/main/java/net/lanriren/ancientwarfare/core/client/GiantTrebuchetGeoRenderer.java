/*
 * Entity renderer for the giant trebuchet. It scales the GeckoLib model up by 2.5, replaces the
 * superclass's rotation with its own yaw-only turn, and tints the model red while the entity
 * reports hurt flash ticks.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.entity.GiantTrebuchetEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GiantTrebuchetGeoRenderer extends GeoEntityRenderer<GiantTrebuchetEntity> {
    public GiantTrebuchetGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new GiantTrebuchetGeoModel());
        this.f_114477_ = 2.0F;
    }

    @Override
    public void preRender(PoseStack poseStack, GiantTrebuchetEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Both transforms are applied before the superclass call, so the whole model, including
        // any re-render, inherits them. The second call comes after the scale, so its values act
        // in the scaled space.
        poseStack.m_85841_(2.5F, 2.5F, 2.5F);
        poseStack.m_85837_(0.0D, -1.45D, 0.0D);
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    protected void applyRotations(GiantTrebuchetEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // Does not call the superclass, so only this yaw rotation is applied. The angle is 180
        // degrees minus the value Mth.m_14179_ derives from partialTick, f_19859_ and m_146908_.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14179_(partialTick, animatable.f_19859_, animatable.m_146908_())));
    }

    @Override
    public Color getRenderColor(GiantTrebuchetEntity animatable, float partialTick, int packedLight) {
        // Any positive flash count gives the 255, 80, 80 tint; at zero the model is drawn with
        // white, which leaves the texture colours unchanged.
        return animatable.getHurtFlashTicks() > 0 ? Color.ofRGBA(255, 80, 80, 255) : Color.WHITE;
    }
}
