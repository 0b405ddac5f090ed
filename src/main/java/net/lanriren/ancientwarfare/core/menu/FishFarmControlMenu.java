/*
 * Shows and toggles the fish and ink harvesting flags of the fish farm block entity at pos.
 * m_6366_ flips the farm's flag for TOGGLE_FISH or TOGGLE_INK and copies the new value into the
 * matching preview field. previewButton flips only the preview field. harvestFish and harvestInk
 * return the preview when level.f_46443_ is set and otherwise read the farm.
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
import net.lanriren.ancientwarfare.core.tile.FishFarmBlockEntity;

public class FishFarmControlMenu extends AbstractContainerMenu
{
	public static final int TOGGLE_FISH = 0;
	public static final int TOGGLE_INK = 1;

	private final BlockPos pos;
	private final Level level;
	private final FishFarmBlockEntity fishFarm;
	/**
	 * Both previews start true when no farm is found, matching the true that the getters report in
	 * that case.
	 */
	private boolean previewFish;
	private boolean previewInk;

	public FishFarmControlMenu(int containerId, Inventory playerInventory, BlockPos pos)
	{
		super(AWCoreRegistryAccess.menu(AWCoreIds.FISH_FARM_CONTROL), containerId);
		this.pos = pos;
		level = playerInventory.f_35978_.m_9236_();
		BlockEntity blockEntity = level.m_7702_(pos);
		fishFarm = blockEntity instanceof FishFarmBlockEntity farm ? farm : null;
		previewFish = fishFarm == null || fishFarm.harvestFish();
		previewInk = fishFarm == null || fishFarm.harvestInk();
	}

	@Override
	public boolean m_6366_(Player player, int id)
	{
		// With no farm, or with level.f_46443_ set, no id is handled and false comes back.
		if (fishFarm == null || level.f_46443_)
		{
			return false;
		} else if (id == TOGGLE_FISH)
		{
			fishFarm.toggleHarvestFish();
			// Reread after the toggle so the preview equals the farm's stored value rather than a
			// local flip.
			previewFish = fishFarm.harvestFish();
			return true;
		} else if (id == TOGGLE_INK)
		{
			fishFarm.toggleHarvestInk();
			previewInk = fishFarm.harvestInk();
			return true;
		}
		return false;
	}

	/**
	 * Flips a local flag without reaching the farm, so two calls restore the start value; ids
	 * other than 0 and 1 are ignored.
	 */
	public void previewButton(int id)
	{
		if (id == TOGGLE_FISH)
		{
			previewFish = !previewFish;
		} else if (id == TOGGLE_INK)
		{
			previewInk = !previewInk;
		}
	}

	public boolean harvestFish()
	{
		// With no farm and level.f_46443_ false this reports true.
		return level.f_46443_ ? previewFish : fishFarm == null || fishFarm.harvestFish();
	}

	public boolean harvestInk()
	{
		return level.f_46443_ ? previewInk : fishFarm == null || fishFarm.harvestInk();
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
}
