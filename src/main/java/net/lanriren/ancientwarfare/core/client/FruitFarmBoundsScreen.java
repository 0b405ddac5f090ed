/*
 * Opens the fruit farm bounds screen by passing the menu's bounds, worksite position and preview
 * button accessors to the shared worksite bounds screen.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.FruitFarmBoundsMenu;

public class FruitFarmBoundsScreen extends LegacyWorksiteBoundsScreen<FruitFarmBoundsMenu> {
    public FruitFarmBoundsScreen(FruitFarmBoundsMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, menu::getBoundsMin, menu::getBoundsMax, menu::getWorksitePos, menu::previewButton);
    }
}
