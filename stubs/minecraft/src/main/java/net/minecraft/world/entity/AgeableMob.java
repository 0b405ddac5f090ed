// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
  private int age;

  protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
    super(type, level);
  }

  public boolean m_6162_() {
    return age < 0;
  }

  public int m_146764_() {
    return age;
  }

  public void m_146762_(int age) {
    this.age = age;
  }

  public void m_8119_() {
    super.m_8119_();
    if (age < 0) age++;
    else if (age > 0) age--;
  }

  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128405_("Age", age);
  }

  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    age = tag.m_128451_("Age");
  }
}
