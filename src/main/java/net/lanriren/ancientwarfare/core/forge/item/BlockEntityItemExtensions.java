/*
 * Gives a block item a client-side custom renderer that draws it by building a block entity from
 * the block and passing it to the object Minecraft.m_91087_().m_167982_() returns. Each item class
 * passes in its own block from initializeClient, and getCustomRenderer then returns that one
 * renderer on every call.
 */
package net.lanriren.ancientwarfare.core.forge.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Draws a block item with its block entity's renderer, like the placed block.
 */
final class BlockEntityItemExtensions implements IClientItemExtensions {
    private final BlockEntityWithoutLevelRenderer renderer;

    /**
     * The anonymous renderer captures the block, so each extension draws one block only; both
     * super arguments are read from Minecraft.m_91087_() when the extension is built.
     */
    BlockEntityItemExtensions(Block block) {
        renderer = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()) {
            @Override
            public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
                // A new block entity with the block's default state is drawn on every render.
                BlockEntity blockEntity = block instanceof EntityBlock entityBlock ? entityBlock.m_142194_(BlockPos.f_121853_, block.m_49966_()) : null;
                // A block that is not an EntityBlock, or whose m_142194_ returns null, draws
                // nothing for the item.
                if (blockEntity != null) {
                    // The stack is never read, so every stack of the item draws alike: the entity
                    // always sits at BlockPos.f_121853_ with the block's m_49966_ state.
                    Minecraft.m_91087_().m_167982_().m_112272_(blockEntity, poseStack, buffers, packedLight, packedOverlay);
                }
            }
        };
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // The same renderer built in the constructor, not a new one per call.
        return renderer;
    }
}
