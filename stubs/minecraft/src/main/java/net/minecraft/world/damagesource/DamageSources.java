// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
  /**
   * Each call builds a fresh holder with a null owner, whereas Minecraft takes the holder from the
   * damage-type registry.
   */
  private static DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
    return new DamageSource(new Holder.Reference<>(null, key, new DamageType(key.m_135782_().m_135815_())), direct, causing);
  }

  public DamageSource m_269264_() {
    return source(DamageTypes.GENERIC, null, null);
  }

  public DamageSource m_269333_(LivingEntity mob) {
    return source(DamageTypes.MOB_ATTACK, mob, mob);
  }

  public DamageSource m_269390_(Entity projectile, Entity owner) {
    return source(DamageTypes.THROWN, projectile, owner);
  }
}
