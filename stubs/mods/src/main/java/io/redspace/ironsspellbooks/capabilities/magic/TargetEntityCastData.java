// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.world.entity.LivingEntity;

public class TargetEntityCastData implements ICastData {
  public TargetEntityCastData(LivingEntity target) {
  }
}
