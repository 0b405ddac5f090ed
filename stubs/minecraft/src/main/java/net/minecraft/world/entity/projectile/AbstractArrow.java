// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
  public Pickup f_36705_ = Pickup.DISALLOWED;
  private double baseDamage = 2.0D;
  private int knockback;
  private byte pierceLevel;

  protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
    super(type, level);
  }

  protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
    this(type, level);
    m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
    m_5602_(shooter);
  }

  public void m_36781_(double damage) {
    baseDamage = damage;
  }

  public double m_36789_() {
    return baseDamage;
  }

  public void m_36735_(int knockback) {
    this.knockback = knockback;
  }

  public void m_36767_(byte pierceLevel) {
    this.pierceLevel = pierceLevel;
  }

  public byte m_36796_() {
    return pierceLevel;
  }

  protected float m_7139_() {
    return 0.05F;
  }

  protected void m_8097_() {
  }

  protected void m_5790_(EntityHitResult result) {
    Entity target = result.m_82443_();
    float damage = (float) Math.ceil(m_20184_().m_82553_() * baseDamage);
    if (target.m_6469_(m_269291_().m_269390_(this, m_19749_()), damage) && knockback > 0) {
      target.m_20256_(target.m_20184_().m_82549_(m_20184_().m_82541_().m_82490_(knockback * 0.6D)));
    }
    // Each pierced entity lowers the stored level here; Minecraft keeps the level and counts
    // pierced entities separately.
    if (pierceLevel <= 0) m_146870_();
    else pierceLevel--;
  }

  protected void m_8060_(BlockHitResult result) {
    // Removes the arrow at once, unlike Minecraft, where it sticks in the block.
    m_146870_();
  }

  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128347_("damage", baseDamage);
    tag.m_128405_("PierceLevel", pierceLevel);
    tag.m_128405_("pickup", f_36705_.ordinal());
  }

  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    baseDamage = tag.m_128459_("damage");
    pierceLevel = (byte) tag.m_128451_("PierceLevel");
    f_36705_ = Pickup.values()[tag.m_128451_("pickup")];
  }

  public enum Pickup {
    DISALLOWED, ALLOWED, CREATIVE_ONLY
  }
}
