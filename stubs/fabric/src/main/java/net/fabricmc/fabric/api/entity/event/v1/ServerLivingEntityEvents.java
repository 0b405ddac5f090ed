// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
  // Damage goes ahead only when every listener allows it.
  public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(listeners -> (entity, source, amount) -> {
    for (AllowDamage listener : listeners) {
      if (!listener.allowDamage(entity, source, amount)) return false;
    }
    return true;
  });
  public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, source) -> {
    for (AfterDeath listener : listeners) listener.afterDeath(entity, source);
  });

  @FunctionalInterface
  public interface AllowDamage {
    boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
  }

  @FunctionalInterface
  public interface AfterDeath {
    void afterDeath(LivingEntity entity, DamageSource damageSource);
  }
}
