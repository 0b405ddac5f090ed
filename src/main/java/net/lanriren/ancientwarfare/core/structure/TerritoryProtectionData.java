/*
 * Keeps the per-world set of protected cuboid territories, each keyed by its flag position, and
 * persists them as saved data. Every mutation goes through put or remove, which keep three indexes
 * in step with the territory map: a chunk index for small territories, an oversized set for those
 * spanning more than MAX_INDEXED_CHUNKS chunks, and a groups map from normalized bounds to every
 * flag sharing them. Position queries call candidates to gather flags from the position's chunk
 * plus every oversized flag, then test exact containment. Flags with identical bounds share one
 * claim, and each effective change bumps a revision counter.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.Team;

public final class TerritoryProtectionData extends SavedData {
    private static final String DATA_NAME = "ancientwarfare_territories";
    /**
     * Territories spanning more chunks than this go into oversized instead of the chunk index,
     * which caps how many index entries one registration can create.
     */
    private static final int MAX_INDEXED_CHUNKS = 4096;
    private final Map<BlockPos, Territory> territories = new LinkedHashMap<>();
    /**
     * Maps a packed chunk key to the flags whose bounds touch that chunk.
     */
    private final Map<Long, Set<BlockPos>> chunks = new HashMap<>();
    private final Set<BlockPos> oversized = new LinkedHashSet<>();
    /**
     * Maps normalized bounds to every flag registered with exactly those bounds; a claim on one
     * flag spreads to all of them.
     */
    private final Map<Bounds, Set<BlockPos>> groups = new HashMap<>();
    /**
     * Increases on every effective change, so comparing two readings tells whether anything
     * changed in between.
     */
    private long revision;

    public static TerritoryProtectionData get(ServerLevel level) {
        return level.m_8895_().m_164861_(TerritoryProtectionData::load, TerritoryProtectionData::new, DATA_NAME);
    }

    public Territory territory(BlockPos flagPos) {
        return territories.get(flagPos);
    }

    public long revision() {
        return revision;
    }

    public List<BlockPos> matchingFlags(BlockPos flagPos) {
        Territory selected = territory(flagPos);
        // Every registered flag sits in its own group, so the lookup is non-null whenever selected
        // exists; the copy includes flagPos itself.
        return selected == null ? List.of() : List.copyOf(groups.get(selected.bounds()));
    }

    public Territory register(BlockPos flagPos, BlockPos min, BlockPos max) {
        return register(flagPos, min, max, true);
    }

    public Territory register(BlockPos flagPos, BlockPos min, BlockPos max,
                              boolean preventNaturalHostileSpawns) {
        Territory old = territory(flagPos);
        Bounds bounds = Bounds.of(min, max);
        Territory peer = claimedPeer(bounds);
        // A claim already on this flag wins; otherwise the claim of any claimed flag with the same
        // bounds is inherited, so re-registering never drops ownership and a new flag joins its
        // group's owner.
        Territory ownership = old != null && old.claimed() ? old : peer;
        Territory replacement = new Territory(flagPos.m_7949_(), bounds.min(), bounds.max(),
                ownership != null && ownership.claimed(), ownership == null ? null : ownership.owner(),
                ownership == null ? "" : ownership.ownerName(), preventNaturalHostileSpawns);
        put(replacement);
        return replacement;
    }

    /** Restores saved bounds without changing an already registered result. */
    public Territory restore(BlockPos flagPos, BlockPos min, BlockPos max,
                             boolean prevent, boolean claimed, UUID owner, String ownerName) {
        Territory existing = territory(flagPos);
        // An existing entry is returned untouched, so the saved claim and prevent values are
        // ignored for it.
        if (existing != null) {
            return existing;
        }
        Territory registered = register(flagPos, min, max, prevent);
        // If register inherited a peer's claim, the saved owner is ignored; otherwise no peer is
        // claimed, so claim succeeds and spreads the saved owner across the group.
        if (!registered.claimed() && claimed && owner != null) {
            claim(flagPos, owner, ownerName);
        }
        // Read again because claim replaced the record that register returned.
        return territory(flagPos);
    }

    public boolean isProtected(BlockPos pos) {
        for (BlockPos flag : candidates(pos)) {
            // Index entries are removed together with their territory, so every candidate flag
            // resolves to a record here.
            if (territories.get(flag).contains(pos)) return true;
        }
        return false;
    }
    /**
     * Inclusive bounds handed out to callers, using the same containment test as Territory.
     */
    public record ProtectedBounds(BlockPos min, BlockPos max) {
        public boolean contains(BlockPos pos) {
            return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                    && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                    && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
        }
    }

    /** Returns protection areas denied to this player within two chunks of the player's chunk. */
    public List<ProtectedBounds> nearbyProtection(Player player) {
        if (player.m_7500_() || player.m_5833_()) return List.of();
        // Oversized zones are not chunk-indexed, so they are always checked.
        Set<BlockPos> nearby = new LinkedHashSet<>(oversized);
        // Shifting by 4 floors toward negative infinity, so block x = -1 lands in chunk -1, not 0.
        int x = player.m_20183_().m_123341_() >> 4;
        int z = player.m_20183_().m_123343_() >> 4;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                nearby.addAll(chunks.getOrDefault(chunkKey(x + dx, z + dz), Set.of()));
            }
        }
        // A set, so peer flags with identical bounds yield one entry.
        Set<ProtectedBounds> denied = new LinkedHashSet<>();
        for (BlockPos flag : nearby) {
            Territory t = territory(flag);
            // The box covers the 5x5 chunks around the player, e.g. chunk x 3 gives blocks 16 to
            // 95, and a -2048 to 2047 height range, which drops oversized zones lying outside the
            // scanned area.
            if (t.intersects(new BlockPos((x - 2) * 16, -2048, (z - 2) * 16),
                    new BlockPos((x + 3) * 16 - 1, 2047, (z + 3) * 16 - 1))
                    && (!t.claimed() || !isOwnerOrAlly(t.owner(), t.ownerName(), player))) {
                denied.add(new ProtectedBounds(t.min(), t.max()));
            }
        }
        return List.copyOf(denied);
    }

    /** Whether the player is denied at this position; creative and spectator players never are. */
    public boolean isProtectedAgainst(BlockPos pos, Player player) {
        if (player == null || player.m_7500_() || player.m_5833_()) return false;
        for (BlockPos flag : candidates(pos)) {
            Territory territory = territories.get(flag);
            if (territory.contains(pos)
                    && (!territory.claimed()
                    || !isOwnerOrAlly(territory.owner(), territory.ownerName(), player))) {
                return true;
            }
        }
        return false;
    }

    /** Returns whether any unclaimed spawn-preventing zone covers the exact position. */
    public boolean preventsNaturalHostileSpawns(BlockPos pos) {
        for (BlockPos flag : candidates(pos)) {
            Territory territory = territories.get(flag);
            // A claimed territory never blocks spawns, whatever its prevent flag says.
            if (territory.contains(pos) && !territory.claimed() && territory.preventNaturalHostileSpawns()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOwnerOrAlly(UUID owner, String ownerName, Player player) {
        // A territory without an owner has no allies, so callers treat it as foreign to every
        // player.
        if (owner == null) return false;
        if (owner.equals(player.m_20148_())) return true;
        Player onlineOwner = player.m_9236_().m_46003_(owner);
        // The owner's team is taken from the owner while online in this level; otherwise it is
        // looked up by the stored ownerName, so an offline owner's alliances rest on that name.
        Object o = onlineOwner == null
                ? player.m_9236_().m_6188_().m_83500_(ownerName)
                : onlineOwner.m_5647_();
        Team playerTeam = player.m_5647_();
        // Both teams must resolve, so a player without a team is never counted as an ally.
        return playerTeam != null && o != null && playerTeam.m_83536_((Team)o);
    }

    public boolean shareUnclaimedTerritory(BlockPos first, BlockPos second) {
        // A territory holding both points must hold first, so candidates of first alone find every
        // match.
        for (BlockPos flag : candidates(first)) {
            Territory territory = territories.get(flag);
            if (!territory.claimed() && territory.contains(first) && territory.contains(second)) return true;
        }
        return false;
    }

    public UUID claimedOwner(BlockPos first, BlockPos second) {
        UUID owner = null;
        boolean covers = false;
        // Scans every territory rather than the chunk index, because the box between the two
        // corners can span many chunks.
        for (Territory territory : territories.values()) {
            if (!territory.claimed() || !territory.intersects(first, second)) continue;
            // Any claimed territory touching the box with no owner, or with a second distinct
            // owner, makes the answer null; e.g. zones of owners A and B both touching the box
            // give null even if A's zone holds both corners.
            if (territory.owner() == null || owner != null && !owner.equals(territory.owner())) {
                return null;
            }
            owner = territory.owner();
            // A cuboid holding both corners holds the whole box, and at least one such zone is
            // needed; mere overlap yields null.
            covers |= territory.contains(first) && territory.contains(second);
        }
        return covers ? owner : null;
    }

    public boolean hasClaimedTerritory(BlockPos first, BlockPos second) {
        return territories.values().stream()
                .anyMatch(territory -> territory.claimed() && territory.intersects(first, second));
    }

    public boolean claim(BlockPos flagPos, UUID owner, String ownerName) {
        Territory selected = territory(flagPos);
        if (selected == null || owner == null) return false;
        List<BlockPos> flags = matchingFlags(flagPos);
        // The check runs over all peers before any write, so a refused claim leaves every record
        // unchanged.
        for (BlockPos flag : flags) {
            Territory other = territory(flag);
            if (other.claimed() && !owner.equals(other.owner())) return false;
        }
        for (BlockPos flag : flags) {
            Territory other = territory(flag);
            // A null ownerName is stored as an empty string.
            put(new Territory(flag, other.min(), other.max(), true, owner, ownerName == null ? "" : ownerName,
                    other.preventNaturalHostileSpawns()));
        }
        return true;
    }

    public void remove(BlockPos flagPos) {
        Territory old = territories.remove(flagPos);
        if (old == null) return;
        // Peers with the same bounds keep their claim; only this flag leaves the indexes.
        unindex(old);
        changed();
    }

    private Territory claimedPeer(Bounds bounds) {
        // The first claimed flag in group insertion order is the one returned.
        for (BlockPos flag : groups.getOrDefault(bounds, Set.of())) {
            Territory territory = territory(flag);
            if (territory.claimed()) return territory;
        }
        return null;
    }

    private Collection<BlockPos> candidates(BlockPos pos) {
        Set<BlockPos> local = chunks.getOrDefault(chunkKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4), Set.of());
        // With no oversized zones the chunk's own set is returned without copying.
        if (oversized.isEmpty()) return local;
        Set<BlockPos> result = new LinkedHashSet<>(local);
        result.addAll(oversized);
        return result;
    }

    private void put(Territory territory) {
        Territory old = territories.get(territory.flagPos());
        // Records compare by value, so an identical re-registration bumps neither the revision nor
        // the dirty state.
        if (territory.equals(old)) return;
        // Same bounds give the same group key and chunk keys, so only the map entry needs
        // replacing.
        if (old != null && old.sameBounds(territory)) {
            // Same bounds: the spatial indexes stay valid.
            territories.put(territory.flagPos(), territory);
            changed();
            return;
        }
        if (old != null) unindex(old);
        territories.put(territory.flagPos(), territory);
        groups.computeIfAbsent(territory.bounds(), ignored -> new LinkedHashSet<>())
                .add(territory.flagPos());
        // E.g. a zone 65 chunks by 64 chunks covers 4160 chunks and is kept in oversized instead.
        if (territory.chunkCount() > MAX_INDEXED_CHUNKS) {
            oversized.add(territory.flagPos());
        } else {
            forChunks(territory, key -> chunks.computeIfAbsent(key, ignored -> new LinkedHashSet<>())
                    .add(territory.flagPos()));
        }
        changed();
    }

    private void unindex(Territory territory) {
        removeFrom(groups, territory.bounds(), territory.flagPos());
        // A false result means the territory was chunk-indexed; walking its same bounds visits
        // exactly the keys put added.
        if (!oversized.remove(territory.flagPos())) {
            forChunks(territory, key -> removeFrom(chunks, key, territory.flagPos()));
        }
    }

    private static <K> void removeFrom(Map<K, Set<BlockPos>> index, K key, BlockPos flag) {
        Set<BlockPos> positions = index.get(key);
        // Empty sets are dropped so the maps do not fill with dead keys and lookups fall back to
        // the empty default.
        if (positions != null && positions.remove(flag) && positions.isEmpty()) index.remove(key);
    }

    private static void forChunks(Territory territory, LongConsumer consumer) {
        // Both ends are inclusive, matching chunkCount.
        for (int x = territory.min().m_123341_() >> 4; x <= territory.max().m_123341_() >> 4; x++) {
            for (int z = territory.min().m_123343_() >> 4; z <= territory.max().m_123343_() >> 4; z++) {
                consumer.accept(chunkKey(x, z));
            }
        }
    }

    private static long chunkKey(int x, int z) {
        // Low 32 bits hold x and high 32 bits hold z; masking stops a negative x from
        // sign-extending into z, e.g. x = -1, z = 0 gives 0x00000000FFFFFFFF.
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    private void changed() {
        revision++;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Territory territory : territories.values()) {
            CompoundTag value = new CompoundTag();
            value.m_128356_("Flag", territory.flagPos().m_121878_());
            value.m_128356_("Min", territory.min().m_121878_());
            value.m_128356_("Max", territory.max().m_121878_());
            value.m_128379_("Claimed", territory.claimed());
            // Owner and name are written only together; load treats a missing owner as unclaimed.
            if (territory.owner() != null) {
                value.m_128362_("Owner", territory.owner());
                value.m_128359_("OwnerName", territory.ownerName());
            }
            value.m_128379_("PreventNaturalHostileSpawns", territory.preventNaturalHostileSpawns());
            list.add(value);
        }
        tag.m_128365_("Territories", list);
        return tag;
    }

    public static TerritoryProtectionData load(CompoundTag tag) {
        TerritoryProtectionData data = new TerritoryProtectionData();
        // 10 is the compound tag type id
        for (Tag raw : tag.m_128437_("Territories", 10)) {
            CompoundTag value = (CompoundTag)raw;
            // Entries missing any coordinate are skipped without error.
            if (!value.m_128441_("Flag") || !value.m_128441_("Min") || !value.m_128441_("Max")) continue;
            // Normalized again so swapped corners in saved data still form a valid cuboid.
            Bounds bounds = Bounds.of(BlockPos.m_122022_(value.m_128454_("Min")),
                    BlockPos.m_122022_(value.m_128454_("Max")));
            UUID owner = value.m_128403_("Owner") ? value.m_128342_("Owner") : null;
            // A claim needs a stored owner, and a missing PreventNaturalHostileSpawns entry
            // defaults to true, the same default as the three-argument register.
            data.put(new Territory(BlockPos.m_122022_(value.m_128454_("Flag")), bounds.min(), bounds.max(),
                    value.m_128471_("Claimed") && owner != null, owner,
                    value.m_128461_("OwnerName"),
                    !value.m_128441_("PreventNaturalHostileSpawns")
                            || value.m_128471_("PreventNaturalHostileSpawns")));
        }
        // Copied first because claim writes through put; each group is aligned to its first
        // claimed flag's owner, unless another peer holds a different owner, in which case claim
        // refuses and the saved records stay as they are.
        for (Bounds bounds : List.copyOf(data.groups.keySet())) {
            Territory peer = data.claimedPeer(bounds);
            if (peer != null) data.claim(peer.flagPos(), peer.owner(), peer.ownerName());
        }
        return data;
    }

    /**
     * Normalized corners used as the group key through record equality, so two corner orders of
     * one box share a group.
     */
    private record Bounds(BlockPos min, BlockPos max) {
        static Bounds of(BlockPos a, BlockPos b) {
            return new Bounds(new BlockPos(Math.min(a.m_123341_(), b.m_123341_()),
                    Math.min(a.m_123342_(), b.m_123342_()),
                    Math.min(a.m_123343_(), b.m_123343_())),
                    new BlockPos(Math.max(a.m_123341_(), b.m_123341_()),
                            Math.max(a.m_123342_(), b.m_123342_()),
                            Math.max(a.m_123343_(), b.m_123343_())));
        }
    }

    public record Territory(BlockPos flagPos, BlockPos min, BlockPos max, boolean claimed,
                            UUID owner, String ownerName, boolean preventNaturalHostileSpawns) {
        private Bounds bounds() { return new Bounds(min, max); }
        public long chunkCount() {
            // Counts chunks inclusively in long arithmetic to avoid overflow, e.g. x from 0 to 31
            // spans 2 chunks.
            return ((long)(max.m_123341_() >> 4) - (min.m_123341_() >> 4) + 1L)
                    * ((long)(max.m_123343_() >> 4) - (min.m_123343_() >> 4) + 1L);
        }
        public boolean contains(BlockPos pos) {
            return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                    && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                    && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
        }
        public boolean sameBounds(Territory other) { return min.equals(other.min) && max.equals(other.max); }
        /**
         * Accepts the two corners in either order and counts touching faces as overlap.
         */
        public boolean intersects(BlockPos first, BlockPos second) {
            return min.m_123341_() <= Math.max(first.m_123341_(), second.m_123341_())
                    && max.m_123341_() >= Math.min(first.m_123341_(), second.m_123341_())
                    && min.m_123342_() <= Math.max(first.m_123342_(), second.m_123342_())
                    && max.m_123342_() >= Math.min(first.m_123342_(), second.m_123342_())
                    && min.m_123343_() <= Math.max(first.m_123343_(), second.m_123343_())
                    && max.m_123343_() >= Math.min(first.m_123343_(), second.m_123343_());
        }
    }
}
