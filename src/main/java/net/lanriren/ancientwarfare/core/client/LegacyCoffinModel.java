/*
 * Builds the two mesh layouts for the wooden and stone coffins and draws either one with its lid
 * posed by an open fraction. A renderer bakes a layer by its location, wraps the baked root here
 * together with the wooden flag, and calls render each frame. The flag must match the layer,
 * because it picks which lid pose render applies. The lid is the only part posed at draw time;
 * every other part keeps the pose given when the layer was created.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;

public final class LegacyCoffinModel
{
    /**
     * Layer locations the two layer definitions are registered under; the constructor's wooden
     * flag has to agree with whichever of these the root was baked from.
     */
    public static final ModelLayerLocation WOOD_LAYER = new ModelLayerLocation(AWCoreIds.id("legacy_wooden_coffin"), "main");
    public static final ModelLayerLocation STONE_LAYER = new ModelLayerLocation(AWCoreIds.id("legacy_stone_coffin"), "main");
    private final ModelPart root;
    private final ModelPart lid;
    private final boolean wooden;

    public LegacyCoffinModel(ModelPart root, boolean wooden)
    {
        this.root = root;
        // Looks up the child named lid once; both layer builders add a root child under exactly
        // that name, so the root passed in must be baked from one of them.
        lid = root.m_171324_("lid");
        this.wooden = wooden;
    }

    /**
     * Wooden coffin: a floor, two short end walls, and long and short side walls given small yaw
     * angles so the outline tapers toward both ends. The walls span y 15 to 24 and the floor sits
     * at 22.9, so in layer coordinates the floor lies at the larger y values and the lid at the
     * smaller.
     */
    public static LayerDefinition createWoodLayer()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("side_r2", CubeListBuilder.m_171558_().m_171514_(0, 35).m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 9.0F, 26.0F), PartPose.m_171423_(-5.0F, 15.0F, -7.89F, 0.0F, -0.11519173F, 0.0F));
        root.m_171599_("bottom", CubeListBuilder.m_171558_().m_171514_(24, 47).m_171481_(0.0F, 0.0F, 0.0F, 16.0F, 1.0F, 32.0F), PartPose.m_171419_(-8.0F, 22.9F, -8.0F));
        root.m_171599_("side_l2", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 9.0F, 26.0F), PartPose.m_171423_(4.0F, 15.0F, -7.89F, 0.0F, 0.11519173F, 0.0F));
        root.m_171599_("side_bottom", CubeListBuilder.m_171558_().m_171514_(0, 10).m_171481_(0.0F, 0.0F, 0.0F, 10.0F, 9.0F, 1.0F), PartPose.m_171419_(-5.0F, 15.0F, -8.0F));
        root.m_171599_("side_top", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(0.0F, 0.0F, 0.0F, 10.0F, 9.0F, 1.0F), PartPose.m_171419_(-5.0F, 15.0F, 23.0F));
        root.m_171599_("side_r1", CubeListBuilder.m_171558_().m_171514_(28, 45).m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 9.0F, 7.0F), PartPose.m_171423_(-7.96F, 15.0F, 17.75F, 0.0F, 0.43633232F, 0.0F));
        root.m_171599_("side_l1", CubeListBuilder.m_171558_().m_171514_(28, 10).m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 9.0F, 7.0F), PartPose.m_171423_(7.05F, 15.0F, 17.3F, 0.0F, -0.43633232F, 0.0F));

        // The lid is a near-flat box, 0.01 thick, whose origin and pivot sit at one corner at y
        // 14.1, just above the wall tops. Its child strips trace the wall outline at rim height,
        // so they swing with it when render turns the lid.
        PartDefinition lid = root.m_171599_("lid", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171481_(0.0F, -0.01F, 0.0F, 16.0F, 0.01F, 32.0F), PartPose.m_171419_(-8.0F, 14.1F, -8.0F));
        lid.m_171599_("side_r1", CubeListBuilder.m_171558_().m_171514_(118, 45).m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 7.0F), PartPose.m_171423_(0.0F, -0.1F, 25.6F, 0.0F, 0.43633232F, 0.0F));
        lid.m_171599_("side_r2", CubeListBuilder.m_171558_().m_171514_(90, 27).m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 26.0F), PartPose.m_171423_(3.0F, -0.1F, 0.0F, 0.0F, -0.11519173F, 0.0F));
        lid.m_171599_("side_l2", CubeListBuilder.m_171558_().m_171514_(90, 0).m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 26.0F), PartPose.m_171423_(12.0F, -0.09F, 0.0F, 0.0F, 0.11519173F, 0.0F));
        lid.m_171599_("side_bottom", CubeListBuilder.m_171558_().m_171514_(90, 2).m_171481_(0.0F, 0.0F, 0.0F, 10.0F, 1.0F, 1.0F), PartPose.m_171419_(3.0F, -0.11F, 0.0F));
        lid.m_171599_("side_l1", CubeListBuilder.m_171558_().m_171514_(118, 18).m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 7.0F), PartPose.m_171423_(15.1F, -0.1F, 25.2F, 0.0F, -0.43633232F, 0.0F));
        lid.m_171599_("side_top", CubeListBuilder.m_171558_().m_171514_(90, 0).m_171481_(0.0F, 0.0F, 0.0F, 10.0F, 1.0F, 1.0F), PartPose.m_171419_(3.0F, -0.11F, 31.0F));
        return LayerDefinition.m_171565_(mesh, 144, 80);
    }

    /**
     * Stone coffin: the four walls are children of a base slab, each turned about the same axis.
     * North is the south cube given a half turn, and left and right are one long cube given
     * opposite quarter turns, so each pair shares one texture region.
     */
    public static LayerDefinition createStoneLayer()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition base = root.m_171599_("base", CubeListBuilder.m_171558_().m_171514_(-48, 0).m_171481_(-12.0F, -4.0F, -24.0F, 24.0F, 4.0F, 48.0F), PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        base.m_171599_("south", CubeListBuilder.m_171558_().m_171514_(0, 52).m_171481_(-12.0F, -12.0F, -24.0F, 24.0F, 12.0F, 4.0F), PartPose.f_171404_);
        base.m_171599_("north", CubeListBuilder.m_171558_().m_171514_(0, 52).m_171481_(-12.0F, -12.0F, -24.0F, 24.0F, 12.0F, 4.0F), PartPose.m_171430_(0.0F, -3.1415927F, 0.0F));
        base.m_171599_("left", CubeListBuilder.m_171558_().m_171514_(0, 68).m_171481_(-24.0F, -12.0F, -12.0F, 48.0F, 12.0F, 4.0F), PartPose.m_171430_(0.0F, 1.5707964F, 0.0F));
        base.m_171599_("right", CubeListBuilder.m_171558_().m_171514_(0, 68).m_171481_(-24.0F, -12.0F, -12.0F, 48.0F, 12.0F, 4.0F), PartPose.m_171430_(0.0F, -1.5707964F, 0.0F));

        // The stone lid is a tall slab with a slightly smaller inner box; as built it stands
        // upright, and render tips it a fixed quarter turn before applying the open angle.
        PartDefinition lid = root.m_171599_("lid", CubeListBuilder.m_171558_().m_171514_(48, 0).m_171481_(-10.0F, -37.0F, -4.0F, 20.0F, 44.0F, 4.0F), PartPose.m_171419_(0.0F, 12.0F, -15.0F));
        lid.m_171599_("inside", CubeListBuilder.m_171558_().m_171480_().m_171514_(2, 1).m_171481_(-9.5F, -36.5F, -3.5F, 19.0F, 43.0F, 3.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Sets all three lid angles on every call, overwriting the previous pose, because one model
     * instance draws every coffin of its kind. open is expected in 0..1, where 1 gives a full
     * quarter turn; for example, open 0.5 gives a lid angle of -0.785 radians, about 45 degrees.
     */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float open)
    {
        if (wooden)
        {
            lid.f_104203_ = 0.0F;
            lid.f_104204_ = 0.0F;
            lid.f_104205_ = -open * 1.5707964F;
        }
        else
        {
            // Stone lid: a constant quarter turn on the first angle lays the upright slab flat,
            // then open swings it on the second angle, from 0 when closed to -1.571 radians at 1.
            lid.f_104203_ = -1.5707964F;
            lid.f_104204_ = -open * 1.5707964F;
            lid.f_104205_ = 0.0F;
        }
        // Draws the whole tree, lid included, with the pose just set; any transform already on the
        // pose stack is the caller's.
        root.m_104301_(poseStack, consumer, light, overlay);
    }
}
