/*
 * Builds the slot layout over a fish farm's inventory and routes three button ids to further menus
 * for the same pos. The container is the block entity at pos, or a 32-slot SimpleContainer when
 * pos holds no fish farm. The layout is 27 plain slots, then 5 WorksiteUpgradeSlots at indexes 27
 * to 31, then the 36 player inventory slots. m_6366_ opens the side config, bounds or control menu
 * only when level.f_46443_ is false, writing pos into the buffer each time. m_6877_ passes the
 * player to the container's m_5785_, pairing with the m_5856_ call made in the constructor.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.FishFarmBlockEntity;

public class FishFarmMenu extends AbstractContainerMenu
{
	public static final int SIDES_BUTTON = 0;
	public static final int BOUNDS_BUTTON = 1;
	public static final int CONTROL_BUTTON = 2;

	private final Container container;
	private final BlockPos pos;
	private final Level level;

	public FishFarmMenu(int containerId, Inventory playerInventory, BlockPos pos)
	{
		super(AWCoreRegistryAccess.menu(AWCoreIds.FISH_FARM), containerId);
		this.pos = pos;
		level = playerInventory.f_35978_.m_9236_();
		BlockEntity blockEntity = level.m_7702_(pos);
		if (blockEntity instanceof FishFarmBlockEntity fishFarm)
		{
			container = fishFarm;
		} else
		{
			// 32 covers the highest index used below, 27 + 5 - 1 = 31, so the fallback has a slot
			// for every grid entry.
			container = new net.minecraft.world.SimpleContainer(32);
		}
		container.m_5856_(playerInventory.f_35978_);
		// Indexes 0 to 26 in a 9 by 3 grid from (8, 18), 18 pixels apart.
		addSlotGrid(container, 0, 8, 18, 9, 3, net.minecraft.world.inventory.Slot::new);
		// One row of 5 at y 84 for indexes 27 to 31; the 27 and 5 handed to WorksiteUpgradeSlot
		// restate that range.
		addSlotGrid(container, 27, 8, 84, 5, 1, (c, index, x, y) -> new WorksiteUpgradeSlot(c, index, x, y, 27, 5, false));
		addPlayerInventory(playerInventory, 8, 140);
	}

	@Override
	public boolean m_6366_(Player player, int id)
	{
		if (id == SIDES_BUTTON && !level.f_46443_)
		{
			// Built straight from pos with no farm needed, so this menu opens even if the block
			// entity has changed.
			AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, p) -> new WorksiteSideConfigMenu(containerId, inventory, pos), Component.m_237115_("container.ancientwarfare.worksite_side_config")), buffer -> buffer.m_130064_(pos));
			return true;
		} else if (id == BOUNDS_BUTTON && !level.f_46443_ && level.m_7702_(pos) instanceof FishFarmBlockEntity fishFarm)
		{
			AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, p) -> fishFarm.createBoundsMenu(containerId, inventory), Component.m_237115_("container.ancientwarfare.fish_farm_bounds")), buffer -> buffer.m_130064_(pos));
			return true;
		} else if (id == CONTROL_BUTTON && !level.f_46443_ && level.m_7702_(pos) instanceof FishFarmBlockEntity fishFarm)
		{
			AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, p) -> fishFarm.createControlMenu(containerId, inventory), Component.m_237115_("container.ancientwarfare.fish_farm_control")), buffer -> buffer.m_130064_(pos));
			return true;
		}
		return super.m_6366_(player, id);
	}

	private void addSlotGrid(Container container, int firstSlot, int x, int y, int columns, int rows, SlotFactory factory)
	{
		for (int row = 0; row < rows; row++)
		{
			for (int col = 0; col < columns; col++)
			{
				// Fills row by row: with firstSlot 27 and 5 columns, row 0 col 3 gives index 30 at
				// x + 54.
				int index = firstSlot + row * columns + col;
				m_38897_(factory.create(container, index, x + col * 18, y + row * 18));
			}
		}
	}

	private void addPlayerInventory(Inventory playerInventory, int x, int y)
	{
		// Rows use player indexes 9 to 35; the last row of indexes 0 to 8 sits 58 pixels below y,
		// 4 pixels under the third row, which ends at y + 54.
		for (int row = 0; row < 3; row++)
		{
			for (int col = 0; col < 9; col++)
			{
				m_38897_(new net.minecraft.world.inventory.Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
			}
		}
		for (int col = 0; col < 9; col++)
		{
			m_38897_(new net.minecraft.world.inventory.Slot(playerInventory, col, x + col * 18, y + 58));
		}
	}

	@Override
	public boolean m_6875_(Player player)
	{
		return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.FISH_FARM));
	}

	@Override
	public ItemStack m_7648_(Player player, int index)
	{
		return ItemStack.f_41583_;
	}

	@Override
	public void m_6877_(Player player)
	{
		super.m_6877_(player);
		container.m_5785_(player);
	}

	/**
	 * Lets one grid loop create plain, upgrade or other slot types from the same index and
	 * position.
	 */
	private interface SlotFactory
	{
		net.minecraft.world.inventory.Slot create(Container container, int index, int x, int y);
	}
}
