/*
 * Plays a nearby bard NPC's playlist on the client through Java Sound clips, driven by clientTick
 * on every client tick. All state is static: the bard being followed, the running clip, the
 * current track and loop counters, and the earliest time the next clip may start. clientTick
 * latches onto the closest bard within its own play range; tickActiveBard then starts a clip,
 * waits for it to end, and calls advanceTrack to schedule the next one after the silence gaps.
 * stop resets everything, and the next tick may latch onto a bard again.
 */
package net.lanriren.ancientwarfare.core.client;

import java.io.File;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;

public final class BardMusicPlaybackManager {
	/**
	 * Once a bard is followed, playback continues until the player is more than 96 blocks away,
	 * even though a bard is only picked up within 26 blocks.
	 */
	private static final double ACTIVE_PLAYBACK_RANGE = 96.0D;
	private static BardNpcEntity activeBard;
	private static Clip activeClip;
	private static int trackIndex;
	private static int loopIndex;
	private static long nextStartMillis;

	private BardMusicPlaybackManager() {}

	public static void clientTick() {
		Minecraft minecraft = Minecraft.m_91087_();
		LocalPlayer player = minecraft.f_91074_;
		// If either client field is null, playback is torn down so no clip outlives the session.
		if (minecraft.f_91073_ == null || player == null) {
			stop();
			return;
		}

		if (activeBard == null) {
			BardNpcEntity bard = nearestPlayableBard(player);
			if (bard == null) {
				return;
			}
			activeBard = bard;
			// A newly found bard always starts from its first track and first loop, with no wait.
			trackIndex = 0;
			loopIndex = 0;
			nextStartMillis = System.currentTimeMillis();
		}
		tickActiveBard();
	}

	private static BardNpcEntity nearestPlayableBard(LocalPlayer player) {
		double range = 26.0D;
		// Candidates come from a box grown 26 blocks around the player, so a bard play range
		// larger than 26 cannot reach past that box.
		AABB search = player.m_20191_().m_82400_(range);
		BardNpcEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Entity entity : player.m_9236_().m_45933_(player, search)) {
			if (!(entity instanceof BardNpcEntity bard) || bard.getBardTracks().isEmpty()) {
				continue;
			}
			double playRange = bard.getBardPlayRange();
			double distance = player.m_20280_(bard);
			// Squared distances are compared against the squared play range to avoid square roots;
			// the closest qualifying bard wins.
			if (distance <= playRange * playRange && distance < bestDistance) {
				best = bard;
				bestDistance = distance;
			}
		}
		return best;
	}

	private static void tickActiveBard() {
		if (activeBard == null || !activeBard.m_6084_() || !withinStopRange(activeBard)) {
			stop();
			return;
		}
		List<BardTrack> tracks = activeBard.getBardTracks();
		if (tracks.isEmpty()) {
			stop();
			return;
		}
		long now = System.currentTimeMillis();
		// A clip that is still running blocks all other work, so the checks above are the only way
		// to cut a track short.
		if (activeClip != null && activeClip.isRunning()) {
			return;
		}
		// A clip that is present but no longer running has just ended; it is closed and the
		// counters move on before anything else starts.
		if (activeClip != null) {
			activeClip.close();
			activeClip = null;
			advanceTrack(tracks.get(trackIndex % tracks.size()));
			return;
		}
		if (now < nextStartMillis) {
			return;
		}
		BardTrack track = tracks.get(trackIndex % tracks.size());
		play(track);
	}

	private static boolean withinStopRange(BardNpcEntity bard) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null) {
			return false;
		}
		double range = ACTIVE_PLAYBACK_RANGE;
		return minecraft.f_91074_.m_20280_(bard) <= range * range;
	}

	private static void play(BardTrack track) {
		File file = BardMusicLibrary.file(track.fileName());
		// A missing file is skipped like a finished clip, so the silence gap still applies before
		// the next track.
		if (!file.isFile()) {
			advanceTrack(track);
			return;
		}
		Clip clip = null;
		try (AudioInputStream stream = AudioSystem.getAudioInputStream(file)) {
			clip = AudioSystem.getClip();
			clip.open(stream);
			activeClip = clip;
			clip.start();
			nextStartMillis = System.currentTimeMillis() + track.durationSeconds() * 1000L;
		} catch (Exception ignored) {
			// A clip that failed to open or start is closed and dropped, and the track is skipped.
			if (clip != null) {
				clip.close();
			}
			activeClip = null;
			advanceTrack(track);
		}
	}

	/**
	 * Counts one more play of this track and moves to the next track after loops plays. For
	 * example, with loops 2, the first end sets loopIndex to 1 and the track repeats; the second
	 * end resets it to 0 and advances. A value of 0 or less advances every time. The index wraps,
	 * so index 3 of 3 tracks becomes 0. The next start waits for this track's outro plus the next
	 * track's intro, for example 2 + 3 = 5 seconds.
	 */
	private static void advanceTrack(BardTrack track) {
		loopIndex++;
		if (loopIndex >= track.loops()) {
			loopIndex = 0;
			trackIndex++;
		}
		if (activeBard != null && !activeBard.getBardTracks().isEmpty()) {
			trackIndex %= activeBard.getBardTracks().size();
		}
		nextStartMillis = System.currentTimeMillis()
				+ (track.outroSilenceSeconds() + nextIntroSilence()) * 1000L;
	}

	private static int nextIntroSilence() {
		// The intro is read after trackIndex has been advanced, so it belongs to the track about
		// to play.
		if (activeBard == null || activeBard.getBardTracks().isEmpty()) {
			return 0;
		}
		return activeBard.getBardTracks().get(trackIndex % activeBard.getBardTracks().size()).introSilenceSeconds();
	}

	private static void stop() {
		if (activeClip != null) {
			activeClip.stop();
			activeClip.close();
		}
		activeClip = null;
		activeBard = null;
		trackIndex = 0;
		loopIndex = 0;
		nextStartMillis = 0L;
	}
}
