// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.model.geom;

public final class PartPose {
  public static final PartPose f_171404_ = m_171419_(0.0F, 0.0F, 0.0F);
  public final float xRot, yRot, zRot;

  private PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    this.xRot = xRot;
    this.yRot = yRot;
    this.zRot = zRot;
  }

  public static PartPose m_171419_(float x, float y, float z) { return m_171423_(x, y, z, 0.0F, 0.0F, 0.0F); }

  public static PartPose m_171430_(float xRot, float yRot, float zRot) { return m_171423_(0.0F, 0.0F, 0.0F, xRot, yRot, zRot); }

  public static PartPose m_171423_(float x, float y, float z, float xRot, float yRot, float zRot) {
    return new PartPose(x, y, z, xRot, yRot, zRot);
  }
}
