// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
  private final Mob mob;
  private boolean jump;

  public JumpControl(Mob mob) {
    this.mob = mob;
  }

  public void m_24901_() {
    jump = true;
  }

  public void m_8124_() {
    if (jump && mob.m_20096_()) {
      mob.m_20334_(mob.m_20184_().f_82479_, 0.42D, mob.m_20184_().f_82481_);
      mob.m_6853_(false);
    }
    jump = false;
  }
}
