// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.nbt;

import java.lang.reflect.Array;
import java.util.Objects;

// Byte, int and long array tags: the array is one of byte[], int[], long[].
class ArrayTag implements Tag {
  final Object array;

  ArrayTag(Object array) {
    this.array = array;
  }

  public byte m_7060_() {
    return (byte) (array instanceof byte[] ? 7 : array instanceof int[] ? 11 : 12);
  }

  public Tag m_6426_() {
    int n = Array.getLength(array);
    Object copy = Array.newInstance(array.getClass().getComponentType(), n);
    System.arraycopy(array, 0, copy, 0, n);
    return new ArrayTag(copy);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ArrayTag a && Objects.deepEquals(a.array, array);
  }

  @Override
  public int hashCode() {
    return Objects.hash(toString());
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder(array instanceof byte[] ? "[B;" : array instanceof int[] ? "[I;" : "[L;");
    for (int i = 0; i < Array.getLength(array); i++) {
      b.append(i == 0 ? "" : ",").append(Array.get(array, i)).append(array instanceof byte[] ? "B" : array instanceof long[] ? "L" : "");
    }
    return b.append(']').toString();
  }
}
