package net.lanriren.ancientwarfare.npc.gamedata;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.storage.WorldSavedData;
import net.lanriren.ancientwarfare.npc.faction.FactionRelation;

/**
 * Persistent record of the relation between each pair of factions, keyed
 * independently of the order of the two factions.
 */
public class FactionRelationData extends WorldSavedData {
    /**
     * splitKey cuts at the first separator, so the first-sorting faction name must not contain it.
     */
    private static final String KEY_SEPARATOR = "|";

    /**
     * TreeMap keeps relations in key order, so they are saved in a stable order.
     */
    private final Map<String, FactionRelation> relations = new TreeMap<>();

    public FactionRelationData(String name) {
        super(name);
    }

    @Nullable
    public FactionRelation get(String factionA, String factionB) {
        return relations.get(getKey(factionA, factionB));
    }

    public void set(String factionA, String factionB, FactionRelation relation) {
        relations.put(getKey(factionA, factionB), relation);
        func_76185_a();
    }

    public void reset(String factionA, String factionB) {
        // Only a relation that actually existed is removed and counted as a change.
        if (relations.remove(getKey(factionA, factionB)) != null) {
            func_76185_a();
        }
    }

    public Map<String, FactionRelation> getAll() {
        return Collections.unmodifiableMap(relations);
    }

    /** Splits a relation key back into the pair of faction names it was derived from. */
    public static String[] splitKey(String key) {
        // The key must come from getKey. Without a separator, indexOf gives -1 and substring
        // throws.
        int separator = key.indexOf(KEY_SEPARATOR);
        return new String[] {key.substring(0, separator), key.substring(separator + 1)};
    }

    /** Order-independent key of a faction pair. */
    public static String getKey(String factionA, String factionB) {
        // Both orders give one key: ("north", "east") and ("east", "north") both yield
        // "east|north".
        return factionA.compareTo(factionB) <= 0 ? factionA + KEY_SEPARATOR + factionB : factionB + KEY_SEPARATOR + factionA;
    }

    /**
     * Writes the given relations into the standard relation list layout (a "relations"
     * list of factionA/factionB/relation entries) readable by readRelations.
     */
    public static void writeRelations(NBTTagCompound nbt, Map<String, FactionRelation> relations) {
        NBTTagList list = new NBTTagList();
        for (Map.Entry<String, FactionRelation> e : relations.entrySet()) {
            String[] names = splitKey(e.getKey());
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74778_a("factionA", names[0]);
            tag.func_74778_a("factionB", names[1]);
            // Stored by name, and read back through FactionRelation.fromName.
            tag.func_74778_a("relation", e.getValue().getName());
            list.func_74742_a(tag);
        }
        nbt.func_74782_a("relations", list);
    }

    /** Reads a relation list (as written by writeRelations) back into a keyed map. */
    public static Map<String, FactionRelation> readRelations(NBTTagCompound nbt) {
        Map<String, FactionRelation> ret = new TreeMap<>();
        NBTTagList list = nbt.func_150295_c("relations", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            // Relation names that fromName does not know are dropped rather than loaded.
            FactionRelation relation = FactionRelation.fromName(tag.func_74779_i("relation"));
            if (relation != null) {
                // The key is rebuilt with getKey, so the stored order of factionA and factionB
                // does not matter.
                ret.put(getKey(tag.func_74779_i("factionA"), tag.func_74779_i("factionB")), relation);
            }
        }
        return ret;
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        relations.clear();
        relations.putAll(readRelations(nbt));
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        writeRelations(nbt, relations);
        return nbt;
    }
}
