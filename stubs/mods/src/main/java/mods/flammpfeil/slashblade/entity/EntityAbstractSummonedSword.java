// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

// A summoned blade that flies as a plain projectile; it keeps its look and damage.
public class EntityAbstractSummonedSword extends Projectile {
  private int color;
  private float roll;
  private double damage;
  private int delay;

  public EntityAbstractSummonedSword(EntityType<? extends EntityAbstractSummonedSword> type, Level level) {
    super(type, level);
  }

  public void setColor(int color) { this.color = color; }

  public void setRoll(float roll) { this.roll = roll; }

  public void setDamage(double damage) { this.damage = damage; }

  public void setDelay(int delay) { this.delay = delay; }

  public void doFire() {
  }

  @Override
  protected void m_8097_() {
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
  }
}
