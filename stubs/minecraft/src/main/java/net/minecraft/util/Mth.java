// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.util;

public class Mth {
  public static int m_14107_(double v) { return (int) Math.floor(v); }
  public static int m_14165_(double v) { return (int) Math.ceil(v); }
  public static int m_14167_(float v) { return (int) Math.ceil(v); }
  /**
   * Gives the exact sine, while Minecraft reads it from a lookup table, so results can differ
   * slightly.
   */
  public static float m_14031_(float v) { return (float) Math.sin(v); }
  public static float m_14116_(float v) { return (float) Math.sqrt(v); }
  /**
   * Uses the exact Math.atan2, while Minecraft computes its own approximation.
   */
  public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
  public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
  public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
  public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
  public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

  public static float m_14177_(float degrees) {
    float d = degrees % 360.0F;
    if (d >= 180.0F) d -= 360.0F;
    if (d < -180.0F) d += 360.0F;
    return d;
  }

  public static double m_14175_(double degrees) {
    double d = degrees % 360.0D;
    if (d >= 180.0D) d -= 360.0D;
    if (d < -180.0D) d += 360.0D;
    return d;
  }

  public static float m_14189_(float t, float from, float to) {
    return from + t * m_14177_(to - from);
  }

  public static float m_14121_(float from, float to, float step) {
    step = Math.abs(step);
    return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
  }

  public static float m_14148_(float from, float to, float step) {
    return m_14121_(from, from + m_14177_(to - from), step);
  }

  public static float m_184631_(float v, float inMin, float inMax, float outMin, float outMax) {
    float t = m_14036_((v - inMin) / (inMax - inMin), 0.0F, 1.0F);
    return m_14179_(t, outMin, outMax);
  }
}
