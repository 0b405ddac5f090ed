/*
 * Shows a 168 by 48 panel with two checkboxes, one for harvesting fish and one for ink, each
 * starting from the menu's current value. Each toggle calls the menu's previewButton with its
 * fixed id (0 for fish, 1 for ink), then passes the same id with the menu's f_38840_ to m_105208_.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.FishFarmControlMenu;

public class FishFarmControlScreen extends LegacyContainerScreen<FishFarmControlMenu> {
    public FishFarmControlScreen(FishFarmControlMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 168, 48);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The callback ignores its checked argument and sends only the fixed id.
        addLegacyWidget("fish toggle", new LegacyCheckbox(f_97735_ + 8, f_97736_ + 8, 16,
                Component.m_237115_("guistrings.automation.harvest_fish"), f_97732_.harvestFish(), checked -> {
            f_97732_.previewButton(0);
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
        }), 8, 8, 16, 16);
        addLegacyWidget("ink toggle", new LegacyCheckbox(f_97735_ + 8, f_97736_ + 24, 16,
                Component.m_237115_("guistrings.automation.harvest_ink"), f_97732_.harvestInk(), checked -> {
            f_97732_.previewButton(1);
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1);
        }), 8, 24, 16, 16);
    }
}
