/*
 * Keeps a per-thread scope, present only inside run, that records the chunks a generation run
 * marks either one by one or as chunk rectangles, so isInternalChunk can tell whether a chunk
 * belongs to the current run. Outside run every mark is ignored and isInternalChunk returns false.
 */
package net.lanriren.ancientwarfare.core.structure;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/** Tracks, per thread, the chunks and areas touched by the current natural generation run. */
public final class NaturalGenerationContext {
    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

    private NaturalGenerationContext() {
    }

    public static boolean isActive() {
        return CURRENT.get() != null;
    }

    public static boolean isInternalChunk(ChunkPos chunk) {
        Scope scope = CURRENT.get();
        // A chunk counts if its m_45588_ key was marked individually or it lies inside any marked
        // area.
        return scope != null && (scope.chunks.contains(chunk.m_45588_())
                || scope.areas.stream().anyMatch(area -> area.contains(chunk)));
    }

    public static void markChunk(ChunkPos chunk) {
        Scope scope = CURRENT.get();
        if (scope != null) scope.chunks.add(chunk.m_45588_());
    }

    public static void markChunk(BlockPos pos) {
        markChunk(new ChunkPos(pos));
    }

    public static void markArea(BlockPos min, int maxX, int maxZ) {
        Scope scope = CURRENT.get();
        // Inverted bounds and calls outside a run are ignored.
        if (scope == null || maxX < min.m_123341_() || maxZ < min.m_123343_()) return;
        // Block coordinates become chunk coordinates by an arithmetic shift, which floors
        // negatives: min x -1 and maxX 40 give chunks -1 to 2.
        scope.areas.add(new ChunkArea(min.m_123341_() >> 4, min.m_123343_() >> 4, maxX >> 4, maxZ >> 4));
    }

    public static <T> T run(Supplier<T> action) {
        Scope previous = CURRENT.get();
        // Only the outermost run creates the scope and removes it in finally, so nested runs share
        // and extend the outer scope and it is cleared even if the action throws.
        if (previous == null) CURRENT.set(new Scope());
        try {
            return action.get();
        } finally {
            if (previous == null) CURRENT.remove();
        }
    }

    public static void run(Runnable action) {
        run(() -> {
            action.run();
            return null;
        });
    }

    private static final class Scope {
        private final LongOpenHashSet chunks = new LongOpenHashSet();
        private final List<ChunkArea> areas = new ArrayList<>();
    }

    private record ChunkArea(int minX, int minZ, int maxX, int maxZ) {
        /**
         * Inclusive on all four bounds, comparing the chunk's f_45578_ and f_45579_ with the X and
         * Z limits.
         */
        private boolean contains(ChunkPos chunk) {
            return chunk.f_45578_ >= minX && chunk.f_45578_ <= maxX && chunk.f_45579_ >= minZ && chunk.f_45579_ <= maxZ;
        }
    }
}
