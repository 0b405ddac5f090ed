// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
  private final List<Tag> list = new ArrayList<>();

  public byte m_7060_() { return 9; }

  // Type id of the elements (0 when empty).
  byte elementType() {
    return list.isEmpty() ? 0 : list.get(0).m_7060_();
  }

  public ListTag m_6426_() {
    ListTag copy = new ListTag();
    list.forEach(t -> copy.list.add(t.m_6426_()));
    return copy;
  }

  public CompoundTag m_128728_(int i) {
    return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
  }

  public String m_128778_(int i) {
    return i >= 0 && i < size() ? list.get(i).m_7916_() : "";
  }

  @Override public Tag get(int i) { return list.get(i); }
  @Override public Tag set(int i, Tag t) { return list.set(i, t); }
  /**
   * Any tag type is accepted, so a list can mix element types. elementType() then reports only the
   * first element's type. The game's list refuses an element whose type differs from the list's
   * type and throws UnsupportedOperationException.
   */
  @Override public void add(int i, Tag t) { list.add(i, t); }
  @Override public Tag remove(int i) { return list.remove(i); }
  @Override public int size() { return list.size(); }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder("[");
    for (int i = 0; i < list.size(); i++) {
      b.append(i == 0 ? "" : ",").append(list.get(i));
    }
    return b.append(']').toString();
  }
}
