// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
  // The nearest entity in the box whose (slightly grown) bounds the segment crosses.
  public static EntityHitResult m_37304_(Level level, Entity source, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
    EntityHitResult best = null;
    double bestDistance = Double.MAX_VALUE;
    for (Entity entity : level.m_6249_(source, box, filter)) {
      var hit = entity.m_20191_().m_82400_(0.3D).m_82371_(from, to);
      if (hit.isPresent() && from.m_82557_(hit.get()) < bestDistance) {
        bestDistance = from.m_82557_(hit.get());
        best = new EntityHitResult(entity, hit.get());
      }
    }
    return best;
  }

  public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack ammo, float power) {
    Arrow arrow = new Arrow(shooter.m_9236_(), shooter);
    arrow.m_36781_(power * 2.0D);
    return arrow;
  }
}
