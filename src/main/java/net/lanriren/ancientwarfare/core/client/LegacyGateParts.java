package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Named parts of the legacy gate models, looked up by LegacyDynamicGateRenderer. Each part fills
 * one block cell: 16 pixels wide around x 0, from y -16 up to 0 (y points down). Edge pieces sit
 * on the -x side; the renderer turns them 180 degrees for the other edge.
 */
final class LegacyGateParts
{
    private LegacyGateParts()
    {
    }

    /** Parts of vertical and sliding gates: frame pieces and the wooden or iron-bar panel. */
    static ModelPart basic()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        part(root, "part1", box(0, 0, -8F, -16F, -1F, 16F, 16F, 2F));
        part(root, "barsTop", box(0, 18, -8F, -16F, -0.5F, 16F, 16F, 1F));
        part(root, "side1", box(36, 0, -8F, -16F, -1.5F, 2F, 16F, 3F));
        part(root, "top1", box(0, 36, -8F, -16F, -1.5F, 16F, 2F, 3F));
        part(root, "cornerTop1", box(0, 36, -8F, -16F, -1.5F, 16F, 2F, 3F).m_171514_(36, 0).m_171481_(-8F, -14F, -1.5F, 2F, 14F, 3F));
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    /** Parts of the drawbridge: hinge beam, deck planks, side rails, corners and top edge. */
    static ModelPart bridge()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        part(root, "part1", box(0, 0, -8F, -2F, -2F, 16F, 2F, 4F));
        part(root, "bridgePiece", box(0, 6, -8F, -16F, -1F, 16F, 16F, 2F));
        part(root, "bridgeTop1", box(0, 24, -8F, -16F, -1.5F, 16F, 2F, 3F));
        part(root, "bridgeTop2", box(0, 29, -8F, -16F, 1.5F, 16F, 1F, 2F));
        for (int i = 1; i <= 4; i++)
        {
            // 1 and 2 sit on the -x edge, 3 and 4 on the +x edge; odd numbers face front, even back.
            float x = i <= 2 ? -8F : 6F;
            float z = i % 2 == 1 ? -3F : 1F;
            part(root, "bridgeSide" + i, box(36, 0, x, -16F, z, 2F, 16F, 2F));
            part(root, "bridgeCorner" + i, box(44, 0, x, -18F, z, 2F, 2F, 2F));
        }
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    private static CubeListBuilder box(int u, int v, float x, float y, float z, float width, float height, float depth)
    {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, width, height, depth);
    }

    private static void part(PartDefinition root, String name, CubeListBuilder cubes)
    {
        root.m_171599_(name, cubes, PartPose.f_171404_);
    }
}
