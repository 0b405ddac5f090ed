/*
 * Keeps the chunks around the block forced while it ticks on a server level, reconciling on the
 * first tick and then once every 41 ticks. It compares the chunks it holds with the wanted set,
 * releases the ones no longer wanted and forces the missing ones. releaseChunkLoading drops every
 * held chunk.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public class ChunkLoaderBlockEntity extends BlockEntity {

    private static final int REFRESH_INTERVAL = 40;
    /**
     * A radius of 1 gives a 3x3 square of 9 chunks. A block in chunk (1, 1) wants chunks 0 through
     * 2 on both axes.
     */
    private static final int RADIUS = 1;

    /**
     * Holds only chunks whose forcing succeeded.
     */
    private final Set<Long> forcedChunks = new HashSet<>();
    private int refreshCooldown;

    public ChunkLoaderBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.CHUNK_LOADER_SIMPLE), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ChunkLoaderBlockEntity chunkLoader) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (chunkLoader.refreshCooldown > 0) {
            chunkLoader.refreshCooldown--;
            return;
        }
        chunkLoader.refreshCooldown = REFRESH_INTERVAL;
        chunkLoader.refreshChunkLoading(serverLevel);
    }

    public void releaseChunkLoading() {
        if (f_58857_ instanceof ServerLevel serverLevel) {
            setForcedChunks(serverLevel, java.util.Set.of());
        }
    }

    private void refreshChunkLoading(ServerLevel serverLevel) {
        setForcedChunks(serverLevel, desiredForcedChunks());
    }

    private void setForcedChunks(ServerLevel serverLevel, Set<Long> desired) {
        for (long chunk : Set.copyOf(forcedChunks)) {
            if (!desired.contains(chunk)) {
                // Forcing and releasing both always use ticking mode true, so no mode tracking is
                // needed.
                AWCorePlatform.setChunkForced(serverLevel, f_58858_, new ChunkPos(chunk), false, true);
                forcedChunks.remove(chunk);
            }
        }
        for (long chunk : desired) {
            // Failed requests are not recorded, so the next refresh tries them again.
            if (!forcedChunks.contains(chunk)
                    && AWCorePlatform.setChunkForced(serverLevel, f_58858_, new ChunkPos(chunk), true, true)) {
                forcedChunks.add(chunk);
            }
        }
    }

    private Set<Long> desiredForcedChunks() {
        Set<Long> chunks = new HashSet<>();
        ChunkPos center = new ChunkPos(f_58858_);
        for (int chunkX = center.f_45578_ - RADIUS; chunkX <= center.f_45578_ + RADIUS; chunkX++) {
            for (int chunkZ = center.f_45579_ - RADIUS; chunkZ <= center.f_45579_ + RADIUS; chunkZ++) {
                chunks.add(ChunkPos.m_45589_(chunkX, chunkZ));
            }
        }
        return chunks;
    }
}
