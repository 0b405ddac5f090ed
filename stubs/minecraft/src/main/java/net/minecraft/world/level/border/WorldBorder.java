// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** A fixed border around the whole world. */
public class WorldBorder {
  private static final double SIZE = 29999984;

  public double m_61955_() {
    return -SIZE;
  }

  public double m_61956_() {
    return -SIZE;
  }

  public double m_61957_() {
    return SIZE;
  }

  public double m_61958_() {
    return SIZE;
  }

  public boolean m_61937_(BlockPos pos) {
    return pos.m_123341_() + 1 > m_61955_() && pos.m_123341_() < m_61957_() && pos.m_123343_() + 1 > m_61956_() && pos.m_123343_() < m_61958_();
  }

  public boolean m_61935_(AABB box) {
    return box.f_82291_ > m_61955_() && box.f_82288_ < m_61957_() && box.f_82293_ > m_61956_() && box.f_82290_ < m_61958_();
  }
}
