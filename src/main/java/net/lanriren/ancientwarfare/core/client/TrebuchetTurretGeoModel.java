/*
 * Gives GeckoLib the model, animation and texture locations for the trebuchet turret and adjusts
 * its pose each animation pass. It mirrors the mobile trebuchet model, with two differences: the
 * texture array is built from the turret's own folder, and each pass applies the inherited turret
 * rotation instead of wheel rotation. Both calls come after the parent's handling, and the
 * trebuchet step then receives the frame's partial tick.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.TrebuchetTurretEntity;

import software.bernie.geckolib.core.animation.AnimationState;

public class TrebuchetTurretGeoModel extends LegacySiegeGeoModel<TrebuchetTurretEntity> {
    private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/trebuchet_turret.geo.json");
    private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/entity/vehicle/trebuchet_turret.animation.json");
    private static final ResourceLocation[] TEXTURES = textures("trebuchet_turret");

    @Override
    public ResourceLocation getModelResource(TrebuchetTurretEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TrebuchetTurretEntity animatable) {
        // The material level indexes the five textures directly, so only levels 0 to 4 are valid.
        // Level 0 gives the plain texture.
        return TEXTURES[animatable.getMaterialLevel()];
    }

    @Override
    public ResourceLocation getAnimationResource(TrebuchetTurretEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void handleAnimations(TrebuchetTurretEntity animatable, long instanceId, AnimationState<TrebuchetTurretEntity> state) {
        super.handleAnimations(animatable, instanceId, state);
        // The turret rotation step receives only the entity, unlike the trebuchet step that
        // follows, which also gets the partial tick.
        applyTurretRotation(animatable);
        applyTrebuchetAnimation(animatable, state.getPartialTick());
    }

    /**
     * This builds the same five suffixes in the same order as the mobile model, so a given
     * material level picks the matching finish on both vehicles.
     */
    private static ResourceLocation[] textures(String name) {
        String base = "textures/entity/vehicle/" + name + "/" + name;
        return new ResourceLocation[] {
                AWCoreIds.id(base + ".png"),
                AWCoreIds.id(base + "_iron_band_1.png"),
                AWCoreIds.id(base + "_iron_band_2.png"),
                AWCoreIds.id(base + "_iron.png"),
                AWCoreIds.id(base + "_steel.png")
        };
    }
}
