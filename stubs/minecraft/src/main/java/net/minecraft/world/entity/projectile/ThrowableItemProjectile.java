// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Projectile {
  private ItemStack item = ItemStack.f_41583_;

  protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
    super(type, level);
  }

  protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) {
    this(type, level);
    m_6034_(x, y, z);
  }

  protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
    this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level);
    m_5602_(shooter);
  }

  protected abstract Item m_7881_();

  public void m_37446_(ItemStack stack) {
    // Copies the whole stack every time; Minecraft stores a one-item copy, only when it differs
    // from the default item or has a tag.
    item = stack.m_41777_();
  }

  public ItemStack m_7846_() {
    return item.m_41619_() ? new ItemStack(m_7881_()) : item;
  }

  protected void m_8097_() {
  }

  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
  }

  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
  }
}
