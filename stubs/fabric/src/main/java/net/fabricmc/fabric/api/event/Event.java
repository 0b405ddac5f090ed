// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

// Listeners in registration order; the invoker calls them all (each callback decides how results combine).
public final class Event<T> {
  private final List<T> listeners = new ArrayList<>();
  private final T invoker;

  public Event(Function<List<T>, T> invokerFactory) { invoker = invokerFactory.apply(listeners); }

  public void register(T listener) { listeners.add(listener); }

  public T invoker() { return invoker; }
}
