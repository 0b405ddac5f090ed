/*
 * Hash-map key for an item stack: the hash combines the item's hash with the hash of the m_41783_
 * value, using 0 when that is null, and equality defers to ItemStack.m_150942_ on the two stored
 * prototypes. stack hands out the result of m_41777_ on the prototype rather than the prototype
 * field.
 */
package net.lanriren.ancientwarfare.core.common.warehouse;

import net.minecraft.world.item.ItemStack;

/** Matches warehouse items by item and NBT tag, ignoring stack size. */
public final class WarehouseItemKey
{
    private final ItemStack prototype;
    private final int hash;

    public WarehouseItemKey(ItemStack stack)
    {
        prototype = stack.m_255036_(1);
        hash = 31 * prototype.m_41720_().hashCode() + (prototype.m_41783_() == null ? 0 : prototype.m_41783_().hashCode());
    }

    public ItemStack stack()
    {
        return prototype.m_41777_();
    }

    @Override
    public int hashCode()
    {
        return hash;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof WarehouseItemKey key && ItemStack.m_150942_(prototype, key.prototype);
    }
}
