/*
 * An item that holds one WorksiteUpgrade, fixed at construction and exposed through getUpgrade,
 * with no other behaviour of its own.
 */
package net.lanriren.ancientwarfare.core.item;

import net.minecraft.world.item.Item;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgrade;

public class WorksiteUpgradeItem extends Item {
    private final WorksiteUpgrade upgrade;

    public WorksiteUpgradeItem(WorksiteUpgrade upgrade) {
        super(new Item.Properties().m_41487_(1));
        this.upgrade = upgrade;
    }

    public WorksiteUpgrade getUpgrade() {
        return upgrade;
    }
}
