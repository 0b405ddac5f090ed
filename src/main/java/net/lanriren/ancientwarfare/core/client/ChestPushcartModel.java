/*
 * Defines and animates the block-and-wheel model for the chest pushcart entity. createBodyLayer
 * builds a mesh of seven named parts, and the constructor looks those parts up again by the same
 * names. Before drawing, the animation method sets the wheel spin and the hitch tilt from the
 * entity. Rendering is split into body, crate and wheel groups so a caller can bind a different
 * texture to each group, while the full render draws all three groups into one buffer.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;

public class ChestPushcartModel extends EntityModel<ChestPushcartEntity> {
    public static final String LAYER_NAME = "chest_pushcart";
    private final ModelPart body;
    private final ModelPart crates;
    private final ModelPart hitch;
    private final ModelPart frontLeftWheel;
    private final ModelPart frontRightWheel;
    private final ModelPart rearLeftWheel;
    private final ModelPart rearRightWheel;

    /**
     * Each name here must match a child added in createBodyLayer, and the lookup fails while the
     * model is being built if one is absent.
     */
    public ChestPushcartModel(ModelPart root) {
        body = root.m_171324_("body");
        crates = root.m_171324_("crates");
        hitch = root.m_171324_("hitch");
        frontLeftWheel = root.m_171324_("front_left_wheel");
        frontRightWheel = root.m_171324_("front_right_wheel");
        rearLeftWheel = root.m_171324_("rear_left_wheel");
        rearRightWheel = root.m_171324_("rear_right_wheel");
    }

    /**
     * Units are sixteenths of a block. The body is an open tray 36 wide and 52 long, made of a
     * 2-high floor, four walls rising to height 12, and a wider rim from 12 to 14 that overhangs
     * the walls by one unit.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("body", CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171481_(-18.0F, 0.0F, -26.0F, 36.0F, 2.0F, 52.0F)
            .m_171514_(0, 0).m_171481_(-18.0F, 2.0F, -26.0F, 2.0F, 10.0F, 52.0F)
            .m_171514_(0, 0).m_171481_(16.0F, 2.0F, -26.0F, 2.0F, 10.0F, 52.0F)
            .m_171514_(0, 0).m_171481_(-18.0F, 2.0F, -26.0F, 36.0F, 10.0F, 2.0F)
            .m_171514_(0, 0).m_171481_(-18.0F, 2.0F, 24.0F, 36.0F, 10.0F, 2.0F)
            .m_171514_(0, 0).m_171481_(-19.0F, 12.0F, -27.0F, 38.0F, 2.0F, 4.0F)
            .m_171514_(0, 0).m_171481_(-19.0F, 12.0F, 23.0F, 38.0F, 2.0F, 4.0F)
            .m_171514_(0, 0).m_171481_(-19.0F, 12.0F, -27.0F, 4.0F, 2.0F, 54.0F)
            .m_171514_(0, 0).m_171481_(15.0F, 12.0F, -27.0F, 4.0F, 2.0F, 54.0F),
            PartPose.f_171404_);

        // Six crates sit in three columns 9 wide (x from -15, -4.5 and 6) and two rows 22 deep (z
        // from -23 and 1). Each is 12 high from y 4, so their tops at 16 stand above the rim at
        // 14.
        root.m_171599_("crates", CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171481_(-15.0F, 4.0F, -23.0F, 9.0F, 12.0F, 22.0F)
            .m_171514_(0, 0).m_171481_(-4.5F, 4.0F, -23.0F, 9.0F, 12.0F, 22.0F)
            .m_171514_(0, 0).m_171481_(6.0F, 4.0F, -23.0F, 9.0F, 12.0F, 22.0F)
            .m_171514_(0, 0).m_171481_(-15.0F, 4.0F, 1.0F, 9.0F, 12.0F, 22.0F)
            .m_171514_(0, 0).m_171481_(-4.5F, 4.0F, 1.0F, 9.0F, 12.0F, 22.0F)
            .m_171514_(0, 0).m_171481_(6.0F, 4.0F, 1.0F, 9.0F, 12.0F, 22.0F),
            PartPose.f_171404_);

        // The hitch pivots on the front edge at z -26, y 6.75. Its rotation in the animation
        // therefore swings both shafts and the crossbar, which reach up to 20 units ahead of that
        // edge, around that point.
        root.m_171599_("hitch", CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171481_(-4.5F, -0.75F, -18.0F, 1.5F, 1.5F, 20.0F)
            .m_171514_(0, 0).m_171481_(3.0F, -0.75F, -18.0F, 1.5F, 1.5F, 20.0F)
            .m_171514_(0, 0).m_171481_(-5.5F, -0.75F, -20.0F, 11.0F, 1.5F, 2.0F),
            PartPose.m_171419_(0.0F, 6.75F, -26.0F));

        // Wheel pivots sit 21 units out from the centre, beyond the rim at 19, and 16 units fore
        // and aft. Each pivot is the wheel's axle, because the animation spins the wheels about X.
        addWheel(root, "front_left_wheel", -21.0F, -5.0F, -16.0F);
        addWheel(root, "front_right_wheel", 21.0F, -5.0F, -16.0F);
        addWheel(root, "rear_left_wheel", -21.0F, -5.0F, 16.0F);
        addWheel(root, "rear_right_wheel", 21.0F, -5.0F, 16.0F);

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * A hub box plus two crossed bars, one long in Z and one long in Y, all centred on the pivot
     * so that rotation about X turns the wheel in place.
     */
    private static void addWheel(PartDefinition root, String name, float x, float y, float z) {
        root.m_171599_(name, CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171481_(-2.5F, -5.5F, -5.5F, 5.0F, 11.0F, 11.0F)
            .m_171514_(0, 0).m_171481_(-3.0F, -1.0F, -6.5F, 6.0F, 2.0F, 13.0F)
            .m_171514_(0, 0).m_171481_(-3.0F, -6.5F, -1.0F, 6.0F, 13.0F, 2.0F),
            PartPose.m_171419_(x, y, z));
    }

    @Override
    public void m_6973_(ChestPushcartEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The renderer passes tick count plus partial tick as ageInTicks, so the subtraction
        // leaves just the partial tick. This line blends the previous and current wheel angles in
        // degrees, then converts the result to radians. Example: 350 and 360 at partial 0.5 give
        // 355 degrees, about 6.20 radians.
        float wheel = Mth.m_14179_(ageInTicks - entity.f_19797_, entity.wheelRotationPrev, entity.wheelRotation) * ((float) Math.PI / 180.0F);
        frontLeftWheel.f_104203_ = wheel;
        frontRightWheel.f_104203_ = wheel;
        rearLeftWheel.f_104203_ = wheel;
        rearRightWheel.f_104203_ = wheel;
        // Only horizontal speed in blocks per tick is used, so rising or falling does not count as
        // moving. Any speed above 0.02 holds the hitch level.
        double speed = entity.m_20184_().m_165924_();
        // hitch lies flat while moving, otherwise tilts down by 25 degrees
        hitch.f_104203_ = speed > 0.02D ? 0.0F : 0.43633232F;
    }

    /**
     * Body and hitch are drawn by one call so that they share the same texture.
     */
    public void renderBody(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        body.m_104301_(poseStack, buffer, packedLight, packedOverlay);
        hitch.m_104301_(poseStack, buffer, packedLight, packedOverlay);
    }

    public void renderCrates(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        crates.m_104301_(poseStack, buffer, packedLight, packedOverlay);
    }

    public void renderWheels(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        frontLeftWheel.m_104301_(poseStack, buffer, packedLight, packedOverlay);
        frontRightWheel.m_104301_(poseStack, buffer, packedLight, packedOverlay);
        rearLeftWheel.m_104301_(poseStack, buffer, packedLight, packedOverlay);
        rearRightWheel.m_104301_(poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * All parts go into the single buffer given here, so in this path every group shares one
     * texture.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        renderBody(poseStack, buffer, packedLight, packedOverlay);
        renderCrates(poseStack, buffer, packedLight, packedOverlay);
        renderWheels(poseStack, buffer, packedLight, packedOverlay);
    }
}
