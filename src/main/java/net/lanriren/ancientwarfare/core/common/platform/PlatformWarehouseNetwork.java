package net.lanriren.ancientwarfare.core.common.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

/**
 * Platform hook for the client-to-server warehouse actions.
 */
public interface PlatformWarehouseNetwork {

	/**
	 * Set an interface filter slot to a stack.
	 */
	void setInterfaceFilter(BlockPos pos, int filterIndex, ItemStack stack, int slot);

	/**
	 * Append a new filter to an interface.
	 */
	void addInterfaceFilter(BlockPos pos);

	/**
	 * Remove the filter at the given index from an interface.
	 */
	void removeInterfaceFilter(BlockPos pos, int index);

	/**
	 * Apply a new search string in the warehouse menu.
	 */
	void setSearch(String search);

	/**
	 * Scroll the warehouse menu to the given row.
	 */
	void setScrollRow(int row);

	/**
	 * Click an entry in the warehouse menu.
	 */
	void clickEntry(int containerId, int slot, int button, ClickType clickType, ItemStack expectedItem,
			ItemStack expectedCarried);

	/**
	 * Set the warehouse storage scroll position in pixels.
	 */
	void setStorageScrollPixels(int containerId, int pixels);

	/**
	 * Click an entry inside the warehouse storage view.
	 */
	void clickStorageEntry(int containerId, int entry, int button, ClickType clickType, ItemStack expectedItem,
			ItemStack expectedCarried);

	/**
	 * Change a warehouse storage filter slot.
	 */
	void changeStorageFilter(int containerId, int action, int index, int expectedCount,
			ItemStack expectedFilter, ItemStack expectedCarried);

	/**
	 * Sets the stock filter at slotIndex on the block at pos.
	 */
	void setStockFilter(BlockPos pos, int slotIndex, ItemStack filter);
}
