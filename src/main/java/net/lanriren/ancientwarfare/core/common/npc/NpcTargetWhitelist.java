/*
 * Holds a configurable set of entity type ids. replace parses and publishes a new set, while
 * snapshot and contains read whichever set is current.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Entity types that NPCs treat as friendly. The whole set is swapped atomically
 * and readers only ever see an immutable snapshot.
 */
public final class NpcTargetWhitelist {
	private static final AtomicReference<Set<ResourceLocation>> FRIENDLY = new AtomicReference<>(Set.of());

	private NpcTargetWhitelist() {
	}

	public static Set<ResourceLocation> snapshot() {
		return FRIENDLY.get();
	}

	/**
	 * Each entry is trimmed and lower-cased before parsing. Nulls and strings that m_135820_ turns
	 * into null are dropped, duplicates collapse, and a null collection empties the set.
	 */
	public static void replace(Collection<? extends String> ids) {
		Set<ResourceLocation> parsed = new HashSet<>();
		if (ids != null) {
			for (String value : ids) {
				if (value == null) {
					continue;
				}
				ResourceLocation id = ResourceLocation.m_135820_(value.trim().toLowerCase(Locale.ROOT));
				if (id != null) {
					parsed.add(id);
				}
			}
		}
		FRIENDLY.set(Set.copyOf(parsed));
	}

	public static boolean contains(EntityType<?> type) {
		ResourceLocation id = EntityType.m_20613_(type);
		// A type with no registry id never matches.
		return id != null && FRIENDLY.get().contains(id);
	}
}
