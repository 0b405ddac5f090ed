/*
 * Precomputes, for each layer of an island, which occupied cells land in which destination chunk
 * once the island is rotated by quarter turns and placed at minX and minZ. prepare runs under an
 * IslandWorkBudget and may stop part way. Its cursors and partial buckets stay in the object, so
 * repeated calls resume where the last one stopped until every layer is done. cells then returns a
 * layer's cells for one chunk, in ascending order, and fails for any layer or chunk not yet
 * prepared.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.Arrays;
import java.util.function.IntPredicate;

/** Each layer's local cells bucketed by the destination chunk they land in after rotation. */
public final class IslandLayerPlan {
    private static final int[] EMPTY = new int[0];

    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final int horizontalCells;
    private final int minX;
    private final int minZ;
    private final int turns;
    private final int minChunkX;
    private final int minChunkZ;
    private final int chunkWidth;
    private final int chunkCount;
    private final int[][][] layers;

    private CellAccumulator[] preparingCells;
    private int layer;
    private int cellCursor;
    private int finalizeCursor;

    public IslandLayerPlan(int sizeX, int sizeY, int sizeZ, int minX, int minZ, int turns) {
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0)
            throw new IllegalArgumentException("Island dimensions must be positive");
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        horizontalCells = Math.multiplyExact(sizeX, sizeZ);
        // The result is discarded, but multiplyExact throws ArithmeticException if the total cell
        // count would overflow an int.
        Math.multiplyExact(horizontalCells, sizeY);
        this.minX = minX;
        this.minZ = minZ;
        // Any turn count is reduced to 0 to 3, so -1 becomes 3.
        this.turns = Math.floorMod(turns, 4);
        // Odd turns swap the footprint's width and depth.
        int rotatedSizeX = (this.turns & 1) == 0 ? sizeX : sizeZ;
        int rotatedSizeZ = (this.turns & 1) == 0 ? sizeZ : sizeX;
        minChunkX = Math.floorDiv(minX, 16);
        minChunkZ = Math.floorDiv(minZ, 16);
        // Example: minX -5 with a rotated width of 20 covers x from -5 to 14, giving chunks -1 to
        // 0 and a chunkWidth of 2.
        int maxChunkX = Math.floorDiv(Math.addExact(minX, rotatedSizeX - 1), 16);
        int maxChunkZ = Math.floorDiv(Math.addExact(minZ, rotatedSizeZ - 1), 16);
        chunkWidth = maxChunkX - minChunkX + 1;
        chunkCount = Math.multiplyExact(chunkWidth, maxChunkZ - minChunkZ + 1);
        layers = new int[sizeY][][];
    }

    public int sizeX() { return sizeX; }

    public int sizeY() { return sizeY; }

    public int sizeZ() { return sizeZ; }

    public int chunkCount() { return chunkCount; }

    public int minChunkX() { return minChunkX; }

    public int minChunkZ() { return minChunkZ; }

    public int chunkWidth() { return chunkWidth; }

    /**
     * Each cell visited and each chunk finalized costs one scan. The method returns false as soon
     * as the budget refuses a scan and true once every layer is done; later calls return true at
     * once.
     */
    public boolean prepare(IslandWorkBudget budget, IntPredicate occupied) {
        while (layer < sizeY) {
            if (preparingCells == null) preparingCells = new CellAccumulator[chunkCount];
            while (cellCursor < horizontalCells) {
                // The budget is checked before the cell is read, so a resumed call neither skips
                // that cell nor counts it twice.
                if (!budget.tryScan()) return false;
                int localCell = cellCursor;
                // The occupied predicate sees a layer-major index: layer times the horizontal
                // area, plus the local cell.
                if (occupied.test(layer * horizontalCells + localCell)) {
                    int chunk = chunkFor(localCell);
                    CellAccumulator accumulator = preparingCells[chunk];
                    if (accumulator == null) {
                        accumulator = new CellAccumulator();
                        preparingCells[chunk] = accumulator;
                    }
                    accumulator.add(localCell);
                }
                cellCursor++;
            }
            // The guard keeps the rows already finalized when finalization resumes after running
            // out of budget.
            if (layers[layer] == null) layers[layer] = new int[chunkCount][];
            while (finalizeCursor < chunkCount) {
                if (!budget.tryScan()) return false;
                CellAccumulator accumulator = preparingCells[finalizeCursor];
                // Chunks with no occupied cells share one empty array, so each prepared slot is
                // non-null.
                layers[layer][finalizeCursor] = accumulator == null ? EMPTY : accumulator.finish();
                preparingCells[finalizeCursor] = null;
                finalizeCursor++;
            }
            layer++;
            cellCursor = 0;
            finalizeCursor = 0;
            preparingCells = null;
        }
        return true;
    }

    /**
     * Callers receive the stored array itself.
     */
    public int[] cells(int layer, int chunk) {
        if (layer < 0 || layer >= sizeY || chunk < 0 || chunk >= chunkCount)
            throw new IndexOutOfBoundsException("Invalid island layer/chunk: " + layer + "/" + chunk);
        int[][] preparedLayer = layers[layer];
        if (preparedLayer == null || preparedLayer[chunk] == null)
            throw new IllegalStateException("Island layer/chunk has not been prepared: " + layer + "/" + chunk);
        return preparedLayer[chunk];
    }

    private int chunkFor(int localCell) {
        // Local cells are row-major with X varying fastest: cell = localZ * sizeX + localX.
        int localX = localCell % sizeX;
        int localZ = localCell / sizeX;
        int rotatedX;
        int rotatedZ;
        switch (turns) {
            // Example: sizeX 4 and sizeZ 3 with one turn, cell 2 (x 2, z 0) maps to rotated x 2
            // and z 2.
            case 1 -> { rotatedX = sizeZ - 1 - localZ; rotatedZ = localX; }
            case 2 -> { rotatedX = sizeX - 1 - localX; rotatedZ = sizeZ - 1 - localZ; }
            case 3 -> { rotatedX = localZ; rotatedZ = sizeX - 1 - localX; }
            default -> { rotatedX = localX; rotatedZ = localZ; }
        }
        int chunkX = Math.floorDiv(minX + rotatedX, 16) - minChunkX;
        int chunkZ = Math.floorDiv(minZ + rotatedZ, 16) - minChunkZ;
        // Chunk indices are row-major over the chunk grid, Z rows of chunkWidth each.
        return chunkZ * chunkWidth + chunkX;
    }

    private static final class CellAccumulator {
        private int[] values = new int[8];
        private int size;

        void add(int cell) {
            // One layer inside one chunk holds at most 16 by 16 cells, so more than 256 means an
            // error.
            if (size == 256)
                throw new IllegalStateException("An island layer/chunk cannot contain more than 256 cells");
            if (size == values.length)
                values = Arrays.copyOf(values, Math.min(256, values.length * 2));
            values[size++] = cell;
        }

        /**
         * The array is trimmed to its size. Cells arrive in cursor order, so it is sorted
         * ascending.
         */
        int[] finish() { return Arrays.copyOf(values, size); }
    }
}
