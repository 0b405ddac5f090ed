/*
 * Bounds editor for an animal farm worksite. It reuses LegacyWorksiteBoundsScreen, supplying the
 * menu's bounds min/max, worksite position and button preview.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmBoundsMenu;

public class AnimalFarmBoundsScreen extends LegacyWorksiteBoundsScreen<AnimalFarmBoundsMenu> {
    public AnimalFarmBoundsScreen(AnimalFarmBoundsMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, menu::getBoundsMin, menu::getBoundsMax, menu::getWorksitePos, menu::previewButton);
    }
}
