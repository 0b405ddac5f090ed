/*
 * Builds the slot layout over a fruit farm's inventory and routes two button ids to the side
 * config and bounds menus for the same pos. The container is the block entity at pos, or a 38-slot
 * SimpleContainer when pos holds no fruit farm. Four grids follow: 27 plain slots, 3
 * PlantableSlots at 27 to 29, 5 WorksiteUpgradeSlots at 33 to 37 and 3 MiscSlots at 30 to 32. The
 * player inventory comes last. PlantableSlot and MiscSlot accept only stacks that the fruit farm's
 * own isPlantable and isMiscItem allow.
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
import net.lanriren.ancientwarfare.core.tile.FruitFarmBlockEntity;

public class FruitFarmMenu extends AbstractContainerMenu
{
	public static final int SIDES_BUTTON = 0;
	public static final int BOUNDS_BUTTON = 1;

	private final Container container;
	private final BlockPos pos;
	private final Level level;

	public FruitFarmMenu(int containerId, Inventory playerInventory, BlockPos pos)
	{
		super(AWCoreRegistryAccess.menu(AWCoreIds.FRUIT_FARM), containerId);
		this.pos = pos;
		level = playerInventory.f_35978_.m_9236_();
		BlockEntity blockEntity = level.m_7702_(pos);
		if (blockEntity instanceof FruitFarmBlockEntity fruitFarm)
		{
			container = fruitFarm;
		} else
		{
			// 38 covers the highest index used, 33 + 5 - 1 = 37.
			container = new net.minecraft.world.SimpleContainer(38);
		}
		container.m_5856_(playerInventory.f_35978_);
		addSlotGrid(container, 0, 8, 18, 9, 3, net.minecraft.world.inventory.Slot::new);
		// Indexes 27 to 29 at x 8, 26 and 44 on row y 84.
		addSlotGrid(container, 27, 8, 84, 3, 1, (c, index, x, y) -> new PlantableSlot(c, index, x, y));
		// Added before the 30 to 32 grid, so menu slot order runs plantable, upgrade, misc while
		// container indexes run 27 to 29, 33 to 37, then 30 to 32. These share row y 84 with the
		// plantable slots, spanning x 80 to 152.
		addSlotGrid(container, 33, 80, 84, 5, 1, (c, index, x, y) -> new WorksiteUpgradeSlot(c, index, x, y, 33, 5, false));
		// Misc slots get their own row at y 114, between the upgrade row and the player inventory
		// at y 140.
		addSlotGrid(container, 30, 8, 114, 3, 1, (c, index, x, y) -> new MiscSlot(c, index, x, y));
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
		} else if (id == BOUNDS_BUTTON && !level.f_46443_ && level.m_7702_(pos) instanceof FruitFarmBlockEntity fruitFarm)
		{
			AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, p) -> fruitFarm.createBoundsMenu(containerId, inventory), Component.m_237115_("container.ancientwarfare.fruit_farm_bounds")), buffer -> buffer.m_130064_(pos));
			return true;
		}
		// Ids other than 0 and 1 go to the superclass. So do both ids when level.f_46443_ is set,
		// and the bounds id when pos holds no fruit farm.
		return super.m_6366_(player, id);
	}

	private void addSlotGrid(Container container, int firstSlot, int x, int y, int columns, int rows, SlotFactory factory)
	{
		for (int row = 0; row < rows; row++)
		{
			for (int col = 0; col < columns; col++)
			{
				// Fills row by row: with firstSlot 33 and 5 columns, col 4 gives index 37 at x 80
				// + 72 = 152.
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
		return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.FRUIT_FARM));
	}

	@Override
	public ItemStack m_7648_(Player player, int index)
	{
		return ItemStack.f_41583_;
	}

	@Override
	public void m_6877_(Player player)
	{
		// The superclass step runs first, then m_5785_ on the same container that received m_5856_
		// in the constructor.
		super.m_6877_(player);
		container.m_5785_(player);
	}

	/**
	 * Lets one grid loop create plain, plantable, upgrade or misc slots from the same index and
	 * position.
	 */
	private interface SlotFactory
	{
		net.minecraft.world.inventory.Slot create(Container container, int index, int x, int y);
	}

	private class PlantableSlot extends net.minecraft.world.inventory.Slot
	{
		private PlantableSlot(Container container, int slot, int x, int y)
		{
			super(container, slot, x, y);
		}

		@Override
		public boolean m_5857_(ItemStack stack)
		{
			// Accepts a stack only when f_40218_ is a FruitFarmBlockEntity that calls it
			// plantable; any other f_40218_ rejects every stack.
			return f_40218_ instanceof FruitFarmBlockEntity fruitFarm && fruitFarm.isPlantable(stack);
		}
	}

	private class MiscSlot extends net.minecraft.world.inventory.Slot
	{
		private MiscSlot(Container container, int slot, int x, int y)
		{
			super(container, slot, x, y);
		}

		@Override
		public boolean m_5857_(ItemStack stack)
		{
			// Same rule as PlantableSlot but through isMiscItem, so a stack can suit one grid and
			// not the other.
			return f_40218_ instanceof FruitFarmBlockEntity fruitFarm && fruitFarm.isMiscItem(stack);
		}
	}
}
