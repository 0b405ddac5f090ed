/*
 * Keeps the engineering table's item slots and the recipe chosen when several match the grid,
 * saves both with the block, and serves them to the game as a container and to the menu. Every
 * slot access is bounds-checked: out-of-range reads and removals give the empty stack, and
 * out-of-range writes are ignored. Each change to items or to the chosen recipe marks the block
 * changed so it is saved.
 */
package net.lanriren.ancientwarfare.core.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.engineering.CraftingRecipeMemory;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.station.EngineeringStationInventory;
import net.lanriren.ancientwarfare.core.menu.EngineeringStationMenu;

import org.jetbrains.annotations.Nullable;

/**
 * Engineering table storage: the book, the 3x3 grid and 18 storage slots (see
 * EngineeringStationInventory), plus the recipe picked when several match the grid.
 */
public class EngineeringStationBlockEntity extends BlockEntity implements Container, MenuProvider, CraftingRecipeMemory {
    /**
     * Slot count comes from EngineeringStationInventory.SLOT_COUNT; every slot starts as the empty
     * stack, never null.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(EngineeringStationInventory.SLOT_COUNT, ItemStack.f_41583_);
    /**
     * Null means no recipe is chosen; it is only written to the tag when set.
     */
    private ResourceLocation selectedRecipeId;

    public EngineeringStationBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.ENGINEERING_STATION), pos, state);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        // The key is left out when nothing is chosen, which m_142466_ reads back as null.
        if (selectedRecipeId != null) tag.m_128359_("SelectedRecipe", selectedRecipeId.toString());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing "SelectedRecipe" key clears any earlier choice rather than keeping it.
        ContainerHelper.m_18980_(tag, items);
        selectedRecipeId = tag.m_128441_("SelectedRecipe") ? ResourceLocation.m_135820_(tag.m_128461_("SelectedRecipe")) : null;
    }

    @Override public int m_6643_() { return items.size(); }
    @Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // Marking changed only when something was actually removed avoids a needless save for
        // empty slots or an amount of zero.
        ItemStack result = slot >= 0 && slot < items.size() ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
        if (!result.m_41619_()) m_6596_();
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack result = slot >= 0 && slot < items.size() ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
        if (!result.m_41619_()) m_6596_();
        return result;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) return;
        // The stack is stored before it is trimmed, so the trim below changes the stored stack
        // itself.
        items.set(slot, stack);
        // The book slot keeps at most one item.
        int limit = slot == EngineeringStationInventory.BOOK_SLOT ? 1 : m_6893_();
        // For example, putting a stack of 5 in the book slot leaves a count of 1; other slots are
        // trimmed to the limit from m_6893_.
        if (!stack.m_41619_() && stack.m_41613_() > limit) stack.m_41764_(limit);
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Use stays valid only while this exact block entity is still at its position and the
        // player's squared distance to the block's centre is at most 64, which is 8 blocks.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override public void m_6211_() { items.clear(); m_6596_(); }
    @Override public Component m_5446_() { return Component.m_237115_("container.ancientwarfare.engineering_station"); }
    /**
     * The menu is given the block position, not this object.
     */
    @Nullable @Override public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) { return new EngineeringStationMenu(containerId, playerInventory, f_58858_); }

    @Override public ResourceLocation getSelectedRecipeId() { return selectedRecipeId; }
    /**
     * Marks changed so the choice is saved with the block.
     */
    @Override public void setSelectedRecipeId(ResourceLocation recipeId) { selectedRecipeId = recipeId; m_6596_(); }

    /**
     * Copies of every non-empty slot.
     */
    public NonNullList<ItemStack> getDrops() {
        // Copies are returned so the drops do not share stacks with the slots.
        NonNullList<ItemStack> drops = NonNullList.m_122779_();
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) drops.add(stack.m_41777_());
        }
        return drops;
    }
}
