// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
  static RandomSource m_216335_(long seed) {
    return new Source(new Random(seed));
  }

  static RandomSource m_216327_() {
    return new Source(new Random());
  }

  int m_188503_(int bound);
  long m_188505_();
  boolean m_188499_();
  float m_188501_();
  double m_188500_();
  double m_188583_();

  // Plain source over java.util.Random.
  record Source(Random random) implements RandomSource {
    public int m_188503_(int bound) { return random.nextInt(bound); }
    public long m_188505_() { return random.nextLong(); }
    public boolean m_188499_() { return random.nextBoolean(); }
    public float m_188501_() { return random.nextFloat(); }
    public double m_188500_() { return random.nextDouble(); }
    public double m_188583_() { return random.nextGaussian(); }
  }
}
