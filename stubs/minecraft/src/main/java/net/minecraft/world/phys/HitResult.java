// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
  protected final Vec3 f_82445_;

  protected HitResult(Vec3 location) {
    this.f_82445_ = location;
  }

  public abstract Type m_6662_();

  public Vec3 m_82450_() {
    return f_82445_;
  }

  public enum Type {
    MISS, BLOCK, ENTITY
  }
}
