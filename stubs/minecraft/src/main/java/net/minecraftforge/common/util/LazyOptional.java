// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
// Kept beside the Minecraft stand-in because getCapability of its classes returns it.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class LazyOptional<T> {
  private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
  private final T value;

  private LazyOptional(T value) { this.value = value; }

  @SuppressWarnings("unchecked")
  public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

  public static <T> LazyOptional<T> of(T value) { return new LazyOptional<>(value); }

  public void ifPresent(Consumer<? super T> consumer) {
    if (value != null) consumer.accept(value);
  }

  public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
    return value == null ? empty() : new LazyOptional<>(mapper.apply(value));
  }

  public T orElse(T other) { return value != null ? value : other; }

  public Optional<T> resolve() { return Optional.ofNullable(value); }
}
