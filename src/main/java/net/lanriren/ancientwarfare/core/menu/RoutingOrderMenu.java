/*
 * Opens an editor for the routing order item held in one hand. The menu holds only the player's 36
 * inventory slots, and every edit arrives as a numeric button id. The button handler decodes each
 * id into an entry index, plus a slot for filters, and passes it to RoutingOrderData, which
 * changes the held stack. The static button helpers build those ids, so they and the decoding must
 * share the same bases and the same 12-slot packing. The stack is looked up from the hand on each
 * call rather than kept, so edits land on whatever the player holds at that moment.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.npc.RoutingOrderData;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public class RoutingOrderMenu extends AbstractContainerMenu {
    /**
     * Each base opens a range of ids, and an entry index is added to it. Indexes must stay below
     * 100 so that base plus index stays inside its own range, because the handler tests the ranges
     * from the top base downward.
     */
    public static final int BUTTON_SIDE_BASE = 100;
    public static final int BUTTON_TYPE_BASE = 200;
    public static final int BUTTON_REMOVE_BASE = 300;
    public static final int BUTTON_MOVE_UP_BASE = 400;
    public static final int BUTTON_MOVE_DOWN_BASE = 500;
    public static final int BUTTON_IGNORE_DAMAGE_BASE = 600;
    public static final int BUTTON_IGNORE_TAG_BASE = 700;
    public static final int BUTTON_FILTER_SLOT_BASE = 1000;

    private final Inventory playerInventory;
    private final InteractionHand hand;

    public RoutingOrderMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.ROUTING_ORDER_MENU), containerId);
        this.playerInventory = playerInventory;
        this.hand = hand;
        addPlayerInventorySlots(playerInventory, 47, 156);
    }

    /**
     * Returns the stack in the hand itself, so edits made through RoutingOrderData change the
     * player's actual item.
     */
    public ItemStack getRoutingOrderStack() {
        return playerInventory.f_35978_.m_21120_(hand);
    }

    public List<RoutingOrderData.RouteEntry> getEntries() {
        return RoutingOrderData.getEntries(getRoutingOrderStack());
    }

    /**
     * Decodes a button id and applies the edit to the held routing order. The returned flag
     * reports whether the edit was handled or changed something. Every id is refused while the
     * hand holds anything other than a routing order.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        ItemStack stack = getRoutingOrderStack();
        if (!AWCoreRegistryAccess.is(stack, AWCoreIds.ROUTING_ORDER)) {
            return false;
        }
        // The tests run from the highest base down, so each branch only sees ids below the
        // previous base. For example, id 1027 leaves 27, which is entry 2, slot 3, and the stack
        // the menu is carrying is passed in as that filter.
        if (id >= BUTTON_FILTER_SLOT_BASE) {
            // Filter buttons pack the entry index and its slot (12 slots per entry)
            int encoded = id - BUTTON_FILTER_SLOT_BASE;
            return RoutingOrderData.setFilter(stack, encoded / 12, encoded % 12, m_142621_());
        }
        if (id >= BUTTON_IGNORE_TAG_BASE) {
            RoutingOrderData.toggleIgnoreTag(stack, id - BUTTON_IGNORE_TAG_BASE);
            return true;
        }
        if (id >= BUTTON_IGNORE_DAMAGE_BASE) {
            RoutingOrderData.toggleIgnoreDamage(stack, id - BUTTON_IGNORE_DAMAGE_BASE);
            return true;
        }
        if (id >= BUTTON_MOVE_DOWN_BASE) {
            return RoutingOrderData.moveEntryDown(stack, id - BUTTON_MOVE_DOWN_BASE);
        }
        if (id >= BUTTON_MOVE_UP_BASE) {
            return RoutingOrderData.moveEntryUp(stack, id - BUTTON_MOVE_UP_BASE);
        }
        // Side and type carry explicit upper bounds because they are tested before remove. Without
        // them, ids 200 to 399 would all fall into the side branch.
        if (id >= BUTTON_SIDE_BASE && id < BUTTON_TYPE_BASE) {
            RoutingOrderData.cycleSide(stack, id - BUTTON_SIDE_BASE);
            return true;
        }
        if (id >= BUTTON_TYPE_BASE && id < BUTTON_REMOVE_BASE) {
            RoutingOrderData.cycleRouteType(stack, id - BUTTON_TYPE_BASE);
            return true;
        }
        if (id >= BUTTON_REMOVE_BASE) {
            return RoutingOrderData.removeEntry(stack, id - BUTTON_REMOVE_BASE);
        }
        // Ids below 100 match no button.
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while the hand still holds the same stack object and that
        // stack is still a routing order. Swapping or using up the item ends its validity.
        return player.m_21120_(hand) == getRoutingOrderStack() && AWCoreRegistryAccess.is(getRoutingOrderStack(), AWCoreIds.ROUTING_ORDER);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click transfer does nothing, since the menu has only player slots.
        return ItemStack.f_41583_;
    }

    public static int sideButton(int index) {
        return BUTTON_SIDE_BASE + index;
    }

    public static int typeButton(int index) {
        return BUTTON_TYPE_BASE + index;
    }

    public static int removeButton(int index) {
        return BUTTON_REMOVE_BASE + index;
    }

    public static int moveUpButton(int index) {
        return BUTTON_MOVE_UP_BASE + index;
    }

    public static int moveDownButton(int index) {
        return BUTTON_MOVE_DOWN_BASE + index;
    }

    public static int ignoreDamageButton(int index) {
        return BUTTON_IGNORE_DAMAGE_BASE + index;
    }

    public static int ignoreTagButton(int index) {
        return BUTTON_IGNORE_TAG_BASE + index;
    }

    /**
     * Inverse of the decoding in the button handler: entry 2, slot 3 gives 1000 + 24 + 3 = 1027.
     * The slot must be 0 to 11, or the id spills into the next entry.
     */
    public static int filterSlotButton(int entryIndex, int slot) {
        return BUTTON_FILTER_SLOT_BASE + entryIndex * 12 + slot;
    }

    /**
     * Adds the three main rows, inventory indexes 9 to 35, in 18-pixel steps. Then it adds the
     * hotbar, indexes 0 to 8, 58 pixels below the first row, which leaves a 4-pixel gap after the
     * 54 pixels of rows. For example, row 1, column 2 is index 20 at x + 36, y + 18.
     */
    private void addPlayerInventorySlots(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }
}
