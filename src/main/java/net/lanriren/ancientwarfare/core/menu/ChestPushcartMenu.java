/*
 * Builds a chest pushcart menu whose storage section shows at most three rows of nine slots as a
 * window over the cart's whole storage, followed by six upgrade slots and the 36 player slots.
 * Scrolling only changes topStorageRow, and each ScrollingStorageSlot maps its fixed visible index
 * through that offset on every access, so the same slot objects show different storage indices.
 * Button ids scroll the window or pack the cart, and shift-moves route stacks between the three
 * sections by slot index ranges. When no cart is found, empty SimpleContainers of 216 and 6 slots
 * are used instead.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgrade;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.item.VehicleArmorItem;
import net.lanriren.ancientwarfare.core.item.VehicleUpgradeItem;

/** Container for a chest pushcart's scrolling storage rows and upgrade slots, followed by the player inventory. */
public class ChestPushcartMenu extends AbstractContainerMenu {
    private static final int VISIBLE_STORAGE_ROWS = 3;
    private static final int COLUMNS = 9;
    private static final int VISIBLE_STORAGE_SLOTS = VISIBLE_STORAGE_ROWS * COLUMNS;
    /**
     * Pixel offsets in GUI coordinates; every slot cell is 18 pixels wide.
     */
    private static final int STORAGE_X = 8;
    private static final int STORAGE_Y = 34;
    private static final int UPGRADE_X = 62;
    private static final int UPGRADE_Y = 92;
    private static final int PLAYER_X = 8;
    private static final int PLAYER_Y = 128;
    /**
     * Ids shared with the screen through the static getters below.
     */
    private static final int SCROLL_UP_BUTTON = 0;
    private static final int SCROLL_DOWN_BUTTON = 1;
    private static final int PACK_BUTTON = 2;

    private final Container storage;
    private final Container upgrades;
    private final ChestPushcartEntity cart;
    /**
     * These four are fixed in the constructor; for example, a 9-slot storage gives 1 visible row,
     * upgradeStart 9 and playerStart 15, while 216 slots give 3 rows, 27 and 33.
     */
    private final int visibleStorageRows;
    private final int visibleStorageSlots;
    private final int upgradeStart;
    private final int playerStart;
    /**
     * Storage row shown in the first visible row, kept within 0 to getStorageRows() minus
     * visibleStorageRows by setTopStorageRow.
     */
    private int topStorageRow;

    public ChestPushcartMenu(int containerId, Inventory playerInventory, int entityId) {
        // findCart yields null when the id does not resolve to a pushcart, and the other
        // constructor handles that case.
        this(containerId, playerInventory, findCart(playerInventory.f_35978_.m_9236_(), entityId));
    }

