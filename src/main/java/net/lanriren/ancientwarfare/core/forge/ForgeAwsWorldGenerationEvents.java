/*
 * Finds chunks for natural AWS generation, queues them for each level, and uses up at most one
 * queued chunk per level on a server tick. Chunks come from newly generated chunks on load and
 * from players whose chunk or dimension has changed since their last sample. Both routes go
 * through queueNaturalCandidate, which filters them. onServerTick handles the nether level first,
 * then the overworld, where island and AWT town work take precedence over AWS. Static state (the
 * last chunk of each player and two cooldown counters) is reset when the server stops. Loot-chest
 * placer clicks and linked chest opening are also routed here.
 */
package net.lanriren.ancientwarfare.core.forge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.compat.ValkyrienShipyardCompat;
import net.lanriren.ancientwarfare.core.forge.config.AWStructureConfig;
import net.lanriren.ancientwarfare.core.item.LootChestPlacerItem;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerationQueue;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.NaturalGenerationContext;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;

/**
 * Forge adapter for natural AWS site discovery.
 * <p>
 * Supplies the Forge chunk, player and server-tick hooks and the candidate queue consumer.
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeAwsWorldGenerationEvents {
    /**
     * Equality covers both the dimension and the chunk, so moving to the same chunk coordinates in
     * another dimension still counts as a change.
     */
    private record PlayerChunk(ResourceKey<Level> dimension, ChunkPos chunk) {
    }

    /**
     * Keyed by player UUID. Entries are written only on sampled player ticks, removed on logout
     * and cleared when the server stops.
     */
    private static final Map<UUID, PlayerChunk> LAST_PLAYER_CHUNKS = new HashMap<>();
    /**
     * Countdown before the next overworld AWS attempt. It is decremented only on ticks that get
     * past the island, town and AWT checks, so it pauses while that work is running.
     */
    private static int cooldown;
    /**
     * Nether counterpart of cooldown. It is decremented on every end-phase server tick on which
     * the nether level exists.
     */
    private static int netherCooldown;

    private ForgeAwsWorldGenerationEvents() {
    }

    /**
     * Zeroing the counters lets the next eligible tick try a candidate at once, for both AWS and
     * AWT.
     */
    public static void refreshConfigCooldown() {
        cooldown = 0;
        netherCooldown = 0;
        ForgeAwtWorldGenerationEvents.refreshConfigCooldown();
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Chunks that are not new are skipped, so only the first load of a freshly generated chunk
        // can become a candidate.
        if (!event.isNewChunk() || !(event.getLevel() instanceof ServerLevel level) || !AwsWorldGenerator.supportsNaturalGeneration(level)) {
            return;
        }
        ChunkPos chunk = event.getChunk().m_7697_();
        if (!AwsWorldGenerator.isCandidateChunk(level.m_7328_(), chunk) || NaturalGenerationContext.isInternalChunk(chunk)) {
            return;
        }
        // The queueing runs in place only when m_18695_ is true. Otherwise it is submitted through
        // execute and runs later, where queueNaturalCandidate checks every condition again.
        if (level.m_7654_().m_18695_()) {
            queueNaturalCandidate(level, chunk);
        } else {
            level.m_7654_().execute(() -> queueNaturalCandidate(level, chunk));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Work runs only in the END phase, for server players, and only when f_19797_ is a
        // multiple of 20.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0
                || !AwsWorldGenerator.supportsNaturalGeneration(player.m_284548_())) {
            return;
        }
        PlayerChunk current = new PlayerChunk(player.m_284548_().m_46472_(), player.m_146902_());
        // put returns the previous sample, which is null right after login. Since current never
        // equals null, the first sample always queues.
        PlayerChunk previous = LAST_PLAYER_CHUNKS.put(player.m_20148_(), current);
        // The surveys and AWT recovery run on every sampled tick, even when the player has not
        // moved.
        if (player.m_284548_().m_46472_() == Level.f_46428_) {
            ForgeAwtWorldGenerationEvents.recoverLoadedCandidates(player);
            AwsWorldGenerator.surveyNearbyMountainCliff(player.m_284548_(), current.chunk());
        } else if (player.m_284548_().m_46472_() == Level.f_46429_) {
            AwsWorldGenerator.surveyNearbyNetherLandmark(player.m_284548_(), current.chunk());
        }
        // Queueing happens only on a change of chunk or dimension, so a player standing still adds
        // nothing new.
        if (!current.equals(previous)) {
            queueNaturalCandidate(player.m_284548_(), current.chunk());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The nether is processed independently of the overworld. Its cooldown keeps counting even
        // while the overworld is blocked.
        ServerLevel nether = event.getServer().m_129880_(Level.f_46429_);
        if (nether != null) {
            LargeIslandWorldGenerator.tick(nether);
            if (netherCooldown > 0) {
                netherCooldown--;
            } else if (processPending(nether)) {
                // The interval minus one gives one attempt every interval ticks. With 20, a
                // candidate used at tick T sets 19, ticks T+1 to T+19 count down to 0, and T+20
                // tries again.
                netherCooldown = AWStructureConfig.awsCandidateIntervalTicks() - 1;
            }
        }
        // Order matters here. AWT registrations are drained first, then island work runs. An
        // active island ends the tick before the town, AWT queue and AWS cooldown are reached.
        ServerLevel overworld = event.getServer().m_129783_();
        ForgeAwtWorldGenerationEvents.drainRegistrations(overworld);
        LargeIslandWorldGenerator.tick(overworld);
        if (LargeIslandWorldGenerator.active(overworld)) {
            return;
        }
        AwtWorldGenerator.tick(overworld);
        if (AwtWorldGenerationData.get(overworld).active() != null) {
            return;
        }
        // A consumed AWT candidate uses up this tick, so the AWS cooldown is not decremented on
        // it.
        if (ForgeAwtWorldGenerationEvents.processPending(overworld)) {
            return;
        }
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // The cooldown is set only when a candidate was used, so an empty queue is checked again
        // on every tick.
        if (processPending(overworld)) {
            cooldown = AWStructureConfig.awsCandidateIntervalTicks() - 1;
        }
    }

    /**
     * Returns true only after a candidate has been recorded with markAttempted. Every false return
     * leaves the queue as it was.
     */
    static boolean processPending(ServerLevel level) {
        if (!AwsWorldGenerator.supportsNaturalGeneration(level)
                || !AWCorePlatform.gameplayConfig().awsEnabled()
                || LargeIslandWorldGenerator.active(level)
                || AwtWorldGenerationData.get(level).active() != null
                || !ValkyrienShipyardCompat.isReady()) {
            return false;
        }
        AwsWorldGenerationQueue queue = AwsWorldGenerationQueue.get(level);
        ChunkPos chunk = queue.peek();
        if (chunk == null) {
            return false;
        }
        boolean shipyard = ValkyrienShipyardCompat.isShipyardChunk(level, chunk.f_45578_, chunk.f_45579_);
        if (!ValkyrienShipyardCompat.isReady()) {
            // Keep the queue intact until Valkyrien Skies is ready, then classify this candidate again.
            return false;
        }
        // Exceptions are logged and then swallowed. A broken candidate is still marked below
        // instead of stopping the tick or being retried forever.
        if (!shipyard) {
            try {
                AwsWorldGenerator.generateAt(level, chunk, false);
            } catch (RuntimeException e) {
                AncientWarfareCore.LOG.error("AWS candidate {}, {} failed; recording the attempt to prevent a retry loop",
                        chunk.f_45578_, chunk.f_45579_, e);
            }
        }
        // Shipyard chunks and failed attempts are recorded too, so the candidate is not retried.
        queue.markAttempted(chunk);
        return true;
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A player who logs in again starts with no previous sample, so their first sampled chunk
        // is queued again.
        LAST_PLAYER_CHUNKS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // shutdown is called on both stopping and stopped.
        LargeIslandWorldGenerator.shutdown();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LargeIslandWorldGenerator.shutdown();
        // The fields are static and outlive a server instance in the same JVM, so they are reset
        // here for the next server.
        LAST_PLAYER_CHUNKS.clear();
        cooldown = 0;
        netherCooldown = 0;
    }

    /**
     * The loot-chest placer operates on living entities. A sneaking editor using it on a non-player target
     * routes the interaction to the tool.
     */
    @SubscribeEvent
    public static void onLootToolEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Events that are already canceled and targets that are not living are left alone.
        if (event.isCanceled() || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        // Requires m_6144_ to hold for the interacting entity and canEdit to pass.
        if (!event.getEntity().m_6144_() || !LootChestPlacerItem.canEdit(event.getEntity())) {
            return;
        }
        // Players are never targets. The held stack's item must be the placer tool.
        if (!(event.getItemStack().m_41720_() instanceof LootChestPlacerItem tool) || target instanceof Player) {
            return;
        }
        // The tool's m_6880_ result becomes the event result, and canceling stops the normal
        // entity interaction.
        event.setCancellationResult(tool.m_6880_(event.getItemStack(), event.getEntity(), target, event.getHand()));
        event.setCanceled(true);
    }

    /**
     * Apply loot-tool/base-chest behavior before both block use and linked opening.
     *
     * <p>A click with the loot tool is handed to the tool. Otherwise the linked group is opened; if that
     * does not happen, the click is consumed.</p>
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Skipped when f_46443_ is set on the level.
        if (event.isCanceled() || event.getLevel().f_46443_) {
            return;
        }
        // A denied container returns without canceling, so this handler does not change the event.
        if (event.getLevel() instanceof ServerLevel level
                && TerritoryProtectionRules.deniesContainer(level, event.getPos(), event.getEntity())) {
            return;
        }
        // The instanceof check also admits subclasses of ChestBlockEntity.
        if (!(event.getLevel().m_7702_(event.getPos()) instanceof ChestBlockEntity)) {
            return;
        }
        // Restoration runs on every click that gets this far, before both the tool branch and the
        // linked opening.
        AdvancedLootChestBlock.restoreFormerLootrChest(event.getLevel(), event.getPos());
        // The tool is looked up in the hand named by the event, and its m_6225_ result is returned
        // as the cancellation result.
        if (event.getEntity().m_21120_(event.getHand()).m_41720_() instanceof LootChestPlacerItem tool) {
            event.setCanceled(true);
            event.setCancellationResult(tool.m_6225_(new UseOnContext(
                    event.getEntity(), event.getHand(), event.getHitVec())));
            return;
        }
        // When activateConnected returns false, the event is canceled with CONSUME so the click
        // does nothing further. When it returns true, the event continues uncanceled.
        if (!AdvancedLootChestBlock.activateConnected(event.getLevel(), event.getPos(), event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
        }
    }

    /** Enqueues a natural candidate chunk unless it is excluded, under construction or in a shipyard. */
    static void queueNaturalCandidate(ServerLevel level, ChunkPos chunk) {
        // All conditions are checked again because this runs both from a deferred execute and from
        // player ticks. The cheap checks come before the shipyard lookup.
        if (!AwsWorldGenerator.supportsNaturalGeneration(level)
                || !AWCorePlatform.gameplayConfig().awsEnabled()
                || NaturalGenerationContext.isInternalChunk(chunk)
                || !AwsWorldGenerator.isCandidateChunk(level.m_7328_(), chunk)
                || insideActiveConstruction(level, chunk)
                || !ValkyrienShipyardCompat.isReady()) {
            return;
        }
        // Shipyard chunks are dropped without being recorded, unlike those reaching
        // processPending.
        if (ValkyrienShipyardCompat.isShipyardChunk(level, chunk.f_45578_, chunk.f_45579_)) {
            return;
        }
        AwsWorldGenerationQueue queue = AwsWorldGenerationQueue.get(level);
        // Logging happens only when enqueue returns true.
        if (queue.enqueue(chunk)) {
            AncientWarfareCore.LOG.debug("Queued AWS world-generation candidate chunk {}, {}; pending={}",
                    chunk.f_45578_, chunk.f_45579_, queue.pendingCount());
        }
    }

    /**
     * Each box adds a margin of 16 blocks on every side. For an island at minX=100 with a rotated
     * width of 64, the range is 84..179, which is chunks 5..11. A town at x=0 with 8 template
     * chunks has halfSize 64, giving -80..79, which is chunks -5..4.
     */
    static boolean insideActiveConstruction(ServerLevel level, ChunkPos chunk) {
        LargeIslandWorldGenerationData.Task island = LargeIslandWorldGenerationData.get(level).active();
        if (island != null) {
            AwsWorldGenTemplateRegistry.Template template = AwsWorldGenTemplateRegistry.templateForActivePath(island.path);
            if (template != null) {
                // Facing is rebuilt from the stored island.facing value, so rotated sizes match
                // the build.
                Direction facing = Direction.m_122407_(island.facing);
                if (intersectsChunk(chunk, island.minX - 16, island.minZ - 16,
                        island.minX + template.rotatedSizeX(facing) + 15, island.minZ + template.rotatedSizeZ(facing) + 15)) {
                    return true;
                }
            }
        }
        AwtWorldGenerationData.TownTask town = AwtWorldGenerationData.get(level).active();
        if (town == null) {
            return false;
        }
        AwtWorldGenTemplateRegistry.Template template = AwtWorldGenTemplateRegistry.templateForActivePath(town.path);
        // Without a template, the half width defaults to 192 blocks. Integer division rounds down,
        // so 5 chunks give 80/2 = 40.
        int halfSize = template == null ? 192 : template.chunks() * 16 / 2;
        return intersectsChunk(chunk, town.x - halfSize - 16, town.z - halfSize - 16, town.x + halfSize + 15, town.z + halfSize + 15);
    }

    /**
     * Bounds are inclusive. floorDiv maps negative blocks correctly: -1 becomes chunk -1, where /
     * would give 0.
     */
    private static boolean intersectsChunk(ChunkPos chunk, int minX, int minZ, int maxX, int maxZ) {
        return chunk.f_45578_ >= Math.floorDiv(minX, 16) && chunk.f_45578_ <= Math.floorDiv(maxX, 16)
                && chunk.f_45579_ >= Math.floorDiv(minZ, 16) && chunk.f_45579_ <= Math.floorDiv(maxZ, 16);
    }
}
