// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// Entries by id, in registration order; a default id (if any) answers unknown ids and values.
public class Registry<T> implements Iterable<T>, HolderGetter<T> {
  private final ResourceKey<? extends Registry<T>> key;
  private final ResourceLocation defaultId;
  private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
  private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
  private final IdMapper<T> numbers = new IdMapper<>();
  private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

  public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
    this.key = key;
    this.defaultId = defaultId;
  }

  public static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
    // A second registration under an id replaces the first (the game would refuse it).
    registry.ids.remove(registry.byId.put(id, value));
    registry.ids.put(value, id);
    registry.numbers.m_122667_(value);
    return value;
  }

  public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
  public Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
  public Set<ResourceLocation> m_6566_() { return byId.keySet(); }
  /**
   * With a default id, an unknown value still gives -1 here. The game's defaulted registry gives
   * the number of its default entry instead.
   */
  public int m_7447_(T value) { return numbers.m_7447_(value); }
  /**
   * With a default id, an unknown number still gives null here. The game's defaulted registry
   * returns the default entry instead.
   */
  public T m_7942_(int id) { return numbers.m_7942_(id); }
  @Override public Iterator<T> iterator() { return byId.values().iterator(); }

  public T m_7745_(ResourceLocation id) {
    T value = id == null ? null : byId.get(id);
    return value != null || defaultId == null ? value : byId.get(defaultId);
  }

  public ResourceLocation m_7981_(T value) {
    ResourceLocation id = ids.get(value);
    return id != null || defaultId == null ? id : defaultId;
  }

  public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
    return byId.entrySet().stream().map(e -> new AbstractMap.SimpleImmutableEntry<>(ResourceKey.m_135785_(key, e.getKey()), e.getValue()))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * An unregistered value still gets a reference that carries this registry, so its tags are
   * looked up. The game gives such a value a direct holder with no key and no tags.
   */
  public Holder<T> m_263177_(T value) {
    ResourceLocation id = ids.get(value);
    return new Holder.Reference<>(this, id == null ? null : ResourceKey.m_135785_(key, id), value);
  }

  // Puts values into a tag (tags come from data in the game; here the stand-ins fill them).
  @SafeVarargs
  public final void addToTag(TagKey<T> tag, T... values) {
    tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(List.of(values));
  }

  boolean isIn(TagKey<T> tag, T value) {
    Set<T> members = tags.get(tag);
    return members != null && members.contains(value);
  }

  public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
    Collection<T> members = tags.get(tag);
    if (members == null) return Optional.empty();
    List<Holder<T>> holders = new ArrayList<>();
    members.forEach(v -> holders.add(m_263177_(v)));
    return Optional.of(new HolderSet.Named<>(holders));
  }
}
