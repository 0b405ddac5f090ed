// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class AttackManager {
  // A plain hit of the attacker's attack damage scaled by the ratio (at least 1).
  public static void doMeleeAttack(LivingEntity attacker, Entity target, boolean forceHit, boolean resetHit, float ratio) {
    target.m_6469_(attacker.m_269291_().m_269333_(attacker), Math.max(1.0F, (float) attacker.m_21133_(Attributes.f_22281_) * ratio));
  }

  public static boolean isPowered(LivingEntity attacker) { return false; }
}
