// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
  private final List<T> values;

  protected EnumProperty(String name, Class<T> type, Collection<T> values) {
    super(name);
    this.values = List.copyOf(values);
  }

  public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> type) {
    return new EnumProperty<>(name, type, List.of(type.getEnumConstants()));
  }

  @Override
  public Collection<T> m_6908_() {
    return values;
  }

  @Override
  public String m_6940_(T value) {
    return value.m_7912_();
  }
}
