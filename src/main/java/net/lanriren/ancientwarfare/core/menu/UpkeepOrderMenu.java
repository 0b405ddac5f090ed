/*
 * Edits the settings stored on an upkeep-order item held in one hand, and shows only the player's
 * inventory as slots. Each read goes through getUpkeepOrderStack, which fetches the held stack
 * again on every call instead of caching it. The buttons change that stack in place through
 * UpkeepOrderData, and only while it is still an upkeep order, which is also the rule m_6875_ uses
 * to keep the menu open.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.Optional;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.npc.UpkeepOrderData;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public class UpkeepOrderMenu extends AbstractContainerMenu {
    /**
     * Each id maps to exactly one UpkeepOrderData call in m_6366_.
     */
    public static final int BUTTON_CYCLE_SIDE = 0;
    public static final int BUTTON_AMOUNT_PLUS = 1;
    public static final int BUTTON_AMOUNT_MINUS = 2;
    public static final int BUTTON_CLEAR = 3;
    public static final int BUTTON_FOOD_PLUS = 4;
    public static final int BUTTON_FOOD_MINUS = 5;
    public static final int BUTTON_FOOD_SLOT = 6;

    private final Player player;
    private final InteractionHand hand;

    public UpkeepOrderMenu(int id, Inventory inventory, InteractionHand hand) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.UPKEEP_ORDER_MENU), id);
        player = inventory.f_35978_;
        this.hand = hand;
        addPlayerInventorySlots(inventory, 47, 156);
    }

    public ItemStack getUpkeepOrderStack() {
        // Reads the menu's own player field, not the player passed to m_6366_.
        return player.m_21120_(hand);
    }

    public Optional<UpkeepOrderData.UpkeepEntry> getEntry() {
        return UpkeepOrderData.getEntry(getUpkeepOrderStack());
    }

    public ItemStack getFoodTarget() {
        return UpkeepOrderData.getFoodTarget(getUpkeepOrderStack());
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        ItemStack stack = getUpkeepOrderStack();
        // If the hand no longer holds an upkeep order, every button is ignored and false is
        // returned.
        if (!AWCoreRegistryAccess.is(stack, AWCoreIds.UPKEEP_ORDER)) {
            return false;
        }
        if (id == BUTTON_CYCLE_SIDE) {
            UpkeepOrderData.cycleSide(stack);
            return true;
        }
        if (id == BUTTON_AMOUNT_PLUS) {
            UpkeepOrderData.incrementAmount(stack);
            return true;
        }
        if (id == BUTTON_AMOUNT_MINUS) {
            UpkeepOrderData.decrementAmount(stack);
            return true;
        }
        if (id == BUTTON_CLEAR) {
            UpkeepOrderData.clear(stack);
            return true;
        }
        if (id == BUTTON_FOOD_PLUS) {
            // The food count changes by exactly one step in either direction; any limits are left
            // to UpkeepOrderData.
            UpkeepOrderData.changeFoodCount(stack, 1);
            return true;
        }
        if (id == BUTTON_FOOD_MINUS) {
            UpkeepOrderData.changeFoodCount(stack, -1);
            return true;
        }
        if (id == BUTTON_FOOD_SLOT) {
            // Records the stack returned by m_142621_ as the food target.
            UpkeepOrderData.setFoodTarget(stack, m_142621_());
            return true;
        }
        // Unknown ids change nothing.
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Stays valid only while the same hand holds an upkeep order, so swapping the item out
        // invalidates the menu.
        return AWCoreRegistryAccess.is(player.m_21120_(hand), AWCoreIds.UPKEEP_ORDER);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns the empty stack for every index.
        return ItemStack.f_41583_;
    }

    private void addPlayerInventorySlots(Inventory inventory, int x, int y) {
        // The main rows use inventory indices 9-35 starting at (47,156); the hotbar, indices 0-8,
        // sits at y 214.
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
