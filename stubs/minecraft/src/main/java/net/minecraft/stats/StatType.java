// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
  private final Map<T, Stat<T>> stats = new HashMap<>();

  public Stat<T> m_12902_(T value) {
    return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
  }
}
