/*
 * Repairs chests in loaded chunks where the block is an AdvancedLootChestBlock but the block
 * entity is a plain ChestBlockEntity rather than an AdvancedLootChestBlockEntity. Each chunk load
 * enqueues the chunk into a per-level DeferredChunkRepairs. At the end of each server tick, a
 * limited number of entries are drained per level, and chunks not yet at FULL status are
 * re-queued. Chunk unloads discard their entry, level unloads drop that level's queue, and a
 * server stop drops the queues of that server's levels, so the static map stops holding chunks and
 * levels that are gone.
 */
package net.lanriren.ancientwarfare.core.forge;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.structure.DeferredChunkRepairs;
import net.lanriren.ancientwarfare.core.tile.AdvancedLootChestBlockEntity;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeLootChestRepairEvents {
    /**
     * Passed to drain as the per-level, per-tick limit, spreading repair work over several ticks
     * after a burst of chunk loads.
     */
    private static final int CHUNKS_PER_TICK = 64;
    /**
     * One queue per server level, created on the first chunk load in that level and removed on
     * level unload or server stop.
     */
    private static final Map<ServerLevel, DeferredChunkRepairs<LevelChunk>> PENDING = new ConcurrentHashMap<>();

    private ForgeLootChestRepairEvents() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // The key comes from m_45588_ on the chunk's position, and the chunk instance itself is
        // stored so the tick can later check that the same instance is still loaded.
        PENDING.computeIfAbsent(level, ignored -> new DeferredChunkRepairs<>())
                .enqueue(chunk.m_7697_().m_45588_(), chunk);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (ServerLevel level : event.getServer().m_129785_()) {
            DeferredChunkRepairs<LevelChunk> pending = PENDING.get(level);
            if (pending == null) {
                continue;
            }
            pending.drain(CHUNKS_PER_TICK, (position, expected) -> {
                ChunkPos pos = expected.m_7697_();
                // A missing chunk or a different instance at that position means the queued entry
                // is stale, so it is dropped without repair. A newer load of that position
                // enqueued its own entry.
                LevelChunk chunk = level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_);
                if (chunk != expected) {
                    return;
                }
                // Not fully loaded yet; retry on a later tick.
                if (!chunk.m_287138_().m_287205_(FullChunkStatus.FULL)) {
                    pending.enqueue(position, expected);
                    return;
                }
                // A failure in one chunk is logged with its position and dimension and does not
                // stop the rest of the drain.
                try {
                    repairLoadedChunk(level, chunk);
                } catch (RuntimeException exception) {
                    AncientWarfareCore.LOG.warn(
                            "Unable to repair legacy loot chests in chunk {} of {}",
                            pos,
                            level.m_46472_().m_135782_(),
                            exception);
                }
            });
        }
    }

    private static void repairLoadedChunk(ServerLevel level, LevelChunk chunk) {
        // Iterates a copy of the block entities, so repairBlockEntity working on this chunk never
        // touches the collection being looped over.
        for (var entity : List.copyOf(chunk.m_62954_().values())) {
            // Plain chests on ordinary chest blocks are skipped, as are block entities that are
            // already the advanced type.
            if (!(entity instanceof ChestBlockEntity) || entity instanceof AdvancedLootChestBlockEntity) {
                continue;
            }
            if (!(chunk.m_8055_(entity.m_58899_()).m_60734_() instanceof AdvancedLootChestBlock)) {
                continue;
            }
            AdvancedLootChestBlock.repairBlockEntity(level, entity.m_58899_());
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        DeferredChunkRepairs<LevelChunk> pending = PENDING.get(level);
        if (pending != null) {
            // The chunk instance is passed along with the key, so the entry for this unloaded
            // chunk is removed before the tick handler can act on it.
            pending.discard(chunk.m_7697_().m_45588_(), chunk);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The queue is removed from the map and then cleared, so nothing queued for the unloaded
        // level is kept.
        DeferredChunkRepairs<LevelChunk> pending = PENDING.remove(level);
        if (pending != null) {
            pending.clear();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Matches levels by server identity, so only queues belonging to the stopped server are
        // cleared and removed.
        PENDING.entrySet().removeIf(entry -> {
            if (entry.getKey().m_7654_() != event.getServer()) {
                return false;
            }
            entry.getValue().clear();
            return true;
        });
    }
}
