// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends Particle {
  protected float f_107663_ = 0.1F;

  protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
    super(level, x, y, z);
  }

  public void m_108339_(SpriteSet sprites) {}
}
