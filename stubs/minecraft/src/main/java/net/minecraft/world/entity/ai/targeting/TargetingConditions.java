// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
  private double range = -1.0D;
  private boolean checkLineOfSight = true;
  private Predicate<LivingEntity> selector;

  public TargetingConditions m_26883_(double range) {
    this.range = range;
    return this;
  }

  public TargetingConditions m_148355_() {
    this.checkLineOfSight = false;
    return this;
  }

  public TargetingConditions m_26888_(Predicate<LivingEntity> selector) {
    this.selector = selector;
    return this;
  }

  public boolean m_26885_(LivingEntity looker, LivingEntity target) {
    if (looker == target || !target.m_6084_() || looker != null && !looker.m_6779_(target)) return false;
    if (selector != null && !selector.test(target)) return false;
    // Minecraft shrinks this range for invisible or sneaking targets; here the full range always
    // applies.
    if (looker != null && range > 0.0D && looker.m_20280_(target) > range * range) return false;
    return looker == null || !checkLineOfSight || looker.m_142582_(target);
  }
}
