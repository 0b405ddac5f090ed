// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.SkullModelBase;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.SkullBlock;

public class SkullBlockRenderer {
  public static Map<SkullBlock.Type, SkullModelBase> m_173661_(EntityModelSet models) {
    Map<SkullBlock.Type, SkullModelBase> skulls = new HashMap<>();
    for (SkullBlock.Types type : SkullBlock.Types.values()) {
      // Every model here draws nothing; Minecraft bakes them from models.
      skulls.put(type, new SkullModelBase() {
        @Override
        public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        }
      });
    }
    return skulls;
  }

  /**
   * Ignores direction, yRot and mouthAnimation, which Minecraft uses for posing.
   */
  public static void m_173663_(Direction direction, float yRot, float mouthAnimation, PoseStack poseStack, MultiBufferSource buffers, int packedLight, SkullModelBase model, RenderType type) {
    model.m_7695_(poseStack, buffers.m_6299_(type), packedLight, 0, 1.0F, 1.0F, 1.0F, 1.0F);
  }
}
