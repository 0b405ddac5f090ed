// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends EntityEvent {
  private final HitResult ray;

  public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
    super(projectile);
    this.ray = ray;
  }

  public HitResult getRayTraceResult() { return ray; }

  public Projectile getProjectile() { return (Projectile) getEntity(); }
}
