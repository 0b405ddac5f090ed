/*
 * Abstracts a slotted item store: reading stacks, inserting and extracting with a simulate flag,
 * and per-slot limits and item validity.
 */
package net.lanriren.ancientwarfare.core.common.inventory;

import net.minecraft.world.item.ItemStack;

public interface ItemHandlerAccess {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
