// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common.world;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ForgeChunkManager {
  private static final Set<String> FORCED = new HashSet<>();

  // Keeps the forced set per level, mod, owner and chunk; true when the request changed it.
  public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ,
      boolean add, boolean ticking) {
    String chunk = System.identityHashCode(level) + "/" + chunkX + "," + chunkZ + "/";
    String key = chunk + modId + "/" + owner;
    boolean changed = add ? FORCED.add(key) : FORCED.remove(key);
    // The level keeps the chunk forced while any owner still holds it.
    level.setChunkForced(chunkX, chunkZ, FORCED.stream().anyMatch(k -> k.startsWith(chunk)));
    return changed;
  }
}
