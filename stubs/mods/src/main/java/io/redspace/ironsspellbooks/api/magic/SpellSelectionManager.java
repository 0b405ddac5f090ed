// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.magic;

public class SpellSelectionManager {
  public static final String MAINHAND = "mainhand";
  public static final String OFFHAND = "offhand";
}
