// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

// Holds its boxes, rotation and named children; rendering only walks the tree.
public final class ModelPart {
  public float f_104203_;
  public float f_104204_;
  public float f_104205_;
  private final Map<String, ModelPart> children;

  public ModelPart(List<float[]> cubes, Map<String, ModelPart> children) {
    this.children = children;
  }

  public ModelPart m_171324_(String name) {
    ModelPart child = children.get(name);
    if (child == null) throw new NoSuchElementException("Can't find part " + name);
    return child;
  }

  public void m_171322_(PartPose pose) {
    f_104203_ = pose.xRot;
    f_104204_ = pose.yRot;
    f_104205_ = pose.zRot;
  }

  public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
    for (ModelPart child : children.values()) child.m_104301_(poseStack, consumer, packedLight, packedOverlay);
  }
}
