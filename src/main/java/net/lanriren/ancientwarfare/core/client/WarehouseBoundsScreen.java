/*
 * Screen for editing a warehouse's bounds. The shared worksite bounds screen handles everything,
 * reading the minimum, maximum, worksite position and preview button through these four method
 * references on the warehouse menu, exactly as the tree farm bounds screen does.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.WarehouseBoundsMenu;

public class WarehouseBoundsScreen extends LegacyWorksiteBoundsScreen<WarehouseBoundsMenu> {
    public WarehouseBoundsScreen(WarehouseBoundsMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, menu::getBoundsMin, menu::getBoundsMax, menu::getWorksitePos, menu::previewButton);
    }
}
