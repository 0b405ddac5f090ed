/*
 * Supplies GeckoLib with the transport boat's model, animation and texture, choosing one of five
 * textures by the entity's material level. After the normal animation pass it turns the padleAxle
 * bone to match the boat's wheel rotation.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.TransportBoatEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class TransportBoatGeoModel extends GeoModel<TransportBoatEntity> {
    private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/transport_boat.geo.json");
    private static final ResourceLocation ANIMATION =
            AWCoreIds.id("animations/entity/vehicle/transport_boat_legacy.animation.json");
    /**
     * Indexed by getMaterialLevel, so that level must stay between 0 and 4.
     */
    private static final ResourceLocation[] TEXTURES = {
            AWCoreIds.id("textures/entity/vehicle/transport_boat/transport_boat.png"),
            AWCoreIds.id("textures/entity/vehicle/transport_boat/transport_boat_iron_band_1.png"),
            AWCoreIds.id("textures/entity/vehicle/transport_boat/transport_boat_iron_band_2.png"),
            AWCoreIds.id("textures/entity/vehicle/transport_boat/transport_boat_iron.png"),
            AWCoreIds.id("textures/entity/vehicle/transport_boat/transport_boat_steel.png")
    };

    @Override
    public ResourceLocation getModelResource(TransportBoatEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TransportBoatEntity animatable) {
        return TEXTURES[animatable.getMaterialLevel()];
    }

    @Override
    public ResourceLocation getAnimationResource(TransportBoatEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void handleAnimations(TransportBoatEntity animatable, long instanceId,
            AnimationState<TransportBoatEntity> state) {
        // Runs first so the axle rotation set below is applied after the animation file's own
        // changes.
        super.handleAnimations(animatable, instanceId, state);
        // m_14179_ takes the partial tick with wheelRotationPrev and wheelRotation, giving a value
        // for each frame rather than each tick.
        float wheel = Mth.m_14179_(state.getPartialTick(), animatable.wheelRotationPrev,
                animatable.wheelRotation);
        CoreGeoBone paddleAxle = getAnimationProcessor().getBone("padleAxle");
        // A model with no bone named padleAxle is left untouched.
        if (paddleAxle != null) {
            // Converts degrees to radians: a wheel value of 90 gives about 1.571.
            paddleAxle.setRotX(wheel * ((float) Math.PI / 180.0F));
        }
    }
}
