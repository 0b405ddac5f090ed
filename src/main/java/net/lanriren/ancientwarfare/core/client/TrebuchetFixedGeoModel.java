/*
 * Supplies GeckoLib with the fixed trebuchet's model, animation and one of five textures chosen by
 * material level. After the normal animation pass it applies applyTrebuchetAnimation from
 * LegacySiegeGeoModel with the frame's partial tick.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.TrebuchetFixedEntity;

import software.bernie.geckolib.core.animation.AnimationState;

public class TrebuchetFixedGeoModel extends LegacySiegeGeoModel<TrebuchetFixedEntity> {
    private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/trebuchet_fixed.geo.json");
    private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/entity/vehicle/trebuchet_fixed.animation.json");
    /**
     * Five paths built by textures below and indexed by getMaterialLevel, so that level must stay
     * between 0 and 4.
     */
    private static final ResourceLocation[] TEXTURES = textures("trebuchet_fixed");

    @Override
    public ResourceLocation getModelResource(TrebuchetFixedEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TrebuchetFixedEntity animatable) {
        return TEXTURES[animatable.getMaterialLevel()];
    }

    @Override
    public ResourceLocation getAnimationResource(TrebuchetFixedEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void handleAnimations(TrebuchetFixedEntity animatable, long instanceId, AnimationState<TrebuchetFixedEntity> state) {
        super.handleAnimations(animatable, instanceId, state);
        // Runs after the parent pass, using the partial tick of the current frame.
        applyTrebuchetAnimation(animatable, state.getPartialTick());
    }

    private static ResourceLocation[] textures(String name) {
        // For trebuchet_fixed the base is textures/entity/vehicle/trebuchet_fixed/trebuchet_fixed,
        // so index 3 becomes that base plus _iron.png.
        String base = "textures/entity/vehicle/" + name + "/" + name;
        // Array index equals material level: the unsuffixed texture comes first and _steel last.
        return new ResourceLocation[]{
                AWCoreIds.id(base + ".png"),
                AWCoreIds.id(base + "_iron_band_1.png"),
                AWCoreIds.id(base + "_iron_band_2.png"),
                AWCoreIds.id(base + "_iron.png"),
                AWCoreIds.id(base + "_steel.png")
        };
    }
}
