/*
 * Holds one item template and a non-negative int quantity, persisted to a CompoundTag under
 * Quantity and, when m_41619_ is false for the item, under Item. set normalizes the item through
 * m_255036_(1) and load through m_41764_(1), so both paths store the template the same way.
 * matches requires m_41619_ to be false for both the template and the candidate before comparing
 * them with ItemStack.m_150942_.
 */
package net.lanriren.ancientwarfare.core.common.warehouse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class WarehouseInterfaceFilter
{
    private static final String ITEM_TAG = "Item";
    private static final String QUANTITY_TAG = "Quantity";

    private ItemStack item = ItemStack.f_41583_;
    private int quantity;

    public ItemStack item()
    {
        return item;
    }

    public int quantity()
    {
        return quantity;
    }

    public void set(ItemStack stack, int quantity)
    {
        item = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
        this.quantity = Math.max(0, quantity);
    }

    public void adjustQuantity(int delta)
    {
        // Summing in long avoids int overflow before clamping to 0..Integer.MAX_VALUE; quantity 5
        // with delta -10 gives 0.
        quantity = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) quantity + delta));
    }

    public boolean matches(ItemStack stack)
    {
        return !item.m_41619_() && !stack.m_41619_() && ItemStack.m_150942_(item, stack);
    }

    public CompoundTag save()
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(QUANTITY_TAG, quantity);
        if (!item.m_41619_())
        {
            tag.m_128365_(ITEM_TAG, item.m_41739_(new CompoundTag()));
        }
        return tag;
    }

    public void load(CompoundTag tag)
    {
        quantity = Math.max(0, tag.m_128451_(QUANTITY_TAG));
        item = tag.m_128441_(ITEM_TAG) ? ItemStack.m_41712_(tag.m_128469_(ITEM_TAG)) : ItemStack.f_41583_;
        if (!item.m_41619_())
        {
            item.m_41764_(1);
        }
    }
}
