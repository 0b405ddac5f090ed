// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

// Numbers values in the order they are added.
public class IdMapper<T> {
  private final Map<T, Integer> ids = new IdentityHashMap<>();
  private final List<T> values = new ArrayList<>();

  public void m_122667_(T value) {
    if (!ids.containsKey(value)) {
      ids.put(value, values.size());
      values.add(value);
    }
  }

  public int m_7447_(T value) {
    return ids.getOrDefault(value, -1);
  }

  public T m_7942_(int id) {
    return id >= 0 && id < values.size() ? values.get(id) : null;
  }
}
