// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

// Runs goals by priority: a goal starts when it can be used and its flags are free or held by
// interruptable goals of a lower priority (higher number); running goals tick every tick.
public class GoalSelector {
  private final List<Entry> entries = new ArrayList<>();
  private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

  public void m_25352_(int priority, Goal goal) {
    entries.add(new Entry(priority, goal));
  }

  public void m_25373_() {
    for (Entry e : List.copyOf(entries)) {
      if (e.running && !e.goal.m_8045_()) stop(e);
    }
    entries.sort((a, b) -> Integer.compare(a.priority, b.priority));
    for (Entry e : List.copyOf(entries)) {
      if (e.running || !canReplace(e) || !e.goal.m_8036_()) continue;
      for (Goal.Flag flag : e.goal.m_7684_()) {
        Entry holder = locks.get(flag);
        if (holder != null && holder.running) stop(holder);
        locks.put(flag, e);
      }
      e.running = true;
      e.goal.m_8056_();
    }
    for (Entry e : List.copyOf(entries)) {
      if (e.running) e.goal.m_8037_();
    }
  }

  private boolean canReplace(Entry e) {
    for (Goal.Flag flag : e.goal.m_7684_()) {
      Entry holder = locks.get(flag);
      if (holder != null && holder.running && (holder.priority <= e.priority || !holder.goal.m_6767_())) return false;
    }
    return true;
  }

  private void stop(Entry e) {
    e.running = false;
    e.goal.m_8041_();
    locks.values().removeIf(holder -> holder == e);
  }

  private static final class Entry {
    final int priority;
    final Goal goal;
    boolean running;

    Entry(int priority, Goal goal) {
      this.priority = priority;
      this.goal = goal;
    }
  }
}
