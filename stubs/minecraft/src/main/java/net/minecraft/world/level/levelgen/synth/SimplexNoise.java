// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

/** Smooth 2-D value noise in -1..1 over a seeded 256-cell lattice. */
public class SimplexNoise {
  private final double[] lattice = new double[256];

  public SimplexNoise(RandomSource random) {
    for (int i = 0; i < lattice.length; i++) lattice[i] = random.m_188500_() * 2 - 1;
  }

  public double m_75464_(double x, double y) {
    int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
    double fx = smooth(x - x0), fy = smooth(y - y0);
    double top = lerp(fx, at(x0, y0), at(x0 + 1, y0));
    double bottom = lerp(fx, at(x0, y0 + 1), at(x0 + 1, y0 + 1));
    return lerp(fy, top, bottom);
  }

  private double at(int x, int y) {
    return lattice[(x * 73856093 ^ y * 19349663) & 255];
  }

  private static double smooth(double t) {
    return t * t * (3 - 2 * t);
  }

  private static double lerp(double t, double a, double b) {
    return a + t * (b - a);
  }
}
