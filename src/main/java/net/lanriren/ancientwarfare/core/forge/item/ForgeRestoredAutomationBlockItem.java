/*
 * Gives the restored automation block item its own item renderer by passing an
 * IClientItemExtensions to the consumer in initializeClient. On each draw the renderer builds a
 * new block entity from the item's block and the state from m_49966_, then hands it to the block
 * entity renderer taken from m_167982_. Waterwheel generators get a shrink and offset first, and
 * other blocks draw without one.
 */
package net.lanriren.ancientwarfare.core.forge.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.lanriren.ancientwarfare.core.block.TorqueGeneratorBlock;
import net.lanriren.ancientwarfare.core.common.torque.TorqueGeneratorKind;
import net.lanriren.ancientwarfare.core.item.RestoredAutomationBlockItem;

public final class ForgeRestoredAutomationBlockItem extends RestoredAutomationBlockItem {
    public ForgeRestoredAutomationBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // One renderer is built when initializeClient runs, from two Minecraft instance
            // accessors, and getCustomRenderer returns that same object on every call.
            private final BlockEntityWithoutLevelRenderer renderer = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
                    BlockState state = m_40614_().m_49966_();
                    // A block that is not an EntityBlock, or whose m_142194_ yields null, draws
                    // nothing for the item, because there is no block entity to render.
                    if (!(m_40614_() instanceof EntityBlock entityBlock)) {
                        return;
                    }
                    // The block entity sits at BlockPos.f_121853_ and is not added to any level
                    // here; it is discarded after this draw.
                    BlockEntity blockEntity = entityBlock.m_142194_(BlockPos.f_121853_, state);
                    if (blockEntity == null) {
                        return;
                    }
                    poseStack.m_85836_();
                    // Waterwheel models are oversized, so shrink and center them for item rendering
                    if (m_40614_() instanceof TorqueGeneratorBlock generator && generator.getKind() == TorqueGeneratorKind.WATERWHEEL) {
                        // Example: a scale of 0.55 makes a unit block 0.55 wide, and the 0.225
                        // offset leaves 0.225 on each side (0.225 + 0.55 + 0.225 = 1), which
                        // centres it in X and Z; Y uses 0.205 instead.
                        poseStack.m_85837_(0.225D, 0.205D, 0.225D);
                        poseStack.m_85841_(0.55F, 0.55F, 0.55F);
                    }
                    Minecraft.m_91087_().m_167982_().m_112272_(blockEntity, poseStack, buffers, packedLight, packedOverlay);
                    // Closes the pair opened by m_85836_ before the waterwheel transform, and both
                    // calls run on every path that gets past the null checks.
                    poseStack.m_85849_();
                }
            };

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }
}
