// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
  public ClientLevel(ResourceKey<Level> dimension) {
    super(dimension, true);
  }

  public Iterable<Entity> m_104735_() { return allEntities(); }
}
