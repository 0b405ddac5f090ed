// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
  private final List<E> list;
  private final E defaultValue;

  protected NonNullList(List<E> list, E defaultValue) {
    this.list = list;
    this.defaultValue = defaultValue;
  }

  public static <E> NonNullList<E> m_122779_() {
    return new NonNullList<>(new ArrayList<>(), null);
  }

  // Fixed size, filled with the default value.
  @SuppressWarnings("unchecked")
  public static <E> NonNullList<E> m_122780_(int size, E defaultValue) {
    Objects.requireNonNull(defaultValue);
    E[] values = (E[]) new Object[size];
    Arrays.fill(values, defaultValue);
    return new NonNullList<>(Arrays.asList(values), defaultValue);
  }

  @Override public E get(int i) { return list.get(i); }
  @Override public E set(int i, E value) { return list.set(i, Objects.requireNonNull(value)); }
  @Override public void add(int i, E value) { list.add(i, Objects.requireNonNull(value)); }
  @Override public E remove(int i) { return list.remove(i); }
  @Override public int size() { return list.size(); }

  // A list with a default value keeps its size: clear() resets every slot to the default.
  @Override
  public void clear() {
    if (defaultValue == null) {
      super.clear();
    } else {
      Collections.fill(list, defaultValue);
    }
  }
}
