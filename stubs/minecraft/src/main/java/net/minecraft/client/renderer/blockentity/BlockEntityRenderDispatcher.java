// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

// Builds the registered renderers on first use.
public class BlockEntityRenderDispatcher {
  /**
   * Renderers are built once, so one registered after the first lookup is never seen; vanilla
   * rebuilds them on each resource reload.
   */
  private final Minecraft minecraft;
  private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;

  public BlockEntityRenderDispatcher(Minecraft minecraft) { this.minecraft = minecraft; }

  @SuppressWarnings("unchecked")
  public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
    if (renderers == null) renderers = BlockEntityRenderers.m_173598_(new BlockEntityRendererProvider.Context(minecraft.m_167973_()));
    return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
  }

  public <E extends BlockEntity> boolean m_112272_(E blockEntity, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
    BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
    if (renderer == null) return true;
    renderer.m_6922_(blockEntity, 0.0F, poseStack, buffers, packedLight, packedOverlay);
    return false;
  }
}
