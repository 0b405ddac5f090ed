/*
 * Small 176 by 40 panel holding one checkbox for the crop farm's auto-till setting, initialised
 * from the menu.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.CropFarmControlMenu;

public class CropFarmControlScreen extends LegacyContainerScreen<CropFarmControlMenu> {
	public CropFarmControlScreen(CropFarmControlMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, 176, 40);
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		addLegacyWidget("toggle",
				new LegacyCheckbox(f_97735_ + 8, f_97736_ + 12, 16,
				Component.m_237115_("guistrings.automation.auto_till"), f_97732_.autoTill(), checked -> {
			// The checked value is not sent; button 0 is previewed on the client menu, then sent
			// to the server with the menu's container id.
			f_97732_.previewButton(0);
			f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
		}), 8, 12, 16, 16);
	}
}
