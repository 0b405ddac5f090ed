// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
  public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("north");
  public static final BooleanProperty f_61369_ = BooleanProperty.m_61465_("east");
  public static final BooleanProperty f_61370_ = BooleanProperty.m_61465_("south");
  public static final BooleanProperty f_61371_ = BooleanProperty.m_61465_("west");
  public static final BooleanProperty f_61447_ = BooleanProperty.m_61465_("persistent");
  public static final DirectionProperty f_61372_ = DirectionProperty.m_156018_("facing", Direction.NORTH, Direction.EAST,
      Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
  public static final DirectionProperty f_61374_ = DirectionProperty.m_156018_("facing", Direction.NORTH, Direction.EAST,
      Direction.SOUTH, Direction.WEST);
}
