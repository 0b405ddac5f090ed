/*
 * Edits the rectangular bounds of the fish farm block entity found at pos, through two paths.
 * m_6366_ runs a button id through WorksiteBoundsGeometry.adjustButton against the farm's live
 * bounds and turns the result into per-edge deltas. It applies them with adjustBounds, then
 * reloads previewMin and previewMax from the farm. previewButton runs the same id against the
 * local preview copy only and keeps the result. getBoundsMin and getBoundsMax read that copy, or
 * pos when no farm was found at construction.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteBoundsGeometry;
import net.lanriren.ancientwarfare.core.tile.FishFarmBlockEntity;

public class FishFarmBoundsMenu extends AbstractContainerMenu
{
	/**
	 * Button ids handed unchanged to WorksiteBoundsGeometry.adjustButton; only these numbers are
	 * shared with whatever sends the ids, so both sides must agree on them.
	 */
	public static final int NORTH = 0;
	public static final int SOUTH = 1;
	public static final int WEST = 2;
	public static final int EAST = 3;
	public static final int X_SIZE_MINUS = 4;
	public static final int X_SIZE_PLUS = 5;
	public static final int Z_SIZE_MINUS = 6;
	public static final int Z_SIZE_PLUS = 7;

	private final BlockPos pos;
	private final Level level;
	/**
	 * The player whose inventory built this menu; m_6366_ refuses ids from any other player
	 * object.
	 */
	private final Player owner;
	/**
	 * Null when pos did not hold a FishFarmBlockEntity at construction; every method then returns
	 * pos or does nothing.
	 */
	private final FishFarmBlockEntity fishFarm;

	/**
	 * Local copy of the bounds, seeded from the farm and replaced by previewButton or by each
	 * successful m_6366_.
	 */
	private BlockPos previewMin;
	private BlockPos previewMax;

	public FishFarmBoundsMenu(int containerId, Inventory playerInventory, BlockPos pos)
	{
		super(AWCoreRegistryAccess.menu(AWCoreIds.FISH_FARM_BOUNDS), containerId);
		this.pos = pos;
		level = playerInventory.f_35978_.m_9236_();
		owner = playerInventory.f_35978_;
		BlockEntity blockEntity = level.m_7702_(pos);
		fishFarm = blockEntity instanceof FishFarmBlockEntity farm ? farm : null;
		// With no farm, both corners collapse to pos, so the reported area is the single worksite
		// block.
		previewMin = fishFarm == null ? pos : fishFarm.getBoundsMin();
		previewMax = fishFarm == null ? pos : fishFarm.getBoundsMax();
	}

	@Override
	public boolean m_6366_(Player player, int id)
	{
		// Each guard must pass. A farm exists, level.f_46443_ is false and the caller is the owner
		// in this level. player.m_5833_() is false, the player's f_36096_ is this menu and m_6875_
		// passes. pos still holds the very same block entity instance, so a replaced block is
		// never edited through the stale reference.
		if (fishFarm == null || level.f_46443_ || player != owner || player.m_9236_() != level || player.m_5833_() || player.f_36096_ != this || !m_6875_(player) || level.m_7702_(pos) != fishFarm)
		{
			return false;
		}
		BlockPos min = fishFarm.getBoundsMin();
		BlockPos max = fishFarm.getBoundsMax();
		// Starts from the farm's current bounds, not the preview, so the applied change never
		// depends on what previewButton left in the copy.
		var adjusted = WorksiteBoundsGeometry.adjustButton(pos, min, max, fishFarm.getMaxBoundsWidth(), id);
		// A null result counts as no change and reports false.
		if (adjusted == null)
		{
			return false;
		}
		// Deltas are taken in long: with min x at -2147483648 and adjusted min x at 1, int
		// subtraction would wrap, while long gives 2147483649, which the check below rejects
		// before the narrowing casts.
		long minXDelta = (long) adjusted.min().m_123341_() - min.m_123341_();
		long maxXDelta = (long) adjusted.max().m_123341_() - max.m_123341_();
		long minZDelta = (long) adjusted.min().m_123343_() - min.m_123343_();
		long maxZDelta = (long) adjusted.max().m_123343_() - max.m_123343_();
		if (minXDelta < Integer.MIN_VALUE || minXDelta > Integer.MAX_VALUE || maxXDelta < Integer.MIN_VALUE || maxXDelta > Integer.MAX_VALUE || minZDelta < Integer.MIN_VALUE || minZDelta > Integer.MAX_VALUE || maxZDelta < Integer.MIN_VALUE || maxZDelta > Integer.MAX_VALUE)
		{
			return false;
		}
		// adjustBounds receives deltas, not corners, and the preview is reread from the farm
		// afterwards instead of copied from adjusted, so the copy holds whatever the farm actually
		// kept.
		fishFarm.adjustBounds((int) minXDelta, (int) maxXDelta, (int) minZDelta, (int) maxZDelta);
		previewMin = fishFarm.getBoundsMin();
		previewMax = fishFarm.getBoundsMax();
		m_38946_();
		return true;
	}

	/**
	 * Applies an id to the preview copy alone, with the same geometry and width limit as m_6366_.
	 * A null result or any delta outside int range leaves the copy as it was. The farm is never
	 * touched, so the copy can differ from the real bounds until a successful m_6366_ reloads it.
	 */
	public void previewButton(int id)
	{
		if (fishFarm == null)
		{
			return;
		}
		var adjusted = WorksiteBoundsGeometry.adjustButton(pos, previewMin, previewMax, fishFarm.getMaxBoundsWidth(), id);
		if (adjusted != null)
		{
			long minXDelta = (long) adjusted.min().m_123341_() - previewMin.m_123341_();
			long maxXDelta = (long) adjusted.max().m_123341_() - previewMax.m_123341_();
			long minZDelta = (long) adjusted.min().m_123343_() - previewMin.m_123343_();
			long maxZDelta = (long) adjusted.max().m_123343_() - previewMax.m_123343_();
			if (minXDelta < Integer.MIN_VALUE || minXDelta > Integer.MAX_VALUE || maxXDelta < Integer.MIN_VALUE || maxXDelta > Integer.MAX_VALUE || minZDelta < Integer.MIN_VALUE || minZDelta > Integer.MAX_VALUE || maxZDelta < Integer.MIN_VALUE || maxZDelta > Integer.MAX_VALUE)
			{
				return;
			}
			previewMin = adjusted.min();
			previewMax = adjusted.max();
		}
	}

	public BlockPos getBoundsMin()
	{
		return fishFarm == null ? pos : previewMin;
	}

	public BlockPos getBoundsMax()
	{
		return fishFarm == null ? pos : previewMax;
	}

	public BlockPos getWorksitePos()
	{
		return pos;
	}

	@Override
	public boolean m_6875_(Player player)
	{
		// Tests against the FISH_FARM block at pos in the player's current level; m_6366_ also
		// calls this as one of its guards.
		return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.FISH_FARM));
	}

	@Override
	public ItemStack m_7648_(Player player, int index)
	{
		return ItemStack.f_41583_;
	}
}
