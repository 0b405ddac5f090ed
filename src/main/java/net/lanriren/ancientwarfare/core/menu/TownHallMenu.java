/*
 * Shows a town hall's 27 storage slots above the player's inventory and moves stacks between the
 * two on shift-click. When the block entity at the position is a town hall, it is the container,
 * so slots edit its inventory directly and its death notices can be read. Otherwise a fresh empty
 * 27-slot container is used, and the notice list comes back empty. The container is notified when
 * the menu opens and again when it is removed. Menu indexes 0 to 26 belong to the town hall and 27
 * onward to the player, a split the transfer logic depends on.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.TownHallBlockEntity;

public class TownHallMenu extends AbstractContainerMenu {
    private static final int TOWN_HALL_SLOTS = 27;

    private final Container container;
    private final BlockPos pos;

    public TownHallMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.TOWN_HALL_MENU), containerId);
        this.pos = pos;

        Level level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        // Any other block entity, or none at all, falls back to a new container of the same size
        // so that the slot layout stays identical.
        if (blockEntity instanceof TownHallBlockEntity townHall) {
            container = townHall;
        } else {
            container = new SimpleContainer(TOWN_HALL_SLOTS);
        }

        // Paired with the close notification in the removal override.
        container.m_5856_(playerInventory.f_35978_);
        // Nine columns by three rows, starting at container index 0, fill menu indexes 0 to 26.
        addSlotGrid(container, 0, 8, 22, 9, 3);
        addPlayerInventory(playerInventory, 8, 92);
    }

    public List<TownHallBlockEntity.NpcDeathEntry> getDeathNotices() {
        return container instanceof TownHallBlockEntity townHall ? townHall.getDeathNotices() : List.of();
    }

    private void addSlotGrid(Container container, int firstSlot, int x, int y, int columns, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int index = firstSlot + row * columns + col;
                // Grid cells past the container's size get no slot.
                if (index < container.m_6643_()) {
                    m_38897_(new Slot(container, index, x + col * 18, y + row * 18));
                }
            }
        }
    }

    private void addPlayerInventory(Inventory playerInventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, x + col * 18, y + 58));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.TOWN_HALL));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Out-of-range indexes and empty slots return an empty stack, meaning nothing moved.
        if (index < 0 || index >= f_38839_.size()) {
            return ItemStack.f_41583_;
        }
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Town hall slots move into the player range, filling from the last slot backward. Player
        // slots move into the town hall range in order.
        if (index < TOWN_HALL_SLOTS) {
            if (!m_38903_(stack, TOWN_HALL_SLOTS, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            if (!m_38903_(stack, 0, TOWN_HALL_SLOTS, false)) {
                return ItemStack.f_41583_;
            }
        }
        // A fully moved stack is replaced by empty; a partly moved one only marks the slot as
        // changed.
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // Example: 64 items with room for 20 leaves 44. The count differs, so the take hook runs,
        // changes are broadcast, and a copy of the original 64 is returned.
        if (stack.m_41613_() == original.m_41613_()) {
            return ItemStack.f_41583_;
        }
        slot.m_142406_(player, stack);
        m_38946_();
        return original;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Ends the container's open session for this player after the base class has handled the
        // menu's removal.
        container.m_5785_(player);
    }
}
