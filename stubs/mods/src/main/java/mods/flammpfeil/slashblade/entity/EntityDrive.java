// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.entity;

import mods.flammpfeil.slashblade.util.KnockBacks;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityDrive extends EntityAbstractSummonedSword {
  private float speed;
  private float rotationRoll;
  private int lifetime;
  private boolean critical;
  private KnockBacks knockBack = KnockBacks.cancel;

  public EntityDrive(EntityType<? extends EntityDrive> type, Level level) { super(type, level); }

  public void setSpeed(float speed) { this.speed = speed; }

  public void setRotationRoll(float rotationRoll) { this.rotationRoll = rotationRoll; }

  public void setLifetime(int lifetime) { this.lifetime = lifetime; }

  public void setIsCritical(boolean critical) { this.critical = critical; }

  public void setKnockBack(KnockBacks knockBack) { this.knockBack = knockBack; }
}
