/*
 * Copies a backpack's items between its stack tag and a SimpleContainer sized by
 * BackpackData.getSlotCount. save writes each non-empty slot i under the key "slot"+i inside a
 * compound stored at ITEMS_TAG, and load reads the same keys back into the same indices.
 */
package net.lanriren.ancientwarfare.core.common.backpack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class BackpackInventoryAccess {
    private BackpackInventoryAccess() {
    }

    public static SimpleContainer load(final ItemStack backpack) {
        final int slots = BackpackData.getSlotCount(backpack);
        final SimpleContainer inventory = new SimpleContainer(slots);
        final CompoundTag tag = backpack.m_41784_();

        // Without an ITEMS_TAG entry the container is returned with all slots empty.
        if (!tag.m_128441_(BackpackData.ITEMS_TAG)) {
            return inventory;
        }

        final CompoundTag itemsTag = tag.m_128469_(BackpackData.ITEMS_TAG);
        // Only indices below the current slot count are read, so entries at higher indices are
        // ignored by load.
        for (int i = 0; i < slots; i++) {
            if (itemsTag.m_128441_("slot" + i)) {
                inventory.m_6836_(i, ItemStack.m_41712_(itemsTag.m_128469_("slot" + i)));
            }
        }
        return inventory;
    }

    public static void save(final ItemStack backpack, final SimpleContainer inventory) {
        // Built from scratch on each call, so it holds only the container's non-empty slots and
        // empty slots leave no key.
        final CompoundTag itemsTag = new CompoundTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            final ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                itemsTag.m_128365_("slot" + i, stack.m_41739_(new CompoundTag()));
            }
        }
        backpack.m_41784_().m_128365_(BackpackData.ITEMS_TAG, itemsTag);
    }
}
