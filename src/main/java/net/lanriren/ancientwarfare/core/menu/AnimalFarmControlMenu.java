/*
 * Pages through the animal types an animal farm supports, showing a limit for each type and
 * raising or lowering it by one. m_6366_ decodes an id into a page change or into a row and
 * direction. When level.f_46443_ is true it changes only the local previewLimits array; otherwise
 * it updates the farm and rereads the stored limit. The row accessors map a visible row to an
 * index using the current page.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;

public class AnimalFarmControlMenu extends AbstractContainerMenu {
    public static final int ROWS_PER_PAGE = 8;
    /**
     * The page-turn ids sit above the row ids, which run from 0 to 2*ROWS_PER_PAGE-1 = 15.
     */
    public static final int PREV_PAGE = 1000;
    public static final int NEXT_PAGE = 1001;

    private final BlockPos pos;
    private final Level level;
    private final AnimalFarmBlockEntity animalFarm;
    /**
     * One entry per supported type, in the same order as SUPPORTED_ANIMAL_TYPES; filled from the
     * farm, or with 0 when no farm is found.
     */
    private final int[] previewLimits = new int[AnimalFarmBlockEntity.SUPPORTED_ANIMAL_TYPES.length];
    private int page;

    public AnimalFarmControlMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.ANIMAL_FARM_CONTROL), containerId);
        this.pos = pos;
        this.level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        animalFarm = blockEntity instanceof AnimalFarmBlockEntity farm ? farm : null;
        for (int i = 0; i < previewLimits.length; i++) {
            previewLimits[i] = animalFarm == null ? 0 : animalFarm.getAnimalLimit(AnimalFarmBlockEntity.SUPPORTED_ANIMAL_TYPES[i]);
        }
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (id == PREV_PAGE) {
            page = Math.max(0, page - 1);
            return true;
        }
        if (id == NEXT_PAGE) {
            page = Math.min(getPageCount() - 1, page + 1);
            return true;
        }
        // Row ids are row*2+action, where action 0 lowers the limit and any other action raises
        // it; e.g. id 5 on page 1 is row 2, raise, at index 1*8+2 = 10.
        int visibleRow = id / 2;
        int action = id % 2;
        int index = page * ROWS_PER_PAGE + visibleRow;
        if (visibleRow < 0 || visibleRow >= ROWS_PER_PAGE || index < 0 || index >= previewLimits.length) {
            return false;
        }
        int delta = action == 0 ? -1 : 1;
        if (level.f_46443_) {
            // The local preview is clamped at 0 here; on the other path the shown value is reread
            // from the farm after adjustAnimalLimit.
            previewLimits[index] = Math.max(0, previewLimits[index] + delta);
            return true;
        }
        if (animalFarm == null) {
            return false;
        }
        animalFarm.adjustAnimalLimit(AnimalFarmBlockEntity.SUPPORTED_ANIMAL_TYPES[index], delta);
        previewLimits[index] = animalFarm.getAnimalLimit(AnimalFarmBlockEntity.SUPPORTED_ANIMAL_TYPES[index]);
        m_38946_();
        return true;
    }

    public void previewButton(int id) {
        // Passes a null player; m_6366_ never reads the player, so this only replays the id
        // against the menu's own state.
        m_6366_(null, id);
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        // Ceiling division with a minimum of 1; e.g. 9 types at 8 rows per page give (9+7)/8 = 2
        // pages, and an empty list still gives 1.
        return Math.max(1, (AnimalFarmBlockEntity.SUPPORTED_ANIMAL_TYPES.length + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
    }

    public ResourceLocation getAnimalType(int visibleRow) {
        int index = page * ROWS_PER_PAGE + visibleRow;
        return index < 0 || index >= AnimalFarmBlockEntity.SUPPORTED_ANIMAL_TYPES.length ? null : AnimalFarmBlockEntity.SUPPORTED_ANIMAL_TYPES[index];
    }

    public int getAnimalLimit(int visibleRow) {
        int index = page * ROWS_PER_PAGE + visibleRow;
        return index < 0 || index >= previewLimits.length ? 0 : previewLimits[index];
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
