// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// A plain instant spell: casting it has no effect on the world, only on the caster's magic data.
public class AbstractSpell {
  private final String name;

  public AbstractSpell(String name) { this.name = name; }

  public String getSpellName() { return name; }

  public String getSpellId() { return "irons_spellbooks:" + name; }

  /**
   * Enabled, a max level of 3 and a 40-tick cooldown are fixed here; Iron's Spells reads each of
   * these from its per-spell server config.
   */
  public boolean isEnabled() { return true; }

  public int getMaxLevel() { return 3; }

  public CastType getCastType() { return CastType.INSTANT; }

  public int getEffectiveCastTime(int spellLevel, LivingEntity entity) { return 0; }

  public int getSpellCooldown() { return 40; }

  public float getSpellPower(int spellLevel, Entity entity) { return spellLevel; }

  public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
    return true;
  }

  public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) { return false; }

  public void onClientPreCast(Level level, int spellLevel, LivingEntity entity, InteractionHand hand, MagicData magicData) {
  }

  public void onServerPreCast(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
  }

  public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData magicData) {
  }

  public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData magicData) {
  }

  public void onServerCastComplete(Level level, int spellLevel, LivingEntity entity, MagicData magicData,
      boolean cancelled) {
    magicData.resetCastingState();
  }
}
