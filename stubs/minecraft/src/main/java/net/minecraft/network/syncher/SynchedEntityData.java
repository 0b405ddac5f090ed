// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

// Holds the values in one map; there is no client to send them to.
public class SynchedEntityData {
  private static final AtomicInteger NEXT_ID = new AtomicInteger();
  private final Entity entity;
  private final Map<Integer, Object> values = new HashMap<>();

  public SynchedEntityData(Entity entity) {
    this.entity = entity;
  }

  public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
    return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
  }

  public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
    if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id());
    values.put(key.id(), key.serializer().copy(value));
  }

  @SuppressWarnings("unchecked")
  public <T> T m_135370_(EntityDataAccessor<T> key) {
    if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data id " + key.id() + " in " + entity.getClass().getSimpleName());
    return (T) values.get(key.id());
  }

  public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
    m_135370_(key);
    values.put(key.id(), key.serializer().copy(value));
  }
}
