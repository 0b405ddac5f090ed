// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.ICastData;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

public class MagicData {
  private static final Map<LivingEntity, MagicData> PLAYERS = new WeakHashMap<>();
  private SyncedSpellData syncedData;
  private boolean casting;
  private int castDurationRemaining;

  /**
   * The flag is ignored in this stub; the mod's MagicData keeps whether it belongs to a mob.
   */
  public MagicData(boolean isMob) {
  }

  public static MagicData getPlayerMagicData(LivingEntity entity) {
    return PLAYERS.computeIfAbsent(entity, e -> new MagicData(false));
  }

  public void setSyncedData(SyncedSpellData syncedData) { this.syncedData = syncedData; }

  public void initiateCast(AbstractSpell spell, int spellLevel, int castDuration, CastSource castSource,
      String castingEquipmentSlot) {
    this.casting = true;
    this.castDurationRemaining = castDuration;
    if (syncedData != null) syncedData.setIsCasting(true, spell.getSpellId(), spellLevel, castingEquipmentSlot);
  }

  public void handleCastDuration() { castDurationRemaining = Math.max(0, castDurationRemaining - 1); }

  public boolean isCasting() { return casting; }

  public int getCastDurationRemaining() { return castDurationRemaining; }

  public void resetCastingState() {
    casting = false;
    castDurationRemaining = 0;
    if (syncedData != null) syncedData.setIsCasting(false, "", 0, "");
  }

  /**
   * The data is dropped in this stub; the mod's MagicData keeps it for the running spell to read
   * back.
   */
  public void setAdditionalCastData(ICastData data) {}

  public void resetAdditionalCastData() {}
}
