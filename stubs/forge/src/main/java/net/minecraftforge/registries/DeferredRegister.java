// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DeferredRegister<T> {
  static final Set<Registry<?>> TARGETS = new LinkedHashSet<>();
  private final Registry<T> registry;
  private final String namespace;
  private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
  private boolean registered;

  private DeferredRegister(Registry<T> registry, String namespace) {
    this.registry = registry;
    this.namespace = namespace;
    TARGETS.add(registry);
  }

  public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String namespace) {
    return new DeferredRegister<>(registry.registry, namespace);
  }

  @SuppressWarnings("unchecked")
  public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
    return new DeferredRegister<>((Registry<T>) BuiltInRegistries.f_257047_.m_7745_(key.m_135782_()), namespace);
  }

  public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
    if (registered) throw new IllegalStateException("Cannot register new entries after the register event: " + name);
    RegistryObject<I> entry = new RegistryObject<>(new ResourceLocation(namespace, name));
    if (entries.keySet().stream().anyMatch(e -> e.getId().equals(entry.getId())))
      throw new IllegalArgumentException("Duplicate registration " + name);
    entries.put(entry, supplier);
    return entry;
  }

  /**
   * The key set is handed out as it is, so removing from it drops the entry; Forge hands out an
   * unmodifiable view.
   */
  public Collection<RegistryObject<T>> getEntries() {
    @SuppressWarnings("unchecked")
    Collection<RegistryObject<T>> entries = (Collection<RegistryObject<T>>) (Collection<?>) this.entries.keySet();
    return entries;
  }

  public void register(IEventBus bus) { bus.register(this); }

  @SubscribeEvent
  @SuppressWarnings("unchecked")
  public void onRegister(RegisterEvent event) {
    if (event.registry != registry) return;
    registered = true;
    entries.forEach((entry, supplier) -> {
      T value = supplier.get();
      // Writes straight into the vanilla registry; Forge hands each supplier to the RegisterEvent
      // instead.
      Registry.m_122965_(registry, entry.getId(), value);
      ((RegistryObject<T>) entry).value = value;
    });
  }
}
