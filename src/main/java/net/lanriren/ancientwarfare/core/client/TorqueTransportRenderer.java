/*
 * Draws a spinning torque shaft, or a set of spinning stubs toward connected sides, as textured
 * boxes written straight to a vertex consumer. The overridden m_6922_ checks the block type and
 * the visual speed, picks a sprite for the block's tier, and derives one rotation angle from a
 * time value and the speed. It then passes the work to either renderShaft or renderBranches. Each
 * of these moves to the block centre, turns toward a direction, applies the spin and calls
 * renderCuboid, which writes six faces through quad and vertex. No state is kept between frames,
 * so the angle is recomputed on every call.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.TorqueTransportBlock;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTransportKind;
import net.lanriren.ancientwarfare.core.tile.TorqueTransportBlockEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class TorqueTransportRenderer implements BlockEntityRenderer<TorqueTransportBlockEntity> {
    /**
     * Half the width of the square cross-section, so each box is 0.33 wide.
     */
    private static final float SHAFT_RADIUS = 0.165F;
    /**
     * A stub runs from the block centre (0) to the block face (0.5).
     */
    private static final float BRANCH_LENGTH = 0.50F;
    private static final float SIDE_U0 = 0.0F;
    /**
     * Side faces use u from 0 to 5 and v from 1.25 to 2.5, and the end caps use a 1.25 by 1.25
     * square. All values are passed as given to the sprite's m_118367_ and m_118393_.
     */
    private static final float SIDE_V0 = 20.0F / 16.0F;
    private static final float SIDE_U1 = 5.0F;
    private static final float SIDE_V1 = 2.5F;
    private static final float CAP_U0 = 1.25F;
    private static final float CAP_V0 = 0.0F;
    private static final float CAP_U1 = 2.5F;
    private static final float CAP_V1 = 1.25F;

    public TorqueTransportRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(TorqueTransportBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Anything whose block is not a TorqueTransportBlock draws nothing.
        BlockState state = blockEntity.m_58900_();
        if (!(state.m_60734_() instanceof TorqueTransportBlock block)) {
            return;
        }

        float speed = blockEntity.getVisualSpeed();
        // A speed at or below 0.001, including zero or a negative value, counts as stopped, and
        // nothing is drawn. The null check comes before the time value is read below.
        if (speed <= 0.001F || blockEntity.m_58904_() == null) {
            return;
        }

        TextureAtlasSprite sprite = sprite(block.getTier());
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110463_());
        Direction facing = state.m_61143_(TorqueTransportBlock.FACING);
        // The angle grows with (ticks + partialTick) * speed * 34 and wraps at 360. For example,
        // at tick 100, partialTick 0 and speed 0.5 it gives 1700 % 360 = 260 degrees.
        float angle = (float) (((blockEntity.m_58904_().m_46467_() + (double) partialTick) * speed * 34.0D) % 360.0D);

        // SHAFT blocks draw one through-shaft along their facing and return early. Every other
        // kind draws per-side stubs instead.
        if (block.getKind() == TorqueTransportKind.SHAFT) {
            renderShaft(poseStack, consumer, sprite, facing, angle, packedLight);
            return;
        }

        renderBranches(poseStack, consumer, sprite, blockEntity, block, state, facing, angle, packedLight);
    }

    private void renderShaft(PoseStack poseStack, VertexConsumer consumer, TextureAtlasSprite sprite,
                             Direction facing, float angle, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.5, 0.5);
        rotateToDirection(poseStack, facing);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(angle));
        // The box runs from -0.51 to 0.51 along local Z, so it is 1.02 long and reaches slightly
        // past both block faces.
        renderCuboid(poseStack, consumer, sprite, -SHAFT_RADIUS, -SHAFT_RADIUS, -0.51F, SHAFT_RADIUS,
                SHAFT_RADIUS, 0.51F, packedLight);
        poseStack.m_85849_();
    }

    private void renderBranches(PoseStack poseStack, VertexConsumer consumer, TextureAtlasSprite sprite,
                                TorqueTransportBlockEntity blockEntity, TorqueTransportBlock block, BlockState state,
                                Direction facing, float angle, int packedLight) {
        for (Direction direction : Direction.values()) {
            // A stub is drawn only for a side that is both connected in the block state and
            // reported active by the block entity.
            if (!block.isConnected(state, direction) || !blockEntity.isSideVisuallyActive(direction)) {
                continue;
            }

            // Stubs on the facing axis, in either direction, spin with the same sign as the shaft
            // angle. Stubs on the other four sides use the negated angle.
            float sideAngle = direction == facing || direction == facing.m_122424_() ? angle : -angle;
            // The translate and rotations sit between a matching pair of pose-stack calls, so each
            // stub starts from the same pose instead of piling onto the previous one.
            poseStack.m_85836_();
            poseStack.m_85837_(0.5, 0.5, 0.5);
            rotateToDirection(poseStack, direction);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(sideAngle));
            renderCuboid(poseStack, consumer, sprite, -SHAFT_RADIUS, -SHAFT_RADIUS, 0.0F, SHAFT_RADIUS,
                    SHAFT_RADIUS, BRANCH_LENGTH, packedLight);
            poseStack.m_85849_();
        }
    }

    private TextureAtlasSprite sprite(TorqueTier tier) {
        ResourceLocation texture = new ResourceLocation("ancientwarfare",
                "block/automation/torque_shaft_" + tierName(tier));
        return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(texture);
    }

    private String tierName(TorqueTier tier) {
        return switch (tier) {
            case LIGHT -> "light";
            case MEDIUM -> "medium";
            case HEAVY -> "heavy";
        };
    }

    private void rotateToDirection(PoseStack poseStack, Direction direction) {
        // UP falls to the default case and leaves the pose unchanged, so the unrotated box is the
        // UP orientation. Every other direction is reached with one 90 or 180 degree turn.
        switch (direction) {
            case DOWN -> poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            case NORTH -> poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            case SOUTH -> poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            case WEST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
            case EAST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            default -> {
            }
        }
    }

    private void renderCuboid(PoseStack poseStack, VertexConsumer consumer, TextureAtlasSprite sprite,
                              float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                              int packedLight) {
        PoseStack.Pose pose = poseStack.m_85850_();
        // The packed light is used as given, including zero for full darkness.
        int light = packedLight;
        // The first two faces are the end caps at maxZ and minZ, with normals +Z and -Z and the
        // cap UVs. The other four faces are the sides and use the side UVs. The corners of each
        // face are listed in the order that matches its outward normal.
        quad(pose, consumer, sprite, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
                0.0F, 0.0F, 1.0F, CAP_U0, CAP_V0, CAP_U1, CAP_V1, light);
        quad(pose, consumer, sprite, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
                0.0F, 0.0F, -1.0F, CAP_U0, CAP_V0, CAP_U1, CAP_V1, light);
        quad(pose, consumer, sprite, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ,
                0.0F, 1.0F, 0.0F, SIDE_U0, SIDE_V0, SIDE_U1, SIDE_V1, light);
        quad(pose, consumer, sprite, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ,
                0.0F, -1.0F, 0.0F, SIDE_U0, SIDE_V0, SIDE_U1, SIDE_V1, light);
        quad(pose, consumer, sprite, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
                1.0F, 0.0F, 0.0F, SIDE_U0, SIDE_V0, SIDE_U1, SIDE_V1, light);
        quad(pose, consumer, sprite, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
                -1.0F, 0.0F, 0.0F, SIDE_U0, SIDE_V0, SIDE_U1, SIDE_V1, light);
    }

    private void quad(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                      float x1, float y1, float z1, float x2, float y2, float z2,
                      float x3, float y3, float z3, float x4, float y4, float z4,
                      float normalX, float normalY, float normalZ,
                      float u0, float v0, float u1, float v1, int packedLight) {
        // The four corners take (u0,v0), (u1,v0), (u1,v1) and (u0,v1) in turn, so the UV rectangle
        // follows the corner order given by the caller.
        vertex(pose, consumer, sprite, x1, y1, z1, u0, v0, normalX, normalY, normalZ, packedLight);
        vertex(pose, consumer, sprite, x2, y2, z2, u1, v0, normalX, normalY, normalZ, packedLight);
        vertex(pose, consumer, sprite, x3, y3, z3, u1, v1, normalX, normalY, normalZ, packedLight);
        vertex(pose, consumer, sprite, x4, y4, z4, u0, v1, normalX, normalY, normalZ, packedLight);
    }

    private void vertex(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                        float x, float y, float z, float u, float v, float normalX, float normalY,
                        float normalZ, int packedLight) {
        // The position goes through the pose's Matrix4f and the normal through its Matrix3f, so
        // the box follows every translate and rotation applied earlier. The colour is fixed at
        // opaque white, so only the sprite and the light shade the surface.
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(sprite.m_118367_(u), sprite.m_118393_(v))
                .m_85969_(packedLight)
                .m_252939_(normal, normalX, normalY, normalZ)
                .m_5752_();
    }

    @Override
    public int m_142163_() {
        return Mth.m_14167_(64.0F);
    }
}
