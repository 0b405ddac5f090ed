// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
  static final EntityType<Arrow> TYPE = new EntityType<>(Arrow::new, MobCategory.MISC, EntityDimensions.m_20395_(0.5F, 0.5F), "minecraft:arrow");

  public Arrow(EntityType<? extends Arrow> type, Level level) {
    super(type, level);
  }

  public Arrow(Level level, LivingEntity shooter) {
    super(TYPE, shooter, level);
  }
}
