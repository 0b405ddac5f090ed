// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
  private boolean sheared;

  public Sheep(EntityType<? extends Sheep> type, Level level) {
    super(type, level);
  }

  public boolean m_6220_() {
    return m_6084_() && !sheared && !m_6162_();
  }

  /**
   * Ignores source, playing no shear sound unlike Minecraft, and drops a fixed item rather than
   * colour-matched wool.
   */
  public void m_5851_(SoundSource source) {
    sheared = true;
    int count = 1 + m_217043_().m_188503_(3);
    for (int i = 0; i < count; i++) m_19983_(new ItemStack(Items.f_41870_));
  }

  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128379_("Sheared", sheared);
  }

  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    sheared = tag.m_128471_("Sheared");
  }
}
