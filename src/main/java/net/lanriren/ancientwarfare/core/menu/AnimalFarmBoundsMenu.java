/*
 * Edits the rectangular bounds of an animal farm at a position through numbered ids. m_6366_
 * checks that the caller is the player who opened the menu and that the farm is still in place. It
 * then asks WorksiteBoundsGeometry.adjustButton for new bounds, turns the difference into per-edge
 * deltas for the farm's adjustBounds, and copies the result into the preview. previewButton runs
 * the same geometry on the preview corners only, without touching the farm. getBoundsMin and
 * getBoundsMax report those preview corners.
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
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;

public class AnimalFarmBoundsMenu extends AbstractContainerMenu {
    /**
     * Id values passed to m_6366_ and previewButton and handed unchanged to
     * WorksiteBoundsGeometry.adjustButton, which decides what each one does.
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
    private final AnimalFarmBlockEntity animalFarm;
    /**
     * Local copy of the bounds shown by the menu; starts as the farm's bounds, or as pos for both
     * corners when no farm is found.
     */
    private BlockPos previewMin;
    private BlockPos previewMax;

    public AnimalFarmBoundsMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.ANIMAL_FARM_BOUNDS), containerId);
        this.pos = pos;
        this.level = playerInventory.f_35978_.m_9236_();
        this.owner = playerInventory.f_35978_;
        BlockEntity blockEntity = level.m_7702_(pos);
        animalFarm = blockEntity instanceof AnimalFarmBlockEntity farm ? farm : null;
        previewMin = animalFarm == null ? pos : animalFarm.getBoundsMin();
        previewMax = animalFarm == null ? pos : animalFarm.getBoundsMax();
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Rejects the id unless all of these hold: a farm was found, level.f_46443_ is false, the
        // player is the one whose inventory built the menu and is in the same level, m_5833_
        // returns false, f_36096_ is this menu, m_6875_ passes, and the block entity at pos is
        // still the same farm instance.
        if (animalFarm == null
                || level.f_46443_
                || player != owner
                || player.m_9236_() != level
                || player.m_5833_()
                || player.f_36096_ != this
                || !m_6875_(player)
                || level.m_7702_(pos) != animalFarm) {
            return false;
        }
        BlockPos min = animalFarm.getBoundsMin();
        BlockPos max = animalFarm.getBoundsMax();
        // A null result leaves the farm unchanged and makes the call report false.
        WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjustButton(pos, min, max, animalFarm.getMaxBoundsWidth(), id);
        if (adjusted == null) {
            return false;
        }
        // Deltas are computed in long so that a difference of two int coordinates cannot wrap;
        // e.g. 2147483647 minus -1 is 2147483648, which the check below rejects instead of casting
        // it to a negative int.
        long minXDelta = (long) adjusted.min().m_123341_() - min.m_123341_();
        long maxXDelta = (long) adjusted.max().m_123341_() - max.m_123341_();
        long minZDelta = (long) adjusted.min().m_123343_() - min.m_123343_();
        long maxZDelta = (long) adjusted.max().m_123343_() - max.m_123343_();
        if (minXDelta < Integer.MIN_VALUE
                || minXDelta > Integer.MAX_VALUE
                || maxXDelta < Integer.MIN_VALUE
                || maxXDelta > Integer.MAX_VALUE
                || minZDelta < Integer.MIN_VALUE
                || minZDelta > Integer.MAX_VALUE
                || maxZDelta < Integer.MIN_VALUE
                || maxZDelta > Integer.MAX_VALUE) {
            return false;
        }
        animalFarm.adjustBounds((int) minXDelta, (int) maxXDelta, (int) minZDelta, (int) maxZDelta);
        // The preview is reread from the farm rather than taken from adjusted, so it shows what
        // the farm reports after adjustBounds.
        previewMin = animalFarm.getBoundsMin();
        previewMax = animalFarm.getBoundsMax();
        m_38946_();
        return true;
    }

    public void previewButton(int id) {
        if (animalFarm == null) {
            return;
        }
        WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjustButton(pos, previewMin, previewMax, animalFarm.getMaxBoundsWidth(), id);
        if (adjusted == null) {
            return;
        }
        // Same overflow guard as m_6366_, but measured against the preview corners, so repeated
        // preview steps build up locally without reaching the farm.
        long minXDelta = (long) adjusted.min().m_123341_() - previewMin.m_123341_();
        long maxXDelta = (long) adjusted.max().m_123341_() - previewMax.m_123341_();
        long minZDelta = (long) adjusted.min().m_123343_() - previewMin.m_123343_();
        long maxZDelta = (long) adjusted.max().m_123343_() - previewMax.m_123343_();
        if (minXDelta < Integer.MIN_VALUE
                || minXDelta > Integer.MAX_VALUE
                || maxXDelta < Integer.MIN_VALUE
                || maxXDelta > Integer.MAX_VALUE
                || minZDelta < Integer.MIN_VALUE
                || minZDelta > Integer.MAX_VALUE
                || maxZDelta < Integer.MIN_VALUE
                || maxZDelta > Integer.MAX_VALUE) {
            return;
        }
        previewMin = adjusted.min();
        previewMax = adjusted.max();
    }

    public BlockPos getBoundsMin() {
        return animalFarm == null ? pos : previewMin;
    }

    public BlockPos getBoundsMax() {
        return animalFarm == null ? pos : previewMax;
    }

    public BlockPos getWorksitePos() {
        return pos;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.ANIMAL_FARM));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
