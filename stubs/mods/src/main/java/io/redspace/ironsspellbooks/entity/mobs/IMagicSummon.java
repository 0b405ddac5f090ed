// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;

public interface IMagicSummon {
  Entity getSummoner();
}
