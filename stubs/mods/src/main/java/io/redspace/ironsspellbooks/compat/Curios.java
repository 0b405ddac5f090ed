// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.compat;

public class Curios {
  public static final String SPELLBOOK_SLOT = "spellbook";
}
