// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
  private final Mob mob;

  public Sensing(Mob mob) {
    this.mob = mob;
  }

  public boolean m_148306_(Entity entity) {
    return mob.m_142582_(entity);
  }
}
