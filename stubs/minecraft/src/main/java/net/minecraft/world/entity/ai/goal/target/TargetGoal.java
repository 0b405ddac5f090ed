// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
  protected final Mob f_26135_;

  /**
   * mustSee is dropped here, whereas Minecraft gives up a target that stays out of sight too long.
   */
  protected TargetGoal(Mob mob, boolean mustSee) {
    this.f_26135_ = mob;
  }

  protected double m_7623_() {
    return f_26135_.m_21133_(Attributes.f_22277_);
  }

  public boolean m_8045_() {
    LivingEntity target = f_26135_.m_5448_();
    if (target == null || !target.m_6084_() || !f_26135_.m_6779_(target)) return false;
    double range = m_7623_();
    return f_26135_.m_20280_(target) <= range * range;
  }

  public void m_8041_() {
    f_26135_.m_6710_(null);
  }
}
