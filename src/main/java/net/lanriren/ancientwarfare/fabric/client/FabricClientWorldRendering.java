/*
 * Draws debug-style overlays into the world after translucent geometry has been rendered. On each
 * frame it first lets LootContainerInfo draw, then pushes a pose translated by the negative camera
 * position so boxes can be given in world coordinates. It outlines every BoundedArea block entity
 * in loaded chunks near the player and every NPC selected by a held command baton, then pops the
 * pose and flushes the line buffer so the outlines appear in the same frame.
 */
package net.lanriren.ancientwarfare.fabric.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.LevelRenderer;
import net.lanriren.ancientwarfare.core.client.LootContainerInfo;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedArea;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;

@Environment(EnvType.CLIENT)
public final class FabricClientWorldRendering {
    /**
     * A radius of 4 scans a 9 × 9 square of 81 chunks centred on the player's chunk.
     */
    private static final int CHUNK_RADIUS = 4;

    private FabricClientWorldRendering() {
    }

    public static void register() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(context -> {
            Minecraft client = Minecraft.m_91087_();
            if (client.f_91073_ == null || client.f_91074_ == null) {
                return;
            }
            PoseStack poses = context.matrixStack();
            Vec3 camera = context.camera().m_90583_();
            MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_();
            // LootContainerInfo.render is called before the translate and is given the camera
            // position itself.
            LootContainerInfo.render(poses, buffers, camera);
            VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
            poses.m_85836_();
            // After this translate, boxes built from block coordinates land at the right spot
            // relative to the camera.
            poses.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
            // Shifting right by 4 floors the block coordinate to a chunk coordinate, negatives
            // included: x = 37 gives 2 and x = -1 gives -1.
            int chunkX = client.f_91074_.m_20183_().m_123341_() >> 4;
            int chunkZ = client.f_91074_.m_20183_().m_123343_() >> 4;
            for (int x = chunkX - CHUNK_RADIUS; x <= chunkX + CHUNK_RADIUS; x++) {
                for (int z = chunkZ - CHUNK_RADIUS; z <= chunkZ + CHUNK_RADIUS; z++) {
                    // Chunks for which client.f_91073_.m_7232_(x, z) is false are skipped before
                    // any block entities are read.
                    if (!client.f_91073_.m_7232_(x, z)) {
                        continue;
                    }
                    for (BlockEntity blockEntity : client.f_91073_.m_6325_(x, z).m_62954_().values()) {
                        if (blockEntity instanceof BoundedArea area) {
                            renderBounds(poses, lines, area);
                        }
                    }
                }
            }
            renderSelectedNpcs(poses, lines, client);
            // This pop pairs with the push above, and the flush draws the queued lines for this
            // frame.
            poses.m_85849_();
            buffers.m_109912_(RenderType.m_110504_());
        });
    }

    private static void renderSelectedNpcs(PoseStack poses, VertexConsumer lines, Minecraft client) {
        // Selections are drawn only while a baton is held; when both hands hold one, the main-hand
        // baton is used.
        if (!(client.f_91074_.m_21205_().m_41720_() instanceof CommandBatonItem)
                && !(client.f_91074_.m_21206_().m_41720_() instanceof CommandBatonItem)) {
            return;
        }
        ItemStack baton = client.f_91074_.m_21205_().m_41720_() instanceof CommandBatonItem
                ? client.f_91074_.m_21205_() : client.f_91074_.m_21206_();
        // The search covers the player's box grown by 128. An NPC passes when entity.m_6084_() is
        // true, its owner equals the player's id or it has no owner at all, and the baton selects
        // its id.
        for (PlayerOwnedNpcEntity npc : client.f_91073_.m_6443_(PlayerOwnedNpcEntity.class,
                client.f_91074_.m_20191_().m_82400_(128.0),
                entity -> entity.m_6084_()
                        && entity.getOwner().map(client.f_91074_.m_20148_()::equals).orElse(true)
                        && CommandBatonItem.selectsNpc(baton, entity.m_20148_()))) {
            // The box is grown by 0.06 so the white outline sits just outside the NPC.
            LevelRenderer.m_109646_(poses, lines, npc.m_20191_().m_82400_(0.06), 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private static void renderBounds(PoseStack poses, VertexConsumer lines, BoundedArea area) {
        BlockPos min = area.getBoundsMin();
        BlockPos max = area.getBoundsMax();
        // Adding 1 to the max corner covers the whole last block, and animal farms are drawn 3
        // blocks tall instead of 1: min (0,64,0) and max (4,64,4) give a box from 0 to 5 on x and
        // z, and from 64 to 65, or 64 to 67 for a farm.
        double cap = area instanceof AnimalFarmBlockEntity ? 3.0 : 1.0;
        LevelRenderer.m_109646_(poses, lines, new AABB(
                min.m_123341_(), min.m_123342_(), min.m_123343_(),
                max.m_123341_() + 1.0, max.m_123342_() + cap, max.m_123343_() + 1.0),
                1.0f, 1.0f, 1.0f, 0.9f);
    }
}
