// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container, MenuProvider {
  private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

  public ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    super(type, pos, state);
  }

  public ChestBlockEntity(BlockPos pos, BlockState state) {
    this(BlockEntityType.f_58918_, pos, state);
  }

  @Override
  public int m_6643_() {
    return 27;
  }

  @Override
  public boolean m_7983_() {
    return items.stream().allMatch(ItemStack::m_41619_);
  }

  @Override
  public ItemStack m_8020_(int slot) {
    return items.get(slot);
  }

  @Override
  public ItemStack m_7407_(int slot, int amount) {
    ItemStack taken = ContainerHelper.m_18969_(items, slot, amount);
    if (!taken.m_41619_()) m_6596_();
    return taken;
  }

  @Override
  public ItemStack m_8016_(int slot) {
    return ContainerHelper.m_18966_(items, slot);
  }

  @Override
  public void m_6836_(int slot, ItemStack stack) {
    items.set(slot, stack);
    m_6596_();
  }

  @Override
  public boolean m_6542_(Player player) {
    // Only removal is checked; Minecraft also requires the player to be near the chest.
    return !m_58901_();
  }

  @Override
  public void m_6211_() {
    items.clear();
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
    ContainerHelper.m_18980_(tag, items);
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    ContainerHelper.m_18973_(tag, items);
  }

  @Override
  public Component m_5446_() {
    // Always the default title; Minecraft shows the chest's custom name when it has one.
    return Component.m_237115_("container.chest");
  }

  @Override
  public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
    return null; // no vanilla chest screen in the stand-in
  }
}
