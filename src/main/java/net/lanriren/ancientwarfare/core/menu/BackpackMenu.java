/*
 * Shows the contents of a backpack held in one hand as slot rows above the player inventory and
 * stores them in the backpack stack's own tag. The slot count comes from BackpackItem. Contents
 * are read from the tag when the menu opens and written back on every container change and again
 * on close. Backpacks cannot be put inside a backpack, and when the menu is opened from the main
 * hand, the selected hotbar slot holding the backpack is locked. The menu stays open only while
 * that hand still holds the same stack.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.BackpackItem;

public class BackpackMenu extends AbstractContainerMenu {
    private final InteractionHand hand;
    private final ItemStack backpackStack;
    private final SimpleContainer backpackInventory;
    private final int backpackSlots;
    private final int blockedHotbarSlot;

    public BackpackMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.BACKPACK), containerId);
        this.hand = hand;
        backpackStack = playerInventory.f_35978_.m_21120_(hand);
        backpackSlots = BackpackItem.getSlotCount(backpackStack);
        // In the main hand the backpack sits in the selected hotbar slot, so that index is locked;
        // -1 from the off hand matches no hotbar column.
        blockedHotbarSlot = hand == InteractionHand.MAIN_HAND ? playerInventory.f_35977_ : -1;
        // The container itself refuses backpacks as well, and it saves into the stack tag after
        // each change so the item keeps pace with the slots.
        backpackInventory = new SimpleContainer(backpackSlots) {
            @Override
            public boolean m_7013_(int slot, ItemStack stack) {
                return !AWCoreRegistryAccess.is(stack, AWCoreIds.BACKPACK);
            }

            @Override
            public void m_6596_() {
                super.m_6596_();
                saveBackpackItems();
            }
        };
        loadBackpackItems();

        for (int i = 0; i < backpackSlots; i++) {
            // Nine slots per row, 18 pixels apart; slot 10 lands in column 1 of row 1.
            m_38897_(new BackpackSlot(backpackInventory, i, 8 + (i % 9) * 18, 8 + (i / 9) * 18));
        }
        // The player inventory starts 8 pixels below the backpack rows; 27 slots give 3 rows and
        // top = 8 + 54 + 8 = 70.
        addPlayerInventory(playerInventory, 8 + (backpackSlots / 9) * 18 + 8);
    }

    public int getBlockedHotbarSlot() {
        return blockedHotbarSlot;
    }

    public int getBackpackRows() {
        // Integer division, so 27 slots give 3 rows.
        return backpackSlots / 9;
    }

    private void addPlayerInventory(Inventory playerInventory, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            if (col == blockedHotbarSlot) {
                // The backpack's own hotbar slot can be neither taken from nor filled, so the
                // stack being edited cannot be moved while the menu is open.
                m_38897_(new LockedSlot(playerInventory, col, 8 + col * 18, top + 58));
            } else {
                m_38897_(new Slot(playerInventory, col, 8 + col * 18, top + 58));
            }
        }
    }

    private void loadBackpackItems() {
        CompoundTag tag = backpackStack.m_41784_();
        // A stack with no saved contents opens empty.
        if (!tag.m_128441_("backpackItems")) {
            return;
        }
        CompoundTag itemsTag = tag.m_128469_("backpackItems");
        for (int i = 0; i < backpackSlots; i++) {
            // A missing slot key leaves that slot empty, and keys beyond backpackSlots are not
            // read.
            if (itemsTag.m_128441_("slot" + i)) {
                backpackInventory.m_6836_(i, ItemStack.m_41712_(itemsTag.m_128469_("slot" + i)));
            }
        }
    }

    private void saveBackpackItems() {
        // The tag is rebuilt from scratch, so emptied slots drop out of it instead of keeping old
        // items.
        CompoundTag itemsTag = new CompoundTag();
        for (int i = 0; i < backpackSlots; i++) {
            ItemStack stack = backpackInventory.m_8020_(i);
            if (!stack.m_41619_()) {
                itemsTag.m_128365_("slot" + i, stack.m_41739_(new CompoundTag()));
            }
        }
        backpackStack.m_41784_().m_128365_("backpackItems", itemsTag);
    }

    @Override
    public boolean m_6875_(Player player) {
        // Compares by identity: swapping or replacing the held stack, even with another backpack,
        // closes the menu.
        return player.m_21120_(hand) == backpackStack && AWCoreRegistryAccess.is(backpackStack, AWCoreIds.BACKPACK);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();
            if (index < backpackSlots) {
                // Items from backpack slots fill the player slots from the end backwards; player
                // items go into the backpack starting at its first slot, and backpacks are
                // refused.
                if (!m_38903_(stack, backpackSlots, f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                if (AWCoreRegistryAccess.is(stack, AWCoreIds.BACKPACK)) {
                    return ItemStack.f_41583_;
                }
                if (!m_38903_(stack, 0, backpackSlots, false)) {
                    return ItemStack.f_41583_;
                }
            }
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return result;
    }

    @Override
    public void m_6877_(Player player) {
        // Saves once more on close, before the base cleanup.
        saveBackpackItems();
        super.m_6877_(player);
    }

    private static class BackpackSlot extends Slot {
        private BackpackSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return !AWCoreRegistryAccess.is(stack, AWCoreIds.BACKPACK);
        }
    }

    private static class LockedSlot extends Slot {
        private LockedSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }
    }
}
