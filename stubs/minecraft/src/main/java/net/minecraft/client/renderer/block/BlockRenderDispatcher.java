// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

// Block models are not baked here: every state gets an empty model and drawing does nothing.
public class BlockRenderDispatcher {
  private static final BakedModel EMPTY = new BakedModel() {
  };
  private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

  public BakedModel m_110910_(BlockState state) { return EMPTY; }

  public ModelBlockRenderer m_110937_() { return modelRenderer; }

  public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
  }
}
