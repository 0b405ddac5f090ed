/*
 * Gives GeckoLib the model, animation and texture locations for the mobile trebuchet and adjusts
 * its pose each animation pass. The model and animation paths are fixed. The texture is chosen per
 * entity from a five-entry array indexed by its material level. Each pass runs the parent's
 * handling first, then the inherited wheel-rotation and trebuchet steps, both given the frame's
 * partial tick.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.entity.TrebuchetMobileEntity;

import software.bernie.geckolib.core.animation.AnimationState;

public class TrebuchetMobileGeoModel extends LegacySiegeGeoModel<TrebuchetMobileEntity> {
    private static final ResourceLocation MODEL = AWCoreIds.id("geo/entity/vehicle/trebuchet_mobile.geo.json");
    private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/entity/vehicle/trebuchet_mobile.animation.json");
    /**
     * Built once when the class loads. Its order (plain, iron band 1, iron band 2, iron, steel) is
     * what material levels 0 to 4 map onto.
     */
    private static final ResourceLocation[] TEXTURES = textures("trebuchet_mobile");

    @Override
    public ResourceLocation getModelResource(TrebuchetMobileEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TrebuchetMobileEntity animatable) {
        // The material level is used directly as the index, so a level outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException. For example, level 3 selects the "_iron" texture.
        return TEXTURES[animatable.getMaterialLevel()];
    }

    @Override
    public ResourceLocation getAnimationResource(TrebuchetMobileEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void handleAnimations(TrebuchetMobileEntity animatable, long instanceId, AnimationState<TrebuchetMobileEntity> state) {
        super.handleAnimations(animatable, instanceId, state);
        // Runs after the parent's handling, so these adjustments are applied on top of whatever
        // the parent set for this frame.
        applyWheelRotation(animatable, state.getPartialTick());
        applyTrebuchetAnimation(animatable, state.getPartialTick());
    }

    /**
     * Every file sits in a folder named after the vehicle. For "trebuchet_mobile" the steel entry
     * resolves to "textures/entity/vehicle/trebuchet_mobile/trebuchet_mobile_steel.png".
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
