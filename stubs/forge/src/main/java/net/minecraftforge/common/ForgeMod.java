// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class ForgeMod {
  private static Attribute entityReach;

  // Made on first use, with the game's default entity reach of 3 blocks.
  public static final Supplier<Attribute> ENTITY_REACH = () -> {
    if (entityReach == null) entityReach = new Attribute("forge.entity_reach", 3.0D);
    return entityReach;
  };
}
