// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Keeps each saved data object of a level by name; save() keeps their NBT, read back when a name is loaded anew. */
public class DimensionDataStorage {
  private final Map<String, SavedData> cache = new HashMap<>();
  private final Map<String, CompoundTag> saved = new HashMap<>();

  @SuppressWarnings("unchecked")
  public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
    T data = (T) cache.get(name);
    if (data == null) {
      CompoundTag tag = saved.get(name);
      data = tag == null ? factory.get() : loader.apply(tag.m_128469_("data"));
      cache.put(name, data);
    }
    return data;
  }
}
