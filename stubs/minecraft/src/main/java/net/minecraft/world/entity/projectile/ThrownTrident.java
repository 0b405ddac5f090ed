// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
  private static final EntityType<ThrownTrident> TYPE = new EntityType<>(ThrownTrident::new, MobCategory.MISC, EntityDimensions.m_20395_(0.5F, 0.5F), "minecraft:trident");

  public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
    super(type, level);
  }

  public ThrownTrident(Level level, LivingEntity shooter, ItemStack stack) {
    super(TYPE, shooter, level);
    // The stack is ignored; Minecraft keeps a copy to return to the thrower.
    m_36781_(8.0D);
  }
}
