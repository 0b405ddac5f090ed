/*
 * Draws the baked block model of an AdvancedSpawnerBlockEntity's current state, but only when a
 * client player exists and passes the m_7500_ check. No fields or state are kept, so each frame
 * looks everything up again.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;

public class AdvancedSpawnerRenderer implements BlockEntityRenderer<AdvancedSpawnerBlockEntity> {

    /**
     * The context is unused; nothing needs to be stored.
     */
    public AdvancedSpawnerRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(AdvancedSpawnerBlockEntity te, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        // Only render for creative players
        Player player = Minecraft.m_91087_().f_91074_;
        // A null player must be caught before m_7500_ is called on it; either way nothing is drawn
        // this frame.
        if (player == null || !player.m_7500_()) {
            return;
        }

        BlockState state = te.m_58900_();
        BlockRenderDispatcher blockRenderer = Minecraft.m_91087_().m_91289_();
        // Fetching the model every frame means a changed block state shows up right away.
        BakedModel model = blockRenderer.m_110910_(state);

        // Every quad goes into this single render type's buffer.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110463_());

        // The three 1.0f values are red, green and blue tint multipliers, so colours stay
        // unchanged.
        blockRenderer.m_110937_().m_111067_(
                poseStack.m_85850_(),
                vc,
                state,
                model,
                1.0f, 1.0f, 1.0f,
                combinedLight,
                combinedOverlay
        );
    }
}
