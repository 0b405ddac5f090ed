// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
  DOWN(0, 1, -1, "down", Axis.Y, 0, -1, 0),
  UP(1, 0, -1, "up", Axis.Y, 0, 1, 0),
  NORTH(2, 3, 2, "north", Axis.Z, 0, 0, -1),
  SOUTH(3, 2, 0, "south", Axis.Z, 0, 0, 1),
  WEST(4, 5, 1, "west", Axis.X, -1, 0, 0),
  EAST(5, 4, 3, "east", Axis.X, 1, 0, 0);

  private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
  private final int opposite, data2d;
  private final String name;
  private final Axis axis;
  private final Vec3i normal;

  Direction(int data3d, int opposite, int data2d, String name, Axis axis, int x, int y, int z) {
    this.opposite = opposite;
    this.data2d = data2d;
    this.name = name;
    this.axis = axis;
    this.normal = new Vec3i(x, y, z);
  }

  public static Direction m_122376_(int data) {
    return values()[Math.abs(data % 6)];
  }

  public static Direction m_122407_(int data) {
    return BY_2D[Math.abs(data % 4)];
  }

  public static Direction m_122402_(String name) {
    for (Direction d : values()) {
      if (d.name.equals(name)) {
        return d;
      }
    }
    return null;
  }

  public static Direction m_122366_(double x, double y, double z) {
    Direction best = NORTH;
    // Starting from negative infinity makes a zero vector return DOWN, the first value; Minecraft
    // starts from Float.MIN_VALUE, so (0, 0, 0) gives NORTH there. Minecraft also casts the
    // arguments to float.
    double bestDot = Double.NEGATIVE_INFINITY;
    for (Direction d : values()) {
      double dot = x * d.m_122429_() + y * d.m_122430_() + z * d.m_122431_();
      if (dot > bestDot) {
        bestDot = dot;
        best = d;
      }
    }
    return best;
  }

  public int m_122416_() { return data2d; }
  public Direction m_122424_() { return values()[opposite]; }
  public Axis m_122434_() { return axis; }
  public Vec3i m_122436_() { return normal; }
  public int m_122429_() { return normal.m_123341_(); }
  public int m_122430_() { return normal.m_123342_(); }
  public int m_122431_() { return normal.m_123343_(); }
  public String m_122433_() { return name; }

  @Override
  public String m_7912_() { return name; }

  public Direction m_122427_() {
    if (axis == Axis.Y) {
      throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
    }
    return m_122407_(data2d + 1);
  }

  public Direction m_122428_() {
    if (axis == Axis.Y) {
      throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
    }
    return m_122407_(data2d + 3);
  }

  @Override
  public String toString() {
    return name;
  }

  public enum Axis implements StringRepresentable {
    X, Y, Z;

    public boolean m_122479_() { return this != Y; }

    @Override
    public String m_7912_() { return name().toLowerCase(); }
  }

  public enum Plane implements Iterable<Direction> {
    HORIZONTAL(NORTH, EAST, SOUTH, WEST),
    VERTICAL(UP, DOWN);

    private final List<Direction> faces;

    Plane(Direction... faces) {
      this.faces = List.of(faces);
    }

    public Direction m_235690_(RandomSource random) {
      return faces.get(random.m_188503_(faces.size()));
    }

    @Override
    public Iterator<Direction> iterator() {
      return faces.iterator();
    }
  }
}
