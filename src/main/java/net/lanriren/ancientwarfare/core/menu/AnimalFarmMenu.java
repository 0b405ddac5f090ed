/*
 * Main inventory menu for an animal farm. It lays out the farm's 38 container slots in groups with
 * item filters, adds the player inventory, and turns three ids into openings of the side config,
 * bounds and control menus for the same position. When no farm block entity is at the position, a
 * new 38-slot SimpleContainer is used instead, so the layout still builds. The m_5856_ call on the
 * container in the constructor is matched by m_5785_ in m_6877_.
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
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;

public class AnimalFarmMenu extends AbstractContainerMenu {
    public static final int SIDES_BUTTON = 0;
    public static final int BOUNDS_BUTTON = 1;
    public static final int CONTROL_BUTTON = 2;

    private final Container container;
    private final BlockPos pos;
    private final Level level;

    public AnimalFarmMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.ANIMAL_FARM), containerId);
        this.pos = pos;
        this.level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof AnimalFarmBlockEntity animalFarm) {
            container = animalFarm;
        } else {
            // 38 covers every container index used below: 27 general, 3 food, 3 tool and 5 upgrade
            // slots.
            container = new SimpleContainer(38);
        }
        container.m_5856_(playerInventory.f_35978_);

        // Slot layout: indices 0-26 form a 9x3 grid, 27-29 are filtered by isFoodItem, 30-32 by
        // isToolItem, and 33-37 are WorksiteUpgradeSlot instances; cells are 18 units apart.
        addSlotGrid(container, 0, 8, 18, 9, 3, Slot::new);
        addSlotGrid(container, 27, 8, 84, 3, 1, (c, i, x, y) -> new FoodSlot(c, i, x, y));
        addSlotGrid(container, 30, 8, 114, 3, 1, (c, i, x, y) -> new ToolSlot(c, i, x, y));
        addSlotGrid(container, 33, 80, 84, 5, 1, (c, i, x, y) -> new WorksiteUpgradeSlot(c, i, x, y, 33, 5, false));
        // Player slots are added after the container's, so they take menu indices 38 onward.
        addPlayerInventory(playerInventory, 8, 140);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Each id opens a further menu only when level.f_46443_ is false, writing pos into the
        // opening buffer; the bounds and control cases also require the farm to still be at pos.
        // Other ids, and these ids when the checks fail, fall through to the superclass.
        if (id == SIDES_BUTTON && !level.f_46443_) {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, p) ->
                    new WorksiteSideConfigMenu(containerId, inventory, pos), Component.m_237115_("container.ancientwarfare.worksite_side_config")), buffer -> buffer.m_130064_(pos));
            return true;
        }
        if (id == BOUNDS_BUTTON && !level.f_46443_ && level.m_7702_(pos) instanceof AnimalFarmBlockEntity animalFarm) {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, p) ->
                    animalFarm.createBoundsMenu(containerId, inventory), Component.m_237115_("container.ancientwarfare.animal_farm_bounds")), buffer -> buffer.m_130064_(pos));
            return true;
        }
        if (id == CONTROL_BUTTON && !level.f_46443_ && level.m_7702_(pos) instanceof AnimalFarmBlockEntity animalFarm) {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, p) ->
                    animalFarm.createControlMenu(containerId, inventory), Component.m_237115_("container.ancientwarfare.animal_farm_control")), buffer -> buffer.m_130064_(pos));
            return true;
        }
        return super.m_6366_(player, id);
    }

    private void addSlotGrid(Container container, int firstSlot, int x, int y, int columns, int rows, SlotFactory factory) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // The container index advances row by row; e.g. firstSlot 0, row 1, col 2 gives
                // index 0+9+2 = 11, placed at x+36, y+18.
                int index = firstSlot + row * columns + col;
                m_38897_(factory.create(container, index, x + col * 18, y + row * 18));
            }
        }
    }

    private void addPlayerInventory(Inventory playerInventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9-35 fill the three upper rows, and 0-8 fill the bottom row
                // placed 58 below y.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, x + col * 18, y + 58));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.ANIMAL_FARM));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }

    private interface SlotFactory {
        Slot create(Container container, int index, int x, int y);
    }

    private class FoodSlot extends Slot {
        private FoodSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Accepts a stack only when f_40218_ is an AnimalFarmBlockEntity whose isFoodItem
            // approves it, so nothing is accepted when the menu built its own SimpleContainer.
            return f_40218_ instanceof AnimalFarmBlockEntity animalFarm && animalFarm.isFoodItem(stack);
        }
    }

    private class ToolSlot extends Slot {
        private ToolSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Same rule as FoodSlot, using isToolItem.
            return f_40218_ instanceof AnimalFarmBlockEntity animalFarm && animalFarm.isToolItem(stack);
        }
    }
}
