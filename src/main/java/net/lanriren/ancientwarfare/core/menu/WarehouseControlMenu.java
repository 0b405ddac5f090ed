/*
 * Backs the warehouse control screen. It shows one page of the warehouse's filtered and sorted
 * entries in a 9x5 grid of read-only display slots above the player inventory, and turns clicks on
 * that grid into extract and insert calls on the warehouse block entity. On the server,
 * refreshDisplay reads totals when the warehouse inventory revision changes, reruns the query when
 * search, sort or order change, and refills the page when the scroll offset moves. The data slots
 * carry those totals, the per-slot counts, the offset, the sort and the order to the client.
 * Display-slot clicks act only when they come through handleVirtualClick, which first checks that
 * the client saw the same item and carried stack as the server.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseEntry;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseSortType;
import net.lanriren.ancientwarfare.core.tile.WarehouseControlBlockEntity;

public class WarehouseControlMenu extends AbstractContainerMenu {
    public static final int DISPLAY_COLUMNS = 9;
    public static final int DISPLAY_ROWS = 5;
    public static final int DISPLAY_SLOT_COUNT = DISPLAY_COLUMNS * DISPLAY_ROWS;
    public static final int SORT_BUTTON = 0;
    public static final int BOUNDS_BUTTON = 1;
    public static final int ORDER_BUTTON = 2;
    public static final int SCROLL_UP_BUTTON = 3;
    public static final int SCROLL_DOWN_BUTTON = 4;
    public static final int SCROLL_TO_ROW_BASE = 100;

    /**
     * Player inventory slots are added right after the 45 display slots, so menu indices 45
     * through 80 are the player's 27 main and 9 hotbar slots, and quick-move into the player
     * starts here.
     */
    private static final int PLAYER_START = DISPLAY_SLOT_COUNT;

    private final WarehouseControlBlockEntity warehouse;
    private final Container inputContainer;
    private final SimpleContainer displayContainer = new SimpleContainer(DISPLAY_SLOT_COUNT);
    /**
     * Holds the true stored count for each display slot apart from the shown stack, because a
     * warehouse total can exceed any stack size; each is synced as a long.
     */
    private final long[] displayCounts = new long[DISPLAY_SLOT_COUNT];
    private final BlockPos pos;
    private final Level level;

    private WarehouseSortType sortType = WarehouseSortType.NAME;
    private boolean descending;
    private String search = "";
    private int scrollOffset;
    private int matchedItemCount;

    private long totalItemCount;
    private long totalCapacity;
    private int occupiedSlots;
    private int totalSlots;
    private int offlineStorages;

    private long lastRevision = Long.MIN_VALUE;
    /**
     * Both flags start true so the first server refresh runs the query and fills the page.
     */
    private boolean queryDirty = true;
    private boolean pageDirty = true;
    /**
     * True only while handleVirtualClick is inside its m_150399_ call, which lets plain client
     * clicks on display slots be told apart from checked ones.
     */
    private boolean handlingVirtualClick;
    private List<WarehouseEntry> entries = List.of();

    public WarehouseControlMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_CONTROL), containerId);
        this.pos = pos.m_7949_();
        this.level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        // Warehouse is null when the block entity at pos is missing or of another type; server
        // paths that need it then return early, and input falls back to a 9-slot SimpleContainer
        // so the m_5856_ and m_5785_ calls still have a target.
        this.warehouse = blockEntity instanceof WarehouseControlBlockEntity control ? control : null;
        this.inputContainer = warehouse == null ? new SimpleContainer(9) : warehouse;
        this.inputContainer.m_5856_(playerInventory.f_35978_);

        for (int row = 0; row < DISPLAY_ROWS; row++) {
            for (int col = 0; col < DISPLAY_COLUMNS; col++) {
                // Display slot index is row*9+col at x 4+col*18, y 42+row*18; for example row 1,
                // col 2 becomes index 11 at (40, 60). These occupy menu slots 0 to 44.
                m_38897_(new DisplaySlot(displayContainer, row * DISPLAY_COLUMNS + col,
                        4 + col * 18,
                        42 + row * 18));
            }
        }

        addPlayerInventory(playerInventory, 8, 142);
        // Client and server build the same sequence, so each data slot is matched by position: two
        // longs at four slots each, five ints at two each, 45 display counts at four each, then
        // sort and order, 200 slots in all. Reordering breaks sync.
        addDataSlots(WarehouseDataSlots.longValue(() -> totalItemCount, v -> totalItemCount = v));
        addDataSlots(WarehouseDataSlots.longValue(() -> totalCapacity, v -> totalCapacity = v));
        addDataSlots(WarehouseDataSlots.intValue(() -> occupiedSlots, v -> occupiedSlots = v));
        addDataSlots(WarehouseDataSlots.intValue(() -> totalSlots, v -> totalSlots = v));
        addDataSlots(WarehouseDataSlots.intValue(() -> offlineStorages, v -> offlineStorages = v));
        addDataSlots(WarehouseDataSlots.intValue(() -> matchedItemCount, v -> matchedItemCount = v));
        addDataSlots(WarehouseDataSlots.intValue(() -> scrollOffset, v -> scrollOffset = v));
        for (int index = 0; index < DISPLAY_SLOT_COUNT; index++) {
            int slotIndex = index;
            addDataSlots(WarehouseDataSlots.longValue(() -> displayCounts[slotIndex], v -> displayCounts[slotIndex] = v));
        }
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                // Sort is sent as its enum ordinal; the setter ignores out-of-range values,
                // leaving sortType unchanged.
                return sortType.ordinal();
            }

            @Override
            public void m_6422_(int value) {
                if (value >= 0 && value < WarehouseSortType.values().length) {
                    sortType = WarehouseSortType.values()[value];
                }
            }
        });
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                return descending ? 1 : 0;
            }

            @Override
            public void m_6422_(int value) {
                descending = value != 0;
            }
        });
        // Fills the first page on the server; on the client refreshDisplay returns at once and the
        // grid is filled from synced data.
        refreshDisplay();
    }

    private void addDataSlots(DataSlot[] dataSlots) {
        for (DataSlot slot : dataSlots) {
            m_38895_(slot);
        }
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // On the server, a press is refused for a null player, one with m_5833_() true, one whose
        // open menu is not this one, or when m_6875_ fails.
        if (!level.f_46443_ && (player == null || player.m_5833_() || player.f_36096_ != this || !m_6875_(player))) {
            return false;
        }
        if (id == SORT_BUTTON) {
            sortType = sortType.next();
            // A new sort returns to the top; the order toggle below keeps the offset and leaves
            // clamping to refreshDisplay.
            scrollOffset = 0;
            queryDirty = true;
            refreshAndBroadcastServer();
            return true;
        }
        if (id == ORDER_BUTTON) {
            descending = !descending;
            queryDirty = true;
            refreshAndBroadcastServer();
            return true;
        }
        if (id == SCROLL_UP_BUTTON || id == SCROLL_DOWN_BUTTON) {
            // Each scroll press moves one row, nine entries.
            scrollBy(id == SCROLL_UP_BUTTON ? -DISPLAY_COLUMNS : DISPLAY_COLUMNS);
            return true;
        }
        // Opens the bounds menu for the same position only on the server and only with a
        // warehouse; the buffer writes pos so the other side can build its menu.
        if (id == BOUNDS_BUTTON && warehouse != null && !level.f_46443_) {
            AWCorePlatform.openMenu(player,
                    new SimpleMenuProvider((containerId, inventory, p) -> new WarehouseBoundsMenu(containerId, inventory, pos),
                            Component.m_237115_("container.ancientwarfare.warehouse_bounds")),
                    buffer -> buffer.m_130064_(pos));
            return true;
        }
        return false;
    }

    public void setSearch(String search) {
        String next = search == null ? "" : search;
        // Search is cut to 64 characters, and setting the same text again does nothing, so no
        // needless requery.
        next = next.substring(0, Math.min(64, next.length()));
        if (!this.search.equals(next)) {
            this.search = next;
            scrollOffset = 0;
            queryDirty = true;
            refreshAndBroadcastServer();
        }
    }

    public String getSearch() {
        return search;
    }

    public BlockPos getPos() {
        return pos;
    }

    public void scrollBy(int amount) {
        // The sum is taken as a long so a large amount cannot overflow before clamping to
        // 0..getMaxScrollOffset().
        scrollOffset = (int) Math.max(0, Math.min(getMaxScrollOffset(), (long) scrollOffset + amount));
        pageDirty = true;
        refreshAndBroadcastServer();
    }

    public void scrollToRow(int row) {
        // Row times nine as a long; row 3 asks for offset 27, which is then clamped to the valid
        // range.
        scrollOffset = (int) Math.max(0, Math.min(getMaxScrollOffset(), row * (long) DISPLAY_COLUMNS));
        pageDirty = true;
        refreshAndBroadcastServer();
    }

    /** A client's scroll, applied to the warehouse menu its player has open. */
    public static void receiveScrollRow(Player player, int row) {
        if (player != null && !player.m_5833_() && player.f_36096_ instanceof WarehouseControlMenu menu
                && menu.m_6875_(player)) {
            menu.scrollToRow(row);
        }
    }

    /** A client's click on a shown entry, applied only to the open menu with that container id. */
    public static void receiveEntryClick(Player player, int containerId, int slot, int button, ClickType clickType,
            ItemStack expectedItem, ItemStack expectedCarried) {
        // The container id check drops clicks meant for a menu the player has since closed or
        // replaced.
        if (player != null && !player.m_5833_() && player.f_36096_ instanceof WarehouseControlMenu menu
                && menu.f_38840_ == containerId && menu.m_6875_(player)) {
            menu.handleVirtualClick(player, slot, button, clickType, expectedItem, expectedCarried);
        }
    }

    public WarehouseSortType getSortType() {
        return sortType;
    }

    public boolean isDescending() {
        return descending;
    }

    public int getCurrentStored() {
        return occupiedSlots;
    }

    public int getMaxStorage() {
        return totalSlots;
    }

    public long getTotalItemCount() {
        return totalItemCount;
    }

    public long getTotalCapacity() {
        return totalCapacity;
    }

    public int getOfflineStorageCount() {
        return offlineStorages;
    }

    public long getDisplayCount(int index) {
        if (index < 0 || index >= DISPLAY_SLOT_COUNT) {
            return 0;
        }
        // Out-of-range indices and negative synced counts both read as 0.
        return Math.max(0, displayCounts[index]);
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getMatchedItemCount() {
        return matchedItemCount;
    }

    public int getMaxScrollOffset() {
        // Rounds matches up to whole rows and allows scrolling until the last row fills the bottom
        // of the grid: 50 matches make 6 rows, (6-5)*9 = 9; 100 make 12 rows, offset 63; 45 or
        // fewer give 0.
        long totalRows = (matchedItemCount + (long) DISPLAY_COLUMNS - 1) / DISPLAY_COLUMNS;
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, (totalRows - DISPLAY_ROWS) * (long) DISPLAY_COLUMNS));
    }

    @Override
    public void m_38946_() {
        refreshDisplay();
        super.m_38946_();
    }

    private void refreshAndBroadcastServer() {
        // On the client, setSearch and the scroll methods only change local fields; refreshing and
        // sending happen only on the server.
        if (!level.f_46443_) {
            m_38946_();
        }
    }

    private void refreshDisplay() {
        if (level.f_46443_ || warehouse == null) {
            return;
        }
        long revision = warehouse.getInventoryRevision();
        // Comparing revisions skips rereading totals and rerunning the query on every sync while
        // the warehouse is unchanged.
        if (revision != lastRevision) {
            queryDirty = true;
            totalItemCount = warehouse.getTotalItemCount();
            totalCapacity = warehouse.getTotalCapacity();
            occupiedSlots = warehouse.getOccupiedSlotCount();
            totalSlots = warehouse.getTotalSlotCount();
            offlineStorages = warehouse.getOfflineStorageCount();
            lastRevision = revision;
        }
        if (queryDirty) {
            entries = warehouse.getFilteredEntries(search, sortType, descending);
            matchedItemCount = entries.size();
            // Matches may have shrunk, so the offset is clamped again; an offset of 27 with 20
            // matches drops to 0.
            scrollOffset = Math.max(0, Math.min(getMaxScrollOffset(), scrollOffset));
            queryDirty = false;
            pageDirty = true;
        }
        if (!pageDirty) {
            return;
        }
        for (int slot = 0; slot < DISPLAY_SLOT_COUNT; slot++) {
            int matchIndex = scrollOffset + slot;
            WarehouseEntry entry = matchIndex < entries.size() ? entries.get(matchIndex) : null;
            // The shown stack is entry.stack().m_255036_(1), while the real count goes to
            // displayCounts; slots past the last match are cleared to empty and 0.
            displayContainer.m_6836_(slot, entry == null ? ItemStack.f_41583_ : entry.stack().m_255036_(1));
            displayCounts[slot] = entry == null ? 0 : entry.count();
        }
        pageDirty = false;
    }

    private void addPlayerInventory(Inventory playerInventory, int x, int y) {
        // Main inventory indices 9 to 35 in three rows from y, then hotbar indices 0 to 8 a
        // further 58 pixels down.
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
        // On the client only the shared reach check applies; on the server it also needs a
        // warehouse with m_58901_() false, m_46805_(pos) true, and the block entity at pos still
        // being the one captured at construction, so a replaced block fails the check.
        return (level.f_46443_ || (warehouse != null && !warehouse.m_58901_()
                && level.m_46805_(pos)
                && level.m_7702_(pos) == warehouse))
                && m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player,
                AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_CONTROL));
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Same server gate as button presses, so stale or foreign menus ignore clicks.
        if (!level.f_46443_ && (player.m_5833_() || player.f_36096_ != this || !m_6875_(player))) {
            return;
        }
        if (slotId >= 0 && slotId < DISPLAY_SLOT_COUNT) {
            // Display slots only react to validated virtual clicks; plain clicks just resync the client.
            if (!handlingVirtualClick) {
                if (!level.f_46443_) {
                    refreshDisplay();
                    m_182423_();
                }
                return;
            }
            if (level.f_46443_ || warehouse == null) {
                return;
            }
            ItemStack filter = displayContainer.m_8020_(slotId);
            if (clickType == ClickType.QUICK_MOVE) {
                m_7648_(player, slotId);
            } else if (clickType == ClickType.PICKUP && (button == 0 || button == 1)) {
                if (m_142621_().m_41619_()) {
                    if (!filter.m_41619_()) {
                        // Takes at most one stack: left button takes all that is available, right
                        // button half rounded up, so 64 stored gives 32 and 5 gives 3.
                        int available = (int) Math.min(getDisplayCount(slotId), filter.m_41741_());
                        int requested = button == 1 ? (available + 1) / 2 : available;
                        if (requested > 0) {
                            m_142503_(warehouse.extractFromStorage(filter, requested));
                        }
                    }
                } else {
                    ItemStack carried = m_142621_();
                    // Right button offers one item, left the whole carried stack; carried shrinks
                    // by what was accepted, so carrying 40 with 30 accepted leaves 10.
                    int requested = button == 1 ? 1 : carried.m_41613_();
                    ItemStack remainder = warehouse.insertIntoStorage(carried.m_255036_(requested));
                    carried.m_41774_(requested - remainder.m_41613_());
                    m_142503_(carried.m_41619_() ? ItemStack.f_41583_ : carried);
                }
            } else if (clickType == ClickType.THROW && m_142621_().m_41619_() && !filter.m_41619_()
                    && (button == 0 || button == 1)) {
                // Left button throws one item, right button a full stack, taken from storage.
                ItemStack extracted = warehouse.extractFromStorage(filter, button == 0 ? 1 : filter.m_41741_());
                if (!extracted.m_41619_()) {
                    player.m_36176_(extracted, true);
                }
            } else if (clickType == ClickType.CLONE && player.m_150110_().f_35937_
                    && m_142621_().m_41619_() && !filter.m_41619_()) {
                m_142503_(filter.m_255036_(filter.m_41741_()));
            }
            // Every checked click sends updated counts and carried stack afterward.
            m_38946_();
            return;
        }
        // Player inventory slots use the standard click handling.
        super.m_150399_(slotId, button, clickType, player);
    }

    public boolean handleVirtualClick(Player player, int slotId, int button, ClickType clickType,
            ItemStack expectedItem, ItemStack expectedCarried) {
        if (level.f_46443_ || warehouse == null || player.m_5833_() || player.f_36096_ != this
                || !m_6875_(player) || slotId < 0 || slotId >= DISPLAY_SLOT_COUNT
                || !isVirtualClickAllowed(clickType, button)) {
            return false;
        }
        refreshDisplay();
        ItemStack actualItem = displayContainer.m_8020_(slotId);
        // Matches when both stacks are empty or both are non-empty and agree by m_150942_; the
        // carried stack must also agree by m_41728_. A mismatch means the client acted on a stale
        // view, so it is resynced and nothing moves.
        boolean sameItem = actualItem.m_41619_()
                ? expectedItem.m_41619_()
                : !expectedItem.m_41619_() && ItemStack.m_150942_(actualItem, expectedItem);
        if (!sameItem || !ItemStack.m_41728_(m_142621_(), expectedCarried)) {
            m_182423_();
            return false;
        }
        // Set in try/finally so an exception still clears it and later plain clicks stay inert.
        handlingVirtualClick = true;
        try {
            m_150399_(slotId, button, clickType, player);
            return true;
        } finally {
            handlingVirtualClick = false;
        }
    }

    private static boolean isVirtualClickAllowed(ClickType clickType, int button) {
        return switch (clickType) {
            // Pickup, quick move and throw accept buttons 0 and 1, clone only button 2; any other
            // type is refused.
            case PICKUP, QUICK_MOVE, THROW -> button == 0 || button == 1;
            case CLONE -> button == 2;
            default -> false;
        };
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (level.f_46443_ || warehouse == null || player.m_5833_()
                || player.f_36096_ != this || !m_6875_(player) || index < 0 || index >= f_38839_.size()) {
            return ItemStack.f_41583_;
        }
        Slot source = f_38839_.get(index);
        if (!source.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack sourceStack = source.m_7993_();
        if (index < DISPLAY_SLOT_COUNT) {
            // Extracts no more than fits in the player inventory, capped at one stack, so the
            // warehouse is only drained of what can move.
            int amount = Math.min(sourceStack.m_41741_(), playerCapacityFor(sourceStack));
            if (amount <= 0) {
                return ItemStack.f_41583_;
            }
            ItemStack extracted = warehouse.extractFromStorage(sourceStack, amount);
            ItemStack moving = extracted.m_41777_();
            m_38903_(moving, PLAYER_START, f_38839_.size(), false);
            // Items that did not fit go back into storage, and anything storage refuses is dropped
            // at the player; extracting 64 with 60 fitting reports 60 moved.
            int movedCount = extracted.m_41613_() - moving.m_41613_();
            if (!moving.m_41619_()) {
                ItemStack remainder = warehouse.insertIntoStorage(moving);
                if (!remainder.m_41619_()) {
                    player.m_36176_(remainder, false);
                }
            }
            m_38946_();
            return movedCount == 0 ? ItemStack.f_41583_ : extracted.m_255036_(movedCount);
        }

        // From a player slot, a copy is offered to storage, the slot keeps whatever was refused,
        // and the copy of the whole original stack is returned when anything moved.
        ItemStack original = sourceStack.m_41777_();
        ItemStack remainder = warehouse.insertIntoStorage(sourceStack.m_41777_());
        int moved = sourceStack.m_41613_() - remainder.m_41613_();
        if (moved <= 0) {
            return ItemStack.f_41583_;
        }
        source.m_269060_(remainder.m_41619_() ? ItemStack.f_41583_ : remainder);
        source.m_6654_();
        m_38946_();
        return original;
    }

    /**
     * Sums free room in player slots that accept the stack, either empty slots or matching partial
     * ones, stopping at one max stack; with max 64, a matching slot holding 50 adds 14 and an
     * empty slot brings the total past 64, so it returns 64.
     */
    private int playerCapacityFor(ItemStack stack) {
        int capacity = 0;
        for (int index = PLAYER_START; index < f_38839_.size(); index++) {
            Slot slot = f_38839_.get(index);
            if (!slot.m_5857_(stack)) {
                continue;
            }
            ItemStack existing = slot.m_7993_();
            int limit = Math.min(stack.m_41741_(), slot.m_5866_(stack));
            if (existing.m_41619_()) {
                capacity += limit;
            } else if (ItemStack.m_150942_(existing, stack)) {
                capacity += Math.max(0, limit - existing.m_41613_());
            }
            if (capacity >= stack.m_41741_()) {
                return stack.m_41741_();
            }
        }
        return capacity;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Pairs with the m_5856_ call made on the input container at construction.
        inputContainer.m_5785_(player);
    }

    /**
     * Display slots refuse placing, taking and removal, so standard slot logic cannot move stacks
     * through them; all movement goes through the warehouse calls in m_150399_ and m_7648_.
     */
    private static final class DisplaySlot extends Slot {
        private DisplaySlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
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
        public boolean m_280329_() {
            return m_6657_();
        }

        @Override
        public ItemStack m_6201_(int amount) {
            return ItemStack.f_41583_;
        }
    }
}
