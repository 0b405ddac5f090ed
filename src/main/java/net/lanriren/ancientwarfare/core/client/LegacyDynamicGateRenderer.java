/*
 * Renders a gate entity from the model parts built by LegacyGateParts, picking one of three
 * textures by opening style and material. Drawbridge gates get their own visibility box and draw
 * as one tilted slab of bridge parts, while other styles draw a grid of frame pieces and panels
 * that GateRenderLayout moves or hides. The main render call pushes a pose, flips X and Y, hands
 * off to renderBridge or renderGate, then pops before calling the superclass. Every piece goes
 * through part, which writes a rotation into a child of the shared models before drawing it.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.entity.GateEntity;

public final class LegacyDynamicGateRenderer extends EntityRenderer<GateEntity> {
    private static final ResourceLocation WOOD = texture("gate_wood_1.png");
    private static final ResourceLocation IRON = texture("gate_iron_1.png");
    private static final ResourceLocation BRIDGE = texture("gate_bridge_wood_1.png");
    /**
     * Built once per renderer and shared by every gate it draws; part looks children up by name
     * and overwrites their f_104204_ field on each draw.
     */
    private final ModelPart basic;
    private final ModelPart bridge;

    public LegacyDynamicGateRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.basic = LegacyGateParts.basic();
        this.bridge = LegacyGateParts.bridge();
        // Sets the inherited f_114477_ field to zero for every gate this renderer draws.
        this.f_114477_ = 0F;
    }

    private static ResourceLocation texture(String file) {
        return new ResourceLocation("ancientwarfare", "textures/block/structure/gate/" + file);
    }

    @Override
    public ResourceLocation m_5478_(GateEntity gate) {
        // Drawbridge style wins over material, so an iron drawbridge still gets BRIDGE; any
        // material other than IRON falls back to WOOD.
        return gate.openingStyle() == GateEntity.OpeningStyle.DRAWBRIDGE ? BRIDGE
                : gate.material() == GateEntity.Material.IRON ? IRON : WOOD;
    }

    @Override
    public boolean m_5523_(GateEntity gate, Frustum frustum, double x, double y, double z) {
        if (gate.openingStyle() != GateEntity.OpeningStyle.DRAWBRIDGE) {
            return super.m_5523_(gate, frustum, x, y, z);
        }
        // The gate's m_6000_ check against the camera coordinates still applies first, and failing
        // it skips the frustum test.
        if (!gate.m_6000_(x, y, z)) {
            return false;
        }
        BlockPos min = gate.minPos();
        BlockPos max = gate.maxPos();
        BlockPos raised = max.m_5484_(gate.facing().m_122424_(), gate.heightBlocks());
        // Taking the min and max of the gate corners and raised, plus one on each upper bound,
        // makes a box that covers whole blocks: x from 4 to 6 gives 4 to 7.
        AABB box = new AABB(Math.min(min.m_123341_(), raised.m_123341_()), min.m_123342_(),
                Math.min(min.m_123343_(), raised.m_123343_()), Math.max(max.m_123341_(), raised.m_123341_()) + 1,
                max.m_123342_() + 1, Math.max(max.m_123343_(), raised.m_123343_()) + 1);
        return frustum.m_113029_(box.m_82400_(0.5D));
    }

    @Override
    public void m_7392_(GateEntity gate, float yaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight) {
        VertexConsumer tint = buffers.m_6299_(RenderType.m_110458_(m_5478_(gate)));
        // A positive hurtTime gives every part of this gate the flagged overlay; zero or below
        // uses the default constant.
        int overlay = gate.hurtTime() > 0
                ? OverlayTexture.m_118093_(OverlayTexture.m_118088_(0F),
                        OverlayTexture.m_118096_(true))
                : OverlayTexture.f_118083_;
        // This push is matched by the pop before super.m_7392_, so the turn and flip never reach
        // the superclass call.
        poseStack.m_85836_();
        if (gate.openingStyle() == GateEntity.OpeningStyle.DRAWBRIDGE && !gate.isXAxisGate()) {
            // The extra 90 degree turn for non-X drawbridges lets renderBridge always lay its
            // columns along local X.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(90F));
        }
        // With Y negated, the helpers' -y step per row places each later row higher up.
        poseStack.m_85841_(-1F, -1F, 1F);
        if (gate.openingStyle() == GateEntity.OpeningStyle.DRAWBRIDGE) {
            renderBridge(gate, poseStack, tint, gate.openProgress(partialTicks), packedLight, overlay);
        } else {
            renderGate(gate, poseStack, tint, gate.openProgress(partialTicks), packedLight, overlay);
        }
        poseStack.m_85849_();
        super.m_7392_(gate, yaw, partialTicks, poseStack, buffers, packedLight);
    }

    private void renderGate(GateEntity gate, PoseStack poseStack, VertexConsumer tint, float progress,
            int packedLight,
            int packedOverlay) {
        int width = gate.widthBlocks();
        int height = gate.heightBlocks();
        boolean xAxis = gate.isXAxisGate();
        // angle is added to every piece of an X-axis gate, so its pieces turn 90 degrees compared
        // with Z-axis gates.
        float angle = xAxis ? 90F : 0F;
        String panel = gate.material() == GateEntity.Material.IRON ? "barsTop" : "part1";
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                poseStack.m_85836_();
                // Centres the columns on the entity: width 3 gives -1, 0, 1 and width 4 gives
                // -1.5, -0.5, 0.5, 1.5.
                float offset = x - (width - 1) * 0.5F;
                poseStack.m_252880_(xAxis ? offset : 0F, -y, xAxis ? 0F : offset);
                // The top row draws corner pieces at both ends and top1 between them; lower rows
                // draw side1 only at the ends, and the right end adds 180 degrees.
                if (y == height - 1) {
                    part(basic, x == 0 || x == width - 1 ? "cornerTop1" : "top1",
                            angle + (x == width - 1 ? 180 : 0), poseStack, tint, packedLight, packedOverlay);
                } else if (x == 0 || x == width - 1) {
                    part(basic, "side1", angle + (x == width - 1 ? 180 : 0), poseStack, tint,
                            packedLight, packedOverlay);
                }
                // The frame pieces above are drawn before this shift, so only the panel moves and
                // the frame stays at the cell's position.
                float extension = GateRenderLayout.panelMovement(gate.openingStyle(), width, x, progress);
                if (GateRenderLayout.panelVisible(gate.openingStyle(), width, height, x, y, progress)) {
                    // Vertical gates lift the panel by extension; other styles slide it along the
                    // same axis as the columns.
                    if (gate.openingStyle() == GateEntity.OpeningStyle.VERTICAL) {
                        poseStack.m_252880_(0F, -extension, 0F);
                    } else {
                        poseStack.m_252880_(xAxis ? extension : 0F, 0F, xAxis ? 0F : extension);
                    }
                    part(basic, panel, angle, poseStack, tint, packedLight, packedOverlay);
                }
                poseStack.m_85849_();
            }
        }
    }

    /**
     * angle is the open progress passed in by the render method.
     */
    private void renderBridge(GateEntity gate, PoseStack poseStack, VertexConsumer tint, float angle,
            int packedLight, int packedOverlay) {
        int width = gate.widthBlocks();
        int height = gate.heightBlocks();
        // The sign of axisPositive picks which way the slab tilts; a negative value negates the
        // angle and adds a 180 degree turn.
        int axisPositive = gate.isXAxisGate() ? gate.facing().m_122431_() : gate.facing().m_122429_();
        // The shift comes before the tilt, so the slab pivots about the shifted line and not the
        // entity origin.
        poseStack.m_85837_(0D, -0.5D, 0D);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(axisPositive >= 0 ? angle : -angle));
        if (axisPositive < 0) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180F));
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                poseStack.m_85836_();
                poseStack.m_252880_(x - (width - 1) * 0.5F, -y, 0F);
                // With height 1 the only row is both first and last, so it gets part1 and the end
                // or top pieces but no bridgePiece; with width 1 the x == 0 branches win, so only
                // the first corner and side set appear.
                if (y == 0) {
                    part(bridge, "part1", 180F, poseStack, tint, packedLight, packedOverlay);
                }
                if (y == height - 1) {
                    if (x == 0) {
                        parts(poseStack, tint, packedLight, packedOverlay, "bridgeCorner1", "bridgeCorner2",
                                "bridgeSide1", "bridgeSide2");
                    } else if (x == width - 1) {
                        parts(poseStack, tint, packedLight, packedOverlay, "bridgeCorner3", "bridgeCorner4",
                                "bridgeSide3", "bridgeSide4");
                    } else {
                        parts(poseStack, tint, packedLight, packedOverlay, "bridgeTop1", "bridgeTop2");
                    }
                } else if (y > 0 && x == 0) {
                    parts(poseStack, tint, packedLight, packedOverlay, "bridgeSide1", "bridgeSide2");
                } else if (y > 0 && x == width - 1) {
                    parts(poseStack, tint, packedLight, packedOverlay, "bridgeSide3", "bridgeSide4");
                }
                if (y > 0) {
                    part(bridge, "bridgePiece", 180F, poseStack, tint, packedLight, packedOverlay);
                }
                poseStack.m_85849_();
            }
        }
    }

    /**
     * Every name is drawn from the bridge model at 180 degrees.
     */
    private void parts(PoseStack poseStack, VertexConsumer tint, int packedLight, int packedOverlay, String... names) {
        for (String name : names) {
            part(bridge, name, 180F, poseStack, tint, packedLight, packedOverlay);
        }
    }

    private static void part(ModelPart model, String part, float rotationDegrees, PoseStack poseStack,
            VertexConsumer tint, int packedLight, int packedOverlay) {
        // The child is looked up on every call, and its f_104204_ stays set after drawing, so each
        // draw must set it again.
        ModelPart child = model.m_171324_(part);
        child.f_104204_ = (float) Math.toRadians(rotationDegrees);
        child.m_104301_(poseStack, tint, packedLight, packedOverlay);
    }
}
