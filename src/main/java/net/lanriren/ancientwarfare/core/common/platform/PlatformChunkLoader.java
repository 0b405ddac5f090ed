/*
 * Forces or releases a chunk for the block at ownerPos; AWCorePlatform returns the boolean result
 * unchanged.
 */
package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public interface PlatformChunkLoader {
  boolean setForced(ServerLevel level, BlockPos ownerPos, ChunkPos chunkPos, boolean forced, boolean ticking);
}
