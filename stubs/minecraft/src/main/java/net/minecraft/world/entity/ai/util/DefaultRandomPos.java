// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

// A random spot within the ranges (no walkability check), optionally biased by a direction.
public class DefaultRandomPos {
  public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
    RandomSource random = mob.m_217043_();
    double angle = random.m_188500_() * Math.PI * 2.0D;
    return offset(mob, Math.cos(angle), Math.sin(angle), horizontal, vertical);
  }

  public static Vec3 m_148412_(PathfinderMob mob, int horizontal, int vertical, Vec3 towards, double maxAngle) {
    Vec3 dir = towards.m_82546_(mob.m_20182_());
    double angle = Math.atan2(dir.f_82481_, dir.f_82479_) + (mob.m_217043_().m_188500_() - 0.5D) * maxAngle;
    return offset(mob, Math.cos(angle), Math.sin(angle), horizontal, vertical);
  }

  public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
    Vec3 dir = mob.m_20182_().m_82546_(awayFrom);
    return offset(mob, dir.f_82479_, dir.f_82481_, horizontal, vertical);
  }

  private static Vec3 offset(PathfinderMob mob, double dx, double dz, int horizontal, int vertical) {
    double length = Math.sqrt(dx * dx + dz * dz);
    // Null comes back here only for a zero direction, whereas Minecraft returns null when none of
    // its tries lands on a usable block.
    if (length < 1.0E-6D) return null;
    RandomSource random = mob.m_217043_();
    double distance = 1.0D + random.m_188500_() * (horizontal - 1);
    double dy = random.m_188503_(2 * vertical + 1) - vertical;
    return new Vec3(Math.floor(mob.m_20185_() + dx / length * distance) + 0.5D, Math.floor(mob.m_20186_() + dy),
        Math.floor(mob.m_20189_() + dz / length * distance) + 0.5D);
  }
}
