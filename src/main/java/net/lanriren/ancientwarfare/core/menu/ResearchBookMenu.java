/*
 * Slotless menu tied to a research book held by the player. getResearchBook checks the mainHand
 * stack first, then offHand, and m_6875_ holds only while one of them is such a book.
 * getResearcherName reads the name stored on that book.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.ResearchBookItem;

public class ResearchBookMenu extends AbstractContainerMenu {
	private final Inventory playerInventory;

	public ResearchBookMenu(int containerId, Inventory playerInventory) {
		super(AWCoreRegistryAccess.menu(AWCoreIds.RESEARCH_BOOK), containerId);
		this.playerInventory = playerInventory;
	}

	public ItemStack getResearchBook() {
		ItemStack mainHand = playerInventory.f_35978_.m_21205_();
		if (AWCoreRegistryAccess.is(mainHand, AWCoreIds.RESEARCH_BOOK)) {
			return mainHand;
		}
		ItemStack offHand = playerInventory.f_35978_.m_21206_();
		// Falls back to an empty stack, so callers never receive null.
		return AWCoreRegistryAccess.is(offHand, AWCoreIds.RESEARCH_BOOK) ? offHand : ItemStack.f_41583_;
	}

	public String getResearcherName() {
		String name = ResearchBookItem.getResearcherName(getResearchBook());
		// A book with no stored name, or no book at all, yields an empty string.
		return name == null ? "" : name;
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		return ItemStack.f_41583_;
	}

	@Override
	public boolean m_6875_(Player player) {
		return !getResearchBook().m_41619_();
	}
}
