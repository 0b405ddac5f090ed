/*
 * Geckolib block renderer for the flywheel controller using FlywheelControllerGeoModel, with
 * getFacing taking the direction from the block state's FACING property.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.core.Direction;
import net.lanriren.ancientwarfare.core.block.FlywheelControllerBlock;
import net.lanriren.ancientwarfare.core.tile.FlywheelControllerBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class FlywheelControllerGeoRenderer extends GeoBlockRenderer<FlywheelControllerBlockEntity> {
    public FlywheelControllerGeoRenderer() {
        super(new FlywheelControllerGeoModel());
    }

    @Override
    protected Direction getFacing(FlywheelControllerBlockEntity animatable) {
        // The m_61138_ check covers states that lack FACING, which fall back to NORTH.
        return animatable.m_58900_().m_61138_(FlywheelControllerBlock.FACING)
                ? animatable.m_58900_().m_61143_(FlywheelControllerBlock.FACING)
                : Direction.NORTH;
    }
}
