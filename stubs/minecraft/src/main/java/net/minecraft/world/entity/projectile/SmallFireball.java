// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

// Flies without gravity along the given direction; sets what it hits on fire.
public class SmallFireball extends Projectile {
  private static final EntityType<SmallFireball> TYPE = new EntityType<>(SmallFireball::new, MobCategory.MISC, EntityDimensions.m_20395_(0.3125F, 0.3125F), "minecraft:small_fireball");

  public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
    super(type, level);
    m_20242_(true);
  }

  public SmallFireball(Level level, LivingEntity shooter, double dx, double dy, double dz) {
    this(TYPE, level);
    m_5602_(shooter);
    m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
    Vec3 dir = new Vec3(dx, dy, dz);
    m_20256_(dir.m_82556_() < 1.0E-7D ? Vec3.f_82478_ : dir.m_82541_().m_82490_(0.5D));
  }

  protected void m_8097_() {
  }

  protected void m_5790_(EntityHitResult result) {
    result.m_82443_().m_20254_(5);
    result.m_82443_().m_6469_(m_269291_().m_269390_(this, m_19749_()), 5.0F);
    m_146870_();
  }

  protected void m_8060_(BlockHitResult result) {
    m_146870_();
  }
}
