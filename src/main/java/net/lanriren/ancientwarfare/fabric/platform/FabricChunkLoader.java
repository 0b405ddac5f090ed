/*
 * Forces or releases a chunk on the server by passing the chunk's f_45578_ and f_45579_ fields to
 * the level's setChunkForced; a null level or chunk returns false without touching the level.
 */
package net.lanriren.ancientwarfare.fabric.platform;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.lanriren.ancientwarfare.core.common.platform.PlatformChunkLoader;

public final class FabricChunkLoader implements PlatformChunkLoader {
    @Override
    public boolean setForced(ServerLevel level, BlockPos owner, ChunkPos chunk, boolean forced, boolean ticking) {
        // Returning false here lets callers treat missing input the same as a refused change.
        if (level == null || chunk == null) return false;
        return level.setChunkForced(chunk.f_45578_, chunk.f_45579_, forced);
    }
}
