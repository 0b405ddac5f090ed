// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

// Moves by its speed each tick until its lifetime ends; nothing is drawn.
public abstract class Particle {
  protected double f_107209_, f_107210_, f_107211_;
  protected double f_107212_, f_107213_, f_107214_;
  protected double f_107215_, f_107216_, f_107217_;
  protected boolean f_107219_ = true;
  protected final RandomSource f_107223_ = RandomSource.m_216327_();
  protected int f_107224_;
  protected int f_107225_;
  protected float f_107226_;

  protected Particle(ClientLevel level, double x, double y, double z) {
    f_107209_ = f_107212_ = x;
    f_107210_ = f_107213_ = y;
    f_107211_ = f_107214_ = z;
    f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
  }

  public void m_107253_(float red, float green, float blue) {
  }

  public void m_5989_() {
    f_107209_ = f_107212_;
    f_107210_ = f_107213_;
    f_107211_ = f_107214_;
    if (f_107224_++ >= f_107225_) {
      m_107274_();
      return;
    }
    f_107216_ -= 0.04D * f_107226_;
    f_107212_ += f_107215_;
    f_107213_ += f_107216_;
    f_107214_ += f_107217_;
  }

  public void m_107274_() {}

  public abstract ParticleRenderType m_7556_();
}
