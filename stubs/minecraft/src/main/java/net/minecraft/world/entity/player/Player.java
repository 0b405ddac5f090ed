// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity implements CommandSource {
  private final GameProfile profile;
  private final Inventory inventory = new Inventory(this);
  private final Abilities abilities = new Abilities();
  public final InventoryMenu f_36095_;
  public AbstractContainerMenu f_36096_;
  private int containerCounter;
  private int permissionLevel;

  protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
    super(EntityType.f_20532_, level);
    this.profile = profile;
    m_20084_(profile.getId());
    m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
    this.f_36095_ = new InventoryMenu(inventory);
    this.f_36096_ = f_36095_;
  }

  public GameProfile m_36316_() {
    return profile;
  }

  protected String scoreboardName() {
    return profile.getName();
  }

  public Component m_7755_() {
    return Component.m_237113_(profile.getName());
  }

  public Inventory m_150109_() {
    return inventory;
  }

  public Abilities m_150110_() {
    return abilities;
  }

  public boolean m_7500_() {
    return abilities.f_35937_;
  }

  public boolean m_20310_(int level) {
    return permissionLevel >= level;
  }

  /** The operator level the server grants this player (0 unless the server makes it an operator). */
  public void setPermissionLevel(int permissionLevel) {
    this.permissionLevel = permissionLevel;
  }

  /**
   * Always zero here, unlike Minecraft, which reads the player's luck attribute.
   */
  public float m_36336_() {
    return 0.0F;
  }

  /**
   * Ignores the position and stack, unlike Minecraft, which also allows adventure-mode placement
   * by item tags.
   */
  public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) {
    return abilities.f_35938_;
  }

  public void m_36246_(Stat<?> stat) {
  }

  public ItemStack m_6844_(EquipmentSlot slot) {
    return switch (slot) {
      case MAINHAND -> inventory.m_36056_();
      case OFFHAND -> inventory.f_35976_.get(0);
      default -> inventory.f_35975_.get(slot.m_20749_());
    };
  }

  public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    switch (slot) {
      case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
      case OFFHAND -> inventory.f_35976_.set(0, stack);
      default -> inventory.f_35975_.set(slot.m_20749_(), stack);
    }
  }

  /**
   * Opens the menu here, as Minecraft's server player does; Minecraft's base player returns empty.
   */
  public OptionalInt m_5893_(MenuProvider provider) {
    if (provider == null) return OptionalInt.empty();
    if (f_36096_ != f_36095_) m_6915_();
    containerCounter = containerCounter % 100 + 1;
    AbstractContainerMenu menu = provider.m_7208_(containerCounter, inventory, this);
    if (menu == null) return OptionalInt.empty();
    f_36096_ = menu;
    return OptionalInt.of(containerCounter);
  }

  public boolean m_36356_(ItemStack stack) {
    return inventory.m_36054_(stack);
  }

  public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
    if (stack.m_41619_()) return null;
    ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
    // Uses a 10-tick delay and no throw motion, unlike Minecraft's 40 ticks with a forward throw;
    // traceItem is ignored.
    item.m_32060_();
    m_9236_().m_7967_(item);
    return item;
  }

  public void m_6915_() {
    f_36096_.m_6877_(this);
    f_36096_ = f_36095_;
  }

  public void m_5661_(Component message, boolean actionBar) {
    m_213846_(message);
  }

  public void m_213846_(Component message) {
  }

  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    ListTag items = new ListTag();
    for (int i = 0; i < inventory.m_6643_(); i++) {
      if (inventory.m_8020_(i).m_41619_()) continue;
      CompoundTag entry = inventory.m_8020_(i).m_41739_(new CompoundTag());
      // Armour and off hand keep slots 36-40 here; Minecraft saves them as 100-103 and 150.
      entry.m_128405_("Slot", i);
      items.add(entry);
    }
    tag.m_128365_("Inventory", items);
    tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
  }

  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    inventory.m_6211_();
    ListTag items = tag.m_128437_("Inventory", 10);
    for (int i = 0; i < items.size(); i++) {
      CompoundTag entry = items.m_128728_(i);
      inventory.m_6836_(entry.m_128451_("Slot"), ItemStack.m_41712_(entry));
    }
    inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
  }
}
