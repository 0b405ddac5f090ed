/*
 * Slot that accepts only stacks matching the registered research book id and reports a limit of
 * one item.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

/**
 * Station slot that takes a single research book.
 */
public class ResearchBookSlot extends Slot {

    public ResearchBookSlot(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        // The check is by registry id through AWCoreRegistryAccess.is, so a stack of any other
        // item is refused.
        return AWCoreRegistryAccess.is(stack, AWCoreIds.RESEARCH_BOOK);
    }

    @Override
    public int m_6641_() {
        // Returns 1 whatever the book's own stack size, so only a single book sits here.
        return 1;
    }

}
