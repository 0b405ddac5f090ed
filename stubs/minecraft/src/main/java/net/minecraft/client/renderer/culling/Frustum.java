// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
  // Without a camera everything counts as visible.
  public boolean m_113029_(AABB box) { return true; }
}
