/*
 * Builds the main tree farm screen: grids of storage, plantable, upgrade and misc slots over the
 * farm at pos, then the player's inventory, and two buttons that open follow-up menus for side
 * configuration and bounds. When pos holds no TreeFarmBlockEntity, a fresh 38-slot SimpleContainer
 * is used instead, so every container index from 0 to 37 still exists. The constructor calls the
 * container's m_5856_ with the player, and m_6877_ pairs it with m_5785_. The plantable and misc
 * slots accept items only when their container is a real farm.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.TreeFarmBlockEntity;

public class TreeFarmMenu extends AbstractContainerMenu {
    /**
     * Ids checked in m_6366_; any other id goes to the superclass.
     */
    public static final int SIDES_BUTTON = 0;
    public static final int BOUNDS_BUTTON = 1;

    private final Container container;
    private final BlockPos pos;
    private final Level level;

    public TreeFarmMenu(int id, Inventory inventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.TREE_FARM), id);
        this.pos = pos;
        level = inventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof TreeFarmBlockEntity treeFarm) {
            // The farm itself is the container, so slot changes go straight into its inventory.
            container = treeFarm;
        } else {
            container = new SimpleContainer(38);
        }
        container.m_5856_(inventory.f_35978_);
        // Container indices: storage 0-26 in a 9x3 grid at (8,18), plantable 27-29 at (8,84), misc
        // 30-32 at (8,114), upgrades 33-37 at (80,84). The highest index, 37, matches the 38-slot
        // fallback.
        addSlotGrid(container, 0, 8, 18, 9, 3, Slot::new);
        addSlotGrid(container, 27, 8, 84, 3, 1, PlantableSlot::new);
        // Upgrade slots receive the grid's first index 33 and count 5, plus a false flag, in
        // addition to the usual position.
        addSlotGrid(container, 33, 80, 84, 5, 1,
                (c, i, x, y) -> new WorksiteUpgradeSlot(c, i, x, y, 33, 5, false));
        addSlotGrid(container, 30, 8, 114, 3, 1, MiscSlot::new);
        addPlayerInventory(inventory, 8, 140);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Opens the side-config menu for the same pos, passing pos through the buffer callback.
        if (id == SIDES_BUTTON && !level.f_46443_) {
            AWCorePlatform.openMenu(player,
                    new SimpleMenuProvider((i, p, pl) -> new WorksiteSideConfigMenu(i, p, pos),
                            Component.m_237115_("container.ancientwarfare.worksite_side_config")),
                    buf -> buf.m_130064_(pos));
            return true;
        }
        // Looks the farm up again instead of trusting container, because container may be the
        // SimpleContainer; without a farm the id falls through to the superclass.
        if (id == BOUNDS_BUTTON && !level.f_46443_ &&
                level.m_7702_(pos) instanceof TreeFarmBlockEntity treeFarm) {
            AWCorePlatform.openMenu(player,
                    new SimpleMenuProvider((i, p, pl) -> treeFarm.createBoundsMenu(i, p),
                            Component.m_237115_("container.ancientwarfare.tree_farm_bounds")),
                    buf -> buf.m_130064_(pos));
            return true;
        }
        return super.m_6366_(player, id);
    }

    private interface SlotFactory {
        Slot create(Container container, int index, int x, int y);
    }

    /**
     * Fills the grid row by row, giving each slot the index firstSlot + row * columns + col,
     * spaced 18 px apart. For example, storage row 2, column 4 is index 22, drawn at (80,54).
     */
    private void addSlotGrid(Container container, int firstSlot, int x, int y, int columns,
                             int rows, SlotFactory factory) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int index = firstSlot + row * columns + col;
                m_38897_(factory.create(container, index, x + col * 18, y + row * 18));
            }
        }
    }

    private void addPlayerInventory(Inventory inventory, int x, int y) {
        // The three main rows use inventory indices 9-35; row 1, column 0 is index 18 at y + 18.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        // Hotbar indices 0-8 sit 58 px below the top, leaving a 4 px gap after the three 18 px
        // rows.
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Stays open only while m_38889_ accepts the player for the tree farm block at pos.
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player,
                AWCoreRegistryAccess.block(AWCoreIds.TREE_FARM));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns the empty stack for every index.
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6877_(Player player) {
        // Releases the container with m_5785_ after the superclass handling, balancing the m_5856_
        // call in the constructor.
        super.m_6877_(player);
        container.m_5785_(player);
    }

    private class PlantableSlot extends Slot {
        private PlantableSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Rejects every stack when f_40218_ is not a TreeFarmBlockEntity, so the fallback
            // container cannot receive items in these slots.
            return f_40218_ instanceof TreeFarmBlockEntity treeFarm && treeFarm.isPlantable(stack);
        }
    }

    private class MiscSlot extends Slot {
        private MiscSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Same rule as PlantableSlot, with the farm's isMiscItem deciding.
            return f_40218_ instanceof TreeFarmBlockEntity treeFarm && treeFarm.isMiscItem(stack);
        }
    }
}
