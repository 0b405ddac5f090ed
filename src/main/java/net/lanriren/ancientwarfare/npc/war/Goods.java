/*
 * Holds the trade data that the nested Parser loads from registry JSON into static maps: goods by
 * id in file order, item entries by item key, buy and sell margins by kind, and demand factors per
 * culture and good. Each parse rebuilds all four maps from scratch. Until parsing has run, lookups
 * find nothing or fall back to their defaults. Each item entry points back to its good, which
 * measures the entry's units against the value of its first item.
 */
package net.lanriren.ancientwarfare.npc.war;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.JsonUtils;
import net.minecraft.util.ResourceLocation;
import net.lanriren.ancientwarfare.core.registry.IRegistryDataParser;

/**
 * The trade goods, their items, the margins of their kinds and the demand factors of the cultures,
 * as loaded from the "goods" registry data.
 */
public final class Goods {

    /**
     * Insertion-ordered so getAll returns goods in the order the JSON lists them.
     */
    private static final Map<String, Good> GOODS = new LinkedHashMap<>();
    /**
     * Keyed by the item key exactly as written in the JSON, e.g. "minecraft:wool:14" or
     * "minecraft:stone". A key listed under two goods keeps only the later good's entry here.
     */
    private static final Map<String, ItemEntry> ITEMS = new HashMap<>();
    /**
     * Two-element arrays, buy margin first, then sell margin.
     */
    private static final Map<String, float[]> MARGINS = new HashMap<>();
    /**
     * Maps a culture name to a map of good id to demand factor.
     */
    private static final Map<String, Map<String, Float>> CULTURES = new HashMap<>();

    private Goods() {
    }

    public static final class Good {

        private final String id;
        private final String kind;
        private final float demand;
        /**
         * Filled by the parser in JSON order; the first entry sets the reference value used by
         * getUnits.
         */
        private final List<ItemEntry> items = new ArrayList<>();

        private Good(String id, String kind, float demand) {
            this.id = id;
            this.kind = kind;
            this.demand = demand;
        }

        public String getId() {
            return id;
        }

        public String getKind() {
            return kind;
        }

        public float getDemand() {
            return demand;
        }

        public List<ItemEntry> getItems() {
            return Collections.unmodifiableList(items);
        }

        /**
         * The value of the first item, against which the units of the items are measured; 1 when there are no items.
         */
        float getReferenceValue() {
            return items.isEmpty() ? 1F : items.get(0).value;
        }
    }

    public static final class ItemEntry {

        private final Good good;
        private final String key;
        private final String itemName;
        /**
         * -1 when the key carried no metadata; createStack turns that into 0.
         */
        private final int meta;
        private final float value;

        private ItemEntry(Good good, String key, String itemName, int meta, float value) {
            this.good = good;
            this.key = key;
            this.itemName = itemName;
            this.meta = meta;
            this.value = value;
        }

        public Good getGood() {
            return good;
        }

        /**
         * The Minecraft id of the item, possibly with metadata.
         */
        public String getKey() {
            return key;
        }

        /**
         * The configured value of one such item.
         */
        public float getValue() {
            return value;
        }

        /**
         * The value of the item relative to the good's reference value.
         */
        public float getUnits() {
            // Example: if the good's first item is valued 8 and this one 2, this returns 2 / 8 =
            // 0.25.
            return value / good.getReferenceValue();
        }

        public ItemStack createStack() {
            // Looks the item up by registry name and returns the empty stack when it is not
            // registered, so callers must check for empty.
            Item item = Item.field_150901_e.func_82594_a(new ResourceLocation(itemName));

            // Math.max maps the no-metadata marker -1 to 0.
            return item == null ? ItemStack.field_190927_a : new ItemStack(item, 1, Math.max(0, meta));
        }
    }

    public static Collection<Good> getAll() {
        return Collections.unmodifiableCollection(GOODS.values());
    }

    @Nullable
    public static Good get(String id) {
        return GOODS.get(id);
    }

    @Nullable
    public static ItemEntry getEntry(String key) {
        return ITEMS.get(key);
    }

