/*
 * Quarry bounds screen that reuses the shared worksite bounds screen, handing it the menu's
 * bounds, worksite position and button callback as method references.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.QuarryBoundsMenu;

public class QuarryBoundsScreen extends LegacyWorksiteBoundsScreen<QuarryBoundsMenu> {
    public QuarryBoundsScreen(QuarryBoundsMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, menu::getBoundsMin, menu::getBoundsMax, menu::getWorksitePos,
                menu::previewButton);
    }
}
