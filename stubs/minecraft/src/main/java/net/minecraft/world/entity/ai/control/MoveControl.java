// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

// Steps the mob straight toward the wanted position, speed modifier times its movement speed.
public class MoveControl {
  private final Mob mob;
  private Vec3 wanted;
  private double speedModifier;

  public MoveControl(Mob mob) {
    this.mob = mob;
  }

  public void m_6849_(double x, double y, double z, double speedModifier) {
    this.wanted = new Vec3(x, y, z);
    this.speedModifier = speedModifier;
  }

  public void m_8126_() {
    if (wanted == null) return;
    Vec3 delta = wanted.m_82546_(mob.m_20182_());
    double distance = delta.m_82553_();
    double step = Math.min(distance, speedModifier * mob.m_21133_(Attributes.f_22279_));
    if (distance < 1.0E-3D || step <= 0.0D) {
      wanted = null;
      return;
    }
    float yaw = (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
    mob.m_146922_(yaw);
    mob.m_5618_(yaw);
    mob.m_6478_(MoverType.SELF, delta.m_82490_(step / distance));
    if (step >= distance) wanted = null;
  }
}
