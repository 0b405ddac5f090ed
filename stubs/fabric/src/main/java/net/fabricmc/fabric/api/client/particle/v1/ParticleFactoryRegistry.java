// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

// Keeps each type's factory; particles themselves are not drawn here.
public final class ParticleFactoryRegistry {
  private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
  private final Map<ParticleType<?>, PendingParticleFactory<?>> factories = new LinkedHashMap<>();

  public static ParticleFactoryRegistry getInstance() { return INSTANCE; }

  public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> constructor) {
    factories.put(type, constructor);
  }

  @FunctionalInterface
  public interface PendingParticleFactory<T extends ParticleOptions> {
    ParticleProvider<T> create(FabricSpriteProvider provider);
  }
}
