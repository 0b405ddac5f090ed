// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.HashMap;
import java.util.Map;

public class SpellRegistry {
  private static final Map<String, AbstractSpell> SPELLS = new HashMap<>();

  // Any id in the mod's namespace names a plain spell, made once and then kept; others give null.
  public static AbstractSpell getSpell(String id) {
    if (id == null || !id.startsWith("irons_spellbooks:")) return null;
    return SPELLS.computeIfAbsent(id, key -> new AbstractSpell(key.substring("irons_spellbooks:".length())));
  }
}
