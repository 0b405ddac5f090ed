// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

// Loot tables by id; the stand-in adds them through put (the game loads them from data packs).
public class LootDataManager {
  private final Map<ResourceLocation, LootTable> tables = new LinkedHashMap<>();

  public void put(ResourceLocation id, LootTable table) {
    tables.put(id, table);
  }

  public LootTable m_278676_(ResourceLocation id) {
    return tables.getOrDefault(id, LootTable.f_79105_);
  }

  public Collection<ResourceLocation> m_278706_(LootDataType<?> type) {
    return type == LootDataType.f_278413_ ? tables.keySet() : java.util.List.of();
  }
}
