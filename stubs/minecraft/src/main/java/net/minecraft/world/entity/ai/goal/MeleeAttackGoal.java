// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
  private final PathfinderMob mob;
  private final double speedModifier;
  private final boolean followEvenIfNotSeen;
  private int ticksUntilNextPath;
  private int ticksUntilNextAttack;

  public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followEvenIfNotSeen) {
    this.mob = mob;
    this.speedModifier = speedModifier;
    this.followEvenIfNotSeen = followEvenIfNotSeen;
    m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
  }

  /**
   * Minecraft also wants a path to the target or the target already in reach; here a living target
   * suffices.
   */
  public boolean m_8036_() {
    LivingEntity target = mob.m_5448_();
    return target != null && target.m_6084_();
  }

  public boolean m_8045_() {
    LivingEntity target = mob.m_5448_();
    if (target == null || !target.m_6084_()) return false;
    return followEvenIfNotSeen || !mob.m_21573_().m_26571_();
  }

  public void m_8056_() {
    mob.m_21573_().m_5624_(mob.m_5448_(), speedModifier);
    mob.m_21561_(true);
    ticksUntilNextPath = 0;
    ticksUntilNextAttack = 0;
  }

  public void m_8041_() {
    mob.m_21561_(false);
    mob.m_21573_().m_26573_();
  }

  public void m_8037_() {
    LivingEntity target = mob.m_5448_();
    if (target == null) return;
    mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
    if (--ticksUntilNextPath <= 0) {
      // Minecraft repaths after a random delay that grows with distance; here it is a fixed 10
      // ticks.
      ticksUntilNextPath = 10;
      mob.m_21573_().m_5624_(target, speedModifier);
    }
    ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
    m_6739_(target, mob.m_20280_(target));
  }

  protected void m_6739_(LivingEntity target, double distanceSqr) {
    if (distanceSqr <= m_6639_(target) && ticksUntilNextAttack <= 0) {
      ticksUntilNextAttack = 20;
      mob.m_6674_(InteractionHand.MAIN_HAND);
      mob.m_7327_(target);
    }
  }

  protected double m_6639_(LivingEntity target) {
    return mob.m_20205_() * 2.0F * mob.m_20205_() * 2.0F + target.m_20205_();
  }
}
