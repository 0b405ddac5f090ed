/*
 * Picks the GeckoLib geometry, texture and animation for a torque generator block entity and
 * adjusts some bones on every frame. Every method first finds the generator kind through kind(),
 * which reads it from the TorqueGeneratorBlock behind m_58900_().m_60734_() and falls back to
 * WATERWHEEL. For windmills, hasValidWindmillStructureForRender() decides three things together:
 * the static or the bladed model, the plain or the running-atlas texture, and whether the rotor
 * bone is shown and spun. Model and texture choices must stay paired, because the running texture
 * belongs to the bladed models.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.block.TorqueGeneratorBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.torque.TorqueGeneratorKind;
import net.lanriren.ancientwarfare.core.tile.TorqueGeneratorBlockEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class TorqueGeneratorGeoModel extends GeoModel<TorqueGeneratorBlockEntity> {
    private static final ResourceLocation WATERWHEEL_MODEL = AWCoreIds.id("geo/block/automation/waterwheel_generator.geo.json");
    private static final ResourceLocation WINDMILL_MODEL_3X3 = AWCoreIds.id("geo/block/automation/windmill_blade_3x3.geo.json");
    private static final ResourceLocation WINDMILL_MODEL_5X5 = AWCoreIds.id("geo/block/automation/windmill_blade_5x5.geo.json");
    private static final ResourceLocation WINDMILL_MODEL_7X7 = AWCoreIds.id("geo/block/automation/windmill_blade_7x7.geo.json");
    private static final ResourceLocation WINDMILL_STATIC_MODEL = AWCoreIds.id("geo/block/automation/windmill_generator_static.geo.json");
    private static final ResourceLocation STIRLING_MODEL = AWCoreIds.id("geo/block/automation/stirling_generator.geo.json");
    private static final ResourceLocation WATERWHEEL_TEXTURE = AWCoreIds.id("textures/block/automation/waterwheel_generator.png");
    private static final ResourceLocation WINDMILL_TEXTURE = AWCoreIds.id("textures/block/automation/windmill_generator.png");
    private static final ResourceLocation WINDMILL_RUNTIME_TEXTURE = AWCoreIds.id("textures/block/automation/windmill_running_atlas.png");
    private static final ResourceLocation STIRLING_TEXTURE = AWCoreIds.id("textures/block/automation/stirling_generator.png");
    private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/block/automation/generator.animation.json");

    @Override
    public ResourceLocation getModelResource(TorqueGeneratorBlockEntity animatable) {
        // A switch expression on an enum with no default must cover every constant, so adding a
        // TorqueGeneratorKind constant requires a new case here before this compiles.
        return switch (kind(animatable)) {
        case WINDMILL -> {
            if (!animatable.hasValidWindmillStructureForRender()) {
                yield WINDMILL_STATIC_MODEL;
            }
            // Only counts of 3 and 7 get their own model; 5 and any other count, including
            // unexpected values, use the 5x5 blades.
            yield switch (animatable.countWindmillBladesForRender()) {
            case 3 -> WINDMILL_MODEL_3X3;
            case 7 -> WINDMILL_MODEL_7X7;
            default -> WINDMILL_MODEL_5X5;
            };
        }
        case WATERWHEEL -> WATERWHEEL_MODEL;
        case STIRLING -> STIRLING_MODEL;
        };
    }

    @Override
    public ResourceLocation getTextureResource(TorqueGeneratorBlockEntity animatable) {
        if (kind(animatable) == TorqueGeneratorKind.WINDMILL) {
            // Mirrors the structure check in getModelResource, so the running atlas is only used
            // with a bladed model and the plain texture with the static one.
            return animatable.hasValidWindmillStructureForRender() ? WINDMILL_RUNTIME_TEXTURE : WINDMILL_TEXTURE;
        }
        // Any kind that is neither WINDMILL nor STIRLING, including the fallback from kind(), gets
        // the waterwheel texture.
        return kind(animatable) == TorqueGeneratorKind.STIRLING ? STIRLING_TEXTURE : WATERWHEEL_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TorqueGeneratorBlockEntity animatable) {
        // All generator kinds share one animation file.
        return ANIMATION;
    }

    @Override
    public void handleAnimations(TorqueGeneratorBlockEntity animatable, long instanceId, AnimationState<TorqueGeneratorBlockEntity> animationState) {
        // The base animation runs first, and the bone changes below then replace its values for
        // this frame.
        super.handleAnimations(animatable, instanceId, animationState);
        // The tick value below is read through m_58904_(), so nothing is adjusted while it is
        // null.
        if (animatable.m_58904_() == null) {
            return;
        }

        TorqueGeneratorKind kind = kind(animatable);
        // The count wraps every 48 ticks, and at 7.5 degrees per tick that is exactly 360 degrees,
        // so the rotor loops without a jump. For example, a value of 1000 gives 1000 % 48 = 40,
        // plus a partial tick of 0.5 makes 40.5, which becomes 303.75 degrees.
        float ticks = (float) (animatable.m_58904_().m_46467_() % 48L) + animationState.getPartialTick();
        if (kind == TorqueGeneratorKind.WATERWHEEL) {
            // Without a valid structure, the spindle and output gear are pinned at zero so the
            // wheel looks stopped; with one, the animated rotation is left as it is.
            if (!animatable.hasValidWaterwheelStructureForRender()) {
                setRotZ("waterwheelSpindle", 0.0F);
                setRotZ("outputGear", 0.0F);
            }
        } else if (kind == TorqueGeneratorKind.WINDMILL) {
            CoreGeoBone rotor = getAnimationProcessor().getBone("rotatingAssembly");
            if (rotor != null) {
                boolean running = animatable.hasValidWindmillStructureForRender();
                // A stopped windmill hides its rotor, which matches the static model that
                // getModelResource chooses in the same case.
                rotor.setHidden(!running);
                rotor.setRotZ(running ? (float) Math.toRadians(ticks * 7.5F) : 0.0F);
            }
        }
    }

    /**
     * A missing bone is skipped silently, so models without these bones still render.
     */
    private void setRotZ(String name, float angle) {
        CoreGeoBone bone = getAnimationProcessor().getBone(name);
        if (bone != null) {
            bone.setRotZ(angle);
        }
    }

    private TorqueGeneratorKind kind(TorqueGeneratorBlockEntity animatable) {
        // A block that is not a TorqueGeneratorBlock is treated as a waterwheel, the same default
        // used by the texture fallback.
        return animatable.m_58900_().m_60734_() instanceof TorqueGeneratorBlock block ? block.getKind() : TorqueGeneratorKind.WATERWHEEL;
    }
}
