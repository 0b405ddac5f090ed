/*
 * Supplies the GeckoLib model, animation and texture for the ballista boat and poses its bones
 * each frame from the entity's state. handleAnimations turns the paddle axle by the wheel
 * rotation, aims the arm from turret pitch and yaw, and drives the bow arms, strings, trigger and
 * crank from the fire animation tick count. Angles are worked in degrees and converted to radians
 * only inside the rotation helpers, which skip any bone the model lacks.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.BallistaBoatEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class BallistaBoatGeoModel extends GeoModel<BallistaBoatEntity> {
    private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/ballista_boat.geo.json");
    private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/entity/vehicle/ballista_boat.animation.json");
    private static final ResourceLocation[] TEXTURES = {
            AWCoreIds.id("textures/entity/vehicle/ballista_boat/ballista_boat.png"),
            AWCoreIds.id("textures/entity/vehicle/ballista_boat/ballista_boat_iron_band_1.png"),
            AWCoreIds.id("textures/entity/vehicle/ballista_boat/ballista_boat_iron_band_2.png"),
            AWCoreIds.id("textures/entity/vehicle/ballista_boat/ballista_boat_iron.png"),
            AWCoreIds.id("textures/entity/vehicle/ballista_boat/ballista_boat_steel.png")
    };

    @Override
    public ResourceLocation getModelResource(BallistaBoatEntity animatable) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(BallistaBoatEntity animatable) {
        // getMaterialLevel must return 0 to 4 to match the five textures; any other value throws
        // ArrayIndexOutOfBoundsException.
        return TEXTURES[animatable.getMaterialLevel()];
    }

    @Override
    public ResourceLocation getAnimationResource(BallistaBoatEntity animatable) { return ANIMATION; }

    @Override
    public void handleAnimations(BallistaBoatEntity animatable, long instanceId, AnimationState<BallistaBoatEntity> animationState) {
        super.handleAnimations(animatable, instanceId, animationState);
        float partialTick = animationState.getPartialTick();
        // The paddle angle is computed from wheelRotationPrev, wheelRotation and partialTick, so
        // it can change between ticks rather than only once per tick.
        float paddleAngle = Mth.m_14179_(partialTick, animatable.wheelRotationPrev, animatable.wheelRotation);
        setRotationX("padleAxle", paddleAngle);

        CoreGeoBone turret = getAnimationProcessor().getBone("armMain");
        if (turret != null) {
            turret.setRotX(degreesToRadians(animatable.getTurretPitch()));
            // Yaw is negated before conversion, so the bone turns opposite to the sign of the
            // entity's yaw.
            turret.setRotY(degreesToRadians(-animatable.getTurretYaw()));
        }

        int animationTicks = animatable.getFireAnimationTicks();
        float bowAngle = 67.5F;
        // Counts 26 to 30 are the release: (30 - ticks + partialTick) / 5 runs from 0 at 30 to 1
        // at 26 with partialTick 1, carrying the arms from 67.5 toward 30 degrees. Counts 1 to 25
        // reload back over 25 ticks, and 0 or below keeps 67.5.
        if (animationTicks > 25) {
            float releaseProgress = Mth.m_14036_((30 - animationTicks + partialTick) / 5.0F, 0.0F, 1.0F);
            bowAngle = Mth.m_14179_(releaseProgress, 67.5F, 30.0F);
        }
        else if (animationTicks > 0) {
            float reloadProgress = Mth.m_14036_((25 - animationTicks + partialTick) / 25.0F, 0.0F, 1.0F);
            bowAngle = Mth.m_14179_(reloadProgress, 30.0F, 67.5F);
        }

        float stringAngle = getLegacyStringAngle(bowAngle);
        setRotationY("armLeftMain", bowAngle);
        setRotationY("armRightMain", -bowAngle);
        setRotationY("stringLeft", stringAngle);
        setRotationY("stringRight", -stringAngle);
        // The trigger rests at -70 degrees only while no fire animation runs.
        setRotationX("trigger1", animationTicks > 0 ? 0.0F : -70.0F);

        float crankAngle = animatable.getCrankAngle();
        // In the reload window the crank is pulled back by 4 degrees times partialTick, for
        // example 2 degrees at 0.5.
        if (animationTicks > 0 && animationTicks <= 25) {
            crankAngle -= 4.0F * partialTick;
        }
        setRotationX("crankAxle", crankAngle);
    }

    private void setRotationX(String boneName, float degrees) {
        CoreGeoBone bone = getAnimationProcessor().getBone(boneName);
        if (bone != null) {
            bone.setRotX(degreesToRadians(degrees));
        }
    }

    private void setRotationY(String boneName, float degrees) {
        CoreGeoBone bone = getAnimationProcessor().getBone(boneName);
        if (bone != null) {
            bone.setRotY(degreesToRadians(degrees));
        }
    }

    private static float degreesToRadians(float degrees) {
        return degrees * ((float) Math.PI / 180.0F);
    }

    private static float getLegacyStringAngle(float bowAngle) {
        // At a bow angle of 30 the strings sit at -30. At 67.5, percentTravel is 1, and the result
        // is -30 - 1.305 * 67.5, about -118.09.
        float percentTravel = (bowAngle - 30.0F) / 37.5F;
        return -30.0F - percentTravel * 1.305F * bowAngle;
    }
}
