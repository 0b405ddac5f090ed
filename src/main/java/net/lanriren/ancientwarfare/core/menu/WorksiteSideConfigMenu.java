package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.SideConfigurableWorksite;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteInventoryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteRelativeSide;

/**
 * Menu for configuring sides of worksites. Handles changing side access modes via
 * {@link #m_6366_(Player, int)} calls. These change the mode of individual sides on the server
 * side and are synchronized to the client on menu updates.
 */
public class WorksiteSideConfigMenu extends AbstractContainerMenu {

    private final BlockPos pos;
    private final Level level; // obtained from player at init
    private final SideConfigurableWorksite worksite; // obtained from level/pos at init, null if not configurable
    private final WorksiteInventoryAccess[] previewAccess = new WorksiteInventoryAccess[WorksiteRelativeSide.values().length]; // for previewing changes on client side

    public WorksiteSideConfigMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.WORKSITE_SIDE_CONFIG), containerId);
        this.pos = pos;
        this.level = playerInventory.f_35978_.m_9236_();
        this.worksite = level.m_7702_(pos) instanceof SideConfigurableWorksite siteImpl ? siteImpl : null;
        for (WorksiteRelativeSide side : WorksiteRelativeSide.values()) {
            previewAccess[side.ordinal()] = getSideAccessFromWorksite(side); // for setting defaults on client side
        }
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // The button id is the ordinal of the side to cycle.
        if (worksite == null || level.f_46443_ || id < 0 || id >= WorksiteRelativeSide.values().length) {
            return false;
        }
        WorksiteRelativeSide side = WorksiteRelativeSide.values()[id];
        worksite.setSideAccess(side, worksite.getSideAccess(side).next());
        // Keeps the server copy of the preview in step with the worksite.
        previewAccess[side.ordinal()] = worksite.getSideAccess(side);
        // Marks the block entity changed so the new side mode is saved.
        if (level.m_7702_(pos) != null) level.m_7702_(pos).m_6596_();
        m_38946_(); // sync
        return true;
    }

    /**
     * Returns the current access type of the specified side. In case of being called on client side,
     * the value is the initial one plus button clicks reported to {@link #previewButton(int)}.
     */
    public WorksiteInventoryAccess getSideAccess(WorksiteRelativeSide side) {
        return level.f_46443_ ? previewAccess[side.ordinal()] : getSideAccessFromWorksite(side);
    }

    /**
     * Preview function to visually apply changes made on the client side.
     */
    public void previewButton(int id) {
        // Out-of-range ids are ignored, matching the server-side bound check.
        if (id >= 0 && id < previewAccess.length) {
            previewAccess[id] = previewAccess[id].next();
        }
    }

    /**
     * Gets the inventory access from the actual worksite, or NONE if there is no configurable worksite.
     */
    private WorksiteInventoryAccess getSideAccessFromWorksite(WorksiteRelativeSide side) {
        return worksite == null ? WorksiteInventoryAccess.NONE : worksite.getSideAccess(side);
    }

    public BlockPos getWorksitePos() {
        return pos;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Valid while the worksite opened here still stands at pos and the player is within reach.
        return level.m_7702_(pos) == worksite && m_38889_(
                ContainerLevelAccess.m_39289_(player.m_9236_(), pos),
                player,
                player.m_9236_().m_8055_(pos).m_60734_());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // No slots, so shift-click moves nothing.
        return ItemStack.f_41583_;
    }

}
