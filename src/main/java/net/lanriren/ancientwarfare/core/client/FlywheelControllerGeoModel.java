package net.lanriren.ancientwarfare.core.client;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.block.FlywheelControllerBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;
import net.lanriren.ancientwarfare.core.tile.FlywheelControllerBlockEntity;

import software.bernie.geckolib.model.GeoModel;

/**
 * Geo model for the flywheel controller. The block entity plays the "run" animation from the
 * animation file while it is visually active; the texture follows the block's tier.
 */
public class FlywheelControllerGeoModel extends GeoModel<FlywheelControllerBlockEntity> {
    private static final ResourceLocation MODEL = AWCoreIds.id("geo/block/automation/flywheel_controller.geo.json");
    private static final ResourceLocation ANIMATION = AWCoreIds.id("animations/block/automation/flywheel_controller.animation.json");

    @Override
    public ResourceLocation getModelResource(FlywheelControllerBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(FlywheelControllerBlockEntity animatable) {
        // The block entity keeps its tier private, so the tier is read from the block; any other
        // block counts as LIGHT, as in the block entity.
        TorqueTier tier = animatable.m_58900_().m_60734_() instanceof FlywheelControllerBlock block ? block.getTier() : TorqueTier.LIGHT;
        return AWCoreIds.id("textures/block/automation/flywheel_controller_" + tier.getId() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(FlywheelControllerBlockEntity animatable) {
        return ANIMATION;
    }
}
