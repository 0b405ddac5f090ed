// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.ability;

import net.minecraft.world.entity.LivingEntity;

public class StunManager {
  // Stun only slows the target's AI in the mod; the stand-in's AI does not read it.
  public static void setStun(LivingEntity target, long duration) {
  }
}
