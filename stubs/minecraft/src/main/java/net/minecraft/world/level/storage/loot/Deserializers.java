// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

// Reads loot table JSON: pools with rolls, item/empty entries with weight and a set_count function.
public class Deserializers {
  /**
   * Only loot tables get a reader in this stub; the game's builder also registers readers for
   * number providers, entries, conditions and functions.
   */
  public static GsonBuilder m_78800_() {
    return new GsonBuilder().registerTypeAdapter(LootTable.class, (JsonDeserializer<LootTable>) (json, type, context) -> {
      List<LootPool> pools = new ArrayList<>();
      JsonObject table = json.getAsJsonObject();
      if (table.has("pools")) {
        for (JsonElement poolJson : table.getAsJsonArray("pools")) {
          JsonObject pool = poolJson.getAsJsonObject();
          List<LootPool.Entry> entries = new ArrayList<>();
          if (pool.has("entries")) {
            for (JsonElement entryJson : pool.getAsJsonArray("entries")) {
              entries.add(entry(entryJson.getAsJsonObject()));
            }
          }
          int[] rolls = range(pool.get("rolls"), 1);
          pools.add(new LootPool(rolls[0], rolls[1], entries));
        }
      }
      return new LootTable(pools);
    });
  }

  private static LootPool.Entry entry(JsonObject entry) {
    int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    Item item = null;
    // Only item entries name an item here, and an unknown id becomes an empty entry; the game
    // expands tag and nested table entries and rejects an unknown item name with a JSON error.
    if (entry.has("name") && entry.get("type").getAsString().endsWith("item")) {
      item = BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation(entry.get("name").getAsString())).orElse(null);
    }
    int[] count = {1, 1};
    if (entry.has("functions")) {
      for (JsonElement function : entry.getAsJsonArray("functions")) {
        JsonObject object = function.getAsJsonObject();
        // Only set_count is read here; the game applies every listed function and also checks
        // entry and pool conditions.
        if (object.get("function").getAsString().endsWith("set_count")) count = range(object.get("count"), 1);
      }
    }
    return new LootPool.Entry(item, weight, count[0], count[1]);
  }

  // A number or a {min, max} object.
  private static int[] range(JsonElement json, int fallback) {
    if (json == null) return new int[] {fallback, fallback};
    if (json.isJsonPrimitive()) {
      int value = (int) json.getAsFloat();
      return new int[] {value, value};
    }
    JsonObject object = json.getAsJsonObject();
    return new int[] {(int) object.get("min").getAsFloat(), (int) object.get("max").getAsFloat()};
  }
}
