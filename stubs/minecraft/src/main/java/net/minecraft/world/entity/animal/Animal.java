// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
  private int inLove;

  protected Animal(EntityType<? extends Animal> type, Level level) {
    super(type, level);
  }

  public boolean m_6898_(ItemStack stack) {
    return stack.m_150930_(Items.f_42405_);
  }

  public boolean m_5957_() {
    return inLove <= 0 && m_146764_() == 0;
  }

  public void m_27595_(Player player) {
    inLove = 600;
  }

  public boolean m_27593_() {
    return inLove > 0;
  }

  // The young one is a fresh entity of the same type.
  public void m_27563_(ServerLevel level, Animal partner) {
    // Minecraft asks the subclass for its offspring and drops experience orbs; this stub gives no
    // experience.
    if (!(m_6095_().m_20615_(level) instanceof AgeableMob child)) return;
    child.m_146762_(-24000);
    child.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0.0F, 0.0F);
    m_146762_(6000);
    partner.m_146762_(6000);
    inLove = 0;
    partner.inLove = 0;
    level.m_7967_(child);
  }

  public void m_8119_() {
    super.m_8119_();
    if (inLove > 0) inLove--;
  }

  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128405_("InLove", inLove);
  }

  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    inLove = tag.m_128451_("InLove");
  }
}
