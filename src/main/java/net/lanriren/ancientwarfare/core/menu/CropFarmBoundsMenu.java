/*
 * Provides a menu with no slots for changing a crop farm's horizontal bounds through the button
 * ids NORTH to Z_SIZE_PLUS, which WorksiteBoundsGeometry.adjustButton turns into new min and max
 * corners. On the server the button handler checks the player, level, open menu and block entity,
 * converts the new corners into per-edge deltas and passes them to adjustBounds. previewButton
 * applies the same geometry to a local preview pair without touching the block entity, and
 * getBoundsMin and getBoundsMax report that pair.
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
import net.lanriren.ancientwarfare.core.tile.CropFarmBlockEntity;

/** Container for adjusting crop farm worksite bounds via buttons. */
public class CropFarmBoundsMenu extends AbstractContainerMenu {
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
    private final CropFarmBlockEntity cropFarm;
    /**
     * Seeded from the farm's current corners, or collapsed to pos when no crop farm is there.
     */
    private BlockPos previewMin;
    private BlockPos previewMax;

    public CropFarmBoundsMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.CROP_FARM_BOUNDS), containerId);
        this.pos = pos;
        this.level = playerInventory.f_35978_.m_9236_();
        this.owner = playerInventory.f_35978_;
        BlockEntity blockEntity = level.m_7702_(pos);
        this.cropFarm = blockEntity instanceof CropFarmBlockEntity farm ? farm : null;
        this.previewMin = cropFarm == null ? pos : cropFarm.getBoundsMin();
        this.previewMax = cropFarm == null ? pos : cropFarm.getBoundsMax();
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Every guard must pass: a farm was found, this runs on the server, the caller is the
        // player who opened the menu, in the same level, with this menu open, still in range, and
        // the block entity at pos is the same object as at open time.
        if (cropFarm == null || level.f_46443_ || player != owner || player.m_9236_() != level || player.m_5833_()
                || player.f_36096_ != this || !m_6875_(player) || level.m_7702_(pos) != cropFarm) {
            return false;
        }
        BlockPos min = cropFarm.getBoundsMin();
        BlockPos max = cropFarm.getBoundsMax();
        // Computed from the farm's stored corners rather than the preview pair, so the applied
        // change never depends on preview state.
        WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjustButton(pos, min, max, cropFarm.getMaxBoundsWidth(), id);
        if (adjusted == null) {
            return false;
        }
        // Differences are taken in long so distant coordinates cannot wrap, and a delta outside
        // int range rejects the press; for example, min x moving from 100 to 99 gives minXDelta of
        // -1.
        long minXDelta = (long) adjusted.min().m_123341_() - min.m_123341_();
        long maxXDelta = (long) adjusted.max().m_123341_() - max.m_123341_();
        long minZDelta = (long) adjusted.min().m_123343_() - min.m_123343_();
        long maxZDelta = (long) adjusted.max().m_123343_() - max.m_123343_();
        if (minXDelta < Integer.MIN_VALUE || minXDelta > Integer.MAX_VALUE ||
                maxXDelta < Integer.MIN_VALUE || maxXDelta > Integer.MAX_VALUE ||
                minZDelta < Integer.MIN_VALUE || minZDelta > Integer.MAX_VALUE ||
                maxZDelta < Integer.MIN_VALUE || maxZDelta > Integer.MAX_VALUE) {
            return false;
        }
        cropFarm.adjustBounds((int) minXDelta, (int) maxXDelta, (int) minZDelta, (int) maxZDelta);
        // The preview is re-read from the farm so it shows what was actually stored.
        this.previewMin = cropFarm.getBoundsMin();
        this.previewMax = cropFarm.getBoundsMax();
        this.m_38946_();
        return true;
    }

    /**
     * Applies the same geometry and range check to the preview corners only; a null result or an
     * out-of-range delta leaves them unchanged, and the deltas serve only that check.
     */
    public void previewButton(int id) {
        if (cropFarm == null) {
            return;
        }
        WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjustButton(pos, previewMin, previewMax, cropFarm.getMaxBoundsWidth(), id);
        if (adjusted != null) {
            long minXDelta = (long) adjusted.min().m_123341_() - previewMin.m_123341_();
            long maxXDelta = (long) adjusted.max().m_123341_() - previewMax.m_123341_();
            long minZDelta = (long) adjusted.min().m_123343_() - previewMin.m_123343_();
            long maxZDelta = (long) adjusted.max().m_123343_() - previewMax.m_123343_();
            if (minXDelta < Integer.MIN_VALUE || minXDelta > Integer.MAX_VALUE ||
                    maxXDelta < Integer.MIN_VALUE || maxXDelta > Integer.MAX_VALUE ||
                    minZDelta < Integer.MIN_VALUE || minZDelta > Integer.MAX_VALUE ||
                    maxZDelta < Integer.MIN_VALUE || maxZDelta > Integer.MAX_VALUE) {
                return;
            }
            this.previewMin = adjusted.min();
            this.previewMax = adjusted.max();
        }
    }

    /**
     * With no farm both corners report pos.
     */
    public BlockPos getBoundsMin() {
        return cropFarm == null ? pos : previewMin;
    }

    public BlockPos getBoundsMax() {
        return cropFarm == null ? pos : previewMax;
    }

    public BlockPos getWorksitePos() {
        return pos;
    }

    /**
     * Valid while the block at pos is still the crop farm block and the player is close enough,
     * using the shared container-level check.
     */
    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.CROP_FARM));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
