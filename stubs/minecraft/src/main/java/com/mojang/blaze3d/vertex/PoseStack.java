// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
  private final Deque<Pose> poses = new ArrayDeque<>();

  public PoseStack() {
    poses.push(new Pose(new Matrix4f(), new Matrix3f()));
  }

  public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }

  public void m_252880_(float x, float y, float z) { poses.peek().pose.translate(x, y, z); }

  /**
   * The normal matrix always gets the plain inverse factors here, so a uniform scale resizes
   * normals, while Minecraft leaves normals unchanged for a positive uniform scale.
   */
  public void m_85841_(float x, float y, float z) {
    Pose pose = poses.peek();
    pose.pose.scale(x, y, z);
    if (x != 0 && y != 0 && z != 0) pose.normal.scale(1 / x, 1 / y, 1 / z);
  }

  public void m_252781_(Quaternionf rotation) {
    Pose pose = poses.peek();
    pose.pose.rotate(rotation);
    pose.normal.rotate(rotation);
  }

  public void m_85836_() {
    Pose pose = poses.peek();
    poses.push(new Pose(new Matrix4f(pose.pose), new Matrix3f(pose.normal)));
  }

  public void m_85849_() { poses.pop(); }

  public Pose m_85850_() { return poses.peek(); }

  public static final class Pose {
    final Matrix4f pose;
    final Matrix3f normal;

    Pose(Matrix4f pose, Matrix3f normal) {
      this.pose = pose;
      this.normal = normal;
    }

    public Matrix4f m_252922_() { return pose; }

    public Matrix3f m_252943_() { return normal; }
  }
}
