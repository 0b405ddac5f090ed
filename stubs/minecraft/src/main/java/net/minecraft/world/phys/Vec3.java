// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
  public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
  public final double f_82479_, f_82480_, f_82481_;

  public Vec3(double x, double y, double z) {
    f_82479_ = x;
    f_82480_ = y;
    f_82481_ = z;
  }

  public static Vec3 m_82528_(Vec3i v) { return new Vec3(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
  public static Vec3 m_82512_(Vec3i v) { return new Vec3(v.m_123341_() + 0.5, v.m_123342_() + 0.5, v.m_123343_() + 0.5); }
  public static Vec3 m_82539_(Vec3i v) { return new Vec3(v.m_123341_() + 0.5, v.m_123342_(), v.m_123343_() + 0.5); }

  // Unit vector looking along pitch/yaw in degrees (yaw 0 = south, pitch > 0 = down).
  public static Vec3 m_82498_(float pitch, float yaw) {
    // Uses exact Math trigonometry, while the game uses its table-based sine and cosine, so the
    // low digits can differ.
    double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
    return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
  }

  public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }
  public Vec3 m_82549_(Vec3 v) { return m_82520_(v.f_82479_, v.f_82480_, v.f_82481_); }
  public Vec3 m_82492_(double x, double y, double z) { return m_82520_(-x, -y, -z); }
  public Vec3 m_82546_(Vec3 v) { return m_82520_(-v.f_82479_, -v.f_82480_, -v.f_82481_); }
  public Vec3 m_82505_(Vec3 v) { return v.m_82546_(this); }
  public Vec3 m_82542_(double x, double y, double z) { return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z); }
  public Vec3 m_82490_(double s) { return m_82542_(s, s, s); }
  public double m_82526_(Vec3 v) { return f_82479_ * v.f_82479_ + f_82480_ * v.f_82480_ + f_82481_ * v.f_82481_; }
  public double m_82556_() { return m_82526_(this); }
  public double m_82553_() { return Math.sqrt(m_82556_()); }
  public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; }
  public double m_165924_() { return Math.sqrt(m_165925_()); }
  public double m_82557_(Vec3 v) { return m_82546_(v).m_82556_(); }
  public double m_82554_(Vec3 v) { return Math.sqrt(m_82557_(v)); }
  public Vec3 m_165921_(Vec3 to, double t) { return m_82549_(to.m_82546_(this).m_82490_(t)); }

  public Vec3 m_82541_() {
    double length = m_82553_();
    return length < 1.0E-4 ? f_82478_ : m_82490_(1 / length);
  }

  // Rotation about the Y axis by radians.
  public Vec3 m_82524_(float angle) {
    double c = Math.cos(angle), s = Math.sin(angle);
    return new Vec3(f_82479_ * c + f_82481_ * s, f_82480_, f_82481_ * c - f_82479_ * s);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0 && Double.compare(v.f_82480_, f_82480_) == 0
        && Double.compare(v.f_82481_, f_82481_) == 0;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_);
  }

  @Override
  public String toString() {
    return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
  }
}
