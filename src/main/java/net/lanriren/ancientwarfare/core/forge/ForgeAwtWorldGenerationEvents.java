/*
 * Collects newly generated overworld chunks as AWT town candidates and feeds them into
 * AwtWorldGenerationData. Chunk loads only record positions in a concurrent set for each level.
 * drainRegistrations later filters up to 64 of them per call into the data's queue. processPending
 * then takes one candidate, queues a town build or records an attempt, and waits 20 drain calls
 * before the next. Both are driven from the AWS server tick.
 */
package net.lanriren.ancientwarfare.core.forge;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.compat.ValkyrienShipyardCompat;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.NaturalGenerationContext;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeAwtWorldGenerationEvents {
	/**
	 * Registrations beyond this many stay in the set for later calls.
	 */
	private static final int REGISTRATIONS_PER_TICK = 64;
	private static final int ATTEMPT_INTERVAL_TICKS = 20;
	/**
	 * Concurrent map and key set, so chunk loads can add entries while the drain is iterating.
	 * Their iterators are weakly consistent and never throw ConcurrentModificationException.
	 */
	private static final Map<ServerLevel, Set<Long>> INCOMING = new ConcurrentHashMap<>();

	/**
	 * Set to ATTEMPT_INTERVAL_TICKS by processPending and decremented only in drainRegistrations,
	 * which onServerTick calls before processPending.
	 */
	private static int cooldown;
	private ForgeAwtWorldGenerationEvents() {
	}
	public static void refreshConfigCooldown() { cooldown = 0; }

	@SubscribeEvent
	public static void onChunkLoad(ChunkEvent.Load event) {
		if (!event.isNewChunk() || !(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) {
			return;
		}
		ChunkPos chunk = event.getChunk().m_7697_();
		if (!AWCorePlatform.gameplayConfig().awtEnabled()
				|| !AwtWorldGenerator.isCandidateChunk(level.m_7328_(), chunk)
				|| NaturalGenerationContext.isInternalChunk(chunk)) {
			return;
		}
		// Positions are stored as the long from m_45588_, so duplicates collapse. The drain
		// rebuilds them through the ChunkPos long constructor.
		INCOMING.computeIfAbsent(level, ignored -> ConcurrentHashMap.newKeySet()).add(chunk.m_45588_());
	}

	static void drainRegistrations(ServerLevel level) {
		// The decrement comes before any early return because this is the only place the cooldown
		// falls.
		if (cooldown > 0) {
			cooldown--;
		}
		Set<Long> incoming = INCOMING.get(level);
		if (incoming == null || !AWCorePlatform.gameplayConfig().awtEnabled() || !ValkyrienShipyardCompat.isReady()) {
			return;
		}
		Iterator<Long> iterator = incoming.iterator();
		int count = 0;
		// The post-increment admits 64 iterations, for count 0 to 63. hasNext is tested first, so
		// an empty set costs nothing.
		while (iterator.hasNext() && count++ < REGISTRATIONS_PER_TICK) {
			queueCandidate(level, new ChunkPos(iterator.next()));
			if (!ValkyrienShipyardCompat.isReady()) {
				// Keep the remaining registrations until Valkyrien Skies is ready again.
				return;
			}
			// An entry is removed only after it was handled with Valkyrien Skies still ready. An
			// interrupted entry stays in the set.
			iterator.remove();
		}
	}

	/**
	 * Every check is repeated because the config or active builds may have changed since the chunk
	 * was recorded.
	 */
	private static void queueCandidate(ServerLevel level, ChunkPos chunk) {
		if (level.m_46472_() != Level.f_46428_
				|| !AWCorePlatform.gameplayConfig().awtEnabled()
				|| !AwtWorldGenerator.isCandidateChunk(level.m_7328_(), chunk)
				|| NaturalGenerationContext.isInternalChunk(chunk)
				|| ForgeAwsWorldGenerationEvents.insideActiveConstruction(level, chunk)) {
			return;
		}
		if (!ValkyrienShipyardCompat.isReady()) {
			return;
		}
		if (ValkyrienShipyardCompat.isShipyardChunk(level, chunk.f_45578_, chunk.f_45579_)) {
			return;
		}
		if (!ValkyrienShipyardCompat.isReady()) {
			return;
		}
		AwtWorldGenerationData data = AwtWorldGenerationData.get(level);
		if (data.enqueueCandidate(chunk)) {
			AncientWarfareCore.LOG.info("Queued AWT world-generation candidate chunk {}, {}; pending={}", chunk.f_45578_, chunk.f_45579_, data.pendingCount());
		}
	}

	/** Queue candidate chunks near the player that are already fully loaded. */
	static void recoverLoadedCandidates(ServerPlayer player) {
		if (!AWCorePlatform.gameplayConfig().awtEnabled() || !ValkyrienShipyardCompat.isReady()) {
			return;
		}
		ServerLevel level = player.m_284548_();
		// The radius is capped at 32 chunks, and otherwise follows the m_11312_ value.
		int radius = Math.min(32, player.m_20194_().m_6846_().m_11312_());
		for (ChunkPos chunk : AwtWorldGenerator.nearbyCandidates(level.m_7328_(), player.m_146902_(), radius)) {
			LevelChunk loaded = level.m_7726_().m_7131_(chunk.f_45578_, chunk.f_45579_);
			// Only chunks that m_7131_ returns and whose status passes m_287205_ for FULL are
			// queued.
			if (loaded != null && loaded.m_287138_().m_287205_(FullChunkStatus.FULL)) {
				queueCandidate(level, chunk);
			}
		}
	}

	/**
	 * Returns true only when a candidate was completed. That makes onServerTick skip AWS
	 * processing on that tick.
	 */
	static boolean processPending(ServerLevel level) {
		if (level.m_46472_() != Level.f_46428_ || cooldown > 0 || !AWCorePlatform.gameplayConfig().awtEnabled()
				|| !ValkyrienShipyardCompat.isReady()
				|| LargeIslandWorldGenerator.active(level)) {
			return false;
		}
		AwtWorldGenerationData data = AwtWorldGenerationData.get(level);
		if (data.active() != null) {
			return false;
		}
		ChunkPos chunk = data.peekCandidate();
		if (chunk == null) {
			return false;
		}
		if (!AwtWorldGenerator.isCandidateChunk(level.m_7328_(), chunk)) {
			data.completeCandidate(chunk);
			AncientWarfareCore.LOG.info("Discarded superseded AWT candidate {}, {} after region setting changed", chunk.f_45578_, chunk.f_45579_);
			cooldown = ATTEMPT_INTERVAL_TICKS;
			return true;
		}
		boolean shipyard = ValkyrienShipyardCompat.isShipyardChunk(level, chunk.f_45578_, chunk.f_45579_);
		if (!ValkyrienShipyardCompat.isReady()) {
			return false;
		}
		// Shipyard and failing candidates are marked attempted here. After queueAt, the candidate
		// is completed only if wasCandidateAttempted reports it, and otherwise it is retried on
		// the next call without a cooldown.
		try {
			if (shipyard) {
				data.markCandidateAttempted(chunk.f_45578_, chunk.f_45579_);
			} else {
				AwtWorldGenerator.queueAt(level, chunk, false, "");
			}
		} catch (RuntimeException e) {
			data.markCandidateAttempted(chunk.f_45578_, chunk.f_45579_);
			AncientWarfareCore.LOG.error("AWT candidate {}, {} failed; recording attempt to prevent a retry loop", chunk.f_45578_, chunk.f_45579_, e);
		}
		if (!data.wasCandidateAttempted(chunk.f_45578_, chunk.f_45579_)) {
			// Keep this candidate pending until it has been recorded as attempted.
			return false;
		}
		data.completeCandidate(chunk);
		cooldown = ATTEMPT_INTERVAL_TICKS;
		return true;
	}

	@SubscribeEvent
	public static void onLevelUnload(LevelEvent.Unload event) {
		if (event.getLevel() instanceof ServerLevel level) {
			INCOMING.remove(level);
		}
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		// Only sets whose level belongs to the stopped server are removed.
		INCOMING.keySet().removeIf(level -> level.m_7654_() == event.getServer());
		cooldown = 0;
	}
}
