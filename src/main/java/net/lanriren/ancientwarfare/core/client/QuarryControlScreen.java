/*
 * A 176-by-40 quarry control screen whose only added widget is one checkbox.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.QuarryControlMenu;

public class QuarryControlScreen extends LegacyContainerScreen<QuarryControlMenu> {
    public QuarryControlScreen(QuarryControlMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 40);
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        // The checkbox starts from onlyMineOres; on change it ignores the checked value, calls
        // previewButton(0) on the local menu and passes button 0 with the menu's f_38840_ to
        // m_105208_ on f_91072_.
        addLegacyWidget("toggle", new LegacyCheckbox(f_97735_ + 8, f_97736_ + 12, 16,
                Component.m_237115_("guistrings.automation.only_mine_ores"), f_97732_.onlyMineOres(), checked -> {
            f_97732_.previewButton(0);
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
        }), 8, 12, 16, 16);
    }
}
