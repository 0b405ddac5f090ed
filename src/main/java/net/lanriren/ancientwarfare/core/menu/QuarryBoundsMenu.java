/*
 * Holds a quarry's work-area bounds for one player and changes them by id. m_6366_ checks the
 * requester and the block entity, asks WorksiteBoundsGeometry.adjustButton for new corners, and
 * hands the quarry the per-edge differences. previewButton runs the same geometry on the local
 * previewMin/previewMax copy without changing the quarry. getBoundsMin and getBoundsMax return
 * that copy, or pos when no QuarryBlockEntity stood at pos on construction.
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
import net.lanriren.ancientwarfare.core.tile.QuarryBlockEntity;

public class QuarryBoundsMenu extends AbstractContainerMenu {
	/**
	 * Ids passed unchanged to WorksiteBoundsGeometry.adjustButton, which decides their effect;
	 * when it returns null, both paths leave the bounds as they are.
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
	private final Player owner;
	private final QuarryBlockEntity quarry;
	/**
	 * Corners shown to the player. They are seeded from the quarry here, then replaced either by
	 * previewButton or by re-reading the quarry after a successful m_6366_.
	 */
	private BlockPos previewMin;
	private BlockPos previewMax;

	public QuarryBoundsMenu(int containerId, Inventory playerInventory, BlockPos pos) {
		super(AWCoreRegistryAccess.menu(AWCoreIds.QUARRY_BOUNDS), containerId);
		this.pos = pos;
		level = playerInventory.f_35978_.m_9236_();
		owner = playerInventory.f_35978_;
		BlockEntity blockEntity = level.m_7702_(pos);
		// A missing or different block entity leaves quarry null. That turns m_6366_ and
		// previewButton into no-ops and pins both bound getters to pos.
		quarry = blockEntity instanceof QuarryBlockEntity blockEntityQuarry ? blockEntityQuarry : null;
		previewMin = quarry == null ? pos : quarry.getBoundsMin();
		previewMax = quarry == null ? pos : quarry.getBoundsMax();
	}

	@Override
	public boolean m_6366_(Player player, int id) {
		// Refuses unless all of these hold: a quarry was found, level.f_46443_ is unset, the
		// caller is the player who opened this menu and is in the same level, m_5833_ is false,
		// f_36096_ is this menu, and m_6875_ passes. The same block entity instance must also
		// still be at pos, so a replaced or removed quarry is not edited.
		if (quarry == null || level.f_46443_ || player != owner || player.m_9236_() != level
				|| player.m_5833_() || player.f_36096_ != this || !m_6875_(player)
				|| level.m_7702_(pos) != quarry) {
			return false;
		}
		BlockPos min = quarry.getBoundsMin();
		BlockPos max = quarry.getBoundsMax();
		WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjustButton(pos, min, max,
				quarry.getMaxBoundsWidth(), id);
		if (adjusted == null) {
			return false;
		}
		// Differences are computed in long so that coordinates near the int limits cannot wrap.
		// For example, a new min x of 5 against an old min x of 3 gives a delta of 2.
		long minXDelta = (long) adjusted.min().m_123341_() - min.m_123341_();
		long maxXDelta = (long) adjusted.max().m_123341_() - max.m_123341_();
		long minZDelta = (long) adjusted.min().m_123343_() - min.m_123343_();
		long maxZDelta = (long) adjusted.max().m_123343_() - max.m_123343_();
		// Any delta outside int range aborts with no change, because the cast below would
		// otherwise produce a wrong value.
		if (minXDelta < Integer.MIN_VALUE || minXDelta > Integer.MAX_VALUE
				|| maxXDelta < Integer.MIN_VALUE || maxXDelta > Integer.MAX_VALUE
				|| minZDelta < Integer.MIN_VALUE || minZDelta > Integer.MAX_VALUE
				|| maxZDelta < Integer.MIN_VALUE || maxZDelta > Integer.MAX_VALUE) {
			return false;
		}
		// The quarry takes deltas, not corners, so the preview is re-read from the quarry
		// afterwards rather than copied from adjusted.
		quarry.adjustBounds((int) minXDelta, (int) maxXDelta, (int) minZDelta, (int) maxZDelta);
		previewMin = quarry.getBoundsMin();
		previewMax = quarry.getBoundsMax();
		m_38946_();
		return true;
	}

	/**
	 * Starts from the current preview corners rather than the quarry's, so repeated preview calls
	 * build on each other. Only the quarry's max width is read from it.
	 */
	public void previewButton(int id) {
		if (quarry == null) {
			return;
		}
		WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjustButton(pos, previewMin, previewMax,
				quarry.getMaxBoundsWidth(), id);
		if (adjusted != null) {
			long minXDelta = (long) adjusted.min().m_123341_() - previewMin.m_123341_();
			long maxXDelta = (long) adjusted.max().m_123341_() - previewMax.m_123341_();
			long minZDelta = (long) adjusted.min().m_123343_() - previewMin.m_123343_();
			long maxZDelta = (long) adjusted.max().m_123343_() - previewMax.m_123343_();
			if (minXDelta < Integer.MIN_VALUE || minXDelta > Integer.MAX_VALUE
					|| maxXDelta < Integer.MIN_VALUE || maxXDelta > Integer.MAX_VALUE
					|| minZDelta < Integer.MIN_VALUE || minZDelta > Integer.MAX_VALUE
					|| maxZDelta < Integer.MIN_VALUE || maxZDelta > Integer.MAX_VALUE) {
				return;
			}
			previewMin = adjusted.min();
			previewMax = adjusted.max();
		}
	}

	public BlockPos getBoundsMin() {
		// Falls back to pos when no quarry was found at construction.
		return quarry == null ? pos : previewMin;
	}

	public BlockPos getBoundsMax() {
		return quarry == null ? pos : previewMax;
	}

	public BlockPos getWorksitePos() {
		return pos;
	}

	@Override
	public boolean m_6875_(Player player) {
		return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.QUARRY));
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		// The menu has no slots, so every index gets an empty stack and no item moves.
		return ItemStack.f_41583_;
	}
}
