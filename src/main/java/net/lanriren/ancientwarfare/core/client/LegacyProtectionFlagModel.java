package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * Two-block flag pole with a cross bar and a waving cloth, textured with a 64x64 banner image.
 * Model units are pixels with y pointing down; the pole spans y -16 to 16.
 */
public final class LegacyProtectionFlagModel
{
    private final ModelPart pole;
    private final ModelPart bar;
    private final ModelPart cloth;

    public LegacyProtectionFlagModel()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("pole", CubeListBuilder.m_171558_().m_171514_(44, 0).m_171481_(-1.0F, -16.0F, -1.0F, 2.0F, 32.0F, 2.0F), PartPose.f_171404_);
        root.m_171599_("bar", CubeListBuilder.m_171558_().m_171514_(0, 42).m_171481_(-10.0F, -16.0F, -1.0F, 20.0F, 2.0F, 2.0F), PartPose.f_171404_);
        root.m_171599_("cloth", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-10.0F, 0.0F, -2.0F, 20.0F, 26.0F, 1.0F), PartPose.m_171419_(0.0F, -14.0F, 0.0F));
        ModelPart model = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
        pole = model.m_171324_("pole");
        bar = model.m_171324_("bar");
        cloth = model.m_171324_("cloth");
    }

    /**
     * Swings the cloth about the bar. Each position gets its own phase, so neighbouring flags do
     * not wave in step; one full swing takes 100 ticks.
     */
    public void setWave(BlockPos pos, long gameTime, float partialTick)
    {
        long phase = pos.m_123341_() * 7L + pos.m_123342_() * 9L + pos.m_123343_() * 13L;
        float cycle = (Math.floorMod(gameTime + phase, 100L) + partialTick) / 100.0F;
        cloth.f_104203_ = (0.01F * Mth.m_14031_(cycle * (float) (Math.PI * 2)) - 0.0125F) * (float) Math.PI;
    }

    /**
     * From block space to model space: centred on the block, turned by the 16-step rotation and
     * scaled to pixels with y flipped, so the pole stands from the block's base two blocks up.
     */
    public static void applyWorldTransform(PoseStack poseStack, int rotation)
    {
        poseStack.m_85837_(0.5D, 1.0D, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-rotation * 22.5F));
        poseStack.m_85841_(0.0625F, -0.0625F, -0.0625F);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay)
    {
        pole.m_104301_(poseStack, consumer, light, overlay);
        bar.m_104301_(poseStack, consumer, light, overlay);
        cloth.m_104301_(poseStack, consumer, light, overlay);
    }
}
