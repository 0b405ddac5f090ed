/*
 * Keeps a queue of NPC death records for each town hall block position, stored in level-wide saved
 * data so the records stay until a hall collects them. Records are added by enqueue and removed by
 * take, which can filter them by owner. The data is written to a compound tag and rebuilt from
 * one. Loading replays every stored record through enqueue, so its duplicate and size rules also
 * apply on load.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Pending NPC death records, queued per town hall position. */
public final class TownHallDeathData extends SavedData {
    private static final String DATA_ID = "ancientwarfare_pending_npc_deaths";

    /**
     * Keyed by hall position. Each list is in arrival order, oldest first, holds at most 64
     * entries, and has no two entries with the same recordId.
     */
    private final Map<BlockPos, List<TownHallBlockEntity.NpcDeathEntry>> pending = new HashMap<>();

    public static TownHallDeathData get(ServerLevel level) {
        return level.m_8895_().m_164861_(TownHallDeathData::load, TownHallDeathData::new, DATA_ID);
    }

    public void enqueue(BlockPos pos, TownHallBlockEntity.NpcDeathEntry entry) {
        List<TownHallBlockEntity.NpcDeathEntry> entries =
                pending.computeIfAbsent(pos.m_7949_(), ignored -> new ArrayList<>());
        // A record whose recordId is already queued for this position is ignored, so repeated
        // reports of one death are stored once.
        if (entries.stream().anyMatch(existing -> existing.recordId().equals(entry.recordId()))) {
            return;
        }
        entries.add(entry);
        // Caps the queue at 64 by dropping from the front: adding a 65th record removes the oldest
        // one.
        while (entries.size() > 64) {
            entries.remove(0);
        }
        m_77762_();
    }

    /** Remove and return entries owned by {@code hallOwner}; {@code null} accepts every record. */
    public List<TownHallBlockEntity.NpcDeathEntry> take(BlockPos pos, UUID hallOwner) {
        // Looks up the position exactly as given, without the m_7949_ conversion that enqueue
        // applies to its key.
        List<TownHallBlockEntity.NpcDeathEntry> entries = pending.get(pos);
        if (entries == null) {
            return List.of();
        }
        List<TownHallBlockEntity.NpcDeathEntry> accepted = new ArrayList<>();
        entries.removeIf(entry -> {
            CompoundTag details = entry.details();
            // When an owner is given, records with no Owner UUID or with a different owner stay
            // queued for a later take.
            if (hallOwner != null && (!details.m_128403_("Owner") || !hallOwner.equals(details.m_128342_("Owner")))) {
                return false;
            }
            accepted.add(entry);
            return true;
        });
        // Removes the emptied list so no hall is saved without records.
        if (entries.isEmpty()) {
            pending.remove(pos);
        }
        if (!accepted.isEmpty()) {
            m_77762_();
        }
        return accepted;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag halls = new ListTag();
        pending.forEach((pos, entries) -> {
            CompoundTag hall = new CompoundTag();
            hall.m_128356_("Pos", pos.m_121878_());
            ListTag records = new ListTag();
            for (TownHallBlockEntity.NpcDeathEntry entry : entries) {
                records.add(entry.save());
            }
            hall.m_128365_("Records", records);
            halls.add(hall);
        });
        tag.m_128365_("TownHalls", halls);
        return tag;
    }

    public static TownHallDeathData load(CompoundTag tag) {
        TownHallDeathData data = new TownHallDeathData();
        // Element type 10 selects compound tags. A missing key gives an empty list and so empty
        // data.
        ListTag halls = tag.m_128437_("TownHalls", 10);
        for (int i = 0; i < halls.size(); i++) {
            CompoundTag hall = halls.m_128728_(i);
            BlockPos pos = BlockPos.m_122022_(hall.m_128454_("Pos"));
            ListTag entries = hall.m_128437_("Records", 10);
            for (int j = 0; j < entries.size(); j++) {
                data.enqueue(pos, TownHallBlockEntity.NpcDeathEntry.load(entries.m_128728_(j)));
            }
        }
        data.m_77760_(false);
        return data;
    }
}
