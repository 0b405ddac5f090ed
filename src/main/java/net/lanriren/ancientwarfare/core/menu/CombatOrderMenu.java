/*
 * Provides a menu with no slots that edits the combat order item held in the given hand: the
 * screen reads the stored block positions through getEntries, and each remove button id,
 * ENTRY_BUTTON_BASE plus an entry index, deletes that entry from the item. Both the stack and the
 * validity check are read from the hand on every call, so the menu tracks whatever the player
 * currently holds there.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.npc.CombatOrderData;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public class CombatOrderMenu extends AbstractContainerMenu {
    /**
     * Ids below 10 are rejected; removeButton(2) gives 12, which the button handler turns back
     * into entry 2.
     */
    private static final int ENTRY_BUTTON_BASE = 10;

    private final Player player;
    private final InteractionHand hand;

    public CombatOrderMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.COMBAT_ORDER_MENU), containerId);
        this.player = playerInventory.f_35978_;
        this.hand = hand;
    }

    public ItemStack getCombatOrderStack() {
        return player.m_21120_(hand);
    }

    public List<BlockPos> getEntries() {
        return CombatOrderData.getEntries(getCombatOrderStack());
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        ItemStack stack = getCombatOrderStack();
        // Presses are refused when the hand no longer holds a combat order.
        if (!AWCoreRegistryAccess.is(stack, AWCoreIds.COMBAT_ORDER)) {
            return false;
        }
        if (id >= ENTRY_BUTTON_BASE) {
            return CombatOrderData.removeEntry(stack, id - ENTRY_BUTTON_BASE);
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        return AWCoreRegistryAccess.is(player.m_21120_(hand), AWCoreIds.COMBAT_ORDER);
    }

    public static int removeButton(int index) {
        return ENTRY_BUTTON_BASE + index;
    }

    /**
     * The menu has no slots, so shift-moves never move anything.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
