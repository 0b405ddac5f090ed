/*
 * Builds a bitmap of every column a planned town occupies and answers queries over it. The
 * constructor first sizes a rectangle around the town square and all wall and building placements,
 * then sets one bit per occupied column, row by row from the north-west corner. Platform layers a
 * capped distance field over those bits, while contains, runs, sample and rankingSamples read them
 * back as lookups, row runs and representative points.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The dense occupancy map of one planned town: roads, approaches and the
 * columns of every wall and building template, over the bounds of the town
 * and all of its placements.
 */
final class TownFootprint {
    /**
     * Inclusive west and east x of one unbroken stretch of occupied columns in row z.
     */
    record Run(int left, int right, int z) {}

    private final int minX;
    private final int minZ;
    private final int width;
    private final int depth;
    /**
     * Bit z * width + x, with x and z taken relative to minX and minZ, is set for each occupied
     * column.
     */
    private final BitSet worked = new BitSet();

    TownFootprint(AwtTownPlacer.TownPlan plan) {
        int left = plan.min().m_123341_();
        int top = plan.min().m_123343_();
        int right = left + plan.totalSize() - 1;
        int bottom = top + plan.totalSize() - 1;
        List<AwtTownPlacer.PlannedTemplate> placements = new ArrayList<>(plan.walls());
        placements.addAll(plan.buildings());
        for (AwtTownPlacer.PlannedTemplate placement : placements) {
            BlockPos max = AwsTemplatePlacer.placementMax(placement);
            left = Math.min(left, placement.min().m_123341_());
            top = Math.min(top, placement.min().m_123343_());
            right = Math.max(right, max.m_123341_());
            bottom = Math.max(bottom, max.m_123343_());
        }
        minX = left;
        minZ = top;
        width = right - left + 1;
        depth = bottom - top + 1;
        // The bounds are final before any marking, since mark throws for a position outside them.
        for (BlockPos road : plan.roads()) mark(road);
        for (TownEntrances.Approach approach : plan.approaches()) {
            // Step -1 is the block just inward of the threshold, so the cell inside the opening is
            // occupied too; an approach of length 3 marks five cells.
            for (int step = -1; step <= approach.length(); step++) mark(approach.at(step));
        }
        for (AwtTownPlacer.PlannedTemplate placement : placements) {
            AwsTemplatePlacer.forEachTownColumn(placement, this::mark);
        }
    }

    /**
     * The area enclosed by the town walls (or the plain town square without
     * walls) together with a distance map around it: every cell holds its
     * chessboard distance to the enclosed area or the occupied footprint,
     * capped at the rim width.
     */
    static final class Platform {
        final int left;
        final int north;
        final int right;
        final int south;
        final int minX;
        final int minZ;
        final int width;
        final int depth;
        private final byte[] distances;

        Platform(AwtTownPlacer.TownPlan plan, TownFootprint footprint) {
            int x0 = plan.min().m_123341_();
            int z0 = plan.min().m_123343_();
            int x1 = x0 + plan.totalSize() - 1;
            int z1 = z0 + plan.totalSize() - 1;
            // With walls, the enclosed area is the bounding rectangle of all wall placements
            // instead of the town square.
            if (!plan.walls().isEmpty()) {
                x0 = z0 = Integer.MAX_VALUE;
                x1 = z1 = Integer.MIN_VALUE;
                for (AwtTownPlacer.PlannedTemplate wall : plan.walls()) {
                    BlockPos max = AwsTemplatePlacer.placementMax(wall);
                    x0 = Math.min(x0, wall.min().m_123341_());
                    z0 = Math.min(z0, wall.min().m_123343_());
                    x1 = Math.max(x1, max.m_123341_());
                    z1 = Math.max(z1, max.m_123343_());
                }
            }
            left = x0;
            north = z0;
            right = x1;
            south = z1;
            // The grid reaches 12 cells past the footprint on every side and starts at the cap of
            // 12, the same value distance reports off the grid.
            int rim = 12;
            minX = footprint.minX - rim;
            minZ = footprint.minZ - rim;
            width = footprint.width + 2 * rim;
            depth = footprint.depth + 2 * rim;
            distances = new byte[width * depth];
            Arrays.fill(distances, (byte) rim);
            // The enclosed area and every occupied column start at distance 0;
            // two passes then spread the distances outward.
            for (int z = north; z <= south; z++) {
                // Each row of the enclosed rectangle is one contiguous slice of the row-major
                // array, zeroed in one call.
                int index = (z - minZ) * width + left - minX;
                Arrays.fill(distances, index, index + right - left + 1, (byte) 0);
            }
            for (int i = footprint.next(0); i >= 0; i = footprint.next(i + 1)) {
                distances[(footprint.z(i) - minZ) * width + footprint.x(i) - minX] = 0;
            }
            // The forward pass reads each cell's west, north and both northern diagonal
            // neighbours, and the backward pass reads east, south and both southern diagonals,
            // which together give chessboard distance. A free cell two columns east of an occupied
            // one, with nothing closer, gets 1 for its neighbour and then 2. Edge cells are
            // skipped so neighbour indices stay in the array, and they keep the cap.
            for (int z = 1; z < depth - 1; z++) {
                for (int x = 1; x < width - 1; x++) {
                    relax(z * width + x, -1, -width);
                }
            }
            for (int z = depth - 2; z >= 1; z--) {
                for (int x = width - 2; x >= 1; x--) {
                    relax(z * width + x, 1, width);
                }
            }
        }

