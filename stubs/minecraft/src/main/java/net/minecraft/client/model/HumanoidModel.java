// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Rendering passes none of the red, green, blue or alpha arguments on to the parts, so nothing is
 * tinted, unlike vanilla, which hands them to every part it draws.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
  public final ModelPart f_102808_;
  public final ModelPart f_102810_;
  public final ModelPart f_102811_;
  public final ModelPart f_102812_;
  public final ModelPart f_102813_;
  public final ModelPart f_102814_;
  public ArmPose f_102815_ = ArmPose.EMPTY;
  public ArmPose f_102816_ = ArmPose.EMPTY;

  public HumanoidModel(ModelPart root) {
    f_102808_ = root.m_171324_("head");
    f_102810_ = root.m_171324_("body");
    f_102811_ = root.m_171324_("right_arm");
    f_102812_ = root.m_171324_("left_arm");
    f_102813_ = root.m_171324_("right_leg");
    f_102814_ = root.m_171324_("left_leg");
  }

  // Only the head follows the look angles; limbs start from rest.
  @Override
  public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
    f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
    for (ModelPart part : new ModelPart[] {f_102810_, f_102811_, f_102812_, f_102813_, f_102814_}) {
      part.f_104203_ = part.f_104204_ = part.f_104205_ = 0.0F;
    }
  }

  @Override
  public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
    for (ModelPart part : new ModelPart[] {f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_}) {
      part.m_104301_(poseStack, buffer, packedLight, packedOverlay);
    }
  }

  public enum ArmPose { EMPTY, ITEM, BLOCK, BOW_AND_ARROW, CROSSBOW_CHARGE }
}
