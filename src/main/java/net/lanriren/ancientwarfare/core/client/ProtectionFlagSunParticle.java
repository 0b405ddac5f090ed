/*
 * Particle with a random brightness factor from 0.9 to 1.0 applied to three fixed ratios, a random
 * size factor from 0.7 to 1.0, and a limit derived from a third random value and that size factor.
 * Each update either ends the particle once its counter reaches the limit or picks the sprite from
 * the set again. Provider builds one at the spawn coordinates and ignores the three speed
 * arguments.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public final class ProtectionFlagSunParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private ProtectionFlagSunParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        f_107217_ = 0D;
        f_107216_ = 0D;
        f_107215_ = 0D;
        f_107226_ = 0F;
        f_107219_ = false;

        float brightness = f_107223_.m_188501_() * 0.1F + 0.9F;
        m_107253_(brightness, 0.8352941F * brightness, 0.2901961F * brightness);

        float scale = f_107223_.m_188501_() * 0.3F + 0.7F;
        f_107663_ *= 0.5F * scale;
        // 16 divided by a random value in 0.2 to 1.0 gives 16 to 80, truncated and then scaled by
        // the size factor; a random 0.5 gives 16 / 0.6 = 26, and scale 0.85 makes that 22.
        f_107225_ = (int) ((int) (16D / (f_107223_.m_188500_() * 0.8D + 0.2D)) * scale);
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        // The counter is compared before it grows, so the sprite is refreshed on updates 0 through
        // the limit minus 1 and m_107274_ runs on the next one.
        if (f_107224_++ >= f_107225_) {
            m_107274_();
        } else {
            m_108339_(sprites);
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107430_;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new ProtectionFlagSunParticle(level, x, y, z, sprites);
        }
    }
}
