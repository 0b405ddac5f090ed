// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Flies in a straight step per tick; the first block or entity on the step is hit.
public abstract class Projectile extends Entity {
  // Asked before a hit takes effect; a hook answering false lets the projectile fly on.
  public static final List<BiPredicate<Projectile, HitResult>> impactHooks = new CopyOnWriteArrayList<>();
  private Entity owner;
  private UUID ownerId;

  protected Projectile(EntityType<? extends Projectile> type, Level level) {
    super(type, level);
  }

  public Entity m_19749_() {
    if (owner == null && ownerId != null && m_9236_() != null) owner = m_9236_().m_46003_(ownerId);
    return owner;
  }

  public void m_5602_(Entity owner) {
    this.owner = owner;
    this.ownerId = owner == null ? null : owner.m_20148_();
  }

  public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
    // Spreads with a Gaussian scaled by 0.0075 per unit of inaccuracy; Minecraft uses a triangular
    // spread.
    Vec3 dir = new Vec3(x, y, z).m_82541_().m_82520_(m_217043_().m_188583_() * 0.0075D * inaccuracy,
        m_217043_().m_188583_() * 0.0075D * inaccuracy, m_217043_().m_188583_() * 0.0075D * inaccuracy).m_82490_(velocity);
    m_20256_(dir);
    m_146922_((float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_)));
    m_146926_((float) Math.toDegrees(Math.atan2(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_))));
  }

  protected boolean m_5603_(Entity target) {
    Entity shooter = m_19749_();
    // Never hits its own shooter, unlike Minecraft, which can once the projectile has left the
    // shooter.
    return target.m_6084_() && target != shooter && (shooter == null || !shooter.m_20365_(target));
  }

  protected float m_7139_() {
    return 0.03F;
  }

  /**
   * Moves every projectile with the same drag and gravity; in Minecraft the base tick does not
   * move it and each subclass does.
   */
  public void m_8119_() {
    super.m_8119_();
    Level level = m_9236_();
    Vec3 from = m_20182_();
    Vec3 to = from.m_82549_(m_20184_());
    HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
    EntityHitResult entityHit = ProjectileUtil.m_37304_(level, this, from, to, m_20191_().m_82369_(m_20184_()).m_82400_(1.0D), this::m_5603_);
    if (entityHit != null) hit = entityHit;
    if (hit.m_6662_() != HitResult.Type.MISS && !level.f_46443_ && impacts(hit)) {
      if (hit instanceof EntityHitResult e) m_5790_(e);
      else if (hit instanceof BlockHitResult b) m_8060_(b);
    }
    if (m_213877_()) return;
    m_146884_(to);
    Vec3 motion = m_20184_().m_82490_(0.99D);
    m_20256_(m_20068_() ? motion : motion.m_82520_(0.0D, -m_7139_(), 0.0D));
  }

  private boolean impacts(HitResult hit) {
    for (BiPredicate<Projectile, HitResult> hook : impactHooks) if (!hook.test(this, hit)) return false;
    return true;
  }

  protected void m_5790_(EntityHitResult result) {
  }

  protected void m_8060_(BlockHitResult result) {
  }

  protected void m_7380_(CompoundTag tag) {
    if (ownerId != null) tag.m_128362_("Owner", ownerId);
  }

  protected void m_7378_(CompoundTag tag) {
    if (tag.m_128403_("Owner")) ownerId = tag.m_128342_("Owner");
  }
}
