/*
 * Bounds screen for the fish farm that hands LegacyWorksiteBoundsScreen the menu's bounds corners,
 * worksite position and previewButton as method references, and adds nothing else.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.FishFarmBoundsMenu;

public class FishFarmBoundsScreen extends LegacyWorksiteBoundsScreen<FishFarmBoundsMenu> {
    public FishFarmBoundsScreen(FishFarmBoundsMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title,
                menu::getBoundsMin, menu::getBoundsMax, menu::getWorksitePos, menu::previewButton);
    }
}
