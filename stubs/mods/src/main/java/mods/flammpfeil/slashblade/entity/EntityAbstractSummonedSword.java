// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

// A summoned blade that flies as a plain projectile; it keeps its look and damage.
public class EntityAbstractSummonedSword extends Projectile {

  public EntityAbstractSummonedSword(EntityType<? extends EntityAbstractSummonedSword> type, Level level) {
    super(type, level);
  }

  public void setColor(int color) {}

  public void setRoll(float roll) {}

  public void setDamage(double damage) {}

  public void setDelay(int delay) {}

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
