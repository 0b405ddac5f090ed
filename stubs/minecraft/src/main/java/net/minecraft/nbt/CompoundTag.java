// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
  private final Map<String, Tag> tags = new LinkedHashMap<>();

  public byte m_7060_() { return 10; }

  public CompoundTag m_6426_() {
    CompoundTag copy = new CompoundTag();
    tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
    return copy;
  }

  /**
   * A null value is stored here as given, whereas the game's put throws IllegalArgumentException
   * for a null NBT value.
   */
  public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
  public void m_128344_(String key, byte v) { tags.put(key, new NumericTag(1, v)); }
  public void m_128405_(String key, int v) { tags.put(key, new NumericTag(3, v)); }
  public void m_128356_(String key, long v) { tags.put(key, LongTag.m_128882_(v)); }
  public void m_128350_(String key, float v) { tags.put(key, new NumericTag(5, v)); }
  public void m_128347_(String key, double v) { tags.put(key, new NumericTag(6, v)); }
  public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }
  public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
  public void m_128382_(String key, byte[] v) { tags.put(key, new ArrayTag(v)); }
  public void m_128385_(String key, int[] v) { tags.put(key, new ArrayTag(v)); }
  public void m_128388_(String key, long[] v) { tags.put(key, new ArrayTag(v)); }
  public void m_128362_(String key, UUID v) { tags.put(key, NbtUtils.m_129226_(v)); }

  public Tag m_128423_(String key) { return tags.get(key); }
  public boolean m_128441_(String key) { return tags.containsKey(key); }
  public Set<String> m_128431_() { return tags.keySet(); }
  public boolean m_128456_() { return tags.isEmpty(); }
  public void m_128473_(String key) { tags.remove(key); }

  // Type 99 matches any number.
  public boolean m_128425_(String key, int type) {
    Tag t = tags.get(key);
    return t != null && (t.m_7060_() == type || type == 99 && t instanceof NumericTag);
  }

  private Number number(String key) {
    return tags.get(key) instanceof NumericTag n ? n.value : 0;
  }

  public byte m_128445_(String key) { return number(key).byteValue(); }
  public short m_128448_(String key) { return number(key).shortValue(); }
  public int m_128451_(String key) { return number(key).intValue(); }
  public long m_128454_(String key) { return number(key).longValue(); }
  public float m_128457_(String key) { return number(key).floatValue(); }
  public double m_128459_(String key) { return number(key).doubleValue(); }
  public boolean m_128471_(String key) { return m_128445_(key) != 0; }

  public String m_128461_(String key) {
    return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
  }

  private Object array(String key, Object empty) {
    return tags.get(key) instanceof ArrayTag a && a.array.getClass() == empty.getClass() ? a.array : empty;
  }

  public byte[] m_128463_(String key) { return (byte[]) array(key, new byte[0]); }
  public int[] m_128465_(String key) { return (int[]) array(key, new int[0]); }
  public long[] m_128467_(String key) { return (long[]) array(key, new long[0]); }

  public CompoundTag m_128469_(String key) {
    return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
  }

  // The stored list when its elements have the given type (or it is empty), else a new empty list.
  public ListTag m_128437_(String key, int type) {
    return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
  }

  public boolean m_128403_(String key) {
    return tags.get(key) instanceof ArrayTag a && a.array instanceof int[] i && i.length == 4;
  }

  public UUID m_128342_(String key) {
    return NbtUtils.m_129233_(tags.get(key));
  }

  public CompoundTag m_128391_(CompoundTag other) {
    other.tags.forEach((k, v) -> {
      if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) {
        mine.m_128391_(c);
      } else {
        tags.put(k, v.m_6426_());
      }
    });
    return this;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CompoundTag c && c.tags.equals(tags);
  }

  @Override
  public int hashCode() {
    return tags.hashCode();
  }

  @Override
  public String toString() {
    // Keys are written in insertion order here. The game's text form sorts a compound's keys, so
    // two equal compounds can give different strings in this stub.
    StringBuilder b = new StringBuilder("{");
    tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "")
        .append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(v));
    return b.append('}').toString();
  }
}
