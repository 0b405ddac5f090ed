// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class Model {
  private final Function<ResourceLocation, RenderType> renderType;

  protected Model(Function<ResourceLocation, RenderType> renderType) { this.renderType = renderType; }

  public final RenderType m_103119_(ResourceLocation texture) { return renderType.apply(texture); }

  public abstract void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha);
}
