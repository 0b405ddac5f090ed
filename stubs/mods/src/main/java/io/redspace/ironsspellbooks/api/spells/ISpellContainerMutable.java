// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.spells;

public interface ISpellContainerMutable extends ISpellContainer {
  boolean addSpell(AbstractSpell spell, int level, boolean locked);

  ISpellContainer toImmutable();
}
