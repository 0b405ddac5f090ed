/*
 * Toggles a quarry's only-ores setting by id. m_6366_ flips the setting on the quarry when
 * level.f_46443_ is unset and copies the result into previewOnlyOres, while previewButton flips
 * only that local copy. onlyMineOres reads the copy when level.f_46443_ is set, and the quarry
 * otherwise.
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
import net.lanriren.ancientwarfare.core.tile.QuarryBlockEntity;

public class QuarryControlMenu extends AbstractContainerMenu {
	public static final int TOGGLE_ONLY_ORES = 0;

	private final BlockPos pos;
	private final Level level;
	private final QuarryBlockEntity quarry;
	private boolean previewOnlyOres;

	public QuarryControlMenu(int containerId, Inventory playerInventory, BlockPos pos) {
		super(AWCoreRegistryAccess.menu(AWCoreIds.QUARRY_CONTROL), containerId);
		this.pos = pos;
		level = playerInventory.f_35978_.m_9236_();
		BlockEntity blockEntity = level.m_7702_(pos);
		quarry = blockEntity instanceof QuarryBlockEntity quarryBlockEntity ? quarryBlockEntity : null;
		// Starts from the quarry's setting, or false when pos held no quarry.
		previewOnlyOres = quarry != null && quarry.onlyMineOres();
	}

	@Override
	public boolean m_6366_(Player player, int id) {
		// Any other id, a missing quarry, or a set level.f_46443_ returns false and changes
		// nothing.
		if (id == TOGGLE_ONLY_ORES && quarry != null && !level.f_46443_) {
			quarry.toggleOnlyMineOres();
			previewOnlyOres = quarry.onlyMineOres();
			return true;
		}
		return false;
	}

	public void previewButton(int id) {
		// Flips only the local value. Within this class, only m_6366_ later overwrites it with the
		// quarry's actual setting.
		if (id == TOGGLE_ONLY_ORES) {
			previewOnlyOres = !previewOnlyOres;
		}
	}

	public boolean onlyMineOres() {
		// With no quarry and level.f_46443_ unset, the result is false.
		return level.f_46443_ ? previewOnlyOres : quarry != null && quarry.onlyMineOres();
	}

	@Override
	public boolean m_6875_(Player player) {
		return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.QUARRY));
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		return ItemStack.f_41583_;
	}
}
