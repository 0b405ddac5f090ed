/*
 * Forces or releases a chunk for a block owner on Forge by handing the request to Forge's chunk
 * manager under the "ancientwarfare" id.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.lanriren.ancientwarfare.core.common.platform.PlatformChunkLoader;

public class ForgeChunkLoader implements PlatformChunkLoader {
    @Override
    public boolean setForced(ServerLevel level, BlockPos owner, ChunkPos chunk, boolean forced, boolean ticking) {
        // Forge's boolean result is returned unchanged.
        return ForgeChunkManager.forceChunk(level, "ancientwarfare", owner, chunk.f_45578_, chunk.f_45579_, forced, ticking);
    }
}
