// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
  private final Map<ParticleType<?>, Function<SpriteSet, ? extends ParticleProvider<?>>> providers = new LinkedHashMap<>();

  public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
      Function<SpriteSet, ParticleProvider<T>> registration) {
    // Kept only in this map; Forge registers it with the particle engine.
    providers.put(type, registration);
  }
}
