/*
 * Lets a player adjust the rectangular area covered by a warehouse control block, with a local
 * preview box beside the stored bounds. The constructor resolves the block entity at pos once and
 * seeds previewMin and previewMax from it, or from pos when it is absent. previewButton moves only
 * the preview through WorksiteBoundsGeometry.adjustButton, while m_6366_ applies the same button
 * id to the block entity after strict guards and then resyncs the preview. Both paths pass a fixed
 * width limit of 16 to the helper.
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
import net.lanriren.ancientwarfare.core.tile.WarehouseControlBlockEntity;

public class WarehouseBoundsMenu extends AbstractContainerMenu {
    /**
     * Button ids forwarded as-is to WorksiteBoundsGeometry.adjustButton by both previewButton and
     * m_6366_.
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
    private final WarehouseControlBlockEntity warehouse;
    /**
     * Preview corners shown by getBoundsMin/getBoundsMax; reset from the block entity after each
     * applied change.
     */
    private BlockPos previewMin;
    private BlockPos previewMax;

    public WarehouseBoundsMenu(int id, Inventory inventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_BOUNDS), id);
        this.pos = pos;
        level = inventory.f_35978_.m_9236_();
        owner = inventory.f_35978_;
        BlockEntity blockEntity = level.m_7702_(pos);
        warehouse =
                blockEntity instanceof WarehouseControlBlockEntity control ? control : null;
        previewMin = warehouse == null ? pos : warehouse.getBoundsMin();
        previewMax = warehouse == null ? pos : warehouse.getBoundsMax();
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Applies nothing unless a warehouse was found, level.f_46443_ is false, the clicker is
        // the opening player in the same level, m_5833_ is false, f_36096_ is this menu, m_6875_
        // holds, and pos still holds the identical block entity captured earlier.
        if (warehouse == null || level.f_46443_ || player != owner || player.m_9236_() != level ||
                player.m_5833_() || player.f_36096_ != this || !m_6875_(player) ||
                level.m_7702_(pos) != warehouse) {
            return false;
        }
        // Deltas are measured against the stored bounds rather than the preview, so a preview out
        // of step with the server cannot skew the change.
        BlockPos min = warehouse.getBoundsMin();
        BlockPos max = warehouse.getBoundsMax();
        WorksiteBoundsGeometry.Bounds adjusted =
                WorksiteBoundsGeometry.adjustButton(pos, min, max, 16, id);
        // A null result from the helper is reported as an unhandled click.
        if (adjusted == null) {
            return false;
        }
        // Long arithmetic keeps each difference exact: an old max z of -2147483648 and a new one
        // of 1 give 2147483649, which fails the range check below instead of wrapping when cast to
        // int.
        long minXDelta = (long) adjusted.min().m_123341_() - (long) min.m_123341_();
        long maxXDelta = (long) adjusted.max().m_123341_() - (long) max.m_123341_();
        long minZDelta = (long) adjusted.min().m_123343_() - (long) min.m_123343_();
        long maxZDelta = (long) adjusted.max().m_123343_() - (long) max.m_123343_();
        if (minXDelta < Integer.MIN_VALUE || minXDelta > Integer.MAX_VALUE ||
                maxXDelta < Integer.MIN_VALUE || maxXDelta > Integer.MAX_VALUE ||
                minZDelta < Integer.MIN_VALUE || minZDelta > Integer.MAX_VALUE ||
                maxZDelta < Integer.MIN_VALUE || maxZDelta > Integer.MAX_VALUE) {
            return false;
        }
        // The preview is reread afterwards, so it reflects what adjustBounds actually stored
        // rather than adjusted.
        warehouse.adjustBounds((int) minXDelta, (int) maxXDelta, (int) minZDelta, (int) maxZDelta);
        previewMin = warehouse.getBoundsMin();
        previewMax = warehouse.getBoundsMax();
        m_38946_();
        return true;
    }

    /**
     * Changes only the preview, never the warehouse. The deltas serve just to refuse moves that
     * overflow int, and a null result leaves the preview untouched.
     */
    public void previewButton(int id) {
        if (warehouse == null) {
            return;
        }
        WorksiteBoundsGeometry.Bounds adjusted =
                WorksiteBoundsGeometry.adjustButton(pos, previewMin, previewMax, 16, id);
        if (adjusted != null) {
            long minXDelta = (long) adjusted.min().m_123341_() - (long) previewMin.m_123341_();
            long maxXDelta = (long) adjusted.max().m_123341_() - (long) previewMax.m_123341_();
            long minZDelta = (long) adjusted.min().m_123343_() - (long) previewMin.m_123343_();
            long maxZDelta = (long) adjusted.max().m_123343_() - (long) previewMax.m_123343_();
            if (minXDelta < Integer.MIN_VALUE || minXDelta > Integer.MAX_VALUE ||
                    maxXDelta < Integer.MIN_VALUE || maxXDelta > Integer.MAX_VALUE ||
                    minZDelta < Integer.MIN_VALUE || minZDelta > Integer.MAX_VALUE ||
                    maxZDelta < Integer.MIN_VALUE || maxZDelta > Integer.MAX_VALUE) {
                return;
            }
            previewMin = adjusted.min();
            previewMax = adjusted.max();
        }
    }

    public BlockPos getBoundsMin() {
        // Collapses to the control block's own position when no warehouse was found.
        return warehouse == null ? pos : previewMin;
    }

    public BlockPos getBoundsMax() {
        return warehouse == null ? pos : previewMax;
    }

    public BlockPos getWorksitePos() {
        return pos;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Delegates to m_38889_ with a level access for the player's level at pos and the
        // registered warehouse control block.
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player,
                AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_CONTROL));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns the empty stack for every index.
        return ItemStack.f_41583_;
    }
}
