// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
  private final String value;

  private StringTag(String value) {
    this.value = value;
  }

  public static StringTag m_129297_(String value) {
    return new StringTag(value);
  }

  public byte m_7060_() { return 8; }
  public Tag m_6426_() { return this; }
  public String m_7916_() { return value; }

  @Override
  public boolean equals(Object o) {
    return o instanceof StringTag s && s.value.equals(value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return quote(value);
  }

  static String quote(String s) {
    return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
  }
}
