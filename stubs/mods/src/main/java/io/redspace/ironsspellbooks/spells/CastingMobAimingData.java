// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.capabilities.magic.ICastData;
import net.minecraft.world.entity.LivingEntity;

public class CastingMobAimingData implements ICastData {
  public void updateAim(LivingEntity target, float partialTick) {
  }
}
