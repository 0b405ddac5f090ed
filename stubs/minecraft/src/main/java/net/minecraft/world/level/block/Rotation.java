// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
  NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

  public Direction m_55954_(Direction direction) {
    if (direction.m_122434_() == Direction.Axis.Y) return direction;
    for (int i = 0; i < ordinal(); i++) direction = direction.m_122427_();
    return direction;
  }

  public int m_55949_(int rotation, int count) {
    return (rotation + ordinal() * count / 4) % count;
  }
}
