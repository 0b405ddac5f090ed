// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
  private final PathfinderMob mob;
  private final double speedModifier;
  private Vec3 wanted;

  public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
    this.mob = mob;
    this.speedModifier = speedModifier;
    m_7021_(EnumSet.of(Flag.MOVE));
  }

  public boolean m_8036_() {
    // Minecraft also skips mobs idle 100 ticks or more; here only passengers and the 1-in-120 roll
    // count.
    if (mob.m_20160_() || mob.m_217043_().m_188503_(120) != 0) return false;
    wanted = DefaultRandomPos.m_148403_(mob, 10, 7);
    return wanted != null;
  }

  public boolean m_8045_() {
    return !mob.m_21573_().m_26571_() && !mob.m_20160_();
  }

  public void m_8056_() {
    mob.m_21573_().m_26519_(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_, speedModifier);
  }

  public void m_8041_() {
    mob.m_21573_().m_26573_();
  }
}
