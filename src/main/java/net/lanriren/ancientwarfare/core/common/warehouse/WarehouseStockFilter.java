/*
 * Compares a long quantity against an int target using a selectable Equality, passing only when an
 * item is set and the comparison holds. save and load persist the item, the target and the
 * Equality ordinal but not the quantity, so a loaded filter keeps its previous quantity until
 * setQuantity runs again.
 */
package net.lanriren.ancientwarfare.core.common.warehouse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class WarehouseStockFilter
{
    private static final String ITEM_TAG = "Item";
    private static final String TARGET_TAG = "Target";
    private static final String EQUALITY_TAG = "Equality";

    private ItemStack item = ItemStack.f_41583_;
    /**
     * Not written by save or read by load; it changes only through setQuantity, which floors it at
     * zero.
     */
    private long quantity;
    private int target;
    private Equality equality = Equality.EQUAL;

    public ItemStack item()
    {
        return item;
    }

    public long quantity()
    {
        return quantity;
    }

    public int target()
    {
        return target;
    }

    public Equality equality()
    {
        return equality;
    }

    public void setItem(ItemStack stack)
    {
        item = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
    }

    public void setQuantity(long quantity)
    {
        this.quantity = Math.max(0L, quantity);
    }

    public void adjustTarget(int delta)
    {
        // Long arithmetic keeps target + delta from wrapping; target 3 with delta -5 ends at 0,
        // and Integer.MAX_VALUE plus 1 stays at Integer.MAX_VALUE.
        target = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) target + delta));
    }

    public void cycleEquality()
    {
        equality = equality.next();
    }

    /**
     * An item for which m_41619_ is true always fails whatever the numbers; with an item set and
     * GREATER, quantity 10 against target 8 passes.
     */
    public boolean passes()
    {
        return !item.m_41619_() && equality.test(quantity, target);
    }

    public CompoundTag save()
    {
        CompoundTag tag = new CompoundTag();
        if (!item.m_41619_())
        {
            tag.m_128365_(ITEM_TAG, item.m_41739_(new CompoundTag()));
        }
        tag.m_128405_(TARGET_TAG, target);
        // Equality is saved by ordinal, so reordering the enum constants changes what existing
        // saved tags load as.
        tag.m_128405_(EQUALITY_TAG, equality.ordinal());
        return tag;
    }

    public void load(CompoundTag tag)
    {
        item = tag.m_128441_(ITEM_TAG) ? ItemStack.m_41712_(tag.m_128469_(ITEM_TAG)) : ItemStack.f_41583_;
        if (!item.m_41619_())
        {
            item.m_41764_(1);
        }
        target = Math.max(0, tag.m_128451_(TARGET_TAG));
        int saved = tag.m_128451_(EQUALITY_TAG);
        // Any ordinal outside the enum's range falls back to EQUAL instead of throwing.
        equality = saved >= 0 && saved < Equality.values().length ? Equality.values()[saved] : Equality.EQUAL;
    }

    /**
     * Each constant implements test with its own comparison and holds its symbol in label; next
     * steps through the five constants in declaration order, wrapping from LESS_EQUAL back to
     * EQUAL.
     */
    public enum Equality
    {
        EQUAL("=")
        {
            @Override
            boolean test(long quantity, int target)
            {
                return quantity == target;
            }
        },
        GREATER(">")
        {
            @Override
            boolean test(long quantity, int target)
            {
                return quantity > target;
            }
        },
        LESS("<")
        {
            @Override
            boolean test(long quantity, int target)
            {
                return quantity < target;
            }
        },
        GREATER_EQUAL(">=")
        {
            @Override
            boolean test(long quantity, int target)
            {
                return quantity >= target;
            }
        },
        LESS_EQUAL("<=")
        {
            @Override
            boolean test(long quantity, int target)
            {
                return quantity <= target;
            }
        };

        private final String label;

        Equality(String label)
        {
            this.label = label;
        }

        public String label()
        {
            return label;
        }

        public Equality next()
        {
            return values()[(ordinal() + 1) % values().length];
        }

        abstract boolean test(long quantity, int target);
    }
}
