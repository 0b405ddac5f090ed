/*
 * Picks an NPC's hurt, death or attack sound by looking up the voice key "<profile>_<action>"
 * through the platform. Faction NPCs read the profile from their faction's "entity_sound"
 * attribute for their role, and player-owned NPCs use a human voice chosen by model. Other NPCs,
 * and blank or "none" profiles, get null.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.Locale;

import net.minecraft.sounds.SoundEvent;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

final class NpcVoiceSounds {
	private NpcVoiceSounds() {}

	static SoundEvent hurt(NpcBaseEntity npc) {
		return event(npc, "hurt");
	}

	static SoundEvent death(NpcBaseEntity npc) {
		var sound = event(npc, "death");
		// A barbarian with no death sound of its own falls back to the shared human death sound.
		if (sound == null && npc instanceof FactionNpcEntity && "barbarian".equals(profile(npc))) {
			return AWCorePlatform.npcVoice("human_death");
		}
		return sound;
	}

	static void playFactionAttack(FactionNpcEntity npc) {
		var sound = event(npc, "attack");
		if (sound != null) {
			// For example, a random value of 0.5 gives 1.2 / (0.1 + 0.9) = 1.2.
			float pitch = 1.2F / (npc.m_217043_().m_188501_() * 0.2F + 0.9F);
			npc.m_5496_(sound, 1.0F, pitch);
		}
	}

	private static SoundEvent event(NpcBaseEntity npc, String action) {
		String profile = profile(npc);
		if (profile.isBlank() || "none".equals(profile)) {
			return null;
		}
		return AWCorePlatform.npcVoice(profile + "_" + action);
	}

	private static String profile(NpcBaseEntity npc) {
		if (npc instanceof FactionNpcEntity factionNpc) {
			// Subtype ids that match no role are treated as soldiers.
			var role = FactionNpcRole.byId(npc.getNpcSubtype()).orElse(FactionNpcRole.SOLDIER);
			var configured = FactionNpcDefaultsRegistry
					.additionalAttribute(factionNpc.getFactionName(), role, "entity_sound")
					.orElse("none");
			return normalize(configured);
		}
		if (npc instanceof PlayerOwnedNpcEntity) {
			return npc.isAlexModel() ? "human_female" : "human";
		}
		return "none";
	}

	private static String normalize(String raw) {
		String value = raw == null ? "none" : raw.trim().toLowerCase(Locale.ROOT);
		// A configured "coven_puppetd" is read as "coven_puppet".
		if ("coven_puppetd".equals(value)) {
			return "coven_puppet";
		}
		return value;
	}
}
