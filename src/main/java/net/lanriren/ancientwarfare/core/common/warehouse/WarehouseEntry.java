/*
 * Pairs a stack with a long count, storing the return of stack.m_255036_(1); a null stack throws
 * NullPointerException.
 */
package net.lanriren.ancientwarfare.core.common.warehouse;

import net.minecraft.world.item.ItemStack;

public record WarehouseEntry(ItemStack stack, long count)
{
    public WarehouseEntry
    {
        stack = stack.m_255036_(1);
    }
}
