/*
 * Renders torque transport block entities with TorqueTransportGeoModel. Junctions and distributors
 * are locked to SOUTH, shafts follow their FACING property, and vertical rotations are moved so
 * they pivot about the block's middle.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.Direction;
import net.lanriren.ancientwarfare.core.block.TorqueTransportBlock;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTransportKind;
import net.lanriren.ancientwarfare.core.tile.TorqueTransportBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class TorqueTransportGeoRenderer extends GeoBlockRenderer<TorqueTransportBlockEntity> {
    public TorqueTransportGeoRenderer() {
        super(new TorqueTransportGeoModel());
    }

    @Override
    protected Direction getFacing(TorqueTransportBlockEntity animatable) {
        if (animatable.m_58900_().m_60734_() instanceof TorqueTransportBlock block && block.getKind() != TorqueTransportKind.SHAFT) {
            // Junction and distributor orientation is shown by which bones the model hides, so the
            // whole model keeps one fixed facing.
            return Direction.SOUTH;
        }
        // A shaft state without FACING renders facing NORTH.
        return animatable.m_58900_().m_61138_(TorqueTransportBlock.FACING) ? animatable.m_58900_().m_61143_(TorqueTransportBlock.FACING) : Direction.NORTH;
    }

    @Override
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // vertical rotations pivot around the block center instead of its base
        if (facing.m_122434_() == Direction.Axis.Y) {
            // The shift up by 0.5, the base rotation, and the matching shift down must stay in
            // this order. The two shifts cancel, so the pose stack is only rotated, and an up or
            // down facing ends up centred in its block rather than swung about its base.
            poseStack.m_85837_(0.0D, 0.5D, 0.0D);
            super.rotateBlock(facing, poseStack);
            poseStack.m_85837_(0.0D, -0.5D, 0.0D);
            return;
        }
        super.rotateBlock(facing, poseStack);
    }
}
