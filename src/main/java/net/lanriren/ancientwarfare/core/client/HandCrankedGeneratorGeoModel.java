/*
 * GeckoLib model for the hand cranked generator, with fixed model, texture and animation files.
 * After normal animation handling, it sets an input gear and an output gear to the same angle on
 * different axes. The angle advances with the level's tick value only while the block entity
 * reports active crank ticks.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.tile.HandCrankedGeneratorBlockEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class HandCrankedGeneratorGeoModel extends GeoModel<HandCrankedGeneratorBlockEntity> {
    private static final ResourceLocation MODEL = AWCoreIds.id("geo/block/automation/hand_cranked_generator.geo.json");
    private static final ResourceLocation TEXTURE = AWCoreIds.id("textures/block/automation/hand_cranked_generator.png");
    private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/block/automation/generator.animation.json");

    @Override
    public ResourceLocation getModelResource(HandCrankedGeneratorBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HandCrankedGeneratorBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(HandCrankedGeneratorBlockEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void handleAnimations(HandCrankedGeneratorBlockEntity animatable, long instanceId, AnimationState<HandCrankedGeneratorBlockEntity> animationState) {
        super.handleAnimations(animatable, instanceId, animationState);
        // Gears only turn while the crank is active
        float angle = animatable.getCrankActiveTicks() > 0 && animatable.m_58904_() != null
                ? (float) Math.toRadians(((animatable.m_58904_().m_46467_() % 12L) + animationState.getPartialTick()) * 30.0F)
                : 0.0F;
        CoreGeoBone inputGear = getAnimationProcessor().getBone("input_gear");
        if (inputGear != null) {
            // Input gear turns about Y and output gear about Z, both negated, so the pair appear
            // to mesh at a right angle. A missing bone is skipped.
            inputGear.setRotY(-angle);
        }
        CoreGeoBone outputGear = getAnimationProcessor().getBone("output_gear");
        if (outputGear != null) {
            outputGear.setRotZ(-angle);
        }
    }
}
