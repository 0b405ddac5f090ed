/*
 * Draws the wooden or stone coffin model for a structure container block entity, chosen by the
 * block the entity sits in; any other block draws nothing. Each frame it reads the facing and the
 * interpolated lid progress, then pushes a transform that places, turns, flips and scales the
 * model. It renders the model and pops the transform. Both models are baked once when the renderer
 * is constructed and reused for every block entity.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.StructureContainerBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;

public final class LegacyCoffinRenderer implements BlockEntityRenderer<StructureContainerBlockEntity>
{
    private static final ResourceLocation WOOD_TEXTURE = new ResourceLocation("ancientwarfare", "textures/block/structure/coffin_oak.png");
    private static final ResourceLocation STONE_TEXTURE = new ResourceLocation("ancientwarfare", "textures/block/structure/stone_coffin_stone.png");
    private final LegacyCoffinModel woodenModel;
    private final LegacyCoffinModel stoneModel;

    public LegacyCoffinRenderer(BlockEntityRendererProvider.Context context)
    {
        woodenModel = new LegacyCoffinModel(context.m_173582_(LegacyCoffinModel.WOOD_LAYER), true);
        stoneModel = new LegacyCoffinModel(context.m_173582_(LegacyCoffinModel.STONE_LAYER), false);
    }

    @Override
    public void m_6922_(StructureContainerBlockEntity blockEntity, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int packedLight, int packedOverlay)
    {
        BlockState state = blockEntity.m_58900_();
        // If both checks held, wooden would win the texture and branch choice below; if neither
        // holds, this renderer skips the entity.
        boolean wooden = state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WOODEN_COFFIN));
        boolean stone = state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.STONE_COFFIN));
        if (!wooden && !stone)
        {
            return;
        }
        // States without the FACING property fall back to north, which yawFor maps to no rotation.
        Direction facing = state.m_61138_(StructureContainerBlock.FACING) ? state.m_61143_(StructureContainerBlock.FACING) : Direction.NORTH;
        // Interpolated by partialTick and passed straight to the model as its open fraction.
        float open = blockEntity.getLidProgress(partialTick);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(wooden ? WOOD_TEXTURE : STONE_TEXTURE));

        // The pop at the end matches this push on both branches, so the caller's stack is left as
        // it was; the early return comes before the push.
        poseStack.m_85836_();
        if (wooden)
        {
            poseStack.m_85837_(0.5D, 2.16D, 0.5D);
            // The yaw is applied before the -0.22 offset, so that offset moves along the rotated
            // facing rather than a world axis.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yawFor(facing)));
            poseStack.m_85837_(0.0D, 0.0D, -0.22D);
            // A half turn about a horizontal axis sets the model upright, since its layer puts the
            // floor at the larger y values.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            poseStack.m_85841_(1.44F, 1.44F, 1.44F);
            woodenModel.render(poseStack, consumer, packedLight, packedOverlay, open);
        }
        else
        {
            poseStack.m_85837_(0.0D, 1.78D, 0.0D);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yawFor(facing)));
            // shift the two-block stone model so it stays over its origin block after rotation
            switch (facing)
            {
                // Offsets are in the yawed frame. For south, the -180 yaw reverses both horizontal
                // axes, so (-1, 0, -2) lands at (+1, 0, +2) in world terms.
                case SOUTH -> poseStack.m_85837_(-1.0D, 0.0D, -2.0D);
                case EAST -> poseStack.m_85837_(0.0D, 0.0D, -2.0D);
                case WEST -> poseStack.m_85837_(-1.0D, 0.0D, -1.0D);
                default -> poseStack.m_85837_(0.0D, 0.0D, -1.0D);
            }
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            poseStack.m_85841_(1.184F, 1.184F, 1.184F);
            stoneModel.render(poseStack, consumer, packedLight, packedOverlay, open);
        }
        poseStack.m_85849_();
    }

    /**
     * Maps a facing to degrees of yaw; north and the vertical directions take 0. West's -270
     * equals a +90 turn, the opposite of east's -90.
     */
    private static float yawFor(Direction facing)
    {
        return switch (facing)
        {
            case SOUTH -> -180.0F;
            case EAST -> -90.0F;
            case WEST -> -270.0F;
            default -> 0.0F;
        };
    }

    @Override
    public int m_142163_()
    {
        // Returns 64, the rounded-up value of 64.0F.
        return Mth.m_14167_(64.0F);
    }
}
