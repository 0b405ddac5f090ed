// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
  private final Mob mob;

  public FloatGoal(Mob mob) {
    this.mob = mob;
    m_7021_(EnumSet.of(Flag.JUMP));
  }

  public boolean m_8036_() {
    return mob.m_20069_();
  }

  public void m_8037_() {
    if (mob.m_217043_().m_188501_() < 0.8F) mob.m_21569_().m_24901_();
  }
}
