// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
  private final Mob mob;
  private final RangedAttackMob rangedAttackMob;
  private final double speedModifier;
  private final int attackInterval;
  private final float attackRadius;
  private int attackTime = -1;

  public RangedAttackGoal(RangedAttackMob rangedAttackMob, double speedModifier, int attackInterval, float attackRadius) {
    this.rangedAttackMob = rangedAttackMob;
    this.mob = (Mob) rangedAttackMob;
    this.speedModifier = speedModifier;
    this.attackInterval = attackInterval;
    this.attackRadius = attackRadius;
    m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
  }

  public boolean m_8036_() {
    LivingEntity target = mob.m_5448_();
    return target != null && target.m_6084_();
  }

  public void m_8041_() {
    attackTime = -1;
  }

  public void m_8037_() {
    LivingEntity target = mob.m_5448_();
    if (target == null) return;
    double distanceSqr = mob.m_20280_(target);
    boolean seen = mob.m_21574_().m_148306_(target);
    // Minecraft holds still only after the target has been in sight 5 ticks running; here one tick
    // in sight within the radius stops the path.
    if (distanceSqr <= attackRadius * attackRadius && seen) {
      mob.m_21573_().m_26573_();
    } else {
      mob.m_21573_().m_5624_(target, speedModifier);
    }
    mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
    if (--attackTime == 0) {
      if (!seen) return;
      float factor = (float) Math.sqrt(distanceSqr) / attackRadius;
      rangedAttackMob.m_6504_(target, Math.max(0.1F, Math.min(1.0F, factor)));
      attackTime = attackInterval;
    } else if (attackTime < 0) {
      attackTime = attackInterval;
    }
  }
}
