/*
 * Renders torque generator block entities with TorqueGeneratorGeoModel and turns the model to
 * follow the block's FACING property, flipping it for windmills.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.core.Direction;
import net.lanriren.ancientwarfare.core.block.TorqueGeneratorBlock;
import net.lanriren.ancientwarfare.core.common.torque.TorqueGeneratorKind;
import net.lanriren.ancientwarfare.core.tile.TorqueGeneratorBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class TorqueGeneratorGeoRenderer extends GeoBlockRenderer<TorqueGeneratorBlockEntity> {
    public TorqueGeneratorGeoRenderer() {
        super(new TorqueGeneratorGeoModel());
    }

    @Override
    protected Direction getFacing(TorqueGeneratorBlockEntity animatable) {
        // A state without the FACING property always renders facing NORTH, so the lookup below
        // never runs on a state that lacks it.
        if (!animatable.m_58900_().m_61138_(TorqueGeneratorBlock.FACING)) {
            return Direction.NORTH;
        }
        Direction facing = animatable.m_58900_().m_61143_(TorqueGeneratorBlock.FACING);
        // windmill models are rendered facing the opposite way of the block
        if (animatable.m_58900_().m_60734_() instanceof TorqueGeneratorBlock block && block.getKind() == TorqueGeneratorKind.WINDMILL) {
            return facing.m_122424_();
        }
        return facing;
    }
}
