// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
  T m_203334_();

  Optional<ResourceKey<T>> m_203543_();

  boolean m_203656_(TagKey<T> tag);

  default boolean m_203565_(ResourceKey<T> key) {
    return m_203543_().map(key::equals).orElse(false);
  }

  // A holder of a value outside any registry: no key, no tags.
  static <T> Holder<T> m_205709_(T value) {
    return new Reference<>(null, null, value);
  }

  class Reference<T> implements Holder<T> {
    private final Registry<T> registry;
    private final ResourceKey<T> key;
    private final T value;

    public Reference(Registry<T> registry, ResourceKey<T> key, T value) {
      this.registry = registry;
      this.key = key;
      this.value = value;
    }

    public T m_203334_() { return value; }
    public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
    public ResourceKey<T> m_205785_() { return key; }
    public boolean m_203656_(TagKey<T> tag) { return registry != null && registry.isIn(tag, value); }
  }
}
