/*
 * Persists which rider UUID holds each dragon UUID, in the overworld's saved data, so one map
 * serves every dimension. claim is first come, first served, and release removes only a matching
 * pair. Both mark the data dirty only when the map changes, which triggers the save that writes
 * the Seats list.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class DragonSeatReservations extends SavedData {
	private final Map<UUID, UUID> riders = new HashMap<>();

	public static DragonSeatReservations get(ServerLevel level) {
		return level.m_7654_().m_129783_().m_8895_()
			.m_164861_(DragonSeatReservations::load, DragonSeatReservations::new, "ancientwarfare_dragon_seats");
	}

	public UUID occupant(UUID dragon) {
		return riders.get(dragon);
	}

	boolean claim(UUID dragon, UUID rider) {
		UUID previous = riders.putIfAbsent(dragon, rider);
		if (previous != null) {
			// The same rider claiming again succeeds without marking the data dirty.
			return previous.equals(rider);
		}
		m_77762_();
		return true;
	}

	void release(UUID dragon, UUID rider) {
		if (riders.remove(dragon, rider)) {
			m_77762_();
		}
	}

	private static DragonSeatReservations load(CompoundTag tag) {
		DragonSeatReservations data = new DragonSeatReservations();
		// Reads compound entries (tag type 10); entries missing either UUID are skipped.
		for (Tag entry : tag.m_128437_("Seats", 10)) {
			CompoundTag pair = (CompoundTag)entry;
			if (pair.m_128403_("Dragon") && pair.m_128403_("Rider")) {
				data.riders.put(pair.m_128342_("Dragon"), pair.m_128342_("Rider"));
			}
		}
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag seats = new ListTag();
		riders.forEach((dragon, rider) -> {
			CompoundTag pair = new CompoundTag();
			pair.m_128362_("Dragon", dragon);
			pair.m_128362_("Rider", rider);
			seats.add(pair);
		});
		tag.m_128365_("Seats", seats);
		return tag;
	}
}
