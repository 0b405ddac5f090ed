/*
 * Keeps a per-level saved queue of chunk positions, stored as packed longs from m_45588_, for AWS
 * world generation. Chunks are enqueued in insertion order and peeked from the front. When
 * markAttempted runs, a chunk moves from pending to attempted, which blocks it from ever being
 * enqueued again. A third set records chunks whose landmarks were surveyed. m_7176_ writes all
 * three sets as long arrays and load reads them back, while get returns the level's shared
 * instance.
 */
package net.lanriren.ancientwarfare.core.structure;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class AwsWorldGenerationQueue extends SavedData {
    private static final String DATA_NAME = "ancientwarfare_aws_queue";

    /**
     * A linked set, so peek returns the oldest chunk that is still pending and a chunk cannot be
     * queued twice.
     */
    private final LongLinkedOpenHashSet pending = new LongLinkedOpenHashSet();
    private final LongOpenHashSet attempted = new LongOpenHashSet();
    private final LongOpenHashSet surveyedLandmarks = new LongOpenHashSet();

    public static AwsWorldGenerationQueue get(ServerLevel level) {
        return level.m_8895_().m_164861_(AwsWorldGenerationQueue::load, AwsWorldGenerationQueue::new, DATA_NAME);
    }

    public boolean enqueue(ChunkPos chunk) {
        long key = chunk.m_45588_();
        // Attempted chunks and duplicates are refused, and m_77762_ runs only when a key was
        // really added.
        if (!attempted.contains(key) && pending.add(key)) {
            m_77762_();
            return true;
        }
        return false;
    }

    public ChunkPos peek() {
        // Peeking does not remove, so repeated calls return the same chunk until markAttempted
        // takes it out; null when the queue is empty.
        return pending.isEmpty() ? null : new ChunkPos(pending.firstLong());
    }

    public void markAttempted(ChunkPos chunk) {
        // Both steps run even for a chunk that was never queued, so such a chunk still becomes
        // attempted and later enqueue calls reject it.
        boolean removed = pending.remove(chunk.m_45588_());
        boolean added = attempted.add(chunk.m_45588_());
        if (removed || added) m_77762_();
    }

    public int pendingCount() { return pending.size(); }

    public boolean wasAttempted(ChunkPos chunk) { return attempted.contains(chunk.m_45588_()); }

    boolean landmarkSurveyed(ChunkPos chunk) { return surveyedLandmarks.contains(chunk.m_45588_()); }

    void markLandmarkSurveyed(ChunkPos chunk) {
        if (surveyedLandmarks.add(chunk.m_45588_())) m_77762_();
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("Pending", pending.toLongArray());
        tag.m_128388_("Attempted", attempted.toLongArray());
        tag.m_128388_("SurveyedLandmarks", surveyedLandmarks.toLongArray());
        return tag;
    }

    public static AwsWorldGenerationQueue load(CompoundTag tag) {
        AwsWorldGenerationQueue queue = new AwsWorldGenerationQueue();
        for (long key : tag.m_128467_("Attempted")) queue.attempted.add(key);
        for (long key : tag.m_128467_("SurveyedLandmarks")) queue.surveyedLandmarks.add(key);
        // Pending is read after Attempted so that any key present in both comes back only as
        // attempted.
        for (long key : tag.m_128467_("Pending")) {
            if (!queue.attempted.contains(key)) queue.pending.add(key);
        }
        return queue;
    }
}
