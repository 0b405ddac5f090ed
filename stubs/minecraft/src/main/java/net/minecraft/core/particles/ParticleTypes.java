// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core.particles;

public class ParticleTypes {
  public static final SimpleParticleType f_123762_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123766_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123789_ = new SimpleParticleType(false);
  public static final SimpleParticleType f_123809_ = new SimpleParticleType(false);
}