    public ChestPushcartMenu(int containerId, Inventory playerInventory, ChestPushcartEntity cart) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.CHEST_PUSHCART), containerId);
        this.cart = cart;
        this.storage = cart == null ? new SimpleContainer(216) : cart;
        this.upgrades = cart == null ? new SimpleContainer(6) : cart.upgrades();
        // Clamped to 1..3, so a 216-slot storage (24 rows) shows 3 rows and a storage of only 1
        // row shows 1.
        this.visibleStorageRows = Math.min(VISIBLE_STORAGE_ROWS, Math.max(1, getStorageRows()));
        this.visibleStorageSlots = this.visibleStorageRows * COLUMNS;
        this.upgradeStart = this.visibleStorageSlots;
        // Six upgrade slots follow the visible storage slots, so the player slots begin right
        // after them.
        this.playerStart = this.upgradeStart + 6;

        // Paired with the m_5785_ calls on the same containers in m_6877_.
        storage.m_5856_(playerInventory.f_35978_);
        upgrades.m_5856_(playerInventory.f_35978_);
        addStorageSlots();
        addUpgradeSlots();
        addPlayerInventory(playerInventory, PLAYER_X, PLAYER_Y);
    }

    public int getTopStorageRow() {
        return topStorageRow;
    }

    public int getVisibleStorageRows() {
        return visibleStorageRows;
    }

    public int getStorageRows() {
        // Ceiling division: 216 slots give 24 rows, 10 slots give 2, and an empty container still
        // counts as 1 row.
        return Math.max(1, (storage.m_6643_() + COLUMNS - 1) / COLUMNS);
    }

    public void scrollStorageRows(int amount) {
        setTopStorageRow(topStorageRow + amount);
    }

    public boolean canScrollUp() {
        return topStorageRow > 0;
    }

    public boolean canScrollDown() {
        // With 24 rows and 3 visible, scrolling down stops once topStorageRow reaches 21.
        return topStorageRow < getStorageRows() - visibleStorageRows;
    }

    public static int scrollUpButtonId() {
        return SCROLL_UP_BUTTON;
    }

    public static int scrollDownButtonId() {
        return SCROLL_DOWN_BUTTON;
    }

    public static int packButtonId() {
        return PACK_BUTTON;
    }

    /**
     * Slots are created once with visible indices 0 to visibleStorageSlots minus 1; the storage
     * index each one touches is resolved later through topStorageRow.
     */
    private void addStorageSlots() {
        for (int row = 0; row < visibleStorageRows; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                int visibleIndex = row * COLUMNS + col;
                this.m_38897_(new ScrollingStorageSlot(storage, visibleIndex, STORAGE_X + col * 18, STORAGE_Y + row * 18));
            }
        }
    }

    private void addUpgradeSlots() {
        for (int i = 0; i < 6; i++) {
            this.m_38897_(new VehicleUpgradeSlot(upgrades, i, UPGRADE_X + i * 18, UPGRADE_Y));
        }
    }

    private void setTopStorageRow(int row) {
        // Both ends are clamped, so presses past the first or last row leave the offset unchanged;
        // m_38946_ follows because every storage slot now reads a different index.
        int maxTop = Math.max(0, getStorageRows() - visibleStorageRows);
        this.topStorageRow = Math.max(0, Math.min(maxTop, row));
        this.m_38946_();
    }

    private int storageIndexForVisibleSlot(int visibleIndex) {
        int visibleRow = visibleIndex / COLUMNS;
        int col = visibleIndex % COLUMNS;
        // Example: topStorageRow 5 and visible index 11 (row 1, column 2) give (5 + 1) * 9 + 2 =
        // 56.
        return (topStorageRow + visibleRow) * COLUMNS + col;
    }

    private void addPlayerInventory(Inventory playerInventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // Inventory indices 9..35 fill the three main rows, then 0..8 form the hotbar row
                // drawn 58 pixels below the top.
                this.m_38897_(new Slot(playerInventory, col + row * COLUMNS + COLUMNS, x + col * 18, y + row * 18));
            }
        }

        for (int col = 0; col < COLUMNS; col++) {
            this.m_38897_(new Slot(playerInventory, col, x + col * 18, y + 58));
        }
    }

    /**
     * The scroll ids report success even at an edge because setTopStorageRow clamps; packing runs
     * only with a real cart, and any other id goes to the superclass.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        if (id == SCROLL_UP_BUTTON) {
            scrollStorageRows(-1);
            return true;
        }
        if (id == SCROLL_DOWN_BUTTON) {
            scrollStorageRows(1);
            return true;
        }
        if (id == PACK_BUTTON && cart != null) {
            cart.packIntoItem(player);
            return true;
        }
        return super.m_6366_(player, id);
    }

    /**
     * Validity follows the storage container, which is the cart itself when one was found.
     */
    @Override
    public boolean m_6875_(Player player) {
        return storage.m_6542_(player);
    }

    /**
     * Storage and upgrade stacks go to the player slots, filled from the end; player stacks that
     * count as vehicle upgrades try the upgrade slots first and then storage, and any other player
     * stack goes to storage through moveIntoStorage, which covers the whole storage rather than
     * the visible window.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= this.f_38839_.size()) {
            return ItemStack.f_41583_;
        }
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        // The copy is kept both to detect whether anything moved and to return the pre-move stack.
        ItemStack original = stack.m_41777_();

        if (index < visibleStorageSlots) {
            if (!this.m_38903_(stack, playerStart, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (index < playerStart) {
            if (!this.m_38903_(stack, playerStart, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (isVehicleUpgradeStack(stack)) {
            if (!this.m_38903_(stack, upgradeStart, playerStart, false) && !moveIntoStorage(stack)) {
                return ItemStack.f_41583_;
            }
        } else if (!moveIntoStorage(stack)) {
            return ItemStack.f_41583_;
        }

        // An emptied storage slot is cleared through its override, which writes to the scrolled
        // index.
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        // An unchanged count means nothing moved, and an empty stack is returned to report that.
        if (stack.m_41613_() == original.m_41613_()) {
            return ItemStack.f_41583_;
        }

        slot.m_142406_(player, stack);
        this.m_38946_();
        return original;
    }

    /**
     * Mirrors the two open calls made in the constructor.
     */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        storage.m_5785_(player);
        upgrades.m_5785_(player);
    }

    /**
     * Makes two passes over every storage index, first topping up matching non-empty stacks and
     * then filling empty slots, each capped at the smaller of the item's and the container's
     * limit; for example, 40 items against a stored 60 with a cap of 64 merge 4 and put 36 in the
     * first empty slot. Returns true when anything moved, even if part of the stack remains.
     */
    private boolean moveIntoStorage(ItemStack stack) {
        boolean changed = false;
        // Merging is tried only for stackable items.
        if (stack.m_41753_()) {
            for (int i = 0; i < storage.m_6643_() && !stack.m_41619_(); i++) {
                ItemStack stored = storage.m_8020_(i);
                if (!stored.m_41619_() && ItemStack.m_150942_(stack, stored)) {
                    int room = Math.min(stored.m_41741_(), storage.m_6893_()) - stored.m_41613_();
                    if (room > 0) {
                        int moved = Math.min(room, stack.m_41613_());
                        stored.m_41769_(moved);
                        stack.m_41774_(moved);
                        storage.m_6596_();
                        changed = true;
                    }
                }
            }
        }
        for (int i = 0; i < storage.m_6643_() && !stack.m_41619_(); i++) {
            if (storage.m_8020_(i).m_41619_()) {
                // Each empty slot takes at most one capped portion, so a non-stackable item fills
                // one slot per unit.
                storage.m_6836_(i, stack.m_41620_(Math.min(stack.m_41741_(), storage.m_6893_())));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * A stack counts as an upgrade when any of the three checks match; VehicleUpgradeSlot uses the
     * same test.
     */
    private static boolean isVehicleUpgradeStack(ItemStack stack) {
        return WorksiteUpgrade.fromStack(stack) != null
                || stack.m_41720_() instanceof VehicleUpgradeItem
                || VehicleArmorItem.fromStack(stack) != null;
    }

    /**
     * Returns null when the id is missing or names another entity type.
     */
    private static ChestPushcartEntity findCart(Level level, int entityId) {
        Entity entity = level.m_6815_(entityId);
        return entity instanceof ChestPushcartEntity chestPushcartEntity ? chestPushcartEntity : null;
    }

    /**
     * Inner class so each access reads the menu's current topStorageRow; the index given to super
     * is only the visible index, and every override replaces it with the scrolled index. Indices
     * at or past the storage size read as empty, refuse placement and ignore writes.
     */
    private class ScrollingStorageSlot extends Slot {
        private final int visibleIndex;

        private ScrollingStorageSlot(Container container, int visibleIndex, int x, int y) {
            super(container, visibleIndex, x, y);
            this.visibleIndex = visibleIndex;
        }

        @Override
        public int m_150661_() {
            return storageIndexForVisibleSlot(visibleIndex);
        }

        @Override
        public ItemStack m_7993_() {
            int slot = m_150661_();
            return slot < storage.m_6643_() ? storage.m_8020_(slot) : ItemStack.f_41583_;
        }

        @Override
        public boolean m_6657_() {
            return !m_7993_().m_41619_();
        }

        @Override
        public void m_5852_(ItemStack stack) {
            if (m_150661_() < storage.m_6643_()) {
                storage.m_6836_(m_150661_(), stack);
            }
            this.m_6654_();
        }

        @Override
        public void m_269060_(ItemStack stack) {
            this.m_5852_(stack);
        }

        @Override
        public ItemStack m_6201_(int amount) {
            return m_150661_() < storage.m_6643_() ? storage.m_7407_(m_150661_(), amount) : ItemStack.f_41583_;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return m_150661_() < storage.m_6643_() && storage.m_7013_(m_150661_(), stack);
        }

        @Override
        public void m_6654_() {
            storage.m_6596_();
        }
    }

    /**
     * Accepts only stacks that pass isVehicleUpgradeStack and holds a single item per slot.
     */
    private static class VehicleUpgradeSlot extends Slot {
        private VehicleUpgradeSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return isVehicleUpgradeStack(stack);
        }

        @Override
        public int m_6641_() {
            return 1;
        }
    }
}
