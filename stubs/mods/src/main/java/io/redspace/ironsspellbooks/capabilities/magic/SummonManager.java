// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.Set;
import java.util.UUID;
import net.minecraft.world.entity.Entity;

public class SummonManager {
  // Spells of the stand-in summon nothing, so nobody has summons.
  public static Set<UUID> getSummons(Entity summoner) { return Set.of(); }
}
