// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
  public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

  public BlockPos(int x, int y, int z) {
    super(x, y, z);
  }

  public static BlockPos m_122022_(long packed) {
    return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
  }

  public static long m_121882_(int x, int y, int z) {
    return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
  }

  public long m_121878_() {
    return m_121882_(m_123341_(), m_123342_(), m_123343_());
  }

  public static BlockPos m_274561_(double x, double y, double z) {
    return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
  }

  public static BlockPos m_274446_(Vec3 v) {
    return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
  }

  // Every position of the box, each one a new immutable BlockPos.
  public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
    int x0 = Math.min(a.m_123341_(), b.m_123341_()), y0 = Math.min(a.m_123342_(), b.m_123342_()), z0 = Math.min(a.m_123343_(), b.m_123343_());
    int dx = Math.abs(a.m_123341_() - b.m_123341_()) + 1, dy = Math.abs(a.m_123342_() - b.m_123342_()) + 1, dz = Math.abs(a.m_123343_() - b.m_123343_()) + 1;
    long total = (long) dx * dy * dz;
    // Minecraft's iterator instead returns one mutable cursor that it moves each step, so callers
    // there must copy it to keep a position.
    return () -> new Iterator<>() {
      long i;

      public boolean hasNext() { return i < total; }

      public BlockPos next() {
        long n = i++;
        // Here x runs fastest, then z, then y; Minecraft steps x, then y, then z, so in a 2×2×2
        // box n = 2 gives (x0, y0, z0+1) here but (x0, y0+1, z0) there.
        return new BlockPos(x0 + (int) (n % dx), y0 + (int) (n / dx / dz), z0 + (int) (n / dx % dz));
      }
    };
  }

  public BlockPos m_7918_(int x, int y, int z) {
    return x == 0 && y == 0 && z == 0 ? m_7949_() : new BlockPos(m_123341_() + x, m_123342_() + y, m_123343_() + z);
  }

  public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
  public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_()); }
  public BlockPos m_5484_(Direction d, int n) { return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n); }
  public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
  public BlockPos m_7494_() { return m_6630_(1); }
  public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
  public BlockPos m_7495_() { return m_6625_(1); }
  public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }
  public BlockPos m_122012_() { return m_7918_(0, 0, -1); }
  public BlockPos m_122019_() { return m_7918_(0, 0, 1); }
  public BlockPos m_122024_() { return m_7918_(-1, 0, 0); }
  public BlockPos m_122029_() { return m_7918_(1, 0, 0); }
  public BlockPos m_175288_(int y) { return new BlockPos(m_123341_(), y, m_123343_()); }
  public BlockPos m_7949_() { return this; }
  public Vec3 m_252807_() { return Vec3.m_82512_(this); }
  public MutableBlockPos m_122032_() { return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_()); }

  public static class MutableBlockPos extends BlockPos {
    public MutableBlockPos() {
      this(0, 0, 0);
    }

    public MutableBlockPos(int x, int y, int z) {
      super(x, y, z);
    }

    public MutableBlockPos m_122178_(int x, int y, int z) {
      m_142451_(x);
      m_142448_(y);
      m_142443_(z);
      return this;
    }

    @Override
    public MutableBlockPos m_142448_(int y) {
      super.m_142448_(y);
      return this;
    }

    @Override
    public BlockPos m_7949_() {
      return new BlockPos(m_123341_(), m_123342_(), m_123343_());
    }
  }
}
