/*
 * Pure X/Z rectangle math for a worksite's work area: an area is valid only when each side is 1 to
 * maxWidth blocks long and the worksite lies outside it at a Chebyshev distance of exactly one,
 * touching an edge or a corner. adjustButton chains clampSize, adjacent and adjust, and each step
 * yields a new Bounds or null. Sums run in long and position rejects values past int range, so
 * overflow shows up as null. Y is carried along but never tested.
 */
package net.lanriren.ancientwarfare.core.common.worksite;

import net.minecraft.core.BlockPos;

/**
 * Pure geometry helpers for worksite bounds adjustments.
 */
public final class WorksiteBoundsGeometry {
    private WorksiteBoundsGeometry() {
    }
    
    /**
     * Example: area X 0..4, Z 0..4 with the worksite at X 5, Z 2 gives distances 1 and 0, so it is
     * valid; a worksite inside gives 0 and one at X 6 gives 2, and both are rejected.
     */
    public static boolean isValid(BlockPos worksite, BlockPos min, BlockPos max, int maxWidth) {
        if (worksite == null || !hasValidSize(min, max, maxWidth)) {
            return false;
        }
        long distanceX = distanceToInterval(worksite.m_123341_(), min.m_123341_(), max.m_123341_());
        long distanceZ = distanceToInterval(worksite.m_123343_(), min.m_123343_(), max.m_123343_());
        return Math.max(distanceX, distanceZ) == 1L;
    }
    
    /**
     * Widths are computed in long so extreme coordinates cannot wrap; a min past max gives a width
     * below one and fails.
     */
    public static boolean hasValidSize(BlockPos min, BlockPos max, int maxWidth) {
        if (min == null || max == null || maxWidth < 1) {
            return false;
        }
        long widthX = (long) max.m_123341_() - min.m_123341_() + 1L;
        long widthZ = (long) max.m_123343_() - min.m_123343_() + 1L;
        return widthX >= 1L && widthZ >= 1L && widthX <= maxWidth && widthZ <= maxWidth;
    }
    
    private static long distanceToInterval(int coordinate, int min, int max) {
        if (coordinate < min) {
            return (long) min - coordinate;
        }
        if (coordinate > max) {
            return (long) coordinate - max;
        }
        return 0L;
    }
    
    /**
     * Shifts each corner's X and Z by its own deltas and keeps the result only if isValid passes,
     * so a null worksite or an out-of-range corner yields null.
     */
    public static Bounds adjust(BlockPos worksite, BlockPos min, BlockPos max, int maxWidth, int minXDelta, int maxXDelta, int minZDelta, int maxZDelta) {
        if (min == null || max == null) {
            return null;
        }
        BlockPos candidateMin = offset(min, minXDelta, minZDelta);
        BlockPos candidateMax = offset(max, maxXDelta, maxZDelta);
        return isValid(worksite, candidateMin, candidateMax, maxWidth) ? new Bounds(candidateMin, candidateMax) : null;
    }
    
    /**
     * Buttons 0 to 3 move the whole area one block along Z or X; 4 and 6 shrink, and 5 and 7 grow,
     * the X or Z width at the edge chosen by changeMinX or changeMinZ. Example: worksite X 5, area
     * X 0..4, maxWidth 5: button 4 moves min X to 1, while button 5 would reach width 6 and fails.
     */
    public static Bounds adjustButton(BlockPos worksite, BlockPos min, BlockPos max, int maxWidth, int buttonId) {
        if (buttonId < 0 || buttonId > 7) {
            return null;
        }
        boolean originallyValid = isValid(worksite, min, max, maxWidth);
        Bounds sized = clampSize(worksite, min, max, maxWidth);
        if (sized == null) {
            return null;
        }
        Bounds basis = adjacent(worksite, sized.min(), sized.max(), maxWidth);
        if (basis == null) {
            return null;
        }
        min = basis.min();
        max = basis.max();
        boolean changeMinX = min.m_123341_() < worksite.m_123341_();
        boolean changeMinZ = min.m_123343_() < worksite.m_123343_();
        Bounds result = switch (buttonId) {
            case 0 -> adjust(worksite, min, max, maxWidth, 0, 0, -1, -1);
            case 1 -> adjust(worksite, min, max, maxWidth, 0, 0, 1, 1);
            case 2 -> adjust(worksite, min, max, maxWidth, -1, -1, 0, 0);
            case 3 -> adjust(worksite, min, max, maxWidth, 1, 1, 0, 0);
            case 4 -> adjust(worksite, min, max, maxWidth, changeMinX ? 1 : 0, changeMinX ? 0 : -1, 0, 0);
            case 5 -> adjust(worksite, min, max, maxWidth, changeMinX ? -1 : 0, changeMinX ? 0 : 1, 0, 0);
            case 6 -> adjust(worksite, min, max, maxWidth, 0, 0, changeMinZ ? 1 : 0, changeMinZ ? 0 : -1);
            case 7 -> adjust(worksite, min, max, maxWidth, 0, 0, changeMinZ ? -1 : 0, changeMinZ ? 0 : 1);
            default -> null;
        };
        // On failure an already valid area yields null so the caller keeps it, but an invalid one
        // still yields the repaired basis.
        return result == null && !originallyValid ? basis : result;
    }
    
