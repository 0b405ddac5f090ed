/*
 * Bounds editor for a crop farm worksite, passing the menu's bound corners, worksite position and
 * button preview handler to the shared worksite bounds screen.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.CropFarmBoundsMenu;

public class CropFarmBoundsScreen extends LegacyWorksiteBoundsScreen<CropFarmBoundsMenu> {
	public CropFarmBoundsScreen(CropFarmBoundsMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, menu::getBoundsMin, menu::getBoundsMax,
				menu::getWorksitePos, menu::previewButton);
	}
}
