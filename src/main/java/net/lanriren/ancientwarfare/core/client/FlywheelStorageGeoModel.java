/*
 * Builds the GeckoLib model for flywheel storage blocks, in a solid variant and a windowed variant
 * chosen by a constructor flag. The model file comes from the block entity's render state (size
 * and layer), and the texture comes from the size and tier. Only the solid variant spins its
 * spindle, using the level's tick value so that every instance turns in step.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.tile.FlywheelStorageBlockEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class FlywheelStorageGeoModel extends GeoModel<FlywheelStorageBlockEntity> {
    /**
     * Every block entity gets this one animation file whatever its state, so visible motion comes
     * only from the spindle rotation set in handleAnimations.
     */
    private static final ResourceLocation EMPTY_ANIMATION = AWCoreIds.id("animations/block/automation/flywheel_storage_restored.animation.json");

    /**
     * True selects the window geometry and render type. FlywheelStorageRenderer builds one
     * instance with false for the base pass and one with true for its window layer.
     */
    private final boolean windows;

    public FlywheelStorageGeoModel(boolean windows) {
        this.windows = windows;
    }

    @Override
    public ResourceLocation getModelResource(FlywheelStorageBlockEntity animatable) {
        // Enum names are lowercased into the path, so a size ABC and layer DEF with windows off
        // give geo/block/automation/flywheel_storage_abc_def_solid.geo.json.
        FlywheelStorageBlockEntity.StorageRenderState state = animatable.getStorageRenderState();
        String size = state.size().name().toLowerCase();
        String layer = state.layer().name().toLowerCase();
        return AWCoreIds.id("geo/block/automation/flywheel_storage_" + size + "_" + layer + (windows ? "_windows.geo.json" : "_solid.geo.json"));
    }

    @Override
    public ResourceLocation getTextureResource(FlywheelStorageBlockEntity animatable) {
        // Layer and the windows flag are not part of the texture path, so both variants of a given
        // size and tier share one texture file.
        String size = animatable.getStorageRenderState().size().name().toLowerCase();
        return AWCoreIds.id("textures/block/automation/flywheel_storage_" + size + "_" + animatable.getTier().getId() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(FlywheelStorageBlockEntity animatable) {
        return EMPTY_ANIMATION;
    }

    @Override
    public RenderType getRenderType(FlywheelStorageBlockEntity animatable, ResourceLocation texture) {
        // The window variant uses the same render type that FlywheelStorageRenderer's window layer
        // requests for its pass.
        return windows ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture);
    }

    @Override
    public void handleAnimations(FlywheelStorageBlockEntity animatable, long instanceId, AnimationState<FlywheelStorageBlockEntity> animationState) {
        super.handleAnimations(animatable, instanceId, animationState);
        // Only the solid model carries the spinning spindle
        if (windows || animatable.m_58904_() == null) {
            return;
        }
        // A missing spindle bone is skipped rather than failing, so model files without one still
        // render.
        CoreGeoBone spindle = getAnimationProcessor().getBone("spindle");
        if (spindle != null) {
            // Taking the value modulo 48 and multiplying by 7.5 degrees gives 48 × 7.5 = 360,
            // which is one full turn every 48 ticks, so the wrap from 47.x back to 0 is seamless.
            // Adding the partial tick smooths motion between ticks.
            float ticks = (animatable.m_58904_().m_46467_() % 48L) + animationState.getPartialTick();
            spindle.setRotY((float) Math.toRadians(ticks * 7.5F));
        }
    }
}
