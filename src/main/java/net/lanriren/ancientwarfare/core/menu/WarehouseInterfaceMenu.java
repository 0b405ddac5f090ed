/*
 * Backs the screen for a warehouse interface block. The screen shows a 3x3 grid over the block
 * entity's own container, the player's inventory below it, and a local copy of the block entity's
 * filters, mode, connection status, work status and controller position. The constructor takes a
 * snapshot of those values through refreshFilters and registers the scalar ones as data slots.
 * Each button id sent to m_6366_ either edits the local copy, when level.f_46443_ is set, or calls
 * the block entity and then m_38946_, which takes a new snapshot before delegating to super.
 * refreshClientFilters re-reads filter contents only after the block entity's configuration
 * revision changes.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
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
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseInterfaceFilter;
import net.lanriren.ancientwarfare.core.tile.WarehouseInterfaceBlockEntity;

public class WarehouseInterfaceMenu extends AbstractContainerMenu {
    /**
     * Size of both filter arrays and of the 3x3 slot grid; m_7648_ treats slot indices below it as
     * grid slots.
     */
    public static final int FILTER_COUNT = 9;
    /**
     * Quantity buttons use ids 100 to 117, two per filter, so they never overlap MODE_BUTTON or
     * CONTROLLER_BUTTON.
     */
    public static final int QUANTITY_BUTTON_BASE = 100;
    public static final int MODE_BUTTON = 20;
    public static final int CONTROLLER_BUTTON = 21;

    private final BlockPos pos;
    private final Level level;
    private final WarehouseInterfaceBlockEntity warehouseInterface;
    /**
     * Local copies indexed by filter slot; refreshFilterContents rewrites all nine entries from
     * getFilter, whatever filterCount is.
     */
    private final ItemStack[] filterItems = new ItemStack[FILTER_COUNT];
    private final int[] filterQuantities = new int[FILTER_COUNT];
    private final Container inventoryContainer;
    private int filterCount;
    private int mode;
    private int connectionStatus;
    private int workStatus;
    /**
     * The controller position is split into three ints so each can travel in its own data slot;
     * all three are 0 when no controller is known.
     */
    private int controllerX;
    private int controllerY;
    private int controllerZ;
    /**
     * Revision recorded at the last snapshot, compared by refreshClientFilters with the block
     * entity's current one.
     */
    private long lastConfigurationRevision;

    public WarehouseInterfaceMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.WAREHOUSE_INTERFACE), containerId);
        this.pos = pos;
        this.level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        warehouseInterface = blockEntity instanceof WarehouseInterfaceBlockEntity iface ? iface : null;
        // With no matching block entity the grid is backed by a nine-slot SimpleContainer, so slot
        // creation still has a container to index, while m_6875_ returns false.
        inventoryContainer = warehouseInterface == null ? new SimpleContainer(FILTER_COUNT) : warehouseInterface;
        // Snapshot taken before the data slots are registered, so their first values match the
        // block entity.
        refreshFilters();
        // Paired with the m_5785_ call on the same container in m_6877_.
        inventoryContainer.m_5856_(playerInventory.f_35978_);
        addSlotGrid(inventoryContainer, 0, 62, 96, 3, 3);
        addPlayerInventory(playerInventory, 8, 158);
        // WarehouseDataSlots returns an iterable of slots for each value, so every one is
        // registered in a loop; the setter lambdas write the menu's field only, never the block
        // entity.
        for (DataSlot slot : WarehouseDataSlots.intValue(() -> mode, value -> mode = value))
            m_38895_(slot);
        for (DataSlot slot : WarehouseDataSlots.intValue(() -> connectionStatus, value -> connectionStatus = value))
            m_38895_(slot);
        for (DataSlot slot : WarehouseDataSlots.intValue(() -> workStatus, value -> workStatus = value))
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
        // Outside the f_46443_ branch a null player, one for whom m_5833_ is true, one whose open
        // menu is another, or one failing m_6875_ is refused; on the f_46443_ branch the check is
        // skipped, which lets previewQuantityButton pass null.
        if (!level.f_46443_) {
            if (player == null || player.m_5833_() || player.f_36096_ != this || !m_6875_(player))
                return false;
        }

        if (id == MODE_BUTTON) {
            if (level.f_46443_)
                mode = (mode + 1) % WarehouseInterfaceBlockEntity.Mode.values().length;
            else if (warehouseInterface != null) {
                warehouseInterface.cycleMode();
                m_38946_();
            }
            return true;
        }

        if (id == CONTROLLER_BUTTON) {
            // Controller cycling has no local preview; the button still reports handled on both
            // branches.
            if (!level.f_46443_ && warehouseInterface != null) {
                warehouseInterface.cycleController();
                m_38946_();
            }
            return true;
        }

        // Two buttons per filter: even decreases, odd increases
        int quantityAction = id - QUANTITY_BUTTON_BASE;
        // Example: id 105 gives action 5, filter index 2, amount +1; id 104 gives index 2, amount
        // -1. Ids below 100 make the action negative and fall through to super.
        if (quantityAction >= 0 && quantityAction < FILTER_COUNT * 2) {
            int index = quantityAction / 2;
            int amount = quantityAction % 2 == 0 ? -1 : 1;
            if (level.f_46443_) {
                // The sum is taken in long so Integer.MAX_VALUE plus 1 cannot wrap negative;
                // clamping keeps the result in 0 to Integer.MAX_VALUE, so decreasing 0 stays 0.
                filterQuantities[index] = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) filterQuantities[index] + amount));
                return true;
            }
            if (warehouseInterface != null) {
                warehouseInterface.adjustFilterQuantity(index, amount);
                refreshFilters();
                m_38946_();
                return true;
            }
            // With no block entity a quantity click is reported as not handled.
            return false;
        }
        return super.m_6366_(player, id);
    }

    /**
     * Runs the button handler with a null player, which succeeds only on the f_46443_ branch,
     * where it edits the local copy.
     */
    public void previewQuantityButton(int id) {
        m_6366_(null, id);
    }

    /**
     * Accepts any index below FILTER_COUNT, even past filterCount, unlike previewSetFilter.
     * Clearing the item sets quantity 0; a new item with quantity 0 starts at 64.
     */
    public void previewFilterItem(int index, ItemStack stack) {
        if (index < 0 || index >= FILTER_COUNT)
            return;
        filterItems[index] = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
        if (stack.m_41619_())
            filterQuantities[index] = 0;
        else if (filterQuantities[index] <= 0)
            filterQuantities[index] = 64;
    }

    public ItemStack getFilterItem(int index) {
        return index >= 0 && index < filterItems.length ? filterItems[index] : ItemStack.f_41583_;
    }

    public int getFilterQuantity(int index) {
        return index >= 0 && index < filterQuantities.length ? filterQuantities[index] : 0;
    }

    public int getFilterCount() {
        return filterCount;
    }

    /**
     * Only edits filters already counted by filterCount; a negative quantity is raised to 0.
     */
    public void previewSetFilter(int index, ItemStack stack, int quantity) {
        if (index < 0 || index >= filterCount)
            return;
        filterItems[index] = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
        filterQuantities[index] = Math.max(0, quantity);
    }

    /**
     * Appends an empty filter with default quantity 64 after the last used one; does nothing once
     * all nine are used.
     */
    public void previewAddFilter() {
        if (filterCount >= FILTER_COUNT)
            return;
        filterItems[filterCount] = ItemStack.f_41583_;
        filterQuantities[filterCount] = 64;
        filterCount++;
    }

    /**
     * Shifts later filters down one place and clears the freed last entry. Example: with
     * filterCount 3, removing index 0 moves entries 1 and 2 to 0 and 1, clears entry 2, and leaves
     * filterCount 2.
     */
    public void previewRemoveFilter(int index) {
        if (index < 0 || index >= filterCount)
            return;
        for (int i = index; i < filterCount - 1; i++) {
            filterItems[i] = filterItems[i + 1];
            filterQuantities[i] = filterQuantities[i + 1];
        }
        filterCount--;
        filterItems[filterCount] = ItemStack.f_41583_;
        filterQuantities[filterCount] = 0;
    }

    public BlockPos getPos() {
        return pos;
    }

    public WarehouseInterfaceBlockEntity.Mode getMode() {
        // Falls back to STOCK when the stored ordinal matches no Mode.
        return mode >= 0 && mode < WarehouseInterfaceBlockEntity.Mode.values().length ? WarehouseInterfaceBlockEntity.Mode.values()[mode] : WarehouseInterfaceBlockEntity.Mode.STOCK;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public BlockPos getControllerPos() {
        // The coordinates are 0,0,0 when no controller is known, so connectionStatus 0, not the
        // position, decides the null result.
        return connectionStatus == 0 ? null : new BlockPos(controllerX, controllerY, controllerZ);
    }

    public void refreshClientFilters() {
        // Only filter contents are refreshed here, since mode, statuses and controller coordinates
        // arrive through data slots; an unchanged revision skips the copy.
        if (level.f_46443_ && warehouseInterface != null && lastConfigurationRevision != warehouseInterface.getConfigurationRevision())
            refreshFilterContents();
    }

    @Override
    public void m_38946_() {
        // Takes a new snapshot outside the f_46443_ branch before super runs, so the data slots
        // carry the block entity's latest values.
        if (!level.f_46443_)
            refreshFilters();
        super.m_38946_();
    }

    private void refreshFilters() {
        refreshFilterContents();
        // Mode is kept as an ordinal so it fits an int data slot; with no block entity every value
        // resets to 0.
        mode = warehouseInterface == null ? 0 : warehouseInterface.getMode().ordinal();
        connectionStatus = warehouseInterface == null ? 0 : warehouseInterface.getConnectionStatus();
        workStatus = warehouseInterface == null ? 0 : warehouseInterface.getWorkStatus();
        BlockPos controller = warehouseInterface == null ? null : warehouseInterface.getControllerPos();
        controllerX = controller == null ? 0 : controller.m_123341_();
        controllerY = controller == null ? 0 : controller.m_123342_();
        controllerZ = controller == null ? 0 : controller.m_123343_();
    }

    private void refreshFilterContents() {
        filterCount = warehouseInterface == null ? 0 : warehouseInterface.getFilterCount();
        lastConfigurationRevision = warehouseInterface == null ? 0L : warehouseInterface.getConfigurationRevision();
        // A null filter becomes an empty stack with quantity 0.
        for (int i = 0; i < FILTER_COUNT; i++) {
            WarehouseInterfaceFilter filter = warehouseInterface == null ? null : warehouseInterface.getFilter(i);
            filterItems[i] = filter == null ? ItemStack.f_41583_ : filter.item().m_41777_();
            filterQuantities[i] = filter == null ? 0 : filter.quantity();
        }
    }

    private void addSlotGrid(Container container, int firstSlot, int x, int y, int columns, int rows) {
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < columns; col++) {
                // Slots sit 18 pixels apart. Example: row 1, column 2 gives container index 5 at x
                // 98, y 114.
                int index = firstSlot + row * columns + col;
                m_38897_(new Slot(container, index, x + col * 18, y + row * 18));
            }
    }

    private void addPlayerInventory(Inventory playerInventory, int x, int y) {
        // Player inventory indices 9 to 35 fill three rows; indices 0 to 8 take a separate row 58
        // pixels below the first.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(playerInventory, col, x + col * 18, y + 58));
    }

    @Override
    public boolean m_6875_(Player player) {
        // Fails when no block entity was found or another block entity now occupies pos, before
        // the m_38889_ check against the warehouse interface block.
        return warehouseInterface != null && level.m_7702_(pos) == warehouseInterface && m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_INTERFACE));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Slots 0 to 8 are the grid and every later slot is player inventory, so a grid stack is
        // moved into the player range and a player stack into the grid.
        if (index < 0 || index >= f_38839_.size())
            return ItemStack.f_41583_;
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            copy = stack.m_41777_();
            if (index < FILTER_COUNT) {
                if (!m_38903_(stack, FILTER_COUNT, f_38839_.size(), true))
                    return ItemStack.f_41583_;
            } else if (!m_38903_(stack, 0, FILTER_COUNT, false))
                return ItemStack.f_41583_;
            // A drained source slot is set to the empty stack; a partly moved one gets m_6654_.
            if (stack.m_41619_())
                slot.m_269060_(ItemStack.f_41583_);
            else
                slot.m_6654_();
        }
        // Returns the copy taken before the move, or empty when the slot held nothing or nothing
        // moved.
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        // Releases the container for the same player passed to m_5856_ in the constructor.
        super.m_6877_(player);
        inventoryContainer.m_5785_(player);
    }
}
