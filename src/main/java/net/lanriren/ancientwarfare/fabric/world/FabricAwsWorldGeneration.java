/*
 * Turns chunk positions that may receive an AWS structure into generation calls at a throttled
 * rate. Chunk loads and player chunk changes go through queue, which drops duplicates via QUEUED
 * and ATTEMPTED before appending to PENDING. Each server tick end first ticks
 * LargeIslandWorldGenerator and AwtWorldGenerator on server.m_129783_(), and leaves the queue
 * alone while either has work in progress. All state is static and is emptied when the server
 * stops.
 */
package net.lanriren.ancientwarfare.fabric.world;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.ResourceKey;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerator;

public final class FabricAwsWorldGeneration {
    /**
     * FIFO of positions waiting for generation. QUEUED holds the same elements, so duplicates are
     * rejected without scanning the deque.
     */
    private static final Deque<PendingChunk> PENDING = new ArrayDeque<>();
    private static final Set<PendingChunk> QUEUED = new HashSet<>();
    /**
     * Positions already taken off the queue. They are never queued again before the server stops,
     * whether or not anything was placed.
     */
    private static final Set<PendingChunk> ATTEMPTED = new HashSet<>();
    /**
     * Last chunk seen for each player UUID, so a player is queued only on entering a new chunk.
     * Entries are dropped when the player entity unloads.
     */
    private static final Map<UUID, ChunkPos> LAST_PLAYER_CHUNKS = new HashMap<>();
    private static int cooldown;

    private FabricAwsWorldGeneration() {
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
            // Chunks loaded while AwsWorldGenerator is generating are ignored, so chunks touched
            // by generation itself don't feed the queue.
            if (level.m_46472_() != Level.f_46428_ || AwsWorldGenerator.isGenerating()) return;
            ChunkPos pos = chunk.m_7697_();
            if (isLikelyFresh(level, pos)) queue(level, pos);
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof ServerPlayer player) LAST_PLAYER_CHUNKS.remove(player.m_20148_());
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            PENDING.clear();
            QUEUED.clear();
            ATTEMPTED.clear();
            LAST_PLAYER_CHUNKS.clear();
            cooldown = 0;
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.m_6846_().getPlayers()) {
                if (player.m_284548_().m_46472_() != Level.f_46428_ || player.f_19797_ % 20 != 0) continue;
                ChunkPos current = player.m_146902_();
                // put returns null on a player's first check, which never equals current, so the
                // starting chunk is queued too.
                ChunkPos previous = LAST_PLAYER_CHUNKS.put(player.m_20148_(), current);
                if (AWCorePlatform.gameplayConfig().awtEnabled() && AwtWorldGenerator.isCandidateChunk(player.m_284548_().m_7328_(), current))
                    AwtWorldGenerator.queueAt(player.m_284548_(), current, false, "");
                if (!current.equals(previous)) queue(player.m_284548_(), current);
            }
            net.minecraft.server.level.ServerLevel overworld = server.m_129783_();
            LargeIslandWorldGenerator.tick(overworld);
            if (LargeIslandWorldGenerator.active(overworld)) return;
            AwtWorldGenerator.tick(overworld);
            if (AwtWorldGenerationData.get(overworld).active() != null) return;
            // at most one pending chunk is generated every few ticks
            if (PENDING.isEmpty() || cooldown-- > 0) return;
            // After reset to 4, the post-decrement above returns on 4, 3, 2 and 1, so one entry is
            // taken every fifth tick. An empty queue does not run the countdown.
            cooldown = 4;
            PendingChunk pending = PENDING.removeFirst();
            QUEUED.remove(pending);
            // Marked as attempted before generation, so a position skipped for a null level or
            // disabled AWS is not retried.
            ATTEMPTED.add(pending);
            net.minecraft.server.level.ServerLevel level = server.m_129880_(pending.dimension());
            if (level != null && AWCorePlatform.gameplayConfig().awsEnabled())
                AwsWorldGenerator.generateAt(level, new ChunkPos(pending.x(), pending.z()), false);
        });
    }

    private static boolean isLikelyFresh(ServerLevel level, ChunkPos pos) {
        // Shifting right by 4 turns block coordinates into chunk coordinates, flooring negatives
        // (x = -1 gives chunk -1).
        return AwtWorldGenerationData.get(level).towns().stream()
                .noneMatch(t -> new ChunkPos(t.x >> 4, t.z >> 4).equals(pos));
    }

    private static void queue(ServerLevel level, ChunkPos chunk) {
        if (!AWCorePlatform.gameplayConfig().awsEnabled() || !AwsWorldGenerator.isCandidateChunk(level.m_7328_(), chunk)) return;
        PendingChunk pending = new PendingChunk(level.m_46472_(), chunk.f_45578_, chunk.f_45579_);
        // QUEUED.add returns false for a position already waiting, so each position enters PENDING
        // at most once.
        if (!ATTEMPTED.contains(pending) && QUEUED.add(pending)) PENDING.addLast(pending);
    }

    private record PendingChunk(ResourceKey<net.minecraft.world.level.Level> dimension, int x, int z) {}
}
