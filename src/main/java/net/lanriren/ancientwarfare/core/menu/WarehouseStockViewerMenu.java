/*
 * Backs the screen for a warehouse stock viewer, or a stock linker when linker is set. The screen
 * shows the player's inventory and a local copy of four stock filters, each with an item, a long
 * quantity, an int target and an equality label, plus a require-all flag and controller data.
 * Quantities, targets, the flag and the controller values are registered as data slots. Items and
 * equality labels are re-read by refreshClientFilters when the viewer's configuration revision
 * changes. Each button either edits the local copy when level.f_46443_ is set, or calls the viewer
 * and then m_38946_, which takes a new snapshot before delegating to super.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseStockFilter;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockViewerBlockEntity;

public class WarehouseStockViewerMenu extends AbstractContainerMenu {
    /**
     * Button ids are 20 to 23 for equality, 30 for match, 31 for controller and 100 to 107 for
     * targets; the ranges never overlap.
     */
    public static final int FILTER_COUNT = 4;
    public static final int TARGET_BUTTON_BASE = 100;
    public static final int EQUALITY_BUTTON_BASE = 20;
    public static final int MATCH_BUTTON = 30;
    public static final int CONTROLLER_BUTTON = 31;

    private final BlockPos pos;
    /**
     * Chooses the menu and block id, places the inventory at x 47 instead of 8, and enables
     * MATCH_BUTTON.
     */
    private final boolean linker;
    private final Level level;
    private final WarehouseStockViewerBlockEntity viewer;
    private final ItemStack[] filterItems = new ItemStack[FILTER_COUNT];
    /**
     * Quantities are long and travel through longValue slots; refreshClientFilters leaves them
     * alone, so they change only through those slots and refreshFilters.
     */
    private final long[] quantities = new long[FILTER_COUNT];
    private final int[] targets = new int[FILTER_COUNT];
    /**
     * Equality labels are in no data slot; they change only through refreshFilterContents or the
     * local cycle in m_6366_.
     */
    private final String[] equalities = new String[FILTER_COUNT];
    /**
     * Kept as 0 or 1 so it fits an int data slot.
     */
    private int requireAll;
    private int connectionStatus;
    private int controllerX;
    private int controllerY;
    private int controllerZ;
    private long lastConfigurationRevision;

    public WarehouseStockViewerMenu(int containerId, Inventory playerInventory, BlockPos pos, boolean linker) {
        super(AWCoreRegistryAccess.menu(linker ? AWCoreIds.WAREHOUSE_STOCK_LINKER : AWCoreIds.WAREHOUSE_STOCK_VIEWER), containerId);
        this.pos = pos;
        this.linker = linker;
        this.level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        viewer = blockEntity instanceof WarehouseStockViewerBlockEntity stockViewer ? stockViewer : null;
        refreshFilters();
        // There is no container grid, so the player inventory provides the menu's only slots.
        addPlayerInventory(playerInventory, linker ? 47 : 8, 88);
        // Each filter registers its quantity slots and then its target slots, in filter order;
        // filterIndex is a fresh copy on each pass because the lambdas cannot capture the changing
        // loop variable.
        for (int index = 0; index < FILTER_COUNT; index++) {
            int filterIndex = index;
            for (DataSlot slot : WarehouseDataSlots.longValue(() -> quantities[filterIndex], value -> quantities[filterIndex] = value))
                m_38895_(slot);
            for (DataSlot slot : WarehouseDataSlots.intValue(() -> targets[filterIndex], value -> targets[filterIndex] = value))
                m_38895_(slot);
        }
        for (DataSlot slot : WarehouseDataSlots.intValue(() -> requireAll, value -> requireAll = value))
            m_38895_(slot);
        for (DataSlot slot : WarehouseDataSlots.intValue(() -> connectionStatus, value -> connectionStatus = value))
            m_38895_(slot);
        for (DataSlot slot : WarehouseDataSlots.intValue(() -> controllerX, value -> controllerX = value))
            m_38895_(slot);
        for (DataSlot slot : WarehouseDataSlots.intValue(() -> controllerY, value -> controllerY = value))
            m_38895_(slot);
        for (DataSlot slot : WarehouseDataSlots.intValue(() -> controllerZ, value -> controllerZ = value))
            m_38895_(slot);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Without a viewer every button is refused, on both branches.
        if (viewer == null)
            return false;
        if (!level.f_46443_ && (player == null || player.m_5833_() || player.f_36096_ != this || !m_6875_(player)))
            return false;
        // Only the linker handles id 30; for a plain viewer it matches none of the later ranges
        // and reaches super.
        if (id == MATCH_BUTTON && linker) {
            if (level.f_46443_)
                requireAll = requireAll == 0 ? 1 : 0;
            else {
                viewer.toggleRequireAll();
                m_38946_();
            }
            return true;
        }
        if (id == CONTROLLER_BUTTON) {
            if (!level.f_46443_) {
                viewer.cycleController();
                m_38946_();
            }
            return true;
        }
        // Two buttons per filter: even decreases, odd increases
        if (id >= TARGET_BUTTON_BASE && id < TARGET_BUTTON_BASE + FILTER_COUNT * 2) {
            int action = id - TARGET_BUTTON_BASE;
            if (level.f_46443_) {
                int index = action / 2;
                targets[index] = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) targets[index] + (action % 2 == 0 ? -1 : 1)));
            } else {
                viewer.adjustTarget(action / 2, action % 2 == 0 ? -1 : 1);
                m_38946_();
            }
            return true;
        }
        if (id >= EQUALITY_BUTTON_BASE && id < EQUALITY_BUTTON_BASE + FILTER_COUNT) {
            // Ids 20 to 23 select filters 0 to 3.
            int index = id - EQUALITY_BUTTON_BASE;
            if (level.f_46443_) {
                // Finds the current label among the Equality values and replaces it with the next
                // one's label; a label matching none is left unchanged.
                for (WarehouseStockFilter.Equality equality : WarehouseStockFilter.Equality.values())
                    if (equality.label().equals(equalities[index])) {
                        equalities[index] = equality.next().label();
                        break;
                    }
            } else {
                viewer.cycleEquality(index);
                m_38946_();
            }
            return true;
        }
        return super.m_6366_(player, id);
    }

    public void previewButton(int id) {
        // A null player means only the f_46443_ branch succeeds, where the local copy is edited.
        m_6366_(null, id);
    }

    public void previewFilterItem(int index, ItemStack stack) {
        if (index < 0 || index >= FILTER_COUNT)
            return;
        // Only the item changes; quantity, target and label keep their values.
        filterItems[index] = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
    }

    @Override
    public void m_38946_() {
        // Takes a new snapshot from the viewer before super runs, except on the f_46443_ branch.
        if (!level.f_46443_)
            refreshFilters();
        super.m_38946_();
    }

    public BlockPos getPos() {
        return pos;
    }

    public boolean isLinker() {
        return linker;
    }

    public ItemStack getFilterItem(int index) {
        return index >= 0 && index < filterItems.length ? filterItems[index] : ItemStack.f_41583_;
    }

    public long getQuantity(int index) {
        return index >= 0 && index < quantities.length ? quantities[index] : 0L;
    }

    public int getTarget(int index) {
        return index >= 0 && index < targets.length ? targets[index] : 0;
    }

    public String getEquality(int index) {
        // An index outside the four filters reads as "=", the same label a missing filter gets.
        return index >= 0 && index < equalities.length ? equalities[index] : "=";
    }

    public boolean requiresAll() {
        return requireAll != 0;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public BlockPos getControllerPos() {
        // refreshFilters also writes zero coordinates when there is no controller, so
        // connectionStatus 0 decides the null result.
        return connectionStatus == 0 ? null : new BlockPos(controllerX, controllerY, controllerZ);
    }

    public void refreshClientFilters() {
        if (level.f_46443_ && viewer != null && lastConfigurationRevision != viewer.getConfigurationRevision())
            refreshFilterContents(false);
    }

    private void refreshFilters() {
        // With no viewer every field falls back to 0, and refreshFilterContents then writes empty
        // items, zero quantities and targets, and "=" labels.
        requireAll = viewer != null && viewer.requiresAll() ? 1 : 0;
        connectionStatus = viewer == null ? 0 : viewer.getConnectionStatus();
        BlockPos controller = viewer == null ? null : viewer.getControllerPos();
        controllerX = controller == null ? 0 : controller.m_123341_();
        controllerY = controller == null ? 0 : controller.m_123342_();
        controllerZ = controller == null ? 0 : controller.m_123343_();
        refreshFilterContents(true);
    }

    private void refreshFilterContents(boolean updateQuantity) {
        lastConfigurationRevision = viewer == null ? 0L : viewer.getConfigurationRevision();
        for (int i = 0; i < FILTER_COUNT; i++) {
            WarehouseStockFilter filter = viewer == null ? null : viewer.getFilter(i);
            filterItems[i] = filter == null ? ItemStack.f_41583_ : filter.item().m_41777_();
            if (updateQuantity)
                quantities[i] = filter == null ? 0L : filter.quantity();
            // Targets are rewritten whether or not quantities are, so a revision refresh replaces
            // a target edited locally.
            targets[i] = filter == null ? 0 : filter.target();
            equalities[i] = filter == null ? "=" : filter.equality().label();
        }
    }

    private void addPlayerInventory(Inventory playerInventory, int x, int y) {
        // Player inventory indices 9 to 35 fill three rows 18 pixels apart; indices 0 to 8 take
        // the row 58 pixels below the first.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(playerInventory, col, x + col * 18, y + 58));
    }

    @Override
    public boolean m_6875_(Player player) {
        // Fails without a viewer or when another block entity now occupies pos; the m_38889_ check
        // uses the linker or viewer block to match this menu.
        return viewer != null
                && level.m_7702_(pos) == viewer
                && m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player,
                AWCoreRegistryAccess.block(linker ? AWCoreIds.WAREHOUSE_STOCK_LINKER : AWCoreIds.WAREHOUSE_STOCK_VIEWER));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // The menu has no container slots, so shift-clicking moves nothing.
        return ItemStack.f_41583_;
    }
}
