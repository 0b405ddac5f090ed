/*
 * Keeps per-pair diplomacy counters for a world and saves them through the WorldSavedData read and
 * write overrides. Pairs are stored under FactionRelationData.getKey, so the same two factions map
 * to one Entry in either argument order, and Entry splits exhaustion by the same string ordering.
 * Entries are created on first lookup and then edited in place through their setters. The
 * initialized and lastDay setters call func_76185_a so the data is saved; the Entry setters do not
 * call it themselves.
 */
package net.lanriren.ancientwarfare.npc.gamedata;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.storage.WorldSavedData;

/**
 * Persistent state of each faction pair: the exhaustion of both sides,
 * the truce end time and the start day of the current state.
 */
public class DiplomacyData extends WorldSavedData {
    /** State of one faction pair. */
    public static class Entry {
        private long since;
        /**
         * Exhaustion of the faction whose name sorts first, the part of the key before the
         * separator; exhaustionSecond belongs to the other faction.
         */
        private int exhaustionFirst;
        private int exhaustionSecond;
        private long truceUntil;

        public long getSince() {
            return since;
        }

        public void setSince(long since) {
            this.since = since;
        }

        public long getTruceUntil() {
            return truceUntil;
        }

        public void setTruceUntil(long truceUntil) {
            this.truceUntil = truceUntil;
        }

        public int getExhaustion(String faction, String otherFaction) {
            // Picks the slot by name order, matching getKey: for alpha and beta, (alpha, beta)
            // reads exhaustionFirst and (beta, alpha) reads exhaustionSecond. A faction paired
            // with itself always reads the first slot.
            return faction.compareTo(otherFaction) <= 0 ? exhaustionFirst : exhaustionSecond;
        }

        public void setExhaustion(String faction, String otherFaction, int value) {
            if (faction.compareTo(otherFaction) <= 0) {
                // Negative values are stored as zero, so setExhaustion(a, b, -3) leaves 0.
                exhaustionFirst = Math.max(0, value);
            } else {
                exhaustionSecond = Math.max(0, value);
            }
        }

        /** The larger of both sides' exhaustion. */
        public int getMaxExhaustion() {
            return Math.max(exhaustionFirst, exhaustionSecond);
        }

        public void resetExhaustion() {
            exhaustionFirst = 0;
            exhaustionSecond = 0;
        }
    }

    /**
     * TreeMap keeps pairs in key order, so saves list them in that order.
     */
    private final Map<String, Entry> entries = new TreeMap<>();
    /** False until the data has been marked as initialized. */
    private boolean initialized;
    /** The last processed day number; -1 if none yet. */
    private long lastDay = -1;

    public DiplomacyData(String name) {
        super(name);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized() {
        this.initialized = true;
        func_76185_a();
    }

    /** The last processed day number; -1 if none yet. */
    public long getLastDay() {
        return lastDay;
    }

    public void setLastDay(long lastDay) {
        this.lastDay = lastDay;
        func_76185_a();
    }

    public Entry get(String factionA, String factionB) {
        // Never returns null: an unknown pair gets a new all-zero Entry that is stored in the map,
        // so later edits to it persist.
        return entries.computeIfAbsent(FactionRelationData.getKey(factionA, factionB), k -> new Entry());
    }

    public Map<String, Entry> getAll() {
        return Collections.unmodifiableMap(entries);
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        // Clearing first makes a load replace, not merge into, any pairs already held.
        entries.clear();
        initialized = nbt.func_74767_n("initialized");
        // Data saved without lastDay comes back as -1, meaning no day processed.
        lastDay = nbt.func_74764_b("lastDay") ? nbt.func_74763_f("lastDay") : -1;
        NBTTagList list = nbt.func_150295_c("pairs", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            Entry e = new Entry();
            e.since = tag.func_74763_f("since");
            e.exhaustionFirst = tag.func_74762_e("exhaustionFirst");
            e.exhaustionSecond = tag.func_74762_e("exhaustionSecond");
            e.truceUntil = tag.func_74763_f("truceUntil");
            entries.put(tag.func_74779_i("key"), e);
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        nbt.func_74757_a("initialized", initialized);
        nbt.func_74772_a("lastDay", lastDay);
        NBTTagList list = new NBTTagList();
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74778_a("key", e.getKey());
            tag.func_74772_a("since", e.getValue().since);
            tag.func_74768_a("exhaustionFirst", e.getValue().exhaustionFirst);
            tag.func_74768_a("exhaustionSecond", e.getValue().exhaustionSecond);
            tag.func_74772_a("truceUntil", e.getValue().truceUntil);
            list.func_74742_a(tag);
        }
        nbt.func_74782_a("pairs", list);
        return nbt;
    }
}
