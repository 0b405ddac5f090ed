/*
 * Draws a placeable gate entity as a set of textured boxes built from two atlas sprites, one for
 * wood and one for metal. The entry method reads the gate's size and an open-progress value, picks
 * an overlay for the hurt state, and hands off to a dispatcher. The dispatcher routes by opening
 * style first, then by material and axis. Each builder emits fixed frame boxes plus boxes shifted
 * by the progress value. Every box goes through renderCuboid, which emits six quads whose vertices
 * read the overlay from a thread-local that the entry method sets and then clears.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.lanriren.ancientwarfare.core.entity.GateEntity;

import org.joml.AxisAngle4f;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GateEntityRenderer extends EntityRenderer<GateEntity> {
    /**
     * Both locations are resolved against the same atlas id in m_7392_, so wood and metal boxes
     * can share one vertex consumer.
     */
    private static final ResourceLocation WOOD_SPRITE = new ResourceLocation("ancientwarfare", "block/gate/wood_gate");
    private static final ResourceLocation METAL_SPRITE = new ResourceLocation("minecraft", "block/iron_block");
    /**
     * Used as a half-depth: panel boxes span -PANEL_THICKNESS to +PANEL_THICKNESS, 6/16 of a block
     * in total. The drawbridge rail also uses it as the height where that rail starts.
     */
    private static final float PANEL_THICKNESS = 3.0F / 16.0F;
    /**
     * Acts as a post width and as a half-depth of ±0.375. The drawbridge deck also uses a third of
     * it, 0.125, as the half-width of the beams that straddle the deck edges.
     */
    private static final float FRAME_THICKNESS = 0.375F;
    /**
     * Half-width of the vertical wood strips, so each strip is 4/16 wide, centred on its position.
     */
    private static final float STRIP_THICKNESS = 2.0F / 16.0F;
    /**
     * Width of the iron side posts and the half-depth of the iron top beam and drawbridge rail.
     */
    private static final float IRON_POST_THICKNESS = 5.0F / 16.0F;
    /**
     * Height of each horizontal iron rail. It is also the height where the iron bars start, just
     * above the bottom rail.
     */
    private static final float IRON_RAIL_THICKNESS = 4.0F / 16.0F;
    /**
     * Full width of an iron bar; the bar is placed ±half of this around its centre.
     */
    private static final float IRON_BAR_THICKNESS = 3.0F / 16.0F;
    /**
     * Used as the drawbridge rail's overhang past each side, and as the extra height that frame
     * posts rise above the gate height (height + 0.25).
     */
    private static final float DRAWBRIDGE_THICKNESS = 0.25F;
    /**
     * Moving pieces of a lifting gate are cut off this far below the gate height. For height 3
     * nothing moving is drawn above y = 2.525.
     */
    private static final float TOP_HIDE_MARGIN = 0.475F;
    /**
     * Holds the overlay value that vertex() writes on every vertex. It lets the deep call chain
     * reach the value without passing it through every builder. After remove(), get() falls back
     * to the withInitial value.
     */
    private static final ThreadLocal<Integer> CURRENT_OVERLAY = ThreadLocal.withInitial(() -> OverlayTexture.f_118083_);

    public GateEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(GateEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        // Both sprites are looked up on every render call rather than cached in fields.
        TextureAtlasSprite woodSprite = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(WOOD_SPRITE);
        TextureAtlasSprite metalSprite = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(METAL_SPRITE);
        // A single consumer serves both sprites, which relies on them coming from the same atlas.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110446_(InventoryMenu.f_39692_));
        int width = entity.widthBlocks();
        int height = entity.heightBlocks();
        // The same float means different things per style: a vertical offset for lifting gates, a
        // slide distance for sliding gates, and an angle in degrees for drawbridges.
        float openProgress = entity.openProgress(partialTick);

        poseStack.m_85836_();
        // A distinct overlay value is chosen while hurtTime() is positive, otherwise the default
        // one. It must be set before renderGate because every vertex reads it.
        CURRENT_OVERLAY.set(entity.hurtTime() > 0
                ? OverlayTexture.m_118093_(OverlayTexture.m_118088_(0.0F), OverlayTexture.m_118096_(true))
                : OverlayTexture.f_118083_);
        // The try/finally clears the thread-local even if a builder throws, so a hurt overlay
        // cannot carry over to the next entity drawn on this thread.
        try {
            renderGate(entity, consumer, woodSprite, metalSprite, poseStack, width, height, openProgress, packedLight);
        } finally {
            CURRENT_OVERLAY.remove();
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(GateEntity entity) {
        // Returns the same location that m_7392_ uses to build its render type, so the two stay
        // consistent.
        return InventoryMenu.f_39692_;
    }

    private static void renderGate(GateEntity entity, VertexConsumer consumer, TextureAtlasSprite wood,
            TextureAtlasSprite metal, PoseStack poseStack, int width, int height, float yOffset, int packedLight) {
        // All geometry is centred on the entity origin along the gate's width axis. For width 3,
        // halfWidth is 1.5 and the opening spans -1.5 to 1.5.
        float halfWidth = width * 0.5F;

        // Opening style is checked before material. A drawbridge therefore always uses the
        // wood-frame drawbridge model, and only non-sliding, non-drawbridge gates reach the iron
        // and wood lifting branches.
        if (entity.openingStyle() == GateEntity.OpeningStyle.DRAWBRIDGE) {
            renderDrawbridge(entity, consumer, wood, metal, poseStack, width, height, halfWidth, yOffset, packedLight);
        } else if (entity.openingStyle() == GateEntity.OpeningStyle.SINGLE_SLIDING
                || entity.openingStyle() == GateEntity.OpeningStyle.DOUBLE_SLIDING) {
            // The open progress is passed on here as a slide offset, not as a vertical offset.
            renderSlidingGate(entity, consumer, wood, metal, poseStack, width, height, halfWidth, yOffset, packedLight);
        } else if (entity.material() == GateEntity.Material.IRON) {
            if (entity.isXAxisGate()) {
                renderIronXAxisGate(consumer, metal, poseStack, width, height, halfWidth, yOffset, packedLight);
            } else {
                renderIronZAxisGate(consumer, metal, poseStack, width, height, halfWidth, yOffset, packedLight);
            }
        } else if (entity.isXAxisGate()) {
            renderXAxisGate(consumer, wood, metal, poseStack, width, height, halfWidth, yOffset, packedLight);
        } else {
            renderZAxisGate(consumer, wood, metal, poseStack, width, height, halfWidth, yOffset, packedLight);
        }
    }

    /**
     * Routes by material and then by axis. Every sliding variant draws a static frame and one or
     * two leaves displaced sideways by slideOffset; none of them use the top clipping in
     * renderMovingCuboid.
     */
    private static void renderSlidingGate(GateEntity entity, VertexConsumer consumer, TextureAtlasSprite wood,
            TextureAtlasSprite metal, PoseStack poseStack, int width, int height, float halfWidth, float slideOffset,
            int packedLight) {
        if (entity.material() == GateEntity.Material.IRON) {
            if (entity.isXAxisGate()) {
                renderIronSlidingXAxisGate(entity, consumer, metal, poseStack, width, height, halfWidth, slideOffset, packedLight);
            } else {
                renderIronSlidingZAxisGate(entity, consumer, metal, poseStack, width, height, halfWidth, slideOffset, packedLight);
            }
        } else if (entity.isXAxisGate()) {
            renderWoodSlidingXAxisGate(entity, consumer, wood, metal, poseStack, width, height, halfWidth, slideOffset, packedLight);
        } else {
            renderWoodSlidingZAxisGate(entity, consumer, wood, metal, poseStack, width, height, halfWidth, slideOffset, packedLight);
        }
    }

    private static void renderDrawbridge(GateEntity entity, VertexConsumer consumer, TextureAtlasSprite wood,
            TextureAtlasSprite metal, PoseStack poseStack, int width, int height, float halfWidth, float angleDegrees,
            int packedLight) {
        // The frame and the metal rail are emitted before the rotation is given to poseStack, so
        // only the deck turns. The deck's boxes start at y = 0.35, and the rotation axis passes
        // through the pose origin at ground level, so the deck swings about a hinge line at its
        // base.
        if (entity.isXAxisGate()) {
            renderWoodXAxisFrame(consumer, wood, poseStack, height, halfWidth, packedLight);
            // The rail lies across the width from y = 0.1875 to 0.4375. It reaches 0.25 past each
            // side of the opening.
            renderCuboid(poseStack, consumer, metal, -halfWidth - DRAWBRIDGE_THICKNESS, PANEL_THICKNESS,
                    -IRON_POST_THICKNESS, halfWidth + DRAWBRIDGE_THICKNESS, PANEL_THICKNESS + IRON_RAIL_THICKNESS,
                    IRON_POST_THICKNESS, packedLight);

            poseStack.m_85836_();
            // The turn direction depends on the sign returned for the gate's facing, so the deck
            // falls outward on either side. With angleDegrees = 90 the rotation is a quarter turn
            // about the X axis.
            float sign = entity.facing().m_122431_() >= 0 ? -1.0F : 1.0F;
            // The progress value is taken as degrees and converted to radians for the axis-angle
            // rotation.
            poseStack.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.toRadians(angleDegrees * sign), 1.0F, 0.0F, 0.0F)));
            renderDrawbridgeXAxisDeck(consumer, wood, metal, poseStack, height, halfWidth, packedLight);
            poseStack.m_85849_();
        } else {
            renderWoodZAxisFrame(consumer, wood, poseStack, height, halfWidth, packedLight);
            renderCuboid(poseStack, consumer, metal, -IRON_POST_THICKNESS, PANEL_THICKNESS,
                    -halfWidth - DRAWBRIDGE_THICKNESS, IRON_POST_THICKNESS,
                    PANEL_THICKNESS + IRON_RAIL_THICKNESS, halfWidth + DRAWBRIDGE_THICKNESS, packedLight);

            poseStack.m_85836_();
            // The Z-axis variant rotates about the Z axis. Its sign rule is the reverse of the
            // X-axis branch: positive when the facing value is non-negative.
            float sign = entity.facing().m_122429_() >= 0 ? 1.0F : -1.0F;
            poseStack.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.toRadians(angleDegrees * sign), 0.0F, 0.0F, 1.0F)));
            renderDrawbridgeZAxisDeck(consumer, wood, metal, poseStack, height, halfWidth, packedLight);
            poseStack.m_85849_();
        }
    }

    /**
     * Builds the deck upright in local space, from y = 0.35 to the gate height. The drawbridge
     * rotation then tips the whole deck as one unit.
     */
    private static void renderDrawbridgeXAxisDeck(VertexConsumer consumer, TextureAtlasSprite wood,
            TextureAtlasSprite metal, PoseStack poseStack, int height, float halfWidth, int packedLight) {
        // Main plank, 0.5 deep, inset 0.04 from each side so it sits inside the edge beams.
        renderCuboid(poseStack, consumer, wood, -halfWidth + 0.04F, 0.35F,
                -0.25F, halfWidth - 0.04F, height, 0.25F, packedLight);
        // The edge beams are centred on ±halfWidth and span ±0.125 across it, with the full ±0.375
        // depth.
        renderCuboid(poseStack, consumer, wood, -halfWidth - FRAME_THICKNESS / 3.0F,
                0.35F, -FRAME_THICKNESS, -halfWidth + FRAME_THICKNESS / 3.0F, height, FRAME_THICKNESS,
                packedLight);
        renderCuboid(poseStack, consumer, wood, halfWidth - FRAME_THICKNESS / 3.0F, 0.35F,
                -FRAME_THICKNESS, halfWidth + FRAME_THICKNESS / 3.0F, height, FRAME_THICKNESS, packedLight);
        // Metal band at 52% of the height. For height 4 it spans y = 2.08 to 2.33 before rotation.
        renderCuboid(poseStack, consumer, metal, -halfWidth, height * 0.52F, -IRON_POST_THICKNESS,
                halfWidth, height * 0.52F + IRON_RAIL_THICKNESS, IRON_POST_THICKNESS, packedLight);
        // Metal cap at the top of the deck, IRON_POST_THICKNESS tall and flush with the gate
        // height.
        renderCuboid(poseStack, consumer, metal, -halfWidth, height - IRON_POST_THICKNESS,
                -FRAME_THICKNESS, halfWidth, height, FRAME_THICKNESS, packedLight);
    }

    /**
     * Mirror of renderDrawbridgeXAxisDeck with X and Z swapped, so the deck's width runs along Z.
     */
    private static void renderDrawbridgeZAxisDeck(VertexConsumer consumer, TextureAtlasSprite wood,
            TextureAtlasSprite metal, PoseStack poseStack, int height, float halfWidth, int packedLight) {
        renderCuboid(poseStack, consumer, wood, -0.25F, 0.35F,
                -halfWidth + 0.04F, 0.25F, height, halfWidth - 0.04F, packedLight);
        renderCuboid(poseStack, consumer, wood, -FRAME_THICKNESS, 0.35F,
                -halfWidth - FRAME_THICKNESS / 3.0F, FRAME_THICKNESS, height, -halfWidth + FRAME_THICKNESS / 3.0F,
                packedLight);
        renderCuboid(poseStack, consumer, wood, -FRAME_THICKNESS, 0.35F,
                halfWidth - FRAME_THICKNESS / 3.0F, FRAME_THICKNESS, height, halfWidth + FRAME_THICKNESS / 3.0F,
                packedLight);
        renderCuboid(poseStack, consumer, metal, -IRON_POST_THICKNESS, height * 0.52F,
                -halfWidth, IRON_POST_THICKNESS, height * 0.52F + IRON_RAIL_THICKNESS, halfWidth, packedLight);
        renderCuboid(poseStack, consumer, metal, -FRAME_THICKNESS, height - IRON_POST_THICKNESS,
                -halfWidth, FRAME_THICKNESS, height, halfWidth, packedLight);
    }

    /**
     * Lifting wood gate along X. The four frame boxes stay put, while every panel box takes
     * yOffset and goes through renderMovingCuboid, so the part that rises past the visible top is
     * cut off.
     */
    private static void renderXAxisGate(VertexConsumer consumer, TextureAtlasSprite wood, TextureAtlasSprite metal,
            PoseStack poseStack, int width, int height, float halfWidth, float yOffset, int packedLight) {
        // These four frame boxes match renderWoodXAxisFrame exactly, so a change to either frame
        // must be made in both places to keep lifting and sliding gates alike.
        renderCuboid(poseStack, consumer, wood, -halfWidth - FRAME_THICKNESS, 0.0F, -FRAME_THICKNESS,
                -halfWidth, height + DRAWBRIDGE_THICKNESS, FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, halfWidth, 0.0F, -FRAME_THICKNESS,
                halfWidth + FRAME_THICKNESS, height + DRAWBRIDGE_THICKNESS, FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, -halfWidth - FRAME_THICKNESS, height, -FRAME_THICKNESS,
                halfWidth + FRAME_THICKNESS, height + FRAME_THICKNESS, FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, -halfWidth, 0.0F, -PANEL_THICKNESS,
                halfWidth, 0.25F, PANEL_THICKNESS, packedLight);

        // One inset box per block cell, with a 0.03 gap on every side, so the seams between cells
        // show. For width 2 the cells start at x = -1 and 0.
        for (int x = 0; x < width; x++) {
            float minX = -halfWidth + x;
            float maxX = minX + 1.0F;
            for (int y = 0; y < height; y++) {
                renderMovingCuboid(poseStack, consumer, wood, minX + 0.03F, y + yOffset + 0.03F, -PANEL_THICKNESS,
                        maxX - 0.03F, y + yOffset + 0.97F, PANEL_THICKNESS, height, packedLight);
            }
        }

        // Vertical strips sit at a third of the width in from each side. For width 3 they are
        // centred at x = -0.5 and 0.5, each 0.25 wide.
        renderMovingCuboid(poseStack, consumer, wood, -halfWidth + width / 3.0F - STRIP_THICKNESS, yOffset,
                -0.25F, -halfWidth + width / 3.0F + STRIP_THICKNESS, yOffset + height,
                0.25F, height, packedLight);
        renderMovingCuboid(poseStack, consumer, wood, halfWidth - width / 3.0F - STRIP_THICKNESS, yOffset,
                -0.25F, halfWidth - width / 3.0F + STRIP_THICKNESS, yOffset + height,
                0.25F, height, packedLight);
        // Horizontal bands at 55% and 82% of the height, each 0.18 tall and 0.5 deep, so they
        // stand out from the panels.
        renderMovingCuboid(poseStack, consumer, wood, -halfWidth, yOffset + height * 0.55F, -0.25F,
                halfWidth, yOffset + height * 0.55F + 0.18F, 0.25F, height, packedLight);
        renderMovingCuboid(poseStack, consumer, wood, -halfWidth, yOffset + height * 0.82F, -0.25F,
                halfWidth, yOffset + height * 0.82F + 0.18F, 0.25F, height, packedLight);

        // Metal plates on both side edges of the panel.
        renderMovingCuboid(poseStack, consumer, metal, -halfWidth - 0.04F, yOffset + height * 0.32F,
                -0.24F, -halfWidth + 0.16F, yOffset + height * 0.32F + 0.16F,
                0.24F, height, packedLight);
        // The right plate mirrors the left one: it reaches 0.04 past the edge and 0.16 inward, at
        // 32% of the height.
        renderMovingCuboid(poseStack, consumer, metal, halfWidth - 0.16F, yOffset + height * 0.32F,
                -0.24F, halfWidth + 0.04F, yOffset + height * 0.32F + 0.16F,
                0.24F, height, packedLight);
    }

    /**
     * Same layout as renderXAxisGate with the X and Z coordinates swapped. Both methods must be
     * changed together to keep the two axes matching.
     */
    private static void renderZAxisGate(VertexConsumer consumer, TextureAtlasSprite wood, TextureAtlasSprite metal,
            PoseStack poseStack, int width, int height, float halfWidth, float yOffset, int packedLight) {
        renderCuboid(poseStack, consumer, wood, -FRAME_THICKNESS, 0.0F, -halfWidth - FRAME_THICKNESS,
                FRAME_THICKNESS, height + DRAWBRIDGE_THICKNESS, -halfWidth, packedLight);
        renderCuboid(poseStack, consumer, wood, -FRAME_THICKNESS, 0.0F, halfWidth,
                FRAME_THICKNESS, height + DRAWBRIDGE_THICKNESS, halfWidth + FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, -FRAME_THICKNESS, height, -halfWidth - FRAME_THICKNESS,
                FRAME_THICKNESS, height + FRAME_THICKNESS, halfWidth + FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, -PANEL_THICKNESS, 0.0F, -halfWidth,
                PANEL_THICKNESS, 0.25F, halfWidth, packedLight);

        for (int z = 0; z < width; z++) {
            float minZ = -halfWidth + z;
            float maxZ = minZ + 1.0F;
            for (int y = 0; y < height; y++) {
                renderMovingCuboid(poseStack, consumer, wood, -PANEL_THICKNESS, y + yOffset + 0.03F, minZ + 0.03F,
                        PANEL_THICKNESS, y + yOffset + 0.97F, maxZ - 0.03F, height, packedLight);
            }
        }

        renderMovingCuboid(poseStack, consumer, wood, -0.25F, yOffset, -halfWidth + width / 3.0F - STRIP_THICKNESS,
                0.25F, yOffset + height, -halfWidth + width / 3.0F + STRIP_THICKNESS, height, packedLight);
        renderMovingCuboid(poseStack, consumer, wood, -0.25F, yOffset, halfWidth - width / 3.0F - STRIP_THICKNESS,
                0.25F, yOffset + height, halfWidth - width / 3.0F + STRIP_THICKNESS, height, packedLight);
        renderMovingCuboid(poseStack, consumer, wood, -0.25F, yOffset + height * 0.55F, -halfWidth,
                0.25F, yOffset + height * 0.55F + 0.18F, halfWidth, height, packedLight);
        renderMovingCuboid(poseStack, consumer, wood, -0.25F, yOffset + height * 0.82F, -halfWidth,
                0.25F, yOffset + height * 0.82F + 0.18F, halfWidth, height, packedLight);

        // Metal plates on both side edges of the panel.
        renderMovingCuboid(poseStack, consumer, metal, -0.24F, yOffset + height * 0.32F,
                -halfWidth - 0.04F, 0.24F, yOffset + height * 0.32F + 0.16F,
                -halfWidth + 0.16F, height, packedLight);
        renderMovingCuboid(poseStack, consumer, metal, -0.24F, yOffset + height * 0.32F,
                halfWidth - 0.16F, 0.24F, yOffset + height * 0.32F + 0.16F,
                halfWidth + 0.04F, height, packedLight);
    }

    /**
     * Draws the static frame and then the leaves. A leaf's sideways offset is added directly to
     * its X coordinates.
     */
    private static void renderWoodSlidingXAxisGate(GateEntity entity, VertexConsumer consumer, TextureAtlasSprite wood,
            TextureAtlasSprite metal, PoseStack poseStack, int width, int height, float halfWidth, float slideOffset,
            int packedLight) {
        renderWoodXAxisFrame(consumer, wood, poseStack, height, halfWidth, packedLight);

        // A double gate splits at x = 0. The left leaf gets -slideOffset and the right leaf
        // +slideOffset, so the two move apart. A single leaf covers the full width and moves in
        // the + direction.
        if (entity.openingStyle() == GateEntity.OpeningStyle.DOUBLE_SLIDING) {
            renderWoodXAxisLeaf(consumer, wood, metal, poseStack, -halfWidth, 0.0F, height, -slideOffset, packedLight);
            renderWoodXAxisLeaf(consumer, wood, metal, poseStack, 0.0F, halfWidth, height, slideOffset, packedLight);
        } else {
            renderWoodXAxisLeaf(consumer, wood, metal, poseStack, -halfWidth, halfWidth, height, slideOffset, packedLight);
        }
    }

    /**
     * Z-axis twin of renderWoodSlidingXAxisGate; the leaves shift along Z.
     */
    private static void renderWoodSlidingZAxisGate(GateEntity entity, VertexConsumer consumer, TextureAtlasSprite wood,
            TextureAtlasSprite metal, PoseStack poseStack, int width, int height, float halfWidth, float slideOffset,
            int packedLight) {
        renderWoodZAxisFrame(consumer, wood, poseStack, height, halfWidth, packedLight);

        if (entity.openingStyle() == GateEntity.OpeningStyle.DOUBLE_SLIDING) {
            renderWoodZAxisLeaf(consumer, wood, metal, poseStack, -halfWidth, 0.0F, height, -slideOffset, packedLight);
            renderWoodZAxisLeaf(consumer, wood, metal, poseStack, 0.0F, halfWidth, height, slideOffset, packedLight);
        } else {
            renderWoodZAxisLeaf(consumer, wood, metal, poseStack, -halfWidth, halfWidth, height, slideOffset, packedLight);
        }
    }

    /**
     * Static wood frame: two posts reaching 0.25 above the height, a top beam from the height to
     * height + 0.375, and a 0.25-tall sill across the opening.
     */
    private static void renderWoodXAxisFrame(VertexConsumer consumer, TextureAtlasSprite wood, PoseStack poseStack,
            int height, float halfWidth, int packedLight) {
        renderCuboid(poseStack, consumer, wood, -halfWidth - FRAME_THICKNESS, 0.0F, -FRAME_THICKNESS,
                -halfWidth, height + DRAWBRIDGE_THICKNESS, FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, halfWidth, 0.0F, -FRAME_THICKNESS,
                halfWidth + FRAME_THICKNESS, height + DRAWBRIDGE_THICKNESS, FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, -halfWidth - FRAME_THICKNESS, height, -FRAME_THICKNESS,
                halfWidth + FRAME_THICKNESS, height + FRAME_THICKNESS, FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, -halfWidth, 0.0F, -PANEL_THICKNESS,
                halfWidth, 0.25F, PANEL_THICKNESS, packedLight);
    }

    /**
     * Z-axis twin of renderWoodXAxisFrame, with the width laid along Z.
     */
    private static void renderWoodZAxisFrame(VertexConsumer consumer, TextureAtlasSprite wood, PoseStack poseStack,
            int height, float halfWidth, int packedLight) {
        renderCuboid(poseStack, consumer, wood, -FRAME_THICKNESS, 0.0F, -halfWidth - FRAME_THICKNESS,
                FRAME_THICKNESS, height + DRAWBRIDGE_THICKNESS, -halfWidth, packedLight);
        renderCuboid(poseStack, consumer, wood, -FRAME_THICKNESS, 0.0F, halfWidth,
                FRAME_THICKNESS, height + DRAWBRIDGE_THICKNESS, halfWidth + FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, -FRAME_THICKNESS, height, -halfWidth - FRAME_THICKNESS,
                FRAME_THICKNESS, height + FRAME_THICKNESS, halfWidth + FRAME_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, wood, -PANEL_THICKNESS, 0.0F, -halfWidth,
                PANEL_THICKNESS, 0.25F, halfWidth, packedLight);
    }

    /**
     * Leaf boxes take xOffset but keep their heights, so sliding leaves never pass through the top
     * clipping. The parameter width is replaced here by the leaf's own span.
     */
    private static void renderWoodXAxisLeaf(VertexConsumer consumer, TextureAtlasSprite wood, TextureAtlasSprite metal,
            PoseStack poseStack, float minX, float maxX, int height, float xOffset, int packedLight) {
        // Steps one block at a time from minX, and Math.min clamps the last cell to maxX, so
        // leaves of fractional width still fill exactly. For the left leaf of a width-3 double
        // gate, the range -1.5 to 0 yields cells -1.5..-0.5 and -0.5..0, the second only half a
        // block wide.
        for (float x = minX; x < maxX; x += 1.0F) {
            float nextX = Math.min(x + 1.0F, maxX);
            for (int y = 0; y < height; y++) {
                renderCuboid(poseStack, consumer, wood, x + xOffset + 0.03F, y + 0.03F, -PANEL_THICKNESS,
                        nextX + xOffset - 0.03F, y + 0.97F, PANEL_THICKNESS, packedLight);
            }
        }
        // The leaf's own width drives where the strip goes. For a 1.5-wide leaf the strip is
        // centred 0.495 from minX.
        float width = maxX - minX;
        renderCuboid(poseStack, consumer, wood, minX + xOffset, height * 0.55F, -0.25F,
                maxX + xOffset, height * 0.55F + 0.18F, 0.25F, packedLight);
        renderCuboid(poseStack, consumer, wood, minX + xOffset, height * 0.82F, -0.25F,
                maxX + xOffset, height * 0.82F + 0.18F, 0.25F, packedLight);
        // Only one vertical strip, at 33% from the min edge, unlike the two strips of the lifting
        // gate.
        renderCuboid(poseStack, consumer, wood, minX + xOffset + width * 0.33F - STRIP_THICKNESS, 0.0F, -0.25F,
                minX + xOffset + width * 0.33F + STRIP_THICKNESS, height, 0.25F, packedLight);
        // A single metal plate sits 0.08 to 0.28 in from the leaf's min edge. On a double gate it
        // therefore appears at the outer edge of the left leaf and at the centre seam of the right
        // leaf.
        renderCuboid(poseStack, consumer, metal, minX + xOffset + 0.08F, height * 0.32F,
                -0.24F, minX + xOffset + 0.28F, height * 0.32F + 0.16F,
                0.24F, packedLight);
    }

    /**
     * Z-axis twin of renderWoodXAxisLeaf; the cell loop, strip and plate positions follow the same
     * arithmetic along Z.
     */
    private static void renderWoodZAxisLeaf(VertexConsumer consumer, TextureAtlasSprite wood, TextureAtlasSprite metal,
            PoseStack poseStack, float minZ, float maxZ, int height, float zOffset, int packedLight) {
        for (float z = minZ; z < maxZ; z += 1.0F) {
            float nextZ = Math.min(z + 1.0F, maxZ);
            for (int y = 0; y < height; y++) {
                renderCuboid(poseStack, consumer, wood, -PANEL_THICKNESS, y + 0.03F, z + zOffset + 0.03F,
                        PANEL_THICKNESS, y + 0.97F, nextZ + zOffset - 0.03F, packedLight);
            }
        }
        float width = maxZ - minZ;
        renderCuboid(poseStack, consumer, wood, -0.25F, height * 0.55F, minZ + zOffset,
                0.25F, height * 0.55F + 0.18F, maxZ + zOffset, packedLight);
        renderCuboid(poseStack, consumer, wood, -0.25F, height * 0.82F, minZ + zOffset,
                0.25F, height * 0.82F + 0.18F, maxZ + zOffset, packedLight);
        renderCuboid(poseStack, consumer, wood, -0.25F, 0.0F, minZ + zOffset + width * 0.33F - STRIP_THICKNESS,
                0.25F, height, minZ + zOffset + width * 0.33F + STRIP_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, metal, -0.24F, height * 0.32F,
                minZ + zOffset + 0.08F, 0.24F, height * 0.32F + 0.16F,
                minZ + zOffset + 0.28F, packedLight);
    }

    /**
     * Lifting iron gate. The two posts and the top beam are fixed; the rails and bars take yOffset
     * and are clipped at the visible top. The top beam starts 0.0625 below the height so it
     * overlaps the tops of the bars.
     */
    private static void renderIronXAxisGate(VertexConsumer consumer, TextureAtlasSprite metal, PoseStack poseStack,
            int width, int height, float halfWidth, float yOffset, int packedLight) {
        renderCuboid(poseStack, consumer, metal, -halfWidth - IRON_POST_THICKNESS, 0.0F, -0.25F,
                -halfWidth, height + DRAWBRIDGE_THICKNESS, 0.25F, packedLight);
        renderCuboid(poseStack, consumer, metal, halfWidth, 0.0F, -0.25F,
                halfWidth + IRON_POST_THICKNESS, height + DRAWBRIDGE_THICKNESS, 0.25F, packedLight);
        renderCuboid(poseStack, consumer, metal, -halfWidth - IRON_POST_THICKNESS, height - 0.0625F, -IRON_POST_THICKNESS,
                halfWidth + IRON_POST_THICKNESS, height + FRAME_THICKNESS, IRON_POST_THICKNESS, packedLight);
        // Three rails: one low at 0.125 plus the offset, the others at 48% and 80% of the height.
        renderMovingCuboid(poseStack, consumer, metal, -halfWidth, yOffset + 0.125F, -0.21875F,
                halfWidth, yOffset + IRON_RAIL_THICKNESS + 0.125F, 0.21875F, height, packedLight);
        renderMovingCuboid(poseStack, consumer, metal, -halfWidth, yOffset + height * 0.48F, -0.21875F,
                halfWidth, yOffset + height * 0.48F + IRON_RAIL_THICKNESS, 0.21875F, height, packedLight);
        renderMovingCuboid(poseStack, consumer, metal, -halfWidth, yOffset + height * 0.8F, -0.21875F,
                halfWidth, yOffset + height * 0.8F + IRON_RAIL_THICKNESS, 0.21875F, height, packedLight);
        // Two bars per block, spaced 0.5 apart and centred in each half-block. For width 2 the
        // centres are at x = -0.75, -0.25, 0.25 and 0.75. Each bar rises from just above the
        // bottom rail to the full height plus the offset before clipping.
        for (int i = 0; i < width * 2; i++) {
            float x = -halfWidth + (i + 0.5F) * 0.5F;
            renderMovingCuboid(poseStack, consumer, metal, x - IRON_BAR_THICKNESS / 2.0F, yOffset + IRON_RAIL_THICKNESS,
                    -0.15625F, x + IRON_BAR_THICKNESS / 2.0F, yOffset + height,
                    0.15625F, height, packedLight);
        }
    }

    /**
     * Z-axis twin of renderIronXAxisGate; every coordinate that ran along X runs along Z.
     */
    private static void renderIronZAxisGate(VertexConsumer consumer, TextureAtlasSprite metal, PoseStack poseStack,
            int width, int height, float halfWidth, float yOffset, int packedLight) {
        renderCuboid(poseStack, consumer, metal, -0.25F, 0.0F, -halfWidth - IRON_POST_THICKNESS,
                0.25F, height + DRAWBRIDGE_THICKNESS, -halfWidth, packedLight);
        renderCuboid(poseStack, consumer, metal, -0.25F, 0.0F, halfWidth,
                0.25F, height + DRAWBRIDGE_THICKNESS, halfWidth + IRON_POST_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, metal, -IRON_POST_THICKNESS, height - 0.0625F, -halfWidth - IRON_POST_THICKNESS,
                IRON_POST_THICKNESS, height + FRAME_THICKNESS, halfWidth + IRON_POST_THICKNESS, packedLight);
        renderMovingCuboid(poseStack, consumer, metal, -0.21875F, yOffset + 0.125F, -halfWidth,
                0.21875F, yOffset + IRON_RAIL_THICKNESS + 0.125F, halfWidth, height, packedLight);
        renderMovingCuboid(poseStack, consumer, metal, -0.21875F, yOffset + height * 0.48F, -halfWidth,
                0.21875F, yOffset + height * 0.48F + IRON_RAIL_THICKNESS, halfWidth, height, packedLight);
        renderMovingCuboid(poseStack, consumer, metal, -0.21875F, yOffset + height * 0.8F, -halfWidth,
                0.21875F, yOffset + height * 0.8F + IRON_RAIL_THICKNESS, halfWidth, height, packedLight);
        for (int i = 0; i < width * 2; i++) {
            float z = -halfWidth + (i + 0.5F) * 0.5F;
            renderMovingCuboid(poseStack, consumer, metal, -0.15625F, yOffset + IRON_RAIL_THICKNESS,
                    z - IRON_BAR_THICKNESS / 2.0F, 0.15625F, yOffset + height,
                    z + IRON_BAR_THICKNESS / 2.0F, height, packedLight);
        }
    }

    /**
     * Iron counterpart of renderWoodSlidingXAxisGate, with the same split at x = 0 and the same
     * opposite offsets for double gates.
     */
    private static void renderIronSlidingXAxisGate(GateEntity entity, VertexConsumer consumer, TextureAtlasSprite metal,
            PoseStack poseStack, int width, int height, float halfWidth, float slideOffset, int packedLight) {
        renderIronXAxisFrame(consumer, metal, poseStack, height, halfWidth, packedLight);
        if (entity.openingStyle() == GateEntity.OpeningStyle.DOUBLE_SLIDING) {
            renderIronXAxisLeaf(consumer, metal, poseStack, -halfWidth, 0.0F, height, -slideOffset, packedLight);
            renderIronXAxisLeaf(consumer, metal, poseStack, 0.0F, halfWidth, height, slideOffset, packedLight);
        } else {
            renderIronXAxisLeaf(consumer, metal, poseStack, -halfWidth, halfWidth, height, slideOffset, packedLight);
        }
    }

    /**
     * Z-axis twin of renderIronSlidingXAxisGate.
     */
    private static void renderIronSlidingZAxisGate(GateEntity entity, VertexConsumer consumer, TextureAtlasSprite metal,
            PoseStack poseStack, int width, int height, float halfWidth, float slideOffset, int packedLight) {
        renderIronZAxisFrame(consumer, metal, poseStack, height, halfWidth, packedLight);
        if (entity.openingStyle() == GateEntity.OpeningStyle.DOUBLE_SLIDING) {
            renderIronZAxisLeaf(consumer, metal, poseStack, -halfWidth, 0.0F, height, -slideOffset, packedLight);
            renderIronZAxisLeaf(consumer, metal, poseStack, 0.0F, halfWidth, height, slideOffset, packedLight);
        } else {
            renderIronZAxisLeaf(consumer, metal, poseStack, -halfWidth, halfWidth, height, slideOffset, packedLight);
        }
    }

    /**
     * Same post and beam boxes as the fixed part of renderIronXAxisGate, drawn here for sliding
     * gates.
     */
    private static void renderIronXAxisFrame(VertexConsumer consumer, TextureAtlasSprite metal, PoseStack poseStack,
            int height, float halfWidth, int packedLight) {
        renderCuboid(poseStack, consumer, metal, -halfWidth - IRON_POST_THICKNESS, 0.0F, -0.25F,
                -halfWidth, height + DRAWBRIDGE_THICKNESS, 0.25F, packedLight);
        renderCuboid(poseStack, consumer, metal, halfWidth, 0.0F, -0.25F,
                halfWidth + IRON_POST_THICKNESS, height + DRAWBRIDGE_THICKNESS, 0.25F, packedLight);
        renderCuboid(poseStack, consumer, metal, -halfWidth - IRON_POST_THICKNESS, height - 0.0625F,
                -IRON_POST_THICKNESS, halfWidth + IRON_POST_THICKNESS, height + FRAME_THICKNESS,
                IRON_POST_THICKNESS, packedLight);
    }

    private static void renderIronZAxisFrame(VertexConsumer consumer, TextureAtlasSprite metal, PoseStack poseStack,
            int height, float halfWidth, int packedLight) {
        renderCuboid(poseStack, consumer, metal, -0.25F, 0.0F, -halfWidth - IRON_POST_THICKNESS,
                0.25F, height + DRAWBRIDGE_THICKNESS, -halfWidth, packedLight);
        renderCuboid(poseStack, consumer, metal, -0.25F, 0.0F, halfWidth,
                0.25F, height + DRAWBRIDGE_THICKNESS, halfWidth + IRON_POST_THICKNESS, packedLight);
        renderCuboid(poseStack, consumer, metal, -IRON_POST_THICKNESS, height - 0.0625F,
                -halfWidth - IRON_POST_THICKNESS, IRON_POST_THICKNESS, height + FRAME_THICKNESS,
                halfWidth + IRON_POST_THICKNESS, packedLight);
    }

    /**
     * Rails and bars shift only sideways; their heights are absolute, and unlike the lifting iron
     * gate, no top clipping is applied.
     */
    private static void renderIronXAxisLeaf(VertexConsumer consumer, TextureAtlasSprite metal, PoseStack poseStack,
            float minX, float maxX, int height, float xOffset, int packedLight) {
        renderCuboid(poseStack, consumer, metal, minX + xOffset, 0.125F, -0.21875F,
                maxX + xOffset, 0.125F + IRON_RAIL_THICKNESS, 0.21875F, packedLight);
        renderCuboid(poseStack, consumer, metal, minX + xOffset, height * 0.48F, -0.21875F,
                maxX + xOffset, height * 0.48F + IRON_RAIL_THICKNESS, 0.21875F, packedLight);
        renderCuboid(poseStack, consumer, metal, minX + xOffset, height * 0.8F, -0.21875F,
                maxX + xOffset, height * 0.8F + IRON_RAIL_THICKNESS, 0.21875F, packedLight);
        // The bar count follows the leaf width at about two per block, with at least one. A
        // 1.5-wide leaf gets round(3.0) = 3 bars. A zero-width leaf still gets one bar, placed at
        // minX.
        int bars = Math.max(1, Math.round((maxX - minX) * 2.0F));
        for (int i = 0; i < bars; i++) {
            // Bars are spread evenly over the leaf. For a 1.5-wide leaf with 3 bars the spacing is
            // 0.5, giving centres at minX + 0.25, 0.75 and 1.25, plus the offset.
            float x = minX + (i + 0.5F) * ((maxX - minX) / bars) + xOffset;
            renderCuboid(poseStack, consumer, metal, x - IRON_BAR_THICKNESS / 2.0F, IRON_RAIL_THICKNESS,
                    -0.15625F, x + IRON_BAR_THICKNESS / 2.0F, height, 0.15625F, packedLight);
        }
    }

    /**
     * Z-axis twin of renderIronXAxisLeaf, using the same bar-count and spacing arithmetic along Z.
     */
    private static void renderIronZAxisLeaf(VertexConsumer consumer, TextureAtlasSprite metal, PoseStack poseStack,
            float minZ, float maxZ, int height, float zOffset, int packedLight) {
        renderCuboid(poseStack, consumer, metal, -0.21875F, 0.125F, minZ + zOffset,
                0.21875F, 0.125F + IRON_RAIL_THICKNESS, maxZ + zOffset, packedLight);
        renderCuboid(poseStack, consumer, metal, -0.21875F, height * 0.48F, minZ + zOffset,
                0.21875F, height * 0.48F + IRON_RAIL_THICKNESS, maxZ + zOffset, packedLight);
        renderCuboid(poseStack, consumer, metal, -0.21875F, height * 0.8F, minZ + zOffset,
                0.21875F, height * 0.8F + IRON_RAIL_THICKNESS, maxZ + zOffset, packedLight);
        int bars = Math.max(1, Math.round((maxZ - minZ) * 2.0F));
        for (int i = 0; i < bars; i++) {
            float z = minZ + (i + 0.5F) * ((maxZ - minZ) / bars) + zOffset;
            renderCuboid(poseStack, consumer, metal, -0.15625F, IRON_RAIL_THICKNESS,
                    z - IRON_BAR_THICKNESS / 2.0F, 0.15625F, height, z + IRON_BAR_THICKNESS / 2.0F, packedLight);
        }
    }

    /**
     * Only lifting gates use this. It hides the parts of a raised panel that would show above the
     * frame.
     */
    private static void renderMovingCuboid(PoseStack poseStack, VertexConsumer consumer, TextureAtlasSprite sprite,
            float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int gateHeight, int packedLight) {
        // Example with height 3 and yOffset 0.6: visibleTop is 2.525. The top panel row starts at
        // 2.63 and is skipped entirely, while the middle row spans 1.63 to 2.57 and is trimmed to
        // 2.525.
        float visibleTop = gateHeight - TOP_HIDE_MARGIN;
        // A box starting above the limit is dropped rather than drawn with a negative height.
        if (minY > visibleTop) {
            return;
        }
        // Only maxY is clamped; the other five bounds pass through unchanged.
        renderCuboid(poseStack, consumer, sprite, minX, minY, minZ, maxX, Math.min(maxY, visibleTop), maxZ, packedLight);
    }

    /**
     * Emits an axis-aligned box as six quads in the current pose: +Z, -Z, -X, +X, top, then
     * bottom. Each face carries its outward normal. There are no face-culling checks, so hidden
     * faces between touching boxes are still emitted.
     */
    private static void renderCuboid(PoseStack poseStack, VertexConsumer consumer, TextureAtlasSprite sprite,
            float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int packedLight) {
        PoseStack.Pose pose = poseStack.m_85850_();
        // Each face lists its corners so that, paired with the fixed UVs in quad, the texture is
        // oriented consistently on that face.
        quad(pose, consumer, sprite, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0.0F, 0.0F, 1.0F, packedLight);
        quad(pose, consumer, sprite, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, 0.0F, 0.0F, -1.0F, packedLight);
        quad(pose, consumer, sprite, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, -1.0F, 0.0F, 0.0F, packedLight);
        quad(pose, consumer, sprite, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, 1.0F, 0.0F, 0.0F, packedLight);
        quad(pose, consumer, sprite, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, 0.0F, 1.0F, 0.0F, packedLight);
        quad(pose, consumer, sprite, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, 0.0F, -1.0F, 0.0F, packedLight);
    }

    /**
     * Maps the four corners to UVs (0,0), (1,0), (1,1) and (0,1). Every face therefore stretches
     * the same sprite region over itself, whatever its size.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
            float x1, float y1, float z1, float x2, float y2, float z2,
            float x3, float y3, float z3, float x4, float y4, float z4,
            float normalX, float normalY, float normalZ, int packedLight) {
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, sprite, x1, y1, z1, 0.0F, 0.0F, normalX, normalY, normalZ, packedLight);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, sprite, x2, y2, z2, 1.0F, 0.0F, normalX, normalY, normalZ, packedLight);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, sprite, x3, y3, z3, 1.0F, 1.0F, normalX, normalY, normalZ, packedLight);
        vertex(pose.m_252922_(), pose.m_252943_(), consumer, sprite, x4, y4, z4, 0.0F, 1.0F, normalX, normalY, normalZ, packedLight);
    }

    /**
     * Writes one fully opaque white vertex. Its UVs are scaled by 16 before the sprite lookup, its
     * overlay comes from CURRENT_OVERLAY, and its normal is transformed by the pose's normal
     * matrix.
     */
    private static void vertex(Matrix4f matrix, Matrix3f normalMatrix, VertexConsumer consumer, TextureAtlasSprite sprite,
            float x, float y, float z, float u, float v, float normalX, float normalY, float normalZ, int packedLight) {
        // CURRENT_OVERLAY.get() here is why m_7392_ must set the thread-local before any drawing
        // starts.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(sprite.m_118367_(u * 16.0F), sprite.m_118393_(v * 16.0F))
                .m_86008_(CURRENT_OVERLAY.get())
                .m_85969_(packedLight)
                .m_252939_(normalMatrix, normalX, normalY, normalZ)
                .m_5752_();
    }

}
