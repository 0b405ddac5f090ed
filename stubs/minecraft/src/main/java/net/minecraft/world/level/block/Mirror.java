// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
  NONE, LEFT_RIGHT, FRONT_BACK;

  public Rotation m_54846_(Direction direction) {
    Direction.Axis axis = direction.m_122434_();
    boolean flips = this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X;
    return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
  }

  // A value of count steps around the circle, 0 facing south: LEFT_RIGHT swaps south and north,
  // FRONT_BACK swaps west and east.
  public int m_54843_(int rotation, int count) {
    if (this == LEFT_RIGHT) return (count / 2 - rotation + count) % count;
    if (this == FRONT_BACK) return (count - rotation) % count;
    return rotation;
  }
}
