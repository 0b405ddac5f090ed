// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.world.entity.LivingEntity;

// The casting state the client sees.
public class SyncedSpellData {
  private boolean casting;
  private String castingSpellId = "";
  private int castingSpellLevel;
  private String castingEquipmentSlot = "";

  public SyncedSpellData(LivingEntity entity) {
  }

  public void setIsCasting(boolean casting, String spellId, int spellLevel, String equipmentSlot) {
    this.casting = casting;
    this.castingSpellId = spellId;
    this.castingSpellLevel = spellLevel;
    this.castingEquipmentSlot = equipmentSlot;
  }

  public boolean isCasting() { return casting; }

  public String getCastingSpellId() { return castingSpellId; }

  public int getCastingSpellLevel() { return castingSpellLevel; }

  public String getCastingEquipmentSlot() { return castingEquipmentSlot; }
}
