// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
  private Vec3 position = Vec3.f_82478_;

  public Vec3 m_90583_() { return position; }
}
