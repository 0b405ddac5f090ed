/*
 * Drives automatic world generation and chest loot hooks from server events. Newly created chunks
 * in level Level.f_46428_, and chunks that players move into there, become AWS candidate chunks in
 * a FIFO queue. The server tick takes one queued chunk at most every fifth eligible tick, and only
 * while large-island and AWT generation are idle. Player ticks also ask the AWT generator to queue
 * a town at the player's chunk. All queues and markers are static, so they are shared across
 * levels and reset only when the server stops.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerator;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeoForgeAwsWorldGenerationEvents {
    /**
     * PENDING is the FIFO work queue, and QUEUED mirrors it for duplicate checks. ATTEMPTED holds
     * every chunk taken off the queue while the server runs, so each chunk is tried at most once.
     */
    private static final Deque<PendingChunk> PENDING = new ArrayDeque<>();
    private static final Set<PendingChunk> QUEUED = new HashSet<>();
    private static final Set<PendingChunk> ATTEMPTED = new HashSet<>();
    /**
     * Holds the last sampled chunk for each player UUID, so that a chunk is queued only when the
     * player has moved into a different one.
     */
    private static final Map<UUID, ChunkPos> LAST_PLAYER_CHUNKS = new HashMap<>();
    /**
     * Counts the eligible ticks left before the next queued chunk is processed.
     */
    private static int cooldown;

    private NeoForgeAwsWorldGenerationEvents() {}

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The state is static, so it is cleared here to keep a later server in the same process
        // from inheriting old queue entries or markers.
        PENDING.clear();
        QUEUED.clear();
        ATTEMPTED.clear();
        LAST_PLAYER_CHUNKS.clear();
        cooldown = 0;
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Ignores chunk loads while AwsWorldGenerator is generating, and any chunk that is not new
        // or not in the server level Level.f_46428_.
        if (AwsWorldGenerator.isGenerating() || !event.isNewChunk()
            || !(event.getLevel() instanceof ServerLevel world)
            || world.m_46472_() != Level.f_46428_) {
            return;
        }
        queue(world, event.getChunk().m_7697_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
            || player.m_284548_().m_46472_() != Level.f_46428_
            || player.f_19797_ % 20 != 0) {
            return;
        }
        ChunkPos chunk = player.m_146902_();
        // put returns the previous chunk, which is null on a player's first sample, so that first
        // sample always counts as a move.
        ChunkPos previous = LAST_PLAYER_CHUNKS.put(player.m_20148_(), chunk);
        // The AWT attempt runs on every sample, whether or not the player moved, with false and an
        // empty template name.
        if (AWCorePlatform.gameplayConfig().awtEnabled()
            && AwtWorldGenerator.isCandidateChunk(player.m_284548_().m_7328_(), chunk)) {
            AwtWorldGenerator.queueAt(player.m_284548_(), chunk, false, "");
        }
        if (!chunk.equals(previous)) {
            queue(player.m_284548_(), chunk);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ServerLevel overworld = event.getServer().m_129783_();
        LargeIslandWorldGenerator.tick(overworld);
        // While large-island generation is active, AWT and AWS work waits, and the cooldown is not
        // decremented.
        if (LargeIslandWorldGenerator.active(overworld)) {
            return;
        }
        AwtWorldGenerator.tick(overworld);
        // Thanks to the short-circuit order, the cooldown only counts down while no AWT town is
        // active and the queue is not empty. With a post-decrement from 4, the checks see 4, 3, 2
        // and 1 and skip, then see 0 and go ahead, which means one chunk every fifth eligible
        // tick.
        if (AwtWorldGenerationData.get(overworld).active() != null || PENDING.isEmpty() || cooldown-- > 0) {
            return;
        }
        cooldown = 4;
        PendingChunk pending = PENDING.removeFirst();
        QUEUED.remove(pending);
        // The chunk is marked as attempted before generation runs, so it is never queued again
        // this session, whatever the result.
        ATTEMPTED.add(pending);
        ServerLevel world = event.getServer().m_129880_(pending.dimension());
        // The chunk is used up even when its level cannot be found or AWS has been switched off
        // since it was queued.
        if (world != null && AWCorePlatform.gameplayConfig().awsEnabled()) {
            AwsWorldGenerator.generateAt(world, new ChunkPos(pending.x(), pending.z()), false);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Returns when f_46443_ is set or when the clicked block entity is not a ChestBlockEntity.
        if (event.getLevel().f_46443_ || !(event.getLevel().m_7702_(event.getPos()) instanceof ChestBlockEntity)) {
            return;
        }
        // Restoration runs before loot generation on the same position.
        AdvancedLootChestBlock.restoreFormerLootrChest(event.getLevel(), event.getPos());
        AdvancedLootChestBlock.generateConnectedLoot(event.getLevel(), event.getPos(), event.getEntity());
    }

    /**
     * Drops chunks while AWS is disabled or when the chunk fails the candidate check. Duplicates
     * are rejected both against chunks waiting in the queue and against chunks already attempted.
     */
    private static void queue(ServerLevel world, ChunkPos chunk) {
        if (!AWCorePlatform.gameplayConfig().awsEnabled()
            || !AwsWorldGenerator.isCandidateChunk(world.m_7328_(), chunk)) {
            return;
        }
        PendingChunk pending = new PendingChunk(world.m_46472_(), chunk.f_45578_, chunk.f_45579_);
        if (!ATTEMPTED.contains(pending) && QUEUED.add(pending)) {
            PENDING.addLast(pending);
            AncientWarfareCore.LOG.info("Queued AWS world-generation candidate chunk {}, {}", chunk.f_45578_, chunk.f_45579_);
        }
    }

    /**
     * Record equality covers the level key and both coordinates, which is what QUEUED and
     * ATTEMPTED rely on for their duplicate checks.
     */
    private record PendingChunk(ResourceKey<Level> dimension, int x, int z) {}
}
