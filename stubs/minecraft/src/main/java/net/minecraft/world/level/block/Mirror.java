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
}
