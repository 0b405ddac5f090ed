// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.capability.slashblade;

import mods.flammpfeil.slashblade.slasharts.SlashArts;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public interface ISlashBladeState {
  int getDamage();

  void setDamage(int damage);

  boolean isBroken();

  void setBroken(boolean broken);

  boolean isSealed();

  void setComboSeq(ResourceLocation comboSeq);

  void setLastActionTime(long time);

  SlashArts getSlashArts();

  void setTargetEntityId(Entity target);

  int getProudSoulCount();

  void setProudSoulCount(int count);

  int getColorCode();
}
