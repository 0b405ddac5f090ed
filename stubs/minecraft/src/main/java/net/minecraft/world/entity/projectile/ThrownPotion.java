// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

// On impact gives the stack's custom effects to the living entities within four blocks.
public class ThrownPotion extends ThrowableItemProjectile {
  /**
   * Falls with the inherited 0.03 gravity; Minecraft gives thrown potions 0.05.
   */
  private static final EntityType<ThrownPotion> TYPE = new EntityType<>(ThrownPotion::new, MobCategory.MISC, EntityDimensions.m_20395_(0.25F, 0.25F), "minecraft:potion");

  public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
    super(type, level);
  }

  public ThrownPotion(Level level, double x, double y, double z) {
    super(TYPE, x, y, z, level);
  }

  protected Item m_7881_() {
    return Items.f_42736_;
  }

  protected void m_5790_(EntityHitResult result) {
    splash(result);
  }

  protected void m_8060_(BlockHitResult result) {
    splash(result);
  }

  private void splash(HitResult result) {
    // Applies only custom effects at full duration; Minecraft also applies the potion type and
    // shortens durations by distance.
    var effects = m_7846_().m_41784_().m_128437_("CustomPotionEffects", 10);
    for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(4.0D, 2.0D, 4.0D))) {
      for (int i = 0; i < effects.size(); i++) {
        var entry = effects.m_128728_(i);
        var effect = net.minecraft.core.registries.BuiltInRegistries.f_256974_.m_7745_(new net.minecraft.resources.ResourceLocation(entry.m_128461_("RegistryName")));
        if (effect != null) living.m_7292_(new MobEffectInstance(effect, entry.m_128451_("Duration"), entry.m_128451_("Amplifier")));
      }
    }
    m_146870_();
  }
}
