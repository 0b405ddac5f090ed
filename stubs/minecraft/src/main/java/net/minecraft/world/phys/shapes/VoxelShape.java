// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

// A shape as a list of boxes in block-local coordinates (0..1).
public class VoxelShape {
  private final List<AABB> boxes;

  VoxelShape(List<AABB> boxes) {
    this.boxes = boxes;
  }

  public boolean m_83281_() {
    return boxes.isEmpty();
  }

  public double m_83297_(Direction.Axis axis) {
    double max = Double.NEGATIVE_INFINITY;
    for (AABB b : boxes) {
      max = Math.max(max, axis == Direction.Axis.X ? b.f_82291_ : axis == Direction.Axis.Y ? b.f_82292_ : b.f_82293_);
    }
    return max;
  }

  public List<AABB> m_83299_() {
    return boxes;
  }
}
