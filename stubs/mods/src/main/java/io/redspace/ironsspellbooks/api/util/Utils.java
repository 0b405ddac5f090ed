// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.util;

import net.minecraft.world.entity.LivingEntity;

public class Utils {
  // No cooldown reduction attribute exists in the stand-in, so cooldowns stay as they are.
  public static int applyCooldownReduction(int cooldown, LivingEntity caster) { return cooldown; }
}
