// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
  public final int f_45578_;
  public final int f_45579_;

  public ChunkPos(int x, int z) {
    f_45578_ = x;
    f_45579_ = z;
  }

  public ChunkPos(BlockPos pos) {
    this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
  }

  public ChunkPos(long key) {
    this(m_45592_(key), m_45602_(key));
  }

  public static long m_45589_(int x, int z) {
    return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
  }

  public static long m_151388_(BlockPos pos) {
    return m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
  }

  public static int m_45592_(long key) {
    return (int) (key & 4294967295L);
  }

  public static int m_45602_(long key) {
    return (int) (key >>> 32 & 4294967295L);
  }

  public long m_45588_() {
    return m_45589_(f_45578_, f_45579_);
  }

  public int m_45604_() {
    return f_45578_ << 4;
  }

  public int m_45605_() {
    return f_45579_ << 4;
  }

  public int m_45608_() {
    return m_45604_() + 15;
  }

  public int m_45609_() {
    return m_45605_() + 15;
  }

  public int m_151390_() {
    return m_45604_() + 8;
  }

  public int m_151393_() {
    return m_45605_() + 8;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
  }

  @Override
  public int hashCode() {
    // This hashes the packed long, whereas the game mixes the two coordinates with its own
    // formula, so hash values differ.
    return Long.hashCode(m_45588_());
  }

  @Override
  public String toString() {
    return "[" + f_45578_ + ", " + f_45579_ + "]";
  }
}
