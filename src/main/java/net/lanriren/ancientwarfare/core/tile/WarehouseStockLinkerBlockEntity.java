/*
 * Stock viewer variant that drives its block's LIT property from the filter results. After the
 * parent updates the quantities, recount compares the block state with isActive and rewrites it
 * when they differ, notifying neighbouring blocks. It opens the shared viewer menu with the flag
 * set to true.
 */
package net.lanriren.ancientwarfare.core.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.WarehouseStockLinkerBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseStockFilter;
import net.lanriren.ancientwarfare.core.menu.WarehouseStockViewerMenu;

import org.jetbrains.annotations.Nullable;

public class WarehouseStockLinkerBlockEntity extends WarehouseStockViewerBlockEntity
{
	public WarehouseStockLinkerBlockEntity(BlockPos pos, BlockState state)
	{
		super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_STOCK_LINKER), pos, state);
	}

	/**
	 * Requires a connected controller and ignores empty filters. In require-all mode every
	 * non-empty filter must pass, and at least one must exist; otherwise any passing filter
	 * suffices. With no filters configured, both modes return false.
	 */
	public boolean isActive()
	{
		if(getConnectionStatus() != 1)
		{
			return false;
		}
		boolean configured = false;
		for(WarehouseStockFilter filter : filters)
		{
			if(!filter.item().m_41619_())
			{
				configured = true;
				if(requiresAll() && !filter.passes())
				{
					return false;
				}
				if(!requiresAll() && filter.passes())
				{
					return true;
				}
			}
		}
		return requiresAll() && configured;
	}

	@Override
	protected void recount()
	{
		super.recount();
		// Only the server changes the block state.
		if(f_58857_ == null || f_58857_.f_46443_)
		{
			return;
		}
		BlockState state = m_58900_();
		// Writes only when the block has the property and its value differs, which avoids
		// redundant block updates every second.
		if(state.m_61138_(WarehouseStockLinkerBlock.LIT) && state.m_61143_(WarehouseStockLinkerBlock.LIT) != isActive())
		{
			f_58857_.m_7731_(f_58858_, state.m_61124_(WarehouseStockLinkerBlock.LIT, isActive()), 3);
			// Notifies neighbouring blocks so they can react to the new lit state.
			f_58857_.m_46672_(f_58858_, state.m_60734_());
		}
	}

	@Nullable
	@Override
	public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player)
	{
		return new WarehouseStockViewerMenu(containerId, playerInventory, f_58858_, true);
	}
}
