package net.lanriren.ancientwarfare.core.common.worksite;

import net.minecraft.core.BlockPos;

/**
 * Interface for a worksite that operates on an area.
 */
public interface BoundedArea {
    /**
     * Gets the minimum bounds of this worksite.
     *
     * @return The minimum bounds of this worksite.
     */
    BlockPos getBoundsMin();
    
    /**
     * Gets the maximum bounds of this worksite.
     *
     * @return The maximum bounds of this worksite.
     */
    BlockPos getBoundsMax();
    
    /**
     * Checks if this worksite contains the specified BlockPos.
     *
     * @param pos The BlockPos to check containment for.
     * @return {@code true} if this worksite contains the BlockPos.
     */
    boolean containsWorkTarget(BlockPos pos);
}
