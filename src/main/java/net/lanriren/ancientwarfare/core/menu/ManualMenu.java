package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

/**
 * Menu behind the manual screen; it holds no slots and the pages are read on the client.
 */
public class ManualMenu extends AbstractContainerMenu {
	public ManualMenu(int containerId) {
		super(AWCoreRegistryAccess.menu(AWCoreIds.MANUAL), containerId);
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		return ItemStack.f_41583_;
	}

	@Override
	public boolean m_6875_(Player player) {
		return true;
	}
}
