/*
 * Sends each torque transport block entity to one of two renderers, both created once in the
 * constructor. Shafts, junctions and distributors go to the GeckoLib renderer, and anything else
 * goes to TorqueTransportRenderer. m_142163_ reports the larger of the two delegates' values, so
 * the combined renderer never reports less than either path it may use.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.lanriren.ancientwarfare.core.block.TorqueTransportBlock;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTransportKind;
import net.lanriren.ancientwarfare.core.tile.TorqueTransportBlockEntity;

public final class TorqueTransportMixedRenderer implements BlockEntityRenderer<TorqueTransportBlockEntity> {
    private final TorqueTransportRenderer legacy;
    private final TorqueTransportGeoRenderer geo;

    public TorqueTransportMixedRenderer(BlockEntityRendererProvider.Context context) {
        this.legacy = new TorqueTransportRenderer(context);
        this.geo = new TorqueTransportGeoRenderer();
    }

    @Override
    public void m_6922_(TorqueTransportBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Shafts and the junction or distributor case are tested in separate branches, but both
        // hand off to the same geo renderer with unchanged arguments.
        if (blockEntity.m_58900_().m_60734_() instanceof TorqueTransportBlock block && block.getKind() == TorqueTransportKind.SHAFT) {
            geo.m_6922_(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        } else if (blockEntity.m_58900_().m_60734_() instanceof TorqueTransportBlock block && (block.getKind() == TorqueTransportKind.JUNCTION || block.getKind() == TorqueTransportKind.DISTRIBUTOR)) {
            geo.m_6922_(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        } else {
            // This path is reached when the block is not a TorqueTransportBlock, or when its kind
            // is none of the three handled above.
            legacy.m_6922_(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        }
    }

    @Override
    public int m_142163_() {
        // Taking the maximum means the value fits whichever delegate ends up drawing a given block
        // entity.
        return Math.max(legacy.m_142163_(), geo.m_142163_());
    }
}
