/*
 * Placement is decided by WorksiteUpgradeHelper.mayPlace. It receives this slot's container, its
 * index from m_150661_, the upgrade range and quarry flag set at construction, and the candidate
 * stack.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgradeHelper;

/**
 * Upgrade slot for worksites. Prevents equipping worksites with unsupported upgrades and holds a single item.
 */
public class WorksiteUpgradeSlot extends Slot {

    private final int upgradeSlotStart;
    private final int upgradeSlotCount;
    private final boolean quarry;

    public WorksiteUpgradeSlot(Container container, int slot, int x, int y, int upgradeSlotStart, int upgradeSlotCount, boolean quarry) {
        super(container, slot, x, y);
        this.upgradeSlotStart = upgradeSlotStart;
        this.upgradeSlotCount = upgradeSlotCount;
        this.quarry = quarry;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        // The helper receives the range start and count along with this slot's index.
        return WorksiteUpgradeHelper.mayPlace(f_40218_, m_150661_(), stack, upgradeSlotStart, upgradeSlotCount, quarry);
    }

    @Override
    public int m_6641_() {
        // The value 1 applies to every stack placed here.
        return 1;
    }

}
