package net.lanriren.ancientwarfare.fabric.platform;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.lanriren.ancientwarfare.core.common.platform.PlatformChunkLoader;

/**
 * Chunk forcing goes straight to the level. The owner position and the ticking flag are not used
 * here.
 */
public final class FabricChunkLoader implements PlatformChunkLoader {
    @Override
    public boolean setForced(class_3218 level, class_2338 owner, class_1923 chunk, boolean forced, boolean ticking) {
        // A null level or chunk returns false and no chunk is touched.
        if (level == null || chunk == null) return false;
        return level.method_17988(chunk.field_9181, chunk.field_9180, forced);
    }
}
