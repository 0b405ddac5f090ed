// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.nbt;

// One class for byte/short/int/long/float/double tags, told apart by their type id.
public class NumericTag implements Tag {
  final byte id;
  final Number value;

  NumericTag(int id, Number value) {
    this.id = (byte) id;
    this.value = value;
  }

  public byte m_7060_() { return id; }
  public Tag m_6426_() { return this; }
  public long m_7046_() { return value.longValue(); }

  @Override
  public boolean equals(Object o) {
    return o instanceof NumericTag n && n.id == id && n.value.equals(value);
  }

  @Override
  public int hashCode() {
    return value.hashCode() * 31 + id;
  }

  @Override
  public String toString() {
    return value + (id == 1 ? "b" : id == 2 ? "s" : id == 4 ? "L" : id == 5 ? "f" : id == 6 ? "d" : "");
  }
}
