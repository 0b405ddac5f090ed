/*
 * Provides a menu with no slots holding one setting, auto-till, for the crop farm at pos. A
 * TOGGLE_AUTO_TILL press flips the block entity's setting on the server, while previewButton flips
 * only previewAutoTill; autoTill() reads the preview on the client and the block entity on the
 * server.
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
import net.lanriren.ancientwarfare.core.tile.CropFarmBlockEntity;

public class CropFarmControlMenu extends AbstractContainerMenu {
    public static final int TOGGLE_AUTO_TILL = 0;

    private final BlockPos pos;
    private final Level level;
    private final CropFarmBlockEntity cropFarm;
    /**
     * Seeded from the farm when the menu opens; false when no crop farm is at pos.
     */
    private boolean previewAutoTill;

    public CropFarmControlMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.CROP_FARM_CONTROL), containerId);
        this.pos = pos;
        this.level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        this.cropFarm = blockEntity instanceof CropFarmBlockEntity farm ? farm : null;
        this.previewAutoTill = cropFarm != null && cropFarm.autoTill();
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only the server changes the farm; any other id or a missing farm returns false.
        if (id == TOGGLE_AUTO_TILL && cropFarm != null && !level.f_46443_) {
            cropFarm.toggleAutoTill();
            previewAutoTill = cropFarm.autoTill();
            return true;
        }
        return false;
    }

    /**
     * Each press inverts the preview, so two presses cancel out; the preview is set from the farm
     * only at construction.
     */
    public void previewButton(int id) {
        if (id == TOGGLE_AUTO_TILL) {
            previewAutoTill = !previewAutoTill;
        }
    }

    public boolean autoTill() {
        // On the server with no farm this reads false rather than the preview.
        return level.f_46443_ ? previewAutoTill : cropFarm != null && cropFarm.autoTill();
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.CROP_FARM));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
