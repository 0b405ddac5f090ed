// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
  private final Mob mob;
  private final Class<? extends LivingEntity> lookAtType;
  private final float lookDistance;
  private LivingEntity lookAt;
  private int lookTime;

  public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
    this.mob = mob;
    this.lookAtType = lookAtType;
    this.lookDistance = lookDistance;
    m_7021_(EnumSet.of(Flag.LOOK));
  }

  public boolean m_8036_() {
    if (mob.m_217043_().m_188501_() >= 0.02F) return false;
    lookAt = null;
    double best = lookDistance * lookDistance;
    // Minecraft first looks at the mob's attack target when it has one; this stub only scans for
    // the nearest entity of the type.
    for (LivingEntity e : mob.m_9236_().m_6443_(lookAtType, mob.m_20191_().m_82377_(lookDistance, 3.0D, lookDistance), e -> e != mob)) {
      if (mob.m_20280_(e) <= best) {
        best = mob.m_20280_(e);
        lookAt = e;
      }
    }
    return lookAt != null;
  }

  public boolean m_8045_() {
    return lookAt.m_6084_() && mob.m_20280_(lookAt) <= lookDistance * lookDistance && lookTime > 0;
  }

  public void m_8056_() {
    lookTime = 40 + mob.m_217043_().m_188503_(40);
  }

  public void m_8037_() {
    mob.m_21563_().m_24946_(lookAt.m_20185_(), lookAt.m_20188_(), lookAt.m_20189_());
    lookTime--;
  }
}
