// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class AttackManager {
  // A plain melee hit; the damage ratio of blade arts is not modelled.
  public static void doMeleeAttack(LivingEntity attacker, Entity target, boolean forceHit, boolean resetHit, float ratio) {
    if (attacker instanceof Mob mob) mob.m_7327_(target);
  }

  public static boolean isPowered(LivingEntity attacker) { return false; }
}
