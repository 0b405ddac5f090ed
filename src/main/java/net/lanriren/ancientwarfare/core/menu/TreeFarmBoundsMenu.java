/*
 * Lets a player move the edges of a tree farm's rectangular work area while the screen shows a
 * local preview box. The constructor looks up the block entity at pos once and seeds previewMin
 * and previewMax from its bounds, or from pos alone when no farm is there. previewButton moves
 * only the preview. m_6366_ runs the same button id through WorksiteBoundsGeometry.adjustButton
 * against the block entity's real bounds, applies the change as per-edge deltas after a chain of
 * guards, and then copies the stored bounds back into the preview.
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
import net.lanriren.ancientwarfare.core.tile.TreeFarmBlockEntity;

public class TreeFarmBoundsMenu extends AbstractContainerMenu {
    /**
     * Button ids passed unchanged as the id argument of WorksiteBoundsGeometry.adjustButton;
     * previewButton and m_6366_ take the same numbers.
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
    private final TreeFarmBlockEntity treeFarm;
    /**
     * Mutable preview corners returned by getBoundsMin/getBoundsMax; m_6366_ overwrites them from
     * the block entity after each applied change.
     */
    private BlockPos previewMin;
    private BlockPos previewMax;

    public TreeFarmBoundsMenu(int id, Inventory inventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.TREE_FARM_BOUNDS), id);
        this.pos = pos;
        level = inventory.f_35978_.m_9236_();
        owner = inventory.f_35978_;
        BlockEntity blockEntity = level.m_7702_(pos);
        // Null when the block entity at pos is missing or of another type; every method then
        // either does nothing or reports pos.
        treeFarm = blockEntity instanceof TreeFarmBlockEntity farm ? farm : null;
        previewMin = treeFarm == null ? pos : treeFarm.getBoundsMin();
        previewMax = treeFarm == null ? pos : treeFarm.getBoundsMax();
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Rejects the click unless a farm was found, level.f_46443_ is false, the clicker is the
        // player who opened the menu and is in the same level, m_5833_ is false, its f_36096_ is
        // this menu, m_6875_ passes, and pos still holds the very block entity captured at
        // construction, so a replaced block entity is never edited.
        if (treeFarm == null || level.f_46443_ || player != owner || player.m_9236_() != level ||
                player.m_5833_() || player.f_36096_ != this || !m_6875_(player) ||
                level.m_7702_(pos) != treeFarm) {
            return false;
        }
        // Uses the block entity's current bounds, not the preview, so a preview that has drifted
        // cannot make the stored box move by the wrong amount.
        BlockPos min = treeFarm.getBoundsMin();
        BlockPos max = treeFarm.getBoundsMax();
        WorksiteBoundsGeometry.Bounds adjusted =
                WorksiteBoundsGeometry.adjustButton(pos, min, max, treeFarm.getMaxBoundsWidth(), id);
        // A null result from the helper is reported as an unhandled click.
        if (adjusted == null) {
            return false;
        }
        // Differences are taken in long because subtracting two ints can overflow: a new min x of
        // 2147483647 against an old one of -1 gives 2147483648. That is above Integer.MAX_VALUE,
        // so the click is refused below instead of wrapping to a negative delta.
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
        // Reads the preview back from the block entity instead of using adjusted, so it shows
        // whatever adjustBounds actually stored.
        treeFarm.adjustBounds((int) minXDelta, (int) maxXDelta, (int) minZDelta, (int) maxZDelta);
        previewMin = treeFarm.getBoundsMin();
        previewMax = treeFarm.getBoundsMax();
        m_38946_();
        return true;
    }

    /**
     * Moves only the preview and never touches the block entity. The deltas are computed just to
     * refuse moves that overflow int, and the preview then takes adjusted's corners directly. A
     * null result leaves the preview unchanged.
     */
    public void previewButton(int id) {
        if (treeFarm == null) {
            return;
        }
        WorksiteBoundsGeometry.Bounds adjusted =
                WorksiteBoundsGeometry.adjustButton(pos, previewMin, previewMax, treeFarm.getMaxBoundsWidth(), id);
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
        // With no farm, the box collapses to the single worksite block.
        return treeFarm == null ? pos : previewMin;
    }

    public BlockPos getBoundsMax() {
        return treeFarm == null ? pos : previewMax;
    }

    public BlockPos getWorksitePos() {
        return pos;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Validity is delegated to m_38889_, with a level access built from the player's own level
        // at pos and the registered tree farm block.
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player,
                AWCoreRegistryAccess.block(AWCoreIds.TREE_FARM));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns the empty stack for every index, whichever slot is asked for.
        return ItemStack.f_41583_;
    }
}
