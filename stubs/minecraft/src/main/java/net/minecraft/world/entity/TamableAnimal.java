// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
  private UUID owner;
  private boolean tame;

  protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
    super(type, level);
  }

  public boolean m_21824_() {
    return tame;
  }

  public UUID m_21805_() {
    return owner;
  }

  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    if (owner != null) tag.m_128362_("Owner", owner);
    tag.m_128379_("Tame", tame);
  }

  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    // Minecraft saves no Tame key; it marks an animal tame once an owner UUID is read.
    tame = tag.m_128471_("Tame");
  }
}
