// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
  protected DirectionProperty(String name, Collection<Direction> values) {
    super(name, Direction.class, values);
  }

  public static DirectionProperty m_156018_(String name, Direction... values) {
    return new DirectionProperty(name, List.of(values));
  }
}
