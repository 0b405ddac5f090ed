// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
  // Nothing is drawn.
  public static void m_109646_(PoseStack pose, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
  }
}