    /**
     * The goods entry of the given item, if any; the entry with metadata is preferred over the one without.
     */
    @Nullable
    public static ItemEntry find(ItemStack stack) {
        // Empty stacks and items without a registry name match no entry.
        if (stack.func_190926_b() || stack.func_77973_b().getRegistryName() == null) {
            return null;
        }

        String name = stack.func_77973_b().getRegistryName().toString();
        // Damageable items use 0 so a worn tool matches its plain key; for other items the
        // metadata selects the variant.
        int meta = stack.func_77973_b().func_77645_m() ? 0 : stack.func_77960_j();
        // Example: minecraft:wool with metadata 14 first tries "minecraft:wool:14", then falls
        // back to "minecraft:wool".
        ItemEntry exact = ITEMS.get(name + ":" + meta);

        return exact != null ? exact : ITEMS.get(name);
    }

    /**
     * {buy margin, sell margin} of the kind.
     */
    static float[] getMargins(String kind) {
        // Kinds missing from the data fall back to 0.12 buy and 0.11 sell.
        return MARGINS.getOrDefault(kind, new float[] { 0.12F, 0.11F });
    }

    /**
     * The demand factor of the culture for the good; 1 when not configured.
     */
    static float getCultureFactor(String culture, String good) {
        Map<String, Float> profile = CULTURES.get(culture);

        // An unknown culture and an unlisted good both give the neutral factor 1.
        return profile == null ? 1F : profile.getOrDefault(good, 1F);
    }

    public static class Parser implements IRegistryDataParser {

        @Override
        public String getName() {
            return "goods";
        }

        @Override
        public void parse(JsonObject json) {
            // Cleared first so a reload replaces the earlier data instead of merging with it.
            GOODS.clear();
            ITEMS.clear();
            MARGINS.clear();
            CULTURES.clear();

            // "kinds" and "goods" are read unconditionally, while "cultures" below is read only
            // when present.
            for (Map.Entry<String, JsonElement> kind : JsonUtils.func_152754_s(json, "kinds").entrySet()) {
                JsonObject kindJson = JsonUtils.func_151210_l(kind.getValue(), kind.getKey());

                MARGINS.put(kind.getKey(), new float[] {
                        JsonUtils.func_151217_k(kindJson, "buy_margin"), JsonUtils.func_151217_k(kindJson, "sell_margin") });
            }

            for (Map.Entry<String, JsonElement> goodEntry : JsonUtils.func_152754_s(json, "goods").entrySet()) {
                JsonObject goodJson = JsonUtils.func_151210_l(goodEntry.getValue(), goodEntry.getKey());

                Good good = new Good(goodEntry.getKey(), JsonUtils.func_151200_h(goodJson, "kind"), JsonUtils.func_151217_k(goodJson, "demand"));

                for (Map.Entry<String, JsonElement> itemEntry : JsonUtils.func_152754_s(goodJson, "items").entrySet()) {
                    String key = itemEntry.getKey();
                    // Example: "minecraft:wool:14" splits into three parts, giving item
                    // "minecraft:wool" and meta 14. "minecraft:stone" keeps the whole key as the
                    // item name, with meta -1. A non-numeric third part makes Integer.parseInt
                    // throw.
                    String[] parts = key.split(":");
                    String itemName = parts.length > 1 ? parts[0] + ":" + parts[1] : key;
                    int meta = parts.length > 2 ? Integer.parseInt(parts[2]) : -1;
                    ItemEntry entry = new ItemEntry(good, key, itemName, meta, itemEntry.getValue().getAsFloat());

                    good.items.add(entry);
                    ITEMS.put(key, entry);
                }
                GOODS.put(good.id, good);
            }

            // Without this section every culture factor stays 1.
            if (json.has("cultures")) {
                for (Map.Entry<String, JsonElement> culture : JsonUtils.func_152754_s(json, "cultures").entrySet()) {
                    Map<String, Float> profile = new HashMap<>();

                    for (Map.Entry<String, JsonElement> factor : culture.getValue().getAsJsonObject().entrySet()) {
                        profile.put(factor.getKey(), factor.getValue().getAsFloat());
                    }
                    CULTURES.put(culture.getKey(), profile);
                }
            }
        }

    }

}
