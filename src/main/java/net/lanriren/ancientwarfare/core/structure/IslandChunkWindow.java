/*
 * Keeps region tickets on the chunks that one island generation needs and loads them without
 * blocking. requestGroup first rebinds the window to the given level and owner, dropping every
 * ticket when either changes. It then evicts least recently used tickets that are not needed now,
 * adds tickets for the needed chunks and reports whether all of them are loaded yet. A false
 * result is meant to be retried later, and the tickets are kept meanwhile. releaseAll drops every
 * ticket and unbinds the window.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

/** Owns only the currently loading chunks a single island generation needs. */
public final class IslandChunkWindow {
    /**
     * Tickets of this type are told apart by the owner position's long form, so each owner holds
     * its own set.
     */
    private static final TicketType<BlockPos> TICKET = TicketType.m_9462_(
        "ancientwarfare:island_work",
        Comparator.comparingLong(BlockPos::m_121878_));
    private static final int FULL_TICKET_DISTANCE = 0;

    /**
     * Access-ordered map keyed by the chunk's long key. Iteration starts at the least recently
     * used entry, which is what trimToSize evicts first.
     */
    private final LinkedHashMap<Long, ChunkPos> tickets = new LinkedHashMap<>(16, 0.75F, true);
    private ServerLevel level;
    private BlockPos owner;

    public boolean request(ServerLevel requestedLevel, BlockPos requestedOwner, ChunkPos chunk, int maxSize) {
        return requestGroup(requestedLevel, requestedOwner, List.of(chunk), maxSize);
    }

    public boolean requestGroup(ServerLevel requestedLevel, BlockPos requestedOwner,
                                List<ChunkPos> indispensable, int maxSize) {
        Objects.requireNonNull(requestedLevel, "Island chunk window level");
        Objects.requireNonNull(requestedOwner, "Island chunk window owner");
        Objects.requireNonNull(indispensable, "Indispensable island chunks");
        // The level is compared by identity and the owner by equals. Either change releases the
        // old owner's tickets before rebinding.
        if (level != requestedLevel || !requestedOwner.equals(owner)) {
            releaseAll();
            level = requestedLevel;
            owner = requestedOwner.m_7949_();
        }

        Map<Long, ChunkPos> required = new LinkedHashMap<>();
        for (ChunkPos chunk : indispensable) {
            Objects.requireNonNull(chunk, "Indispensable island chunk");
            required.put(chunk.m_45588_(), chunk);
            // Marks, for each needed chunk, an area whose chunk-derived bounds are widened by 16
            // on each side.
            NaturalGenerationContext.markArea(
                new net.minecraft.core.BlockPos(
                    chunk.m_45604_() - 16, 0, chunk.m_45605_() - 16),
                chunk.m_45608_() + 16, chunk.m_45609_() + 16);
        }
        // The limit is at least 1 and never below the number of needed chunks, so a group larger
        // than maxSize is still fully ticketed.
        int effectiveLimit = Math.max(Math.max(1, maxSize), required.size());
        int missing = 0;
        // The get also refreshes each held needed chunk in the access order. Example: with a limit
        // of 4, 3 needed chunks and 2 already held, missing is 1. The window trims to 3 and then
        // adds 1.
        for (long key : required.keySet()) if (tickets.get(key) == null) missing++;
        trimToSize(effectiveLimit - missing, required.keySet());
        for (Map.Entry<Long, ChunkPos> entry : required.entrySet()) {
            if (tickets.containsKey(entry.getKey())) continue;
            // The entry is recorded before the ticket call, so a failed call still leaves it for
            // releaseAll to remove.
            tickets.put(entry.getKey(), entry.getValue());
            try {
                level.m_7726_().addRegionTicket(
                    TICKET, entry.getValue(), FULL_TICKET_DISTANCE, owner, false);
            } catch (RuntimeException exception) {
                // The failure stops the loop. Later needed chunks get no ticket in this call.
                throw new IllegalStateException(
                    "Unable to request non-blocking island chunk "
                        + entry.getValue() + " for " + owner, exception);
            }
        }
        for (ChunkPos chunk : required.values()) {
            // A null here means the chunk has not finished loading. The window returns false
            // rather than waiting.
            if (level.m_7726_().m_7131_(chunk.f_45578_, chunk.f_45579_) == null) return false;
        }
        return true;
    }

    private void trimToSize(int targetSize, Set<Long> indispensable) {
        Iterator<Map.Entry<Long, ChunkPos>> iterator = tickets.entrySet().iterator();
        // Needed chunks are skipped, so the map may stay above targetSize when too few others
        // exist to evict.
        while (tickets.size() > targetSize && iterator.hasNext()) {
            Map.Entry<Long, ChunkPos> entry = iterator.next();
            if (indispensable.contains(entry.getKey())) continue;
            level.m_7726_().removeRegionTicket(
                TICKET, entry.getValue(), FULL_TICKET_DISTANCE, owner, false);
            iterator.remove();
        }
    }

    public void releaseAll() {
        if (level != null && owner != null) {
            for (ChunkPos chunk : tickets.values()) {
                try {
                    // Each failure is logged and the loop continues, so one bad removal does not
                    // keep the other tickets held.
                    level.m_7726_().removeRegionTicket(
                        TICKET, chunk, FULL_TICKET_DISTANCE, owner, false);
                } catch (RuntimeException exception) {
                    AncientWarfareCore.LOG.warn(
                        "Unable to release island chunk {} for {}", chunk, owner, exception);
                }
            }
        }
        // The state is cleared even if some removals failed. The next requestGroup then always
        // rebinds.
        tickets.clear();
        level = null;
        owner = null;
    }

    public int size() { return tickets.size(); }
}
