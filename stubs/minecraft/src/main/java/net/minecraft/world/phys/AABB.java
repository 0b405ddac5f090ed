// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
  public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

  public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
    f_82288_ = Math.min(x1, x2);
    f_82289_ = Math.min(y1, y2);
    f_82290_ = Math.min(z1, z2);
    f_82291_ = Math.max(x1, x2);
    f_82292_ = Math.max(y1, y2);
    f_82293_ = Math.max(z1, z2);
  }

  public AABB(BlockPos pos) {
    this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
  }

  public AABB(BlockPos a, BlockPos b) {
    this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
  }

  public AABB(Vec3 a, Vec3 b) {
    this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
  }

  public AABB m_82377_(double x, double y, double z) {
    return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
  }

  public AABB m_82400_(double d) { return m_82377_(d, d, d); }
  public AABB m_165897_(double x, double y, double z) { return m_82377_(-x, -y, -z); }
  public AABB m_82406_(double d) { return m_82400_(-d); }

  public AABB m_82386_(double x, double y, double z) {
    return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
  }

  public AABB m_82383_(Vec3 v) { return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_); }

  public AABB m_82363_(double x, double y, double z) {
    return new AABB(f_82288_ + Math.min(0, x), f_82289_ + Math.min(0, y), f_82290_ + Math.min(0, z),
        f_82291_ + Math.max(0, x), f_82292_ + Math.max(0, y), f_82293_ + Math.max(0, z));
  }

  public AABB m_82369_(Vec3 v) { return m_82363_(v.f_82479_, v.f_82480_, v.f_82481_); }

  public AABB m_82367_(AABB o) {
    return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
        Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
  }

  public boolean m_82381_(AABB o) {
    return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
        && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
  }

  public boolean m_82390_(Vec3 v) {
    return v.f_82479_ >= f_82288_ && v.f_82479_ < f_82291_ && v.f_82480_ >= f_82289_ && v.f_82480_ < f_82292_
        && v.f_82481_ >= f_82290_ && v.f_82481_ < f_82293_;
  }

  // Squared distance from the point to the box (0 inside).
  public double m_272282_(Vec3 v) {
    double dx = Math.max(Math.max(f_82288_ - v.f_82479_, v.f_82479_ - f_82291_), 0);
    double dy = Math.max(Math.max(f_82289_ - v.f_82480_, v.f_82480_ - f_82292_), 0);
    double dz = Math.max(Math.max(f_82290_ - v.f_82481_, v.f_82481_ - f_82293_), 0);
    return dx * dx + dy * dy + dz * dz;
  }

  public Vec3 m_82399_() {
    return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
  }

  // First point where the segment from -> to enters the box (slab test).
  public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
    double[] lo = {f_82288_, f_82289_, f_82290_}, hi = {f_82291_, f_82292_, f_82293_};
    double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
    double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
    // Because enter starts at 0, a segment that begins inside the box returns its own start point
    // here, whereas Minecraft's clip returns an empty result in that case.
    double enter = 0, exit = 1;
    for (int i = 0; i < 3; i++) {
      if (Math.abs(delta[i]) < 1.0E-12) {
        if (start[i] < lo[i] || start[i] > hi[i]) return Optional.empty();
        continue;
      }
      double a = (lo[i] - start[i]) / delta[i], b = (hi[i] - start[i]) / delta[i];
      enter = Math.max(enter, Math.min(a, b));
      exit = Math.min(exit, Math.max(a, b));
      if (enter > exit) return Optional.empty();
    }
    return Optional.of(from.m_165921_(to, enter));
  }

  @Override
  public String toString() {
    return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
  }
}