    /**
     * Trims an oversized axis to maxWidth, keeping the max edge when min lies below the worksite
     * coordinate and the min edge otherwise; for example, worksite X 10 with area X 0..9 and width
     * 5 becomes X 5..9. Adjacency is not checked here.
     */
    public static Bounds clampSize(BlockPos worksite, BlockPos min, BlockPos max, int maxWidth) {
        if (worksite == null || min == null || max == null || maxWidth < 1) {
            return null;
        }
        long minX = min.m_123341_();
        long maxX = max.m_123341_();
        long minZ = min.m_123343_();
        long maxZ = max.m_123343_();
        long widthX = maxX - minX + 1L;
        long widthZ = maxZ - minZ + 1L;
        if (widthX < 1L || widthZ < 1L) {
            return null;
        }
        if (widthX > maxWidth) {
            if (minX < worksite.m_123341_()) {
                minX = maxX - maxWidth + 1L;
            } else {
                maxX = minX + maxWidth - 1L;
            }
        }
        if (widthZ > maxWidth) {
            if (minZ < worksite.m_123343_()) {
                minZ = maxZ - maxWidth + 1L;
            } else {
                maxZ = minZ + maxWidth - 1L;
            }
        }
        BlockPos candidateMin = position(minX, min.m_123342_(), minZ);
        BlockPos candidateMax = position(maxX, max.m_123342_(), maxZ);
        if (candidateMin == null || candidateMax == null) {
            return null;
        }
        return new Bounds(candidateMin, candidateMax);
    }
    
    public static Bounds adjacent(BlockPos worksite, BlockPos min, BlockPos max, int maxWidth) {
        if (worksite == null || !hasValidSize(min, max, maxWidth)) {
            return null;
        }
        if (isValid(worksite, min, max, maxWidth)) {
            return new Bounds(min, max);
        }
        long deltaX = towardInterval(worksite.m_123341_(), min.m_123341_(), max.m_123341_());
        long deltaZ = towardInterval(worksite.m_123343_(), min.m_123343_(), max.m_123343_());
        // Both deltas are zero only when the worksite is inside the area, since a size-valid area
        // that fails isValid otherwise has an axis two or more away. The area then moves out by
        // the smaller shift, with ties going west, north and to X: worksite X 2, Z 2 in area 0..4
        // gives west -3 and east 3, so X becomes -3..1.
        if (deltaX == 0L && deltaZ == 0L) {
            long west = (long) worksite.m_123341_() - 1L - max.m_123341_();
            long east = (long) worksite.m_123341_() + 1L - min.m_123341_();
            long north = (long) worksite.m_123343_() - 1L - max.m_123343_();
            long south = (long) worksite.m_123343_() + 1L - min.m_123343_();
            deltaX = Math.abs(west) <= Math.abs(east) ? west : east;
            long preferredZ = Math.abs(north) <= Math.abs(south) ? north : south;
            if (Math.abs(preferredZ) < Math.abs(deltaX)) {
                deltaX = 0L;
                deltaZ = preferredZ;
            }
        }
        BlockPos candidateMin = offset(min, deltaX, deltaZ);
        BlockPos candidateMax = offset(max, deltaX, deltaZ);
        return isValid(worksite, candidateMin, candidateMax, maxWidth) ? new Bounds(candidateMin, candidateMax) : null;
    }
    
    /**
     * Coordinate 5 and interval 10..14 give -4, bringing the min edge to 6, one block away.
     */
    private static long towardInterval(int coordinate, int min, int max) {
        if (coordinate < min) {
            return (long) coordinate + 1L - min;
        }
        if (coordinate > max) {
            return (long) coordinate - 1L - max;
        }
        return 0L;
    }
    
    private static BlockPos offset(BlockPos pos, long deltaX, long deltaZ) {
        return position(pos.m_123341_() + deltaX, pos.m_123342_(), pos.m_123343_() + deltaZ);
    }
    
    private static BlockPos position(long x, int y, long z) {
        if (x < Integer.MIN_VALUE || x > Integer.MAX_VALUE || z < Integer.MIN_VALUE || z > Integer.MAX_VALUE) {
            return null;
        }
        return new BlockPos((int) x, y, (int) z);
    }
    
    public record Bounds(BlockPos min, BlockPos max) {
        /**
         * A null corner throws here, so the methods above check for null before building Bounds.
         */
        public Bounds {
            min = min.m_7949_();
            max = max.m_7949_();
        }
    }
}
