// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends TargetGoal {
  private int timestamp;

  /**
   * The classes to ignore are dropped here, whereas Minecraft skips attackers of those classes.
   */
  public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
    super(mob, true);
    m_7021_(EnumSet.of(Goal.Flag.TARGET));
  }

  public boolean m_8036_() {
    LivingEntity attacker = f_26135_.m_21188_();
    return attacker != null && f_26135_.getLastHurtByMobTimestamp() != timestamp && attacker.m_6084_() && f_26135_.m_6779_(attacker);
  }

  public void m_8056_() {
    f_26135_.m_6710_(f_26135_.m_21188_());
    timestamp = f_26135_.getLastHurtByMobTimestamp();
  }
}
