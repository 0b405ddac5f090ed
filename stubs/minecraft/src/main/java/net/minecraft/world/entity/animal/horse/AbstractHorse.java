// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements Saddleable, OwnableEntity {
  private boolean tamed;
  private int temper;
  private boolean saddled;
  private UUID owner;

  protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
    super(type, level);
  }

  public void m_30651_(boolean tamed) {
    this.tamed = tamed;
  }

  public void m_30649_(int temper) {
    this.temper = temper;
  }

  public void m_5853_(SoundSource source) {
    // Only sets the flag, with no saddle item or sound, unlike Minecraft, which puts a saddle in
    // the horse's inventory.
    saddled = true;
  }

  public boolean m_6254_() {
    return saddled;
  }

  public UUID m_21805_() {
    return owner;
  }

  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128379_("Tame", tamed);
    tag.m_128405_("Temper", temper);
    // Saves the saddle as a boolean under Saddle; Minecraft saves the saddle item under
    // SaddleItem.
    tag.m_128379_("Saddle", saddled);
    if (owner != null) tag.m_128362_("Owner", owner);
  }

  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    tamed = tag.m_128471_("Tame");
    temper = tag.m_128451_("Temper");
    saddled = tag.m_128471_("Saddle");
    owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
  }
}
