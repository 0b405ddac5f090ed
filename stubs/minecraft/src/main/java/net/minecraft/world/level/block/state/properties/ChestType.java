// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
  SINGLE, LEFT, RIGHT;

  @Override
  public String m_7912_() {
    return name().toLowerCase(Locale.ROOT);
  }
}
