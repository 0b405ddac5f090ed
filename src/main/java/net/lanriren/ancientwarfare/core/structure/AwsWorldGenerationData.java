/*
 * Keeps a per-level list of placed AWS structures with their bounds and facing, stored as level
 * saved data under DATA_NAME. It also tracks which structures already have an outskirts road.
 * Retry times and the round-robin cursor live only in memory. m_7176_ writes entries and road
 * flags to NBT, and load rebuilds them in the same order.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class AwsWorldGenerationData extends SavedData {
    /**
     * Bounds are inclusive block coordinates. Record equality compares every field, so identical
     * placements share road state.
     */
    public record Entry(String template, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int facing) {
        public boolean intersects(int otherMinX, int otherMinZ, int otherMaxX, int otherMaxZ, int border) {
            // Overlap test in X and Z only, with this box grown by border on each side. X 0..10
            // with border 5 reaches 15, so it touches another box starting at 14.
            return minX - border <= otherMaxX && maxX + border >= otherMinX
                    && minZ - border <= otherMaxZ && maxZ + border >= otherMinZ;
        }
        public double horizontalDistanceSquared(int x, int z) {
            // Center of 0..10 is 5. From point (8, 9) with a Z center of 5 the result is 9 + 16 =
            // 25.
            double centerX = (minX + maxX) * 0.5D, centerZ = (minZ + maxZ) * 0.5D;
            double dx = centerX - x, dz = centerZ - z;
            return dx * dx + dz * dz;
        }
    }

    private static final String DATA_NAME = "ancientwarfare_aws_worldgen";
    private final List<Entry> entries = new ArrayList<>();
    private final Set<Entry> outskirtsRoads = new HashSet<>();
    private final Map<Entry, Long> roadRetryTimes = new HashMap<>();
    /**
     * Index of the next entry for road attempts. It is not saved and starts at 0 after each load.
     */
    private int roadCursor;

    public static AwsWorldGenerationData get(ServerLevel level) {
        // Looks up the level's stored instance by DATA_NAME, using load for saved NBT and the
        // constructor for a new, empty record.
        return level.m_8895_().m_164861_(AwsWorldGenerationData::load, AwsWorldGenerationData::new, DATA_NAME);
    }

    public List<Entry> entries() { return entries; }
    public void add(Entry entry) { entries.add(entry); m_77762_(); }
    /**
     * Cycles through entries and wraps to the start. It must not be called while entries is empty,
     * since get(0) then throws.
     */
    Entry nextRoadCandidate() { if (roadCursor >= entries.size()) roadCursor = 0; return entries.get(roadCursor++); }
    /**
     * A retry time of 0 is used for entries never deferred, so they are eligible at once.
     */
    boolean canConnectRoad(Entry entry, long time) { return !outskirtsRoads.contains(entry) && roadRetryTimes.getOrDefault(entry, 0L) <= time; }
    /**
     * Retry times are not written by m_7176_, so pending deferrals are lost when the data is
     * reloaded.
     */
    void deferRoad(Entry entry, long retryTime) { roadRetryTimes.put(entry, retryTime); }
    void recordRoad(Entry entry) { outskirtsRoads.add(entry); roadRetryTimes.remove(entry); m_77762_(); }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Entry entry : entries) {
            CompoundTag value = new CompoundTag();
            value.m_128359_("Template", entry.template());
            value.m_128405_("MinX", entry.minX()); value.m_128405_("MinY", entry.minY()); value.m_128405_("MinZ", entry.minZ());
            value.m_128405_("MaxX", entry.maxX()); value.m_128405_("MaxY", entry.maxY()); value.m_128405_("MaxZ", entry.maxZ());
            value.m_128405_("Facing", entry.facing());
            // The flag is written only when true. load reads a missing flag as false.
            if (outskirtsRoads.contains(entry)) value.m_128379_("OutskirtsRoad", true);
            list.add(value);
        }
        tag.m_128365_("Structures", list);
        return tag;
    }

    private static AwsWorldGenerationData load(CompoundTag tag) {
        AwsWorldGenerationData data = new AwsWorldGenerationData();
        // 10 is the compound tag type id
        for (Tag raw : tag.m_128437_("Structures", 10)) {
            CompoundTag value = (CompoundTag) raw;
            Entry entry = new Entry(value.m_128461_("Template"), value.m_128451_("MinX"), value.m_128451_("MinY"), value.m_128451_("MinZ"),
                    value.m_128451_("MaxX"), value.m_128451_("MaxY"), value.m_128451_("MaxZ"),
                    value.m_128441_("Facing") ? value.m_128451_("Facing") : 2);
            data.entries.add(entry);
            if (value.m_128471_("OutskirtsRoad")) data.outskirtsRoads.add(entry);
        }
        return data;
    }
}
