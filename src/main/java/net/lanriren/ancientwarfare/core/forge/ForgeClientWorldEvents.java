/*
 * Client-side Forge event handlers that do two jobs: turn keyboard state into vehicle control
 * messages each tick, and draw world overlays after translucent blocks. The tick handler reads the
 * mount, sends movement, aim and fire messages through AWCoreNetwork, and keeps one latch so fire
 * sends once per key press. The render handler scans loaded chunks near the player, outlines work
 * areas, structure builder footprints and baton-selected NPCs, then draws translucent ghost
 * previews of pending structures. Two static maps keyed by template path, origin and facing hold
 * computed previews and GPU vertex buffers; the render pass frees ghost buffers whose key was not
 * drawn that frame.
 */
package net.lanriren.ancientwarfare.core.forge;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.client.BardMusicPlaybackManager;
import net.lanriren.ancientwarfare.core.client.LootContainerInfo;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedArea;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;
import net.lanriren.ancientwarfare.core.entity.BallistaTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.BatteringRamEntity;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetFixedEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetTurretEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.structure.AwsTemplatePlacer;
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.SurvivalStructureBuilderBlockEntity;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ForgeClientWorldEvents {
    /**
     * Radius in chunks around the player's chunk; 4 gives a 9 by 9 square of 81 chunks scanned
     * every frame.
     */
    private static final int CHUNK_RENDER_RADIUS = 4;
    /**
     * When the preview map reaches this size it is emptied whole, not trimmed entry by entry.
     */
    private static final int MAX_PREVIEW_CACHE_ENTRIES = 64;
    /**
     * Ghost alpha; AlphaVertexConsumer turns 0.32 into round(81.6) = 82 out of 255.
     */
    private static final float PREVIEW_ALPHA = 0.32F;
    /**
     * Previews with more blocks than this are baked into cached vertex buffers instead of being
     * drawn block by block each frame.
     */
    private static final int LARGE_PREVIEW_THRESHOLD = 2048;
    /**
     * Blocks baked per frame for a large preview; 5000 blocks take four frames: 1536, 1536, 1536
     * and 392.
     */
    private static final int LARGE_PREVIEW_BLOCKS_PER_BATCH = 1536;
    /**
     * Holds computed previews so a template is not resolved again every frame for the same builder
     * setup.
     */
    private static final Map<PreviewKey, AwsTemplatePlacer.PreviewData> PREVIEW_CACHE = new HashMap<>();
    /**
     * Holds GPU buffers for large previews; each value must be closed before it is dropped, which
     * both the eviction in renderWorkBounds and the reset in structurePreview do.
     */
    private static final Map<PreviewKey, GhostPreviewCache> GHOST_PREVIEW_CACHE = new HashMap<>();

    private ForgeClientWorldEvents() {
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the end phase only, so each tick sends input at most once.
        if (event.phase == TickEvent.Phase.END) {
            BardMusicPlaybackManager.clientTick();
            LootContainerInfo.tick();
            handleVehicleInput();
        }
    }

    /**
     * State of the space key on the previous tick; comparing against it turns a held key into a
     * single fire message.
     */
    private static boolean ballistaFireWasDown = false;

    private static void handleVehicleInput() {
        Minecraft mc = Minecraft.m_91087_();
        // Input is ignored while a screen is open, so typing in a GUI does not steer a vehicle.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        Entity mount = mc.f_91074_.m_20202_();
        // Every branch below assumes the mount is a ChestPushcartEntity; any other mount leaves
        // input untouched, including the fire latch.
        if (!(mount instanceof ChestPushcartEntity cart)) {
            return;
        }
        long window = mc.m_91268_().m_85439_();
        // Each axis ends up as -1, 0 or +1: opposite keys held together cancel out.
        float forward = 0.0F;
        float turn = 0.0F;
        // GLFW key codes: W, S, A, D
        if (InputConstants.m_84830_(window, 87)) {
            forward += 1.0F;
        }
        if (InputConstants.m_84830_(window, 83)) {
            forward -= 1.0F;
        }
        if (InputConstants.m_84830_(window, 65)) {
            turn += 1.0F;
        }
        if (InputConstants.m_84830_(window, 68)) {
            turn -= 1.0F;
        }
        // Movement keys mean different things per vehicle; the first matching type wins, and the
        // final else treats the mount as a plain cart.
        if (mount instanceof BallistaTurretStandEntity) {
            if (forward != 0.0F || turn != 0.0F) {
                // For the ballista stand the keys aim instead of moving: forward goes out as the
                // first value and turn goes out reversed and doubled, so A sends -2.
                AWCoreNetwork.sendAdjustBallistaTurret(forward, -turn * 2.0F);
            }
        } else if (mount instanceof CatapultTurretStandEntity stand) {
            if (forward != 0.0F || turn != 0.0F) {
                AWCoreNetwork.sendVehicleInput(forward, -turn);
                if (forward != 0.0F && mc.f_91074_ != null) {
                    // Predicts the velocity bonus shown to the player: a bonus of 0.12 with W held
                    // gives 12 + 1 = 13 percent; a bonus of 0.30 gives 31, clamped to 30.
                    int nextPercent = Math.max(0, Math.min(30, Math.round(stand.getVelocityBonus() * 100.0F + forward)));
                    mc.f_91074_.m_5661_(Component.m_237110_("guistrings.vehicle.catapult_velocity_bonus", nextPercent), true);
                }
            }
        } else if (mount instanceof CannonMobileEntity cartCannon) {
            // Mobile cannons and plain carts apply input locally and send it every tick, zero
            // included, so releasing the keys also reaches the server as a stop.
            cartCannon.setVehicleInput(forward, turn);
            AWCoreNetwork.sendVehicleInput(forward, turn);
        } else if (mount instanceof CannonTurretStandEntity) {
            if (forward != 0.0F || turn != 0.0F) {
                // Turret stands send only while a key is held, with turn reversed as for the
                // catapult stand.
                AWCoreNetwork.sendVehicleInput(forward, -turn);
            }
        } else if (mount instanceof TrebuchetTurretEntity turret) {
            if (forward != 0.0F || turn != 0.0F) {
                AWCoreNetwork.sendVehicleInput(forward, turn);
                if (forward != 0.0F && mc.f_91074_ != null) {
                    int nextPercent = Math.max(0, Math.min(30, Math.round(turret.getVelocityBonus() * 100.0F + forward)));
                    mc.f_91074_.m_5661_(Component.m_237110_("guistrings.vehicle.catapult_velocity_bonus", nextPercent), true);
                }
            }
        } else if (mount instanceof TrebuchetFixedEntity fixedTrebuchet) {
            // The fixed trebuchet ignores turn keys; only forward and back are sent, as velocity
            // bonus changes.
            if (forward != 0.0F) {
                AWCoreNetwork.sendVehicleInput(forward, 0F);
                if (mc.f_91074_ != null) {
                    int nextPercent = Math.max(0, Math.min(30, Math.round(fixedTrebuchet.getVelocityBonus() * 100.0F + forward)));
                    mc.f_91074_.m_5661_(Component.m_237110_("guistrings.vehicle.catapult_velocity_bonus", nextPercent), true);
                }
            }
        } else {
            cart.setVehicleInput(forward, turn);
            AWCoreNetwork.sendVehicleInput(forward, turn);
        }

        // GLFW key code 32 is the space bar (fire)
        if (mount instanceof CatapultMobileEntity
                && !(mount instanceof CatapultTurretStandEntity)
                && !(mount instanceof TrebuchetFixedEntity)) {
            float bYaw = 0.0F;
            float bPitch = 0.0F;
            CatapultMobileEntity siege = (CatapultMobileEntity) mount;
            // Mounts reporting a fixed turret get no yaw; pitch keys still work.
            if (!siege.hasFixedTurret()) {
                if (ForgeClientInputEvents.BALLISTA_LEFT.m_90857_()) {
                    bYaw -= 1.5F;
                }
                if (ForgeClientInputEvents.BALLISTA_RIGHT.m_90857_()) {
                    bYaw += 1.5F;
                }
            }
            if (ForgeClientInputEvents.BALLISTA_UP.m_90857_()) {
                bPitch += 1.0F;
            }
            if (ForgeClientInputEvents.BALLISTA_DOWN.m_90857_()) {
                bPitch -= 1.0F;
            }
            if (bYaw != 0.0F || bPitch != 0.0F) {
                AWCoreNetwork.sendAdjustBallistaTurret(bPitch, bYaw);
                if (bPitch != 0.0F && mc.f_91074_ != null) {
                    // Pitch changes also move the velocity bonus, so the same clamped 0 to 30
                    // percent preview is shown.
                    int nextPercent = Math.max(0, Math.min(30, Math.round(siege.getVelocityBonus() * 100.0F + bPitch)));
                    mc.f_91074_.m_5661_(Component.m_237110_("guistrings.vehicle.catapult_velocity_bonus", nextPercent), true);
                }
            }
            boolean spaceDown = InputConstants.m_84830_(window, 32);
            // Fires only on the tick the key goes from up to down.
            if (spaceDown && !ballistaFireWasDown) {
                AWCoreNetwork.sendFireBallista();
            }
            ballistaFireWasDown = spaceDown;
        } else if (mount instanceof CatapultTurretStandEntity) {
            boolean spaceDown = InputConstants.m_84830_(window, 32);
            if (spaceDown && !ballistaFireWasDown) {
                AWCoreNetwork.sendFireBallista();
            }
            ballistaFireWasDown = spaceDown;
        } else if (mount instanceof CannonTurretStandEntity) {
            boolean spaceDown = InputConstants.m_84830_(window, 32);
            if (spaceDown && !ballistaFireWasDown) {
                AWCoreNetwork.sendFireBallista();
            }
            ballistaFireWasDown = spaceDown;
        } else if (mount instanceof TrebuchetFixedEntity) {
            boolean spaceDown = InputConstants.m_84830_(window, 32);
            if (spaceDown && !ballistaFireWasDown) {
                AWCoreNetwork.sendFireBallista();
            }
            ballistaFireWasDown = spaceDown;
        } else if (mount instanceof HwachaEntity) {
            boolean spaceDown = InputConstants.m_84830_(window, 32);
            // The hwacha sends a fire message on every tick space is held, not only on the press;
            // the latch is still updated.
            if (spaceDown) {
                AWCoreNetwork.sendFireBallista();
            }
            ballistaFireWasDown = spaceDown;
        } else if (mount instanceof BatteringRamEntity) {
            boolean spaceDown = InputConstants.m_84830_(window, 32);
            if (spaceDown && !ballistaFireWasDown) {
                AWCoreNetwork.sendFireBallista();
            }
            ballistaFireWasDown = spaceDown;
        }

        // Second pass for aim and fire of cannons and ballistas, independent of the movement
        // branch above.
        if (mount instanceof CannonMobileEntity) {
            float bPitch = 0.0F;
            if (ForgeClientInputEvents.BALLISTA_UP.m_90857_()) bPitch += 1.0F;
            if (ForgeClientInputEvents.BALLISTA_DOWN.m_90857_()) bPitch -= 1.0F;
            if (bPitch != 0.0F) {
                // Cannon carts aim only by pitch; yaw is sent as zero.
                AWCoreNetwork.sendAdjustBallistaTurret(bPitch, 0.0F);
            }
        } else if (mount instanceof BallistaMobileEntity) {
            float bPitch = 0.0F;
            float bYaw = 0.0F;
            // Ballista stands already aimed with WASD above, so the aim keys are skipped for them
            // here.
            if (!(mount instanceof BallistaTurretStandEntity)) {
                if (ForgeClientInputEvents.BALLISTA_UP.m_90857_()) bPitch += 1.0F;
                if (ForgeClientInputEvents.BALLISTA_DOWN.m_90857_()) bPitch -= 1.0F;
                if (ForgeClientInputEvents.BALLISTA_LEFT.m_90857_()) bYaw -= 1.5F;
                if (ForgeClientInputEvents.BALLISTA_RIGHT.m_90857_()) bYaw += 1.5F;
            }
            if (bPitch != 0.0F || bYaw != 0.0F) {
                AWCoreNetwork.sendAdjustBallistaTurret(bPitch, bYaw);
            }

            boolean spaceDown = InputConstants.m_84830_(window, 32);
            if (spaceDown && !ballistaFireWasDown) {
                AWCoreNetwork.sendFireBallista();
            }
            ballistaFireWasDown = spaceDown;
        } else if (!(mount instanceof CatapultMobileEntity)
                && !(mount instanceof CannonTurretStandEntity)) {
            ballistaFireWasDown = false;
        }

    }

    @SubscribeEvent
    public static void renderWorkBounds(RenderLevelStageEvent event) {
        // Everything is drawn in one stage after translucent blocks, so outlines and ghosts are
        // layered over finished terrain and water.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        // Loot container info is drawn before the pose is moved to world space, with the camera
        // position passed in.
        LootContainerInfo.render(poseStack, bufferSource, camera);
        VertexConsumer lineConsumer = bufferSource.m_6299_(RenderType.m_110504_());
        List<SurvivalStructureBuilderBlockEntity> structureBuilders = new ArrayList<>();
        poseStack.m_85836_();
        // After this translation the pose takes plain world coordinates; it is undone by the
        // matching pop at the end of the method.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        // Shifting a block coordinate right by 4 gives its chunk: x = -1 maps to chunk -1, x = 17
        // to chunk 1.
        int centerChunkX = mc.f_91074_.m_20183_().m_123341_() >> 4;
        int centerChunkZ = mc.f_91074_.m_20183_().m_123343_() >> 4;
        for (int chunkX = centerChunkX - CHUNK_RENDER_RADIUS; chunkX <= centerChunkX + CHUNK_RENDER_RADIUS; chunkX++) {
            for (int chunkZ = centerChunkZ - CHUNK_RENDER_RADIUS; chunkZ <= centerChunkZ + CHUNK_RENDER_RADIUS; chunkZ++) {
                // Chunks not loaded on the client are skipped, so areas at the edge of view may
                // show no outline.
                if (!mc.f_91073_.m_7232_(chunkX, chunkZ)) {
                    continue;
                }
                LevelChunk chunk = mc.f_91073_.m_6325_(chunkX, chunkZ);
                // A block entity can match both checks; builders are also collected so their
                // ghosts are drawn after every line box is done.
                for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                    if (blockEntity instanceof BoundedArea boundedArea) {
                        renderBounds(poseStack, lineConsumer, boundedArea);
                    }
                    if (blockEntity instanceof SurvivalStructureBuilderBlockEntity builder) {
                        structureBuilders.add(builder);
                        renderStructureBuilderBounds(poseStack, lineConsumer, builder);
                    }
                }
            }
        }
        renderSelectedNpcBoxes(poseStack, lineConsumer, mc);
        // Lines for all outlines are finished before ghost drawing starts on the translucent
        // render type.
        bufferSource.m_109912_(RenderType.m_110504_());
        // Collects keys of large ghosts drawn this frame; the eviction below relies on it to keep
        // their buffers alive.
        Set<PreviewKey> visibleGhosts = new HashSet<>();
        for (SurvivalStructureBuilderBlockEntity builder : structureBuilders) {
            renderStructureBuilderGhost(poseStack, bufferSource, mc, builder, visibleGhosts);
        }
        bufferSource.m_109912_(RenderType.m_110466_());
        // Release cached vertex buffers of previews that were not drawn this frame
        GHOST_PREVIEW_CACHE.entrySet().removeIf(entry -> {
            if (visibleGhosts.contains(entry.getKey())) {
                return false;
            }
            entry.getValue().close();
            return true;
        });
        poseStack.m_85849_();
    }

    private static void renderStructureBuilderBounds(PoseStack poseStack, VertexConsumer lineConsumer, SurvivalStructureBuilderBlockEntity builder) {
        AwsTemplatePlacer.PreviewData preview = structurePreview(builder);
        if (preview == null) {
            return;
        }
        // Preview corners are inclusive block positions, so the far corner is pushed out by one:
        // min (0,64,0) and max (2,66,2) outline a 3 by 3 by 3 box.
        AABB box = new AABB(
                preview.min().m_123341_(), preview.min().m_123342_(), preview.min().m_123343_(),
                preview.max().m_123341_() + 1.0D, preview.max().m_123342_() + 1.0D, preview.max().m_123343_() + 1.0D);
        LevelRenderer.m_109646_(poseStack, lineConsumer, box, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void renderStructureBuilderGhost(
            PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource,
            Minecraft mc,
            SurvivalStructureBuilderBlockEntity builder,
            Set<PreviewKey> visibleGhosts) {
        AwsTemplatePlacer.PreviewData preview = structurePreview(builder);
        if (preview == null) {
            return;
        }
        var blocks = preview.blocks();
        // Large previews take the cached batch path; the key is built the same way as in
        // structurePreview, from the template text after its four-character prefix.
        if (blocks.size() > LARGE_PREVIEW_THRESHOLD) {
            String configured = builder.templateName();
            PreviewKey key = new PreviewKey(configured.substring(4), builder.buildOrigin(), builder.buildFacing());
            visibleGhosts.add(key);
            GhostPreviewCache cache = GHOST_PREVIEW_CACHE.computeIfAbsent(key, ignored -> new GhostPreviewCache(preview));
            // Bakes one more batch if any blocks remain, then draws every batch baked so far, so a
            // large ghost fills in over several frames.
            cache.buildNextBatch(mc);
            cache.render(poseStack);
            return;
        }
        // Each block is drawn through a wrapper that forces the fixed alpha; every render type
        // request goes to the translucent one.
        MultiBufferSource ghostBuffers = ignored -> new AlphaVertexConsumer(bufferSource.m_6299_(RenderType.m_110466_()), PREVIEW_ALPHA);
        for (var previewBlock : blocks) {
            BlockPos pos = previewBlock.pos();
            BlockState state = previewBlock.state();
            // Once building has started, skip blocks that are already placed
            if (builder.buildPhase() >= 1
                    && mc.f_91073_.m_8055_(pos) == state) {
                continue;
            }
            poseStack.m_85836_();
            // Blocks are placed at absolute positions since the pose already cancels the camera.
            poseStack.m_252880_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            mc.m_91289_().m_110912_(state, poseStack, ghostBuffers,
                    15728880, OverlayTexture.f_118083_);
            poseStack.m_85849_();
        }
    }

    /**
     * Returns null when there is nothing to preview: builder phase above 2, no template, a
     * template without the "aws:" prefix, or a blank path after it.
     */
    private static AwsTemplatePlacer.PreviewData structurePreview(SurvivalStructureBuilderBlockEntity builder) {
        String configured = builder.templateName();
        if (builder.buildPhase() > 2
                || configured == null || !configured.startsWith("aws:")) {
            return null;
        }
        String path = configured.substring(4);
        if (path.isBlank()) {
            return null;
        }
        // Origin and facing are part of the key, so moving or turning the builder computes a fresh
        // preview.
        PreviewKey key = new PreviewKey(path, builder.buildOrigin(), builder.buildFacing());
        try {
            AwsTemplatePlacer.PreviewData preview = PREVIEW_CACHE.get(key);
            if (preview == null) {
                // On overflow both maps are reset together; ghost buffers are closed first so
                // their GPU memory is released.
                if (PREVIEW_CACHE.size() >= MAX_PREVIEW_CACHE_ENTRIES) {
                    PREVIEW_CACHE.clear();
                    GHOST_PREVIEW_CACHE.values().forEach(GhostPreviewCache::close);
                    GHOST_PREVIEW_CACHE.clear();
                }
                preview = AwsTemplatePlacer.preview(path, key.origin(), key.facing());
                PREVIEW_CACHE.put(key, preview);
            }
            return preview;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Record equality over path, origin and facing makes it usable as a map key for both caches.
     */
    private record PreviewKey(String path, BlockPos origin, Direction facing) {
    }

    /** Builds a large preview incrementally into vertex buffers, a batch of blocks per frame. */
    private static final class GhostPreviewCache implements AutoCloseable {
        private final AwsTemplatePlacer.PreviewData preview;
        /**
         * Buffers baked so far, in block order; each holds up to 1536 blocks.
         */
        private final List<VertexBuffer> batches = new ArrayList<>();
        /**
         * Index of the first block not yet baked; equal to the block count once done.
         */
        private int nextBlock;

        private GhostPreviewCache(AwsTemplatePlacer.PreviewData preview) {
            this.preview = preview;
        }

        /**
         * Bakes the next slice of blocks into a new static vertex buffer; does nothing once all
         * blocks are consumed.
         */
        private void buildNextBatch(Minecraft mc) {
            var blocks = preview.blocks();
            if (nextBlock >= blocks.size()) {
                return;
            }
            RenderType renderType = RenderType.m_110466_();
            BufferBuilder builder = new BufferBuilder(renderType.m_110507_());
            builder.m_166779_(renderType.m_173186_(), renderType.m_110508_());
            // All blocks of a batch go through one builder with the alpha forced to the preview
            // value.
            MultiBufferSource target = ignored -> new AlphaVertexConsumer(builder, PREVIEW_ALPHA);
            PoseStack blockPose = new PoseStack();
            BlockPos min = preview.min();
            int end = Math.min(nextBlock + LARGE_PREVIEW_BLOCKS_PER_BATCH, blocks.size());
            while (nextBlock < end) {
                var previewBlock = blocks.get(nextBlock);
                BlockPos pos = previewBlock.pos();
                blockPose.m_85836_();
                // Vertices are stored relative to the preview's min corner; render adds min back,
                // so baked buffers stay in small local coordinates.
                blockPose.m_252880_(pos.m_123341_() - min.m_123341_(), pos.m_123342_() - min.m_123342_(), pos.m_123343_() - min.m_123343_());
                mc.m_91289_().m_110912_(previewBlock.state(), blockPose, target,
                        15728880, OverlayTexture.f_118083_);
                blockPose.m_85849_();
                nextBlock++;
            }
            // If the batch produced no vertices, no buffer is added, but the index has still moved
            // past those blocks, so they are not tried again.
            BufferBuilder.RenderedBuffer rendered = builder.m_231168_();
            if (rendered != null) {
                VertexBuffer vertexBuffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
                vertexBuffer.m_85921_();
                vertexBuffer.m_231221_(rendered);
                VertexBuffer.m_85931_();
                batches.add(vertexBuffer);
            }
        }

        /**
         * Draws all baked batches at the preview's min corner, using the caller's camera-relative
         * pose.
         */
        private void render(PoseStack poseStack) {
            if (batches.isEmpty()) {
                return;
            }
            RenderType renderType = RenderType.m_110466_();
            poseStack.m_85836_();
            BlockPos min = preview.min();
            poseStack.m_252880_(min.m_123341_(), min.m_123342_(), min.m_123343_());
            renderType.m_110185_();
            // Each batch is bound and drawn with the current pose matrix and the projection
            // matrix; the render type's state calls wrap the whole loop once.
            for (VertexBuffer batch : batches) {
                batch.m_85921_();
                batch.m_253207_(poseStack.m_85850_().m_252922_(), RenderSystem.getProjectionMatrix(), GameRenderer.m_172649_());
            }
            VertexBuffer.m_85931_();
            renderType.m_110188_();
            poseStack.m_85849_();
        }

        @Override
        public void close() {
            // Frees every GPU buffer; the cache then draws nothing, and its index stays at the end
            // so it does not rebuild.
            batches.forEach(VertexBuffer::close);
            batches.clear();
        }
    }

    /** Passes vertices through while replacing every color's alpha with a fixed value. */
    private static final class AlphaVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final int alpha;

        private AlphaVertexConsumer(VertexConsumer delegate, float alphaScale) {
            this.delegate = delegate;
            // The scale is clamped into 0 to 255 after scaling, so values outside 0 to 1 still
            // give a valid byte.
            this.alpha = Math.max(0, Math.min(255, Math.round(alphaScale * 255.0F)));
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            // Returning the wrapper rather than the delegate keeps chained calls going through the
            // alpha override.
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int ignoredAlpha) {
            // The alpha argument is dropped and the fixed alpha is passed on; red, green and blue
            // are unchanged.
            delegate.m_6122_(r, g, b, alpha);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int ignoredAlpha) {
            // The default color path is overridden the same way, so both color routes get the
            // fixed alpha.
            delegate.m_7404_(r, g, b, alpha);
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }
    }

    /**
     * Outlines NPCs selected by a command baton, only while one is held in either hand; the first
     * held stack is preferred when both are batons.
     */
    private static void renderSelectedNpcBoxes(PoseStack poseStack, VertexConsumer lineConsumer, Minecraft mc) {
        if (!(mc.f_91074_.m_21205_().m_41720_() instanceof CommandBatonItem)
                && !(mc.f_91074_.m_21206_().m_41720_() instanceof CommandBatonItem)) {
            return;
        }

        ItemStack baton = mc.f_91074_.m_21205_().m_41720_() instanceof CommandBatonItem
                ? mc.f_91074_.m_21205_()
                : mc.f_91074_.m_21206_();
        // Only NPCs within 128 blocks of the player's box in every direction are considered.
        AABB searchBox = mc.f_91074_.m_20191_().m_82400_(128.0D);
        var npcs = mc.f_91073_.m_6443_(PlayerOwnedNpcEntity.class, searchBox, npc ->
                npc.m_6084_()
                        && npc.getOwner().map(owner -> owner.equals(mc.f_91074_.m_20148_())).orElse(true)
                        && CommandBatonItem.selectsNpc(baton, npc.m_20148_()));

        for (PlayerOwnedNpcEntity npc : npcs) {
            // The outline is grown by 0.06 so it draws just outside the NPC's own hitbox.
            AABB box = npc.m_20191_().m_82400_(0.06D);
            LevelRenderer.m_109646_(poseStack, lineConsumer, box, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static void renderBounds(PoseStack poseStack, VertexConsumer lineConsumer, BoundedArea boundedArea) {
        BlockPos min = boundedArea.getBoundsMin();
        BlockPos max = boundedArea.getBoundsMax();
        // Animal farm areas are drawn three blocks above their max y, other work areas one, since
        // max is an inclusive block position.
        double yMax = max.m_123342_() + (boundedArea instanceof AnimalFarmBlockEntity ? 3.0D : 1.0D);
        AABB box = new AABB(
                min.m_123341_(), min.m_123342_(), min.m_123343_(),
                max.m_123341_() + 1.0D, yMax, max.m_123343_() + 1.0D);
        // Work areas use 0.9 alpha, slightly softer than the opaque builder and NPC outlines.
        LevelRenderer.m_109646_(poseStack, lineConsumer, box, 1.0F, 1.0F, 1.0F, 0.9F);
    }
}
