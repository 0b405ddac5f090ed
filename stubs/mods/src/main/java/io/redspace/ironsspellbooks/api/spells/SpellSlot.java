// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.spells;

public record SpellSlot(AbstractSpell spell, int level, boolean locked, int index) {
  public AbstractSpell getSpell() { return spell; }

  public int getLevel() { return level; }
}
