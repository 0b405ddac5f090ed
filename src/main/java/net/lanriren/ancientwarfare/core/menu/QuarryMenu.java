/*
 * Shows a quarry's 50-slot inventory and opens its three sub-menus. The constructor binds the
 * quarry block entity as the container, or a new 50-slot SimpleContainer when pos holds none,
 * calls m_5856_ on it, and lays out 45 plain slots, 5 WorksiteUpgradeSlot slots and the player
 * inventory. m_6366_ maps the side, bounds and control ids to menus opened through AWCorePlatform
 * with pos written to the buffer. m_6877_ ends by calling m_5785_ on the same container.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.QuarryBlockEntity;

public class QuarryMenu extends AbstractContainerMenu {
	public static final int SIDES_BUTTON = 0;
	public static final int BOUNDS_BUTTON = 1;
	public static final int CONTROL_BUTTON = 2;

	private final Container container;
	private final BlockPos pos;
	private final Level level;

	public QuarryMenu(int containerId, Inventory playerInventory, BlockPos pos) {
		super(AWCoreRegistryAccess.menu(AWCoreIds.QUARRY), containerId);
		this.pos = pos;
		level = playerInventory.f_35978_.m_9236_();
		BlockEntity blockEntity = level.m_7702_(pos);
		if (blockEntity instanceof QuarryBlockEntity quarry) {
			container = quarry;
		} else {
			// Sized to cover indices 0-49 used by the two slot grids below, so every slot index
			// stays in range.
			container = new SimpleContainer(50);
		}
		container.m_5856_(playerInventory.f_35978_);

		// Indices 0-44 form a 9-wide, 5-tall grid from (8, 18). The upgrade row below takes 45-49
		// at y 114, starting at x 80.
		addSlotGrid(container, 0, 8, 18, 9, 5, Slot::new);
		addSlotGrid(container, 45, 80, 114, 5, 1,
				(c, index, x, y) -> new WorksiteUpgradeSlot(c, index, x, y, 45, 5, true));
		// Player slots are added after all 50 container slots in the menu's slot list.
		addPlayerInventory(playerInventory, 8, 140);
	}

	@Override
	public boolean m_6366_(Player player, int id) {
		if (id == SIDES_BUTTON && !level.f_46443_) {
			// The side-config menu opens without checking which block entity is at pos; only the
			// two ids below require a quarry.
			AWCorePlatform.openMenu(player, new SimpleMenuProvider(
					(containerId, inventory, p) -> new WorksiteSideConfigMenu(containerId, inventory, pos),
					Component.m_237115_("container.ancientwarfare.worksite_side_config")),
					buffer -> buffer.m_130064_(pos));
			return true;
		}
		// The block entity at pos is looked up again, so the bounds and control menus open only
		// while a QuarryBlockEntity is still there, and the quarry builds them itself.
		if (id == BOUNDS_BUTTON && !level.f_46443_ && level.m_7702_(pos) instanceof QuarryBlockEntity quarry) {
			AWCorePlatform.openMenu(player, new SimpleMenuProvider(
					(containerId, inventory, p) -> quarry.createBoundsMenu(containerId, inventory),
					Component.m_237115_("container.ancientwarfare.quarry_bounds")),
					buffer -> buffer.m_130064_(pos));
			return true;
		}
		if (id == CONTROL_BUTTON && !level.f_46443_ && level.m_7702_(pos) instanceof QuarryBlockEntity quarry) {
			AWCorePlatform.openMenu(player, new SimpleMenuProvider(
					(containerId, inventory, p) -> quarry.createControlMenu(containerId, inventory),
					Component.m_237115_("container.ancientwarfare.quarry_control")),
					buffer -> buffer.m_130064_(pos));
			return true;
		}
		// Unmatched ids, and every id when level.f_46443_ is set, fall through to the base class.
		return super.m_6366_(player, id);
	}

	private void addSlotGrid(Container container, int firstSlot, int x, int y, int columns, int rows,
			SlotFactory factory) {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				// Numbering is row-major. In the 9-column grid, row 2 column 3 gets 0 + 2*9 + 3 =
				// 21 and is drawn at x 8+54=62, y 18+36=54.
				int index = firstSlot + row * columns + col;
				m_38897_(factory.create(container, index, x + col * 18, y + row * 18));
			}
		}
	}

	/**
	 * Inventory indices 9-35 go in three rows from y, then the hotbar indices 0-8 at y+58. That is
	 * 4 pixels below the third row, which ends at y+54.
	 */
	private void addPlayerInventory(Inventory playerInventory, int x, int y) {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				m_38897_(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			m_38897_(new Slot(playerInventory, col, x + col * 18, y + 58));
		}
	}

	@Override
	public boolean m_6875_(Player player) {
		return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.QUARRY));
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		// Returns an empty stack for every index without moving any item.
		return ItemStack.f_41583_;
	}

	@Override
	public void m_6877_(Player player) {
		super.m_6877_(player);
		// Releases the container that the constructor passed to m_5856_.
		container.m_5785_(player);
	}

	private interface SlotFactory {
		Slot create(Container container, int index, int x, int y);
	}
}
