// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.entity;

import mods.flammpfeil.slashblade.util.KnockBacks;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityDrive extends EntityAbstractSummonedSword {

  public EntityDrive(EntityType<? extends EntityDrive> type, Level level) { super(type, level); }

  /**
   * These setters store nothing in this stub, while SlashBlade's drive keeps each of these values.
   */
  public void setSpeed(float speed) {}

  public void setRotationRoll(float rotationRoll) {}

  public void setLifetime(int lifetime) {}

  public void setIsCritical(boolean critical) {}

  public void setKnockBack(KnockBacks knockBack) {}
}
