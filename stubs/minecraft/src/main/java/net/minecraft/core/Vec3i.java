// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
  private int x, y, z;

  public Vec3i(int x, int y, int z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  protected Vec3i m_142451_(int v) { x = v; return this; }
  protected Vec3i m_142448_(int v) { y = v; return this; }
  protected Vec3i m_142443_(int v) { z = v; return this; }

  public int m_123341_() { return x; }
  public int m_123342_() { return y; }
  public int m_123343_() { return z; }

  public double m_123331_(Vec3i o) {
    double dx = x - o.x, dy = y - o.y, dz = z - o.z;
    return dx * dx + dy * dy + dz * dz;
  }

  public int m_123333_(Vec3i o) {
    return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z);
  }

  public boolean m_123314_(Vec3i o, double distance) {
    return m_123331_(o) < distance * distance;
  }

  public String m_123344_() {
    return x + ", " + y + ", " + z;
  }

  @Override
  public int compareTo(Vec3i o) {
    return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
  }

  @Override
  public int hashCode() {
    return (y + z * 31) * 31 + x;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
  }
}
