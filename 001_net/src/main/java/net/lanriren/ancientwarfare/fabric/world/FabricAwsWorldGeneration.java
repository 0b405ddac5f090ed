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
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerator;

public final class FabricAwsWorldGeneration {
    private static final Deque<PendingChunk> PENDING = new ArrayDeque<>();
    /**
     * This set mirrors PENDING so repeated queue calls add a chunk only once.
     */
    private static final Set<PendingChunk> QUEUED = new HashSet<>();
    private static final Set<PendingChunk> ATTEMPTED = new HashSet<>();
    private static final Map<UUID, class_1923> LAST_PLAYER_CHUNKS = new HashMap<>();
    private static int cooldown;

    private FabricAwsWorldGeneration() {
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
            // Loads caused by AWS generation itself are ignored, so generating does not feed the
            // queue.
            if (level.method_27983() != class_1937.field_25179 || AwsWorldGenerator.isGenerating()) return;
            class_1923 pos = chunk.method_12004();
            if (isLikelyFresh(level, pos)) queue(level, pos);
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof class_3222 player) LAST_PLAYER_CHUNKS.remove(player.method_5667());
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player.method_51469().method_27983() != class_1937.field_25179 || player.field_6012 % 20 != 0) continue;
                class_1923 current = player.method_31476();
                class_1923 previous = LAST_PLAYER_CHUNKS.put(player.method_5667(), current);
                if (AWCorePlatform.gameplayConfig().awtEnabled() && AwtWorldGenerator.isCandidateChunk(player.method_51469().method_8412(), current))
                    AwtWorldGenerator.queueAt(player.method_51469(), current, false, "");
                // The first check of a player finds no previous entry, so their chunk is queued.
                if (!current.equals(previous)) queue(player.method_51469(), current);
            }
            net.minecraft.class_3218 overworld = server.method_30002();
            LargeIslandWorldGenerator.tick(overworld);
            // Large island work and then AWT town work take priority. While either is active, no
            // AWS chunk is taken and the cooldown does not advance.
            if (LargeIslandWorldGenerator.active(overworld)) return;
            AwtWorldGenerator.tick(overworld);
            if (AwtWorldGenerationData.get(overworld).active() != null) return;
            // at most one pending chunk is generated every few ticks
            if (PENDING.isEmpty() || cooldown-- > 0) return;
            cooldown = 4;
            PendingChunk pending = PENDING.removeFirst();
            QUEUED.remove(pending);
            // A chunk is marked attempted before generation and never leaves this set. It gets one
            // attempt per server run, even when the level is missing, AWS is disabled or nothing
            // is placed.
            ATTEMPTED.add(pending);
            net.minecraft.class_3218 level = server.method_3847(pending.dimension());
            if (level != null && AWCorePlatform.gameplayConfig().awsEnabled())
                AwsWorldGenerator.generateAt(level, new class_1923(pending.x(), pending.z()), false);
        });
    }

    private static boolean isLikelyFresh(class_3218 level, class_1923 pos) {
        // Shifting by 4 floor-divides block coordinates by 16, so a town at x = -1 falls in chunk
        // -1. A chunk holding a recorded town position is not queued on load.
        return AwtWorldGenerationData.get(level).towns().stream()
                .noneMatch(t -> new class_1923(t.x >> 4, t.z >> 4).equals(pos));
    }

    private static void queue(class_3218 level, class_1923 chunk) {
        // A rejected chunk is not recorded, so a later call may still queue it.
        if (!AWCorePlatform.gameplayConfig().awsEnabled() || !AwsWorldGenerator.isCandidateChunk(level.method_8412(), chunk)) return;
        PendingChunk pending = new PendingChunk(level.method_27983(), chunk.field_9181, chunk.field_9180);
        if (!ATTEMPTED.contains(pending) && QUEUED.add(pending)) PENDING.addLast(pending);
    }

    private record PendingChunk(class_5321<net.minecraft.class_1937> dimension, int x, int z) {}
}
