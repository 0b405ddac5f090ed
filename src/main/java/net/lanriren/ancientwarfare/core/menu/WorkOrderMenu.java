/*
 * Edits the work order item in the player's chosen hand through numbered buttons. Nothing is
 * cached: each getter and button rereads the hand stack and goes through WorkOrderData. Ids 0 and
 * 1 toggle priority and shift. From 10 upward, each entry gets three consecutive ids that
 * incrementButton, decrementButton and removeButton compute for the screen. The menu stays valid
 * only while that hand holds a work order, and shift-moving stacks is disabled.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.npc.WorkOrderData;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public class WorkOrderMenu extends AbstractContainerMenu {

    private final Player player;
    private final InteractionHand hand;

    public static final int BUTTON_TOGGLE_PRIORITY = 0;
    public static final int BUTTON_TOGGLE_SHIFT = 1;
    private static final int ENTRY_BUTTON_BASE = 10;
    private static final int ENTRY_BUTTON_STRIDE = 3;

    public WorkOrderMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.WORK_ORDER_MENU), containerId);
        this.player = playerInventory.f_35978_;
        this.hand = hand;

        addPlayerInventorySlots(playerInventory, 47, 156);
    }

    public ItemStack getWorkOrderStack() {
        return player.m_21120_(hand);
    }

    public List<WorkOrderData.WorkEntry> getEntries() {
        return WorkOrderData.getWorkEntries(getWorkOrderStack());
    }

    public WorkOrderData.PriorityType getPriorityType() {
        return WorkOrderData.getPriorityType(getWorkOrderStack());
    }

    public boolean isNightShift() {
        return WorkOrderData.isNightShift(getWorkOrderStack());
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        ItemStack stack = getWorkOrderStack();
        // Buttons act only while the hand still holds a work order.
        if (!AWCoreRegistryAccess.is(stack, AWCoreIds.WORK_ORDER)) return false;
        if (id == BUTTON_TOGGLE_PRIORITY) {
            WorkOrderData.togglePriority(stack);
            return true;
        }
        if (id == BUTTON_TOGGLE_SHIFT) {
            WorkOrderData.toggleShift(stack);
            return true;
        }
        // Ids 2–9 match no branch and are refused.
        if (id >= ENTRY_BUTTON_BASE) {
            int offset = id - ENTRY_BUTTON_BASE;
            int index = offset / ENTRY_BUTTON_STRIDE;
            // Id 17 gives offset 7, so index 2 and action 1, which decrements entry 2.
            int action = offset % ENTRY_BUTTON_STRIDE;
            if (action == 0) {
                WorkOrderData.incrementWorkLength(stack, index);
                return true;
            } else if (action == 1) {
                WorkOrderData.decrementWorkLength(stack, index);
                return true;
            } else if (action == 2) {
                // Remove returns WorkOrderData's result; the two length actions always report
                // success.
                return WorkOrderData.removeEntry(stack, index);
            }
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        return AWCoreRegistryAccess.is(player.m_21120_(hand), AWCoreIds.WORK_ORDER);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    public static int incrementButton(int index) {
        return ENTRY_BUTTON_BASE + index * ENTRY_BUTTON_STRIDE;
    }

    public static int decrementButton(int index) {
        return ENTRY_BUTTON_BASE + index * ENTRY_BUTTON_STRIDE + 1;
    }

    public static int removeButton(int index) {
        return ENTRY_BUTTON_BASE + index * ENTRY_BUTTON_STRIDE + 2;
    }

    /**
     * The three main rows start at y; the hotbar sits 58 below, so y 156 puts it at 214.
     */
    private void addPlayerInventorySlots(Inventory playerInventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, x + col * 18, y + 58));
        }
    }
}
