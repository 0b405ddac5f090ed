/*
 * Supplies the fixed trebuchet model and animation for the giant trebuchet, plus one of five
 * textures picked by its material level. After GeckoLib's normal animation handling, it calls
 * applyTrebuchetAnimation from LegacySiegeGeoModel with the frame's partial tick.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.GiantTrebuchetEntity;

import software.bernie.geckolib.core.animation.AnimationState;

public class GiantTrebuchetGeoModel extends LegacySiegeGeoModel<GiantTrebuchetEntity> {
    private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/trebuchet_fixed.geo.json");
    private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/entity/vehicle/trebuchet_fixed.animation.json");
    /**
     * Built once at class load. Array position equals material level, so order matters.
     */
    private static final ResourceLocation[] TEXTURES = textures("giant_trebuchet");

    @Override
    public ResourceLocation getModelResource(GiantTrebuchetEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GiantTrebuchetEntity animatable) {
        // Precondition: getMaterialLevel must return 0 to 4, since the array has exactly five
        // entries and an index outside that range throws.
        return TEXTURES[animatable.getMaterialLevel()];
    }

    @Override
    public ResourceLocation getAnimationResource(GiantTrebuchetEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void handleAnimations(GiantTrebuchetEntity animatable, long instanceId, AnimationState<GiantTrebuchetEntity> state) {
        super.handleAnimations(animatable, instanceId, state);
        // Runs after the superclass handling so that the rotations it applies are set on top of
        // whatever the animation file produced for this frame.
        applyTrebuchetAnimation(animatable, state.getPartialTick());
    }

    // One texture per material level, in ascending order
    private static ResourceLocation[] textures(String name) {
        // For name giant_trebuchet this yields
        // textures/entity/vehicle/giant_trebuchet/giant_trebuchet followed by a suffix per level.
        String base = "textures/entity/vehicle/" + name + "/" + name;
        return new ResourceLocation[]{
                AWCoreIds.id(base + ".png"),
                AWCoreIds.id(base + "_iron_band_1.png"),
                AWCoreIds.id(base + "_iron_band_2.png"),
                AWCoreIds.id(base + "_iron.png"),
                AWCoreIds.id(base + "_steel.png")
        };
    }
}
