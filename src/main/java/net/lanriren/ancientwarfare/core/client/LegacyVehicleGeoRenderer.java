/*
 * Each subclass passes only its geo model and shadow radius; this class turns the model by the
 * entity's smoothed yaw and picks the tint from the hurt-flash counter on every frame.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Shared base of the vehicle renderers: shadow size, yaw from the entity and a red tint while
 * hurt, as in GiantTrebuchetGeoRenderer.
 */
abstract class LegacyVehicleGeoRenderer<T extends ChestPushcartEntity> extends GeoEntityRenderer<T> {
    protected LegacyVehicleGeoRenderer(EntityRendererProvider.Context context, GeoModel<T> model, float shadowRadius) {
        super(context, model);
        // Stores the radius each subclass passes, from 0.8 to 1.5 among the renderers here.
        this.f_114477_ = shadowRadius;
    }

    @Override
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // Yaw is blended from the previous tick's to the current one by partialTick, then taken
        // from 180; for example previous 80, current 90 and partialTick 0.5 give 85, so the model
        // turns 95 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14179_(partialTick, animatable.f_19859_, animatable.m_146908_())));
    }

    @Override
    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        // Any positive flash count gives the red tint; zero or below draws plain white.
        return animatable.getHurtFlashTicks() > 0 ? Color.ofRGBA(255, 80, 80, 255) : Color.WHITE;
    }
}
