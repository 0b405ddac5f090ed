// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
  private static final EntityType<ItemEntity> TYPE = new EntityType<>(ItemEntity::new, MobCategory.MISC, EntityDimensions.m_20395_(0.25F, 0.25F), "minecraft:item");
  private ItemStack stack = ItemStack.f_41583_;
  private int pickupDelay;
  private int age;

  public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
    super(type, level);
  }

  public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
    this(TYPE, level);
    m_6034_(x, y, z);
    this.stack = stack;
  }

  public ItemStack m_32055_() {
    return stack;
  }

  public void m_32045_(ItemStack stack) {
    this.stack = stack;
  }

  public void m_32060_() {
    pickupDelay = 10;
  }

  protected void m_8097_() {
  }

  /**
   * Only counts down the pickup delay and the age, unlike Minecraft, where the item also falls,
   * moves and merges with nearby items.
   */
  public void m_8119_() {
    super.m_8119_();
    if (pickupDelay > 0) pickupDelay--;
    if (stack.m_41619_() || ++age >= 6000) m_146870_();
  }

  protected void m_7380_(CompoundTag tag) {
    tag.m_128365_("Item", stack.m_41739_(new CompoundTag()));
    tag.m_128405_("PickupDelay", pickupDelay);
    tag.m_128405_("Age", age);
  }

  protected void m_7378_(CompoundTag tag) {
    stack = ItemStack.m_41712_(tag.m_128469_("Item"));
    pickupDelay = tag.m_128451_("PickupDelay");
    age = tag.m_128451_("Age");
  }
}
