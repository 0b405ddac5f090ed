/*
 * Shows a warehouse storage block as ten filter slots and a 9-column, 5-row page of stored
 * entries, followed by the player's inventory. All 55 view slots are read-only and backed by a
 * local container. On the server, refreshView copies filters, the current page and totals into
 * that container and into synced fields. It rebuilds only when the storage revision changes or the
 * scroll position moves. Client actions arrive through the static receive methods, which find the
 * player's open menu by container id; the handlers then check the client's expected stacks against
 * server state before inserting into or extracting from storage.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseEntry;
import net.lanriren.ancientwarfare.core.tile.WarehouseStorageBlockEntity;

public class WarehouseStorageMenu extends AbstractContainerMenu {

    public static final int FILTER_SLOT_COUNT = 10;
    public static final int DISPLAY_COLUMNS = 9;
    public static final int DISPLAY_ROWS = 5;
    public static final int DISPLAY_SLOT_COUNT = DISPLAY_COLUMNS * DISPLAY_ROWS;
    /**
     * Filters take indices 0–9 and the page takes 10–54, so player slots start at 55 (10 + 45).
     */
    public static final int PLAYER_START = FILTER_SLOT_COUNT + DISPLAY_SLOT_COUNT;
    public static final int CONNECTION_BUTTON = 0;

    /**
     * Holds the filter and page stacks; only refreshView writes to it, and ViewSlot blocks every
     * slot-level change.
     */
    private final SimpleContainer view = new SimpleContainer(PLAYER_START);
    /**
     * Stored amount for each page slot, synced separately because the shown stacks don't carry the
     * real count.
     */
    private final long[] displayCounts = new long[DISPLAY_SLOT_COUNT];
    private final WarehouseStorageBlockEntity storage;
    private final BlockPos pos;
    private final Level level;
    private final int[] controllerCoordinates = new int[3];
    private int connectionStatus;
    private int filterCount;
    private int entryCount;
    private int scrollOffset;
    private int scrollPixels;
    private long storedCount;
    private long capacity;
    /**
     * The first refreshView sees a changed revision unless the storage reports exactly this value.
     */
    private long lastRevision = Long.MIN_VALUE;
    private boolean pageDirty = true;
    /**
     * Filled only on the server; on the client it stays empty and the synced counts are used
     * instead.
     */
    private List<WarehouseEntry> entries = List.of();

    public WarehouseStorageMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_STORAGE), containerId);
        this.pos = pos.m_7949_();
        this.level = inventory.f_35978_.m_9236_();
        // Null when the block entity at pos isn't a warehouse storage; canOperate and m_6875_
        // check for this before any storage call.
        this.storage = level.m_7702_(pos) instanceof WarehouseStorageBlockEntity block ? block : null;

        // View slots are added before the player slots so their menu indices match the filter and
        // page constants.
        for (int i = 0; i < PLAYER_START; i++) {
            m_38897_(new ViewSlot(view, i));
        }
        addPlayerInventory(inventory);
        // Each data slot is paired across sides by the order it is added in, so the sequence below
        // must stay fixed.
        addDataSlots(WarehouseDataSlots.longValue(() -> storedCount, value -> storedCount = value));
        addDataSlots(WarehouseDataSlots.longValue(() -> capacity, value -> capacity = value));
        addDataSlots(WarehouseDataSlots.intValue(() -> entryCount, value -> entryCount = value));
        addDataSlots(WarehouseDataSlots.intValue(() -> scrollOffset, value -> scrollOffset = value));
        addDataSlots(WarehouseDataSlots.intValue(() -> scrollPixels, value -> scrollPixels = value));
        m_38895_(new DataSlot() {

            @Override
            public int m_6501_() {
                return filterCount;
            }

            @Override
            public void m_6422_(int value) {
                // A received count is clamped to 0..10, the number of filter slots, so filter
                // lookups stay in range.
                filterCount = Math.max(0, Math.min(FILTER_SLOT_COUNT, value));
            }
        });
        m_38895_(new DataSlot() {

            @Override
            public int m_6501_() {
                return connectionStatus;
            }

            @Override
            public void m_6422_(int value) {
                connectionStatus = value;
            }
        });
        for (int i = 0; i < controllerCoordinates.length; i++) {
            // Copies the loop index so each lambda keeps its own axis.
            int axis = i;
            addDataSlots(WarehouseDataSlots.intValue(() -> controllerCoordinates[axis], value -> controllerCoordinates[axis] = value));
        }
        for (int i = 0; i < DISPLAY_SLOT_COUNT; i++) {
            int entry = i;
            addDataSlots(WarehouseDataSlots.longValue(() -> displayCounts[entry], value -> displayCounts[entry] = value));
        }

        refreshView();
    }

    private void addDataSlots(DataSlot[] data) {
        for (DataSlot slot : data) {
            m_38895_(slot);
        }
    }

    /**
     * Container slots 9–35 go in three rows at y 156 and hotbar slots 0–8 at y 214, which makes
     * menu indices 55–90.
     */
    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 156 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 214));
        }
    }

    private void refreshView() {
        // The client has no storage data, so it relies only on synced values.
        if (level.f_46443_ || storage == null) return;
        // Connection status and controller coordinates are read on every call; each coordinate is
        // 0 when there is no controller.
        connectionStatus = storage.getMembership().getConnectionStatus(storage);
        var controller = storage.getMembership().getControllerPos();
        controllerCoordinates[0] = controller == null ? 0 : controller.m_123341_();
        controllerCoordinates[1] = controller == null ? 0 : controller.m_123342_();
        controllerCoordinates[2] = controller == null ? 0 : controller.m_123343_();
        long revision = storage.getInventoryRevision();
        // Totals, filters and the entry list are rebuilt only when the storage's revision has
        // moved.
        if (revision != lastRevision) {
            storedCount = storage.getStoredCount();
            capacity = storage.getCapacity();
            var filters = storage.getFilters();
            filterCount = filters.size();
            for (int i = 0; i < FILTER_SLOT_COUNT; i++) {
                view.m_6836_(i, i < filters.size() ? filters.get(i).m_41777_() : ItemStack.f_41583_);
            }
            entries = storage.getEntries();
            entryCount = entries.size();
            // Pulls the scroll back when the list shrinks: with 10 entries the maximum becomes 0,
            // so the view returns to the top.
            scrollPixels = Math.min(scrollPixels, getMaxScrollPixels());
            scrollOffset = (scrollPixels / 18) * DISPLAY_COLUMNS;
            lastRevision = revision;
            pageDirty = true;
        }
        if (!pageDirty) return;
        for (int i = 0; i < DISPLAY_SLOT_COUNT; i++) {
            // Page positions past the end of the list show an empty stack with a count of 0.
            var entry = scrollOffset + i < entries.size() ? entries.get(scrollOffset + i) : null;
            view.m_6836_(FILTER_SLOT_COUNT + i, entry == null ? ItemStack.f_41583_ : entry.stack().m_255036_(1));
            displayCounts[i] = entry == null ? 0L : entry.count();
        }
        pageDirty = false;
    }

    @Override
    public void m_38946_() {
        refreshView();
        super.m_38946_();
    }

    public void scrollToRow(int row) {
        // Multiplies in long to avoid overflow: row 3 becomes 54 pixels, which scrollToPixel then
        // clamps.
        scrollToPixel((int)Math.max(0L, Math.min(Integer.MAX_VALUE, (long)row * 18)));
    }

    public void scrollToPixel(int pixel) {
        scrollPixels = Math.max(0, Math.min(getMaxScrollPixels(), pixel));
        // Only whole 18-pixel rows move the page: 40 pixels is 2 rows, giving offset 18.
        scrollOffset = (scrollPixels / 18) * DISPLAY_COLUMNS;
        pageDirty = true;
        if (!level.f_46443_) m_38946_();
    }

    /** A client's scroll, applied only to the open storage menu with that container id. */
    public static void receiveScrollPixels(Player player, int containerId, int pixels) {
        WarehouseStorageMenu menu = open(player, containerId);
        if (menu != null) {
            menu.scrollToPixel(pixels);
        }
    }

    /** A client's click on a shown entry, applied only to the open storage menu with that container id. */
    public static void receiveEntryClick(Player player, int containerId, int entry, int button, ClickType type,
            ItemStack expectedItem, ItemStack expectedCarried) {
        WarehouseStorageMenu menu = open(player, containerId);
        if (menu != null) {
            menu.handleVirtualClick(player, entry, button, type, expectedItem, expectedCarried);
        }
    }

    /** A client's filter change, applied only to the open storage menu with that container id. */
    public static void receiveFilterAction(Player player, int containerId, int action, int index, int expectedCount,
            ItemStack expectedFilter, ItemStack expectedCarried) {
        WarehouseStorageMenu menu = open(player, containerId);
        if (menu != null) {
            menu.handleFilterAction(player, action, index, expectedCount, expectedFilter, expectedCarried);
        }
    }

    /**
     * Returns the menu only if the player isn't in the m_5833_ state, its current menu is a
     * storage menu with this id, and that menu is still valid.
     */
    private static WarehouseStorageMenu open(Player player, int containerId) {
        return player != null && !player.m_5833_() && player.f_36096_ instanceof WarehouseStorageMenu menu
                && menu.f_38840_ == containerId && menu.m_6875_(player) ? menu : null;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getFilterCount() {
        return filterCount;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getScrollPixels() {
        return scrollPixels;
    }

    public int getMaxScrollOffset() {
        // With 50 entries the maximum is 41 pixels, or 2 rows, so the offset is 18.
        return (getMaxScrollPixels() / 18) * DISPLAY_COLUMNS;
    }

    public int getMaxScrollPixels() {
        // Rounds rows up: 50 entries gives (50 + 8) / 9 = 6.
        long rows = (entryCount + (long)DISPLAY_COLUMNS - 1L) / DISPLAY_COLUMNS;
        // With 6 rows this is 22 + 5·18 − 71 = 41; with no entries the result is negative and
        // clamps to 0.
        return (int)Math.min(Integer.MAX_VALUE, Math.max(0L, 22L + Math.max(0L, rows - 1L) * 18L - 71L));
    }

    public long getStoredCount() {
        return Math.max(0L, storedCount);
    }

    public long getCapacity() {
        return Math.max(0L, capacity);
    }

    public ItemStack getFilterStack(int index) {
        return index >= 0 && index < FILTER_SLOT_COUNT ? view.m_8020_(index) : ItemStack.f_41583_;
    }

    public ItemStack getDisplayStack(int index) {
        return index >= 0 && index < DISPLAY_SLOT_COUNT ? view.m_8020_(FILTER_SLOT_COUNT + index) : ItemStack.f_41583_;
    }

    public long getDisplayCount(int index) {
        return index >= 0 && index < DISPLAY_SLOT_COUNT ? Math.max(0L, displayCounts[index]) : 0L;
    }

    public Component getConnectionDescription() {
        // Status 0 means no controller, 2 uses the offline text, and any other value shows the
        // connected text; both of the last two include the controller coordinates.
        if (connectionStatus == 0) return Component.m_237115_("guistrings.warehouse.connection_missing");
        return Component.m_237110_(connectionStatus == 2 ? "guistrings.warehouse.connection_offline" : "guistrings.warehouse.connection", controllerCoordinates[0], controllerCoordinates[1], controllerCoordinates[2]);
    }

    @Override
    public boolean m_6366_(Player player, int button) {
        // canOperate guarantees server side and a non-null storage before cycleController runs.
        if (canOperate(player) && button == CONNECTION_BUTTON) {
            boolean changed = storage.getMembership().cycleController(storage);
            m_38946_();
            return changed;
        }
        return false;
    }

    private boolean canOperate(Player player) {
        // Requires the server, a storage, a player not in the m_5833_ state whose open menu is
        // this one, and a still-valid menu.
        return !level.f_46443_ && storage != null && player != null && !player.m_5833_() && player.f_36096_ == this && m_6875_(player);
    }

    @Override
    public boolean m_6875_(Player player) {
        // On the server, the menu closes if the block entity was removed, its chunk isn't loaded,
        // or a different entity now stands at pos.
        if (!level.f_46443_ && (storage == null || storage.m_58901_() || !level.m_46805_(pos) || level.m_7702_(pos) != storage)) return false;
        // Any of the three storage sizes counts as a valid block for the reach check.
        return m_38889_(ContainerLevelAccess.m_39289_(level, pos), player, AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_STORAGE_SMALL)) || m_38889_(ContainerLevelAccess.m_39289_(level, pos), player, AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_STORAGE_MEDIUM)) || m_38889_(ContainerLevelAccess.m_39289_(level, pos), player, AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_STORAGE_LARGE));
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // On the server, clicks are rejected when the player can't operate this menu; on the
        // client they still pass to the base handling.
        if (!level.f_46443_ && !canOperate(player)) return;
        if (slotId >= 0 && slotId < PLAYER_START) {
            // View slots never act through normal clicks; entry and filter clicks come through the
            // receive methods instead.
            if (!level.f_46443_) m_182423_();
            return;
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    public boolean handleVirtualClick(Player player, int index, int button, ClickType type, ItemStack expectedItem, ItemStack expectedCarried) {
        // Index −1 is accepted: it shows an empty stack, so it can only take the insert-carried
        // path.
        if (!canOperate(player) || index < -1 || index >= DISPLAY_SLOT_COUNT || !allowed(type, button)) return false;
        // Refreshes first so the check below compares against the current page, not a stale one.
        refreshView();
        ItemStack actual = getDisplayStack(index);
        // If the client's entry or carried stack differs from the server's, the click is dropped
        // after calling m_182423_.
        if (!samePrototype(actual, expectedItem) || !ItemStack.m_41728_(m_142621_(), expectedCarried)) {
            m_182423_();
            return false;
        }
        if (type == ClickType.PICKUP) {
            if (!m_142621_().m_41619_()) {
                ItemStack carried = m_142621_();
                // Button 1 inserts one item; any other allowed button inserts the whole carried
                // stack.
                int requested = button == 1 ? 1 : carried.m_41613_();
                ItemStack remaining = storage.insertStack(carried.m_255036_(requested));
                // Shrinks the carried stack by the amount storage accepted: carrying 64 with 10
                // returned leaves 10.
                carried.m_41774_(requested - remaining.m_41613_());
                m_142503_(carried.m_41619_() ? ItemStack.f_41583_ : carried);
            } else if (!actual.m_41619_()) {
                // Capped at one stack of the item; button 1 takes half rounded up, so 7 available
                // yields 4.
                int available = (int)Math.min(getDisplayCount(index), actual.m_41741_());
                m_142503_(storage.extractMatching(actual, button == 1 ? (available + 1) / 2 : available));
            }
        } else if (type == ClickType.QUICK_MOVE && !actual.m_41619_()) {
            extractToPlayer(player, actual);
        } else if (type == ClickType.THROW && m_142621_().m_41619_() && !actual.m_41619_()) {
            // Button 0 drops one item; button 1 drops up to a full stack.
            ItemStack dropped = storage.extractMatching(actual, button == 0 ? 1 : actual.m_41741_());
            if (!dropped.m_41619_()) player.m_36176_(dropped, true);
        } else if (type == ClickType.CLONE && player.m_150110_().f_35937_ && m_142621_().m_41619_() && !actual.m_41619_()) {
            m_142503_(actual.m_255036_(actual.m_41741_()));
        }
        m_38946_();
        return true;
    }

    public boolean handleFilterAction(Player player, int action, int index, int expectedCount, ItemStack expectedFilter, ItemStack expectedCarried) {
        if (!canOperate(player) || action < 0 || action > 2) return false;
        refreshView();
        // Checks that the filter count and carried stack match; actions 1 and 2 also need an index
        // below filterCount whose filter matches the expected one.
        if (expectedCount != filterCount || !ItemStack.m_41728_(m_142621_(), expectedCarried) || action != 0 && (index < 0 || index >= filterCount || !samePrototype(getFilterStack(index), expectedFilter))) {
            m_182423_();
            return false;
        }
        if (action == 0) {
            // Action 0 appends an empty filter; if storage refuses, nothing is synced.
            if (!storage.addFilter(ItemStack.f_41583_)) return false;
        } else if (action == 1) {
            List<ItemStack> filters = new ArrayList<>(storage.getFilters());
            // Action 1 sets the filter to a single copy of the carried item, or clears it when
            // nothing is carried.
            filters.set(index, m_142621_().m_41619_() ? ItemStack.f_41583_ : m_142621_().m_255036_(1));
            storage.setFilters(filters);
        } else if (!storage.removeFilter(index)) return false;
        m_38946_();
        return true;
    }

    private static boolean samePrototype(ItemStack first, ItemStack second) {
        // Two empty stacks match; otherwise both must be non-empty and pass m_150942_.
        return first.m_41619_() ? second.m_41619_() : !second.m_41619_() && ItemStack.m_150942_(first, second);
    }

    private static boolean allowed(ClickType type, int button) {
        // PICKUP, QUICK_MOVE and THROW take buttons 0 or 1, CLONE only button 2, and every other
        // type is refused.
        return switch (type) {
            case PICKUP, QUICK_MOVE, THROW -> button == 0 || button == 1;
            case CLONE -> button == 2;
            default -> false;
        };
    }

    private ItemStack extractToPlayer(Player player, ItemStack prototype) {
        int amount = 0;
        // Adds up free room in player slots for the item, up to one stack: each empty slot adds
        // its limit, and a matching slot adds what it still lacks.
        for (int i = PLAYER_START; i < f_38839_.size() && amount < prototype.m_41741_(); i++) {
            Slot slot = f_38839_.get(i);
            if (!slot.m_5857_(prototype)) continue;
            ItemStack existing = slot.m_7993_();
            int limit = Math.min(slot.m_5866_(prototype), prototype.m_41741_());
            if (existing.m_41619_()) amount += limit;
            else if (ItemStack.m_150942_(existing, prototype)) amount += Math.max(0, limit - existing.m_41613_());
        }
        if (amount <= 0) return ItemStack.f_41583_;
        // Extracts only what was counted, so storage isn't drained past what the inventory can
        // take.
        ItemStack extracted = storage.extractMatching(prototype, Math.min(amount, prototype.m_41741_()));
        ItemStack remaining = extracted.m_41777_();
        m_38903_(remaining, PLAYER_START, f_38839_.size(), false);
        if (!remaining.m_41619_()) {
            // Anything the merge couldn't place goes back into storage; what storage then refuses
            // is dropped at the player.
            ItemStack leftover = storage.insertStack(remaining);
            if (!leftover.m_41619_()) player.m_36176_(leftover, false);
        }
        // Returns only the amount that actually reached the inventory.
        int moved = extracted.m_41613_() - remaining.m_41613_();
        return moved > 0 ? extracted.m_255036_(moved) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Only player slots (index 55 and up) can be shift-moved, and only into storage.
        if (!canOperate(player) || index < PLAYER_START || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot playerSlot = f_38839_.get(index);
        ItemStack stack = playerSlot.m_7993_();
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack original = stack.m_41777_();
        ItemStack remaining = storage.insertStack(original.m_41777_());
        // When storage accepts nothing, the slot is left unchanged and an empty stack is returned.
        if (remaining.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
        // The slot keeps whatever storage returned and the original stack is reported as moved.
        playerSlot.m_269060_(remaining);
        playerSlot.m_6654_();
        m_38946_();
        return original;
    }

    /**
     * Blocks taking, placing and removing, so the view container changes only through refreshView.
     */
    private static final class ViewSlot extends Slot {
        private ViewSlot(SimpleContainer container, int index) {
            super(container, index, 0, 0);
        }

        @Override
        public boolean m_6659_() {
            return false;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }

        @Override
        public ItemStack m_6201_(int amount) {
            return ItemStack.f_41583_;
        }
    }
}
