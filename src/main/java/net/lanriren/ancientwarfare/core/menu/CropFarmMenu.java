/*
 * Lays out the item slots for a crop farm at a given block position and routes three numbered
 * buttons to other menus. The constructor looks up the block entity at pos, falls back to a plain
 * 38-slot container when none is there, and adds farm slots grid by grid before the player's
 * inventory. The slot subclasses ask the farm whether an item fits, so they admit nothing when the
 * fallback container is used. The container hears of the player when the menu is built and again
 * on close.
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
import net.lanriren.ancientwarfare.core.tile.CropFarmBlockEntity;

public class CropFarmMenu extends AbstractContainerMenu
{
    public static final int SIDES_BUTTON = 0;
    public static final int BOUNDS_BUTTON = 1;
    public static final int CONTROL_BUTTON = 2;

    private final Container container;
    private final BlockPos pos;
    private final Level level;

    public CropFarmMenu(int containerId, Inventory playerInventory, BlockPos pos)
    {
        super(AWCoreRegistryAccess.menu(AWCoreIds.CROP_FARM), containerId);
        this.pos = pos;
        level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof CropFarmBlockEntity cropFarm)
        {
            container = cropFarm;
        }
        else
        {
            // 38 covers farm indices 0 to 37, so every slot index added below stays in range.
            container = new SimpleContainer(38);
        }

        // Paired with container.m_5785_ in m_6877_.
        container.m_5856_(playerInventory.f_35978_);
        // Slots 0-26 storage, 27-29 plantables, 30-32 misc items, 33-37 upgrades
        addSlotGrid(container, 0, 8, 18, 9, 3, Slot::new);
        addSlotGrid(container, 27, 8, 84, 3, 1, (container, index, x, y) -> new PlantableSlot(container, index, x, y));
        addSlotGrid(container, 33, 80, 84, 5, 1, (container, index, x, y) -> new WorksiteUpgradeSlot(container, index, x, y, 33, 5, false));
        addSlotGrid(container, 30, 8, 114, 3, 1, (container, index, x, y) -> new MiscSlot(container, index, x, y));
        addPlayerInventory(playerInventory, 8, 140);
    }

    @Override
    public boolean m_6366_(Player player, int id)
    {
        // Each branch acts only when f_46443_ is false; otherwise the superclass result is
        // returned. The sides menu opens without checking the block entity, unlike the other two.
        if (id == SIDES_BUTTON && !level.f_46443_)
        {
            // The writer puts pos in the buffer so the opened menu is built for the same block.
            AWCorePlatform.openMenu(player, new SimpleMenuProvider(
                (containerId, inventory, unused) -> new WorksiteSideConfigMenu(containerId, inventory, pos),
                Component.m_237115_("container.ancientwarfare.worksite_side_config")), buffer -> buffer.m_130064_(pos));
            return true;
        }
        else if (id == BOUNDS_BUTTON && !level.f_46443_ && level.m_7702_(pos) instanceof CropFarmBlockEntity cropFarm)
        {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider(
                (containerId, inventory, unused) -> cropFarm.createBoundsMenu(containerId, inventory),
                Component.m_237115_("container.ancientwarfare.crop_farm_bounds")), buffer -> buffer.m_130064_(pos));
            return true;
        }
        else if (id == CONTROL_BUTTON && !level.f_46443_ && level.m_7702_(pos) instanceof CropFarmBlockEntity cropFarm)
        {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider(
                (containerId, inventory, unused) -> cropFarm.createControlMenu(containerId, inventory),
                Component.m_237115_("container.ancientwarfare.crop_farm_control")), buffer -> buffer.m_130064_(pos));
            return true;
        }
        return super.m_6366_(player, id);
    }

    /**
     * Fills row by row on an 18-pixel pitch. Example: firstSlot 33, 5 columns, row 0, col 2 gives
     * index 35 at x 80+36=116, y 84.
     */
    private void addSlotGrid(Container container, int firstSlot, int x, int y, int columns, int rows, SlotFactory factory)
    {
        for (int row = 0; row < rows; row++)
        {
            for (int col = 0; col < columns; col++)
            {
                int index = firstSlot + row * columns + col;
                m_38897_(factory.create(container, index, x + col * 18, y + row * 18));
            }
        }
    }

    /**
     * The three main rows use player indices 9-35; the hotbar uses 0-8 at y+58, a 4-pixel gap
     * below the third row at y+36.
     */
    private void addPlayerInventory(Inventory playerInventory, int x, int y)
    {
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++)
        {
            m_38897_(new Slot(playerInventory, col, x + col * 18, y + 58));
        }
    }

    @Override
    public boolean m_6875_(Player player)
    {
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.CROP_FARM));
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6877_(Player player)
    {
        // The superclass close runs first, then the container is told the player left.
        super.m_6877_(player);
        container.m_5785_(player);
    }

    private interface SlotFactory
    {
        Slot create(Container container, int index, int x, int y);
    }

    /**
     * Admits a stack only when the slot's container is a CropFarmBlockEntity that reports it
     * plantable.
     */
    private class PlantableSlot extends Slot
    {
        private PlantableSlot(Container container, int index, int x, int y)
        {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack)
        {
            return f_40218_ instanceof CropFarmBlockEntity cropFarm && cropFarm.isPlantable(stack);
        }
    }

    /**
     * Same check as PlantableSlot, using the farm's misc-item test.
     */
    private class MiscSlot extends Slot
    {
        private MiscSlot(Container container, int index, int x, int y)
        {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack)
        {
            return f_40218_ instanceof CropFarmBlockEntity cropFarm && cropFarm.isMiscItem(stack);
        }
    }
}