        /**
         * Taking the smallest neighbour plus one, but never more than the current value, keeps
         * every cell at or below 12, so it fits a byte.
         */
        private void relax(int i, int dx, int dz) {
            int nearest = Math.min(Math.min(distances[i + dx], distances[i + dz]),
                    Math.min(distances[i + dz - 1], distances[i + dz + 1]));
            distances[i] = (byte) Math.min(distances[i], nearest + 1);
        }

        int distance(int x, int z) {
            int dx = x - minX;
            int dz = z - minZ;
            return dx < 0 || dx >= width || dz < 0 || dz >= depth
                    ? 12 : distances[dz * width + dx];
        }

        /**
         * Bounds are inclusive; this is true across the whole wall rectangle or town square,
         * occupied or not.
         */
        boolean inside(int x, int z) {
            return x >= left && x <= right && z >= north && z <= south;
        }
    }

    boolean contains(int x, int z) {
        int lx = x - minX;
        int lz = z - minZ;
        return lx >= 0 && lz >= 0 && lx < width && lz < depth && worked.get(lz * width + lx);
    }

    void mark(BlockPos pos) {
        int x = pos.m_123341_() - minX;
        int z = pos.m_123343_() - minZ;
        if (x < 0 || z < 0 || x >= width || z >= depth) {
            throw new IllegalArgumentException("Outside town footprint: " + pos);
        }
        worked.set(z * width + x);
    }

    int maxX() { return minX + width - 1; }
    int maxZ() { return minZ + depth - 1; }
    int next(int index) { return worked.nextSetBit(index); }
    int x(int index) { return minX + index % width; }
    int z(int index) { return minZ + index / width; }

    // The occupied cell closest to the centre of the given square, or -1.
    int sample(int left, int top, int size) {
        int best = -1;
        int distance = Integer.MAX_VALUE;
        for (int z = Math.max(top, minZ); z < Math.min(top + size, minZ + depth); z++) {
            int row = (z - minZ) * width;
            int start = row + Math.max(0, left - minX);
            int end = row + Math.min(width, left + size - minX);
            for (int i = worked.nextSetBit(start); i >= 0 && i < end; i = worked.nextSetBit(i + 1)) {
                // Squared distance from the square's centre (left + size/2, top + size/2). Strict
                // < keeps the first hit on ties, which is the northernmost, then westernmost,
                // cell. The result is a bit index that x and z turn back into coordinates.
                int dx = x(i) - left - size / 2;
                int dz = z - top - size / 2;
                int d = dx * dx + dz * dz;
                if (d < distance) {
                    distance = d;
                    best = i;
                }
            }
        }
        return best;
    }

    // Occupied cells as horizontal runs, each confined to one row.
    List<Run> runs() {
        List<Run> runs = new ArrayList<>();
        int end;
        for (int i = worked.nextSetBit(0); i >= 0; i = worked.nextSetBit(end)) {
            // A run stops at the first clear bit or at its row's end, whichever comes first.
            // Because end is exclusive and the next search resumes there, a run cut off by the row
            // end carries on as a new run in the next row.
            end = Math.min(worked.nextClearBit(i), (i / width + 1) * width);
            runs.add(new Run(x(i), x(end - 1), z(i)));
        }
        return runs;
    }

    /**
     * Splits the square from -townSize/2 to townSize/2 on both axes into cells of stride
     * ceil(townSize / 5) and keeps the occupied point nearest each cell's centre, at y 0, skipping
     * empty cells. For townSize 48 the stride is 10 and the cells start at -24, -14, -4, 6 and 16
     * on each axis, giving at most 25 points.
     */
    List<BlockPos> rankingSamples(int townSize) {
        List<BlockPos> points = new ArrayList<>();
        int side = 5;
        int stride = (townSize + side - 1) / side;
        for (int z = -townSize / 2; z < townSize / 2; z += stride) {
            for (int x = -townSize / 2; x < townSize / 2; x += stride) {
                int i = sample(x, z, stride);
                if (i >= 0) points.add(new BlockPos(x(i), 0, z(i)));
            }
        }
        return points;
    }
}
