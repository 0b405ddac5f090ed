package net.lanriren.ancientwarfare.core.common.worksite;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

/**
 * Utility class for finding worksites at a given position.
 */
public final class WorkSites {
    /**
     * Half-width in X and Z of the box searched around a target, so the box is 33 blocks wide.
     */
    private static final int BOUNDED_SEARCH_RADIUS = 16;
    /**
     * Vertical half-height of the search, so worksites up to two blocks above or below the target
     * count, five layers in all.
     */
    private static final int BOUNDED_VERTICAL_RADIUS = 2;
    
    private WorkSites() {
    }
    
    /**
     * Gets the worksite at the specified position.
     * <p>
     * This is the same as {@link #getDirect(Level, BlockPos)}, except it tries to find
     * a nearby bounded worksite whose area contains the position if there's no worksite at the exact position.
     *
     * @param level The level to find the worksite in.
     * @param pos   The position to find the worksite at.
     * @return The worksite at the given position, or an empty Optional if there's no worksite.
     */
    public static Optional<WorkSite> get(Level level, BlockPos pos) {
        // A worksite at the exact position always wins, and the area search runs only when nothing
        // is there.
        return getDirect(level, pos).or(() -> findBoundedWorkSite(level, pos));
    }
    
    /**
     * Gets the worksite at the specified position.
     * <p>
     * The returned worksite will always be at the exact position.
     *
     * @param level The level to find the worksite in.
     * @param pos   The position to find the worksite at.
     * @return The worksite at the given position, or an empty Optional if there's no worksite.
     */
    public static Optional<WorkSite> getDirect(Level level, BlockPos pos) {
        // Null inputs, and positions that fail the level check, give an empty result instead of
        // throwing.
        if (level == null || pos == null || !level.m_46805_(pos)) {
            return Optional.empty();
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof WorkSite directWorkSite) {
            return Optional.of(directWorkSite);
        }
        // Block entities that do not implement WorkSite are passed to the platform layer to find a
        // compatible worksite.
        return AWCorePlatform.findCompatibleWorkSite(level, pos);
    }
    
    private static Optional<WorkSite> findBoundedWorkSite(Level level, BlockPos target) {
        // Only server levels are searched, so on a client this lookup is always empty.
        if (!(level instanceof ServerLevel serverLevel) || target == null || !level.m_46805_(target)) {
            return Optional.empty();
        }
        int minX = target.m_123341_() - BOUNDED_SEARCH_RADIUS;
        int minZ = target.m_123343_() - BOUNDED_SEARCH_RADIUS;
        int maxX = target.m_123341_() + BOUNDED_SEARCH_RADIUS;
        int maxZ = target.m_123343_() + BOUNDED_SEARCH_RADIUS;
        int width = BOUNDED_SEARCH_RADIUS * 2 + 1;
        int height = BOUNDED_VERTICAL_RADIUS * 2 + 1;
        int firstIndex = Integer.MAX_VALUE;
        WorkSite first = null;
        // Shifting right by 4 turns block coordinates into chunk coordinates, so the loops visit
        // every chunk the box touches; for example, x 0..32 gives chunks 0..2.
        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
                LevelChunk chunk = serverLevel.m_7726_().m_7131_(chunkX, chunkZ);
                // Chunks that come back null are skipped, and worksites in them are not found.
                if (chunk == null) {
                    continue;
                }
                for (var blockEntity : chunk.m_62954_().values()) {
                    if (!(blockEntity instanceof BoundedWorkSite boundedWorkSite) || blockEntity.m_58901_()) {
                        continue;
                    }
                    BlockPos workSitePos = blockEntity.m_58899_();
                    int offsetY = workSitePos.m_123342_() - target.m_123342_() + BOUNDED_VERTICAL_RADIUS;
                    if (workSitePos.m_123341_() >= minX && workSitePos.m_123341_() <= maxX
                        && workSitePos.m_123343_() >= minZ && workSitePos.m_123343_() <= maxZ
                        && offsetY >= 0 && offsetY < height
                        && boundedWorkSite.containsWorkTarget(target)) {
                        // Candidates are ranked by position in the box, Z first, then Y, then X
                        // from the minimum corner, so the choice does not depend on map iteration
                        // order. For example, a site at box offset x=0, y=0, z=1 gets index
                        // (1*5+0)*33 = 165.
                        int index = ((workSitePos.m_123343_() - minZ) * height + offsetY) * width
                            + workSitePos.m_123341_() - minX;
                        if (index < firstIndex) {
                            firstIndex = index;
                            first = boundedWorkSite;
                        }
                    }
                }
            }
        }
        return Optional.ofNullable(first);
    }
}
