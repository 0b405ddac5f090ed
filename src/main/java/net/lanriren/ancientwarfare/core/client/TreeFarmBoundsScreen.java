/*
 * Screen for editing a tree farm's work bounds. All drawing and input come from the shared
 * worksite bounds screen, which reads the minimum, maximum and worksite position through these
 * menu method references and gets the menu's preview button through a fourth.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.TreeFarmBoundsMenu;

public class TreeFarmBoundsScreen extends LegacyWorksiteBoundsScreen<TreeFarmBoundsMenu> {
    public TreeFarmBoundsScreen(TreeFarmBoundsMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, menu::getBoundsMin, menu::getBoundsMax, menu::getWorksitePos, menu::previewButton);
    }
}
