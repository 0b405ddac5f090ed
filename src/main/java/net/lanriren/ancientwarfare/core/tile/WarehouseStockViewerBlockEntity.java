/*
 * Holds four item filters, counts each filter's item in the bound warehouse controller, and lets
 * each filter compare its count to a target. serverTick calls recount every 20 ticks, and recount
 * skips the work when the controller, its inventory revision and the configuration are all
 * unchanged. Each configuration setter marks the filters dirty, recounts at once and sends a block
 * update. Filters, the require-all flag and the controller binding go into both saved data and the
 * client update tag.
 */
package net.lanriren.ancientwarfare.core.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseStockFilter;
import net.lanriren.ancientwarfare.core.menu.WarehouseStockViewerMenu;

import org.jetbrains.annotations.Nullable;

/**
 * Counts the configured filter items in the bound warehouse controller.
 */
public class WarehouseStockViewerBlockEntity extends BlockEntity implements MenuProvider
{
	/**
	 * Sizes the filter array; loadFilters ignores any extra saved entries.
	 */
	public static final int FILTER_COUNT = 4;
	private static final String FILTERS_TAG = "Filters";

	protected final WarehouseStockFilter[] filters = new WarehouseStockFilter[FILTER_COUNT];
	private final WarehouseMembership membership = new WarehouseMembership();
	private int tickCounter;
	private WarehouseControlBlockEntity lastController;
	/**
	 * Cached with lastController to detect inventory changes in the bound controller.
	 */
	private long lastRevision = Long.MIN_VALUE;
	/**
	 * Starts true so the first recount always fills the quantities.
	 */
	private boolean filtersDirty = true;
	private boolean requireAll;
	/**
	 * Incremented on every load, including client update tags, so a reader can notice that a new
	 * configuration has arrived.
	 */
	private long configurationRevision;

	public WarehouseStockViewerBlockEntity(BlockPos pos, BlockState state)
	{
		this(AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_STOCK_VIEWER), pos, state);
	}

	protected WarehouseStockViewerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state)
	{
		// Raw cast so the wildcard type can reach the parent constructor.
		super((BlockEntityType) type, pos, state);
		for(int i = 0; i < filters.length; i++)
		{
			filters[i] = new WarehouseStockFilter();
		}
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, WarehouseStockViewerBlockEntity viewer)
	{
		// Example: at 20 ticks per second the counts refresh about once a second.
		if(++viewer.tickCounter >= 20)
		{
			viewer.tickCounter = 0;
			viewer.recount();
		}
	}

	public WarehouseStockFilter getFilter(int index)
	{
		// An out-of-range index returns a fresh filter that is not stored, so any change made to
		// it is lost.
		return index >= 0 && index < filters.length ? filters[index] : new WarehouseStockFilter();
	}

	public BlockPos getControllerPos()
	{
		return membership.getControllerPos();
	}

	public int getConnectionStatus()
	{
		return membership.getConnectionStatus(this);
	}

	public boolean cycleController()
	{
		boolean changed = membership.cycleController(this);
		// Dirties and syncs only when the binding actually changed.
		if(changed)
		{
			filtersDirty = true;
			recount();
			syncChanged();
		}
		return changed;
	}

	public boolean requiresAll()
	{
		return requireAll;
	}

	public long getConfigurationRevision()
	{
		return configurationRevision;
	}

	public void toggleRequireAll()
	{
		requireAll = !requireAll;
		filtersDirty = true;
		recount();
		syncChanged();
	}

	public void setFilterItem(int index, ItemStack stack)
	{
		if(index < 0 || index >= filters.length)
		{
			return;
		}
		filters[index].setItem(stack);
		filtersDirty = true;
		recount();
		syncChanged();
	}

	public void adjustTarget(int index, int delta)
	{
		if(index < 0 || index >= filters.length)
		{
			return;
		}
		filters[index].adjustTarget(delta);
		filtersDirty = true;
		recount();
		syncChanged();
	}

	public void cycleEquality(int index)
	{
		if(index < 0 || index >= filters.length)
		{
			return;
		}
		filters[index].cycleEquality();
		filtersDirty = true;
		recount();
		syncChanged();
	}

	protected void recount()
	{
		WarehouseControlBlockEntity control = findController();
		// -1 stands for no controller; losing the controller also fails the identity check against
		// lastController.
		long revision = control == null ? -1L : control.getInventoryRevision();
		if(!filtersDirty && control == lastController && revision == lastRevision)
		{
			return;
		}
		for(WarehouseStockFilter filter : filters)
		{
			// Empty filters, or no controller at all, set the quantity to 0.
			long quantity = control != null && !filter.item().m_41619_() ? control.getCountOfLong(filter.item()) : 0L;
			filter.setQuantity(quantity);
		}
		filtersDirty = false;
		lastController = control;
		lastRevision = revision;
	}

	protected WarehouseControlBlockEntity findController()
	{
		return membership.findController(this);
	}

	protected void syncChanged()
	{
		m_6596_();
		if(f_58857_ != null)
		{
			// Flag 3 sends the new state to clients as well as notifying neighbours.
			f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
		}
	}

	@Override
	protected void m_183515_(CompoundTag tag)
	{
		super.m_183515_(tag);
		saveFilters(tag);
	}

	@Override
	public void m_142466_(CompoundTag tag)
	{
		super.m_142466_(tag);
		loadFilters(tag);
	}

	@Nullable
	public ClientboundBlockEntityDataPacket getUpdatePacket()
	{
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	@Override
	public CompoundTag m_5995_()
	{
		CompoundTag tag = super.m_5995_();
		// Putting the filters in the update tag lets client menus see the configuration and
		// counts.
		saveFilters(tag);
		return tag;
	}

	protected void saveFilters(CompoundTag tag)
	{
		membership.save(tag);
		tag.m_128379_("RequireAll", requireAll);
		ListTag list = new ListTag();
		for(WarehouseStockFilter filter : filters)
		{
			list.add(filter.save());
		}
		tag.m_128365_(FILTERS_TAG, list);
	}

	protected void loadFilters(CompoundTag tag)
	{
		configurationRevision++;
		membership.load(tag);
		requireAll = tag.m_128471_("RequireAll");
		filtersDirty = true;
		// A missing Filters key leaves the current filters untouched.
		if(!tag.m_128441_(FILTERS_TAG)) return;
		// Type 10 reads the list as compound tags.
		ListTag list = tag.m_128437_(FILTERS_TAG, 10);
		for(int i = 0; i < filters.length && i < list.size(); i++)
		{
			filters[i].load(list.m_128728_(i));
		}
	}

	@Override
	public Component m_5446_()
	{
		return Component.m_237115_("container.ancientwarfare.warehouse_stock_viewer");
	}

	@Nullable
	@Override
	public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player)
	{
		return new WarehouseStockViewerMenu(containerId, playerInventory, f_58858_, false);
	}

	@Nullable
	@Override
	public Packet m_58483_()
	{
		// Reuses getUpdatePacket, which builds the packet from the update tag.
		return getUpdatePacket();
	}
}
