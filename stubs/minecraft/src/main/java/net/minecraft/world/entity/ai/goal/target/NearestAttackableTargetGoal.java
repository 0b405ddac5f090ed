// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
  private final Class<T> targetType;
  private final int randomInterval;
  private LivingEntity target;
  protected TargetingConditions f_26051_;

  /**
   * mustReach is ignored here, whereas in Minecraft it makes a target count only when a path can
   * reach it.
   */
  public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) {
    super(mob, mustSee);
    this.targetType = targetType;
    this.randomInterval = randomInterval;
    m_7021_(EnumSet.of(Goal.Flag.TARGET));
    this.f_26051_ = new TargetingConditions().m_26883_(m_7623_()).m_26888_(selector);
  }

  public boolean m_8036_() {
    if (randomInterval > 0 && f_26135_.m_217043_().m_188503_(randomInterval) != 0) return false;
    m_26073_();
    return target != null;
  }

  protected AABB m_7255_(double range) {
    return f_26135_.m_20191_().m_82377_(range, 4.0D, range);
  }

  protected void m_26073_() {
    target = null;
    double best = Double.MAX_VALUE;
    for (T candidate : f_26135_.m_9236_().m_6443_(targetType, m_7255_(m_7623_()), e -> true)) {
      double distance = f_26135_.m_20280_(candidate);
      if (distance < best && f_26051_.m_26885_(f_26135_, candidate)) {
        best = distance;
        target = candidate;
      }
    }
  }

  public void m_8056_() {
    f_26135_.m_6710_(target);
  }
}
