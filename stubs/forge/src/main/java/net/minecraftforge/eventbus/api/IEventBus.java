// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

// A plain synchronous bus: listeners run in priority order, then in the order they were added.
public class IEventBus {
  private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call,
      Set<Class<?>> refused) {
    Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
      this(type, priority, receiveCanceled, call, ConcurrentHashMap.newKeySet());
    }
  }

  private final List<Listener> listeners = new ArrayList<>();

  // The event type of a lambda is not known; a listener given another event type fails its cast
  // in the lambda itself and is skipped, then and for each later event of that class.
  @SuppressWarnings("unchecked")
  public <T extends Event> void addListener(Consumer<T> consumer) {
    add(new Listener(null, EventPriority.NORMAL, false, (Consumer<Event>) consumer));
  }

  // A Class registers its static @SubscribeEvent methods, any other object its instance ones.
  public void register(Object target) {
    boolean statics = target instanceof Class;
    Class<?> type = statics ? (Class<?>) target : target.getClass();
    for (Method method : type.getMethods()) {
      SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
      if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics || method.getParameterCount() != 1)
        continue;
      Object owner = statics ? null : target;
      add(new Listener(method.getParameterTypes()[0], subscribe.priority(), subscribe.receiveCanceled(), event -> {
        try {
          method.invoke(owner, event);
        } catch (InvocationTargetException e) {
          throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }));
    }
  }

  private void add(Listener listener) {
    listeners.add(listener);
    listeners.sort(Comparator.comparing(Listener::priority));
  }

  // Returns true when the event ended up canceled.
  public boolean post(Event event) {
    for (Listener listener : List.copyOf(listeners)) {
      if (event.isCanceled() && !listener.receiveCanceled() || listener.refused().contains(event.getClass())) continue;
      if (listener.type() != null) {
        if (listener.type().isInstance(event)) listener.call().accept(event);
        continue;
      }
      try {
        listener.call().accept(event);
      } catch (ClassCastException e) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0 || !trace[0].getClassName().equals(IEventBus.class.getName())) throw e;
        listener.refused().add(event.getClass());
      }
    }
    return event.isCanceled();
  }
}
