// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

// Turns the head (and body) straight to the wanted point on the next tick.
public class LookControl {
  private final Mob mob;
  private Vec3 wanted;

  public LookControl(Mob mob) {
    this.mob = mob;
  }

  public void m_148051_(Entity entity) {
    m_24960_(entity, 10.0F, mob.m_8132_());
  }

  public void m_24960_(Entity entity, float yMax, float xMax) {
    double y = entity instanceof LivingEntity ? entity.m_20188_() : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0D;
    m_24950_(entity.m_20185_(), y, entity.m_20189_(), yMax, xMax);
  }

  public void m_24946_(double x, double y, double z) {
    m_24950_(x, y, z, 10.0F, mob.m_8132_());
  }

  public void m_24950_(double x, double y, double z, float yMax, float xMax) {
    wanted = new Vec3(x, y, z);
  }

  public void m_8128_() {
    if (wanted == null) return;
    double dx = wanted.f_82479_ - mob.m_20185_();
    double dy = wanted.f_82480_ - mob.m_20188_();
    double dz = wanted.f_82481_ - mob.m_20189_();
    float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
    float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    mob.m_5616_(yaw);
    mob.m_146926_(pitch);
    wanted = null;
  }
}
