/*
 * Holds every kingdom in insertion order and hands out ids of the form kingdom_N from a counter
 * saved with the data. Apart from loading, create is the only method that adds kingdoms: it
 * registers the new Kingdom and calls func_76185_a. Later changes go straight to the public fields
 * of the returned object. Lookups are by id or by owner, and the whole map is saved and reloaded
 * through Kingdom.write and Kingdom.read as a "kingdoms" list.
 */
package net.lanriren.ancientwarfare.npc.gamedata;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.storage.WorldSavedData;

/**
 * The registry of kingdoms. Kingdoms are never removed; destroyed ones stay on
 * record with their destroyed flag set.
 */
public class KingdomData extends WorldSavedData {
    /** One kingdom: its identity and who rules it. */
    public static class Kingdom {
        public final String id;
        public String name;
        public String culture;
        public int color;
        public final UUID ownerId;
        public String ownerName;
        /** The seated city's id, or -1 for a cityless kingdom. */
        public int cityId = -1;
        public boolean destroyed = false;
        /** Game time until which the kingdom's grace period lasts. */
        public long graceUntil = 0L;

        public Kingdom(String id, String name, String culture, int color, UUID ownerId, String ownerName) {
            this.id = id;
            this.name = name;
            this.culture = culture;
            this.color = color;
            this.ownerId = ownerId;
            this.ownerName = ownerName;
        }

        /**
         * Fills the given compound and returns it, so the caller can add the result to a list in
         * one step.
         */
        NBTTagCompound write(NBTTagCompound nbt) {
            nbt.func_74778_a("id", id);
            nbt.func_74778_a("name", name);
            nbt.func_74778_a("culture", culture);
            nbt.func_74768_a("color", color);
            nbt.func_186854_a("owner", ownerId);
            nbt.func_74778_a("ownerName", ownerName);
            nbt.func_74768_a("city", cityId);
            nbt.func_74757_a("destroyed", destroyed);
            nbt.func_74772_a("graceUntil", graceUntil);
            return nbt;
        }

        /**
         * Counterpart of write; destroyed state and grace end are restored, so destroyed kingdoms
         * stay on record after a reload.
         */
        static Kingdom read(NBTTagCompound nbt) {
            Kingdom kingdom = new Kingdom(nbt.func_74779_i("id"), nbt.func_74779_i("name"), nbt.func_74779_i("culture"),
                    nbt.func_74762_e("color"), nbt.func_186857_a("owner"), nbt.func_74779_i("ownerName"));
            kingdom.cityId = nbt.func_74762_e("city");
            kingdom.destroyed = nbt.func_74767_n("destroyed");
            kingdom.graceUntil = nbt.func_74763_f("graceUntil");
            return kingdom;
        }
    }

    /**
     * LinkedHashMap keeps creation and load order, which decides which kingdom getOwnedBy finds
     * first and the order kingdoms are saved in.
     */
    private final Map<String, Kingdom> kingdoms = new LinkedHashMap<>();
    private int nextId = 1;

    public KingdomData(String name) {
        super(name);
    }

    /** Creates and registers a kingdom under a fresh id. */
    public Kingdom create(UUID ownerId, String ownerName, String name, String culture, int color) {
        String id;
        do {
            // Skips ids already taken, and nextId advances past each skipped one: with nextId 3
            // and kingdom_3 present, the loop makes kingdom_4 and leaves nextId at 5.
            id = "kingdom_" + nextId++;
        } while (kingdoms.containsKey(id));
        Kingdom kingdom = new Kingdom(id, name, culture, color, ownerId, ownerName);
        kingdoms.put(id, kingdom);
        func_76185_a();
        return kingdom;
    }

    @Nullable
    public Kingdom get(String id) {
        return kingdoms.get(id);
    }

    /** The non-destroyed kingdom ruled by the player, or null. */
    @Nullable
    public Kingdom getOwnedBy(UUID ownerId) {
        // ownerId must be non-null, since equals is called on it; destroyed kingdoms of the same
        // owner are passed over.
        return kingdoms.values().stream()
                .filter(k -> !k.destroyed && ownerId.equals(k.ownerId))
                .findFirst().orElse(null);
    }

    public Collection<Kingdom> getAll() {
        return Collections.unmodifiableCollection(kingdoms.values());
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        kingdoms.clear();
        // A missing nextId reads as 0 and is raised to 1, the first id create uses.
        nextId = Math.max(1, nbt.func_74762_e("nextId"));
        NBTTagList list = nbt.func_150295_c("kingdoms", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            Kingdom kingdom = Kingdom.read(list.func_150305_b(i));
            kingdoms.put(kingdom.id, kingdom);
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        nbt.func_74768_a("nextId", nextId);
        NBTTagList list = new NBTTagList();
        kingdoms.values().forEach(k -> list.func_74742_a(k.write(new NBTTagCompound())));
        nbt.func_74782_a("kingdoms", list);
        return nbt;
    }
}
