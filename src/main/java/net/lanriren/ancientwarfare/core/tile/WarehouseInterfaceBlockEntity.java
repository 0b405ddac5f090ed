/*
 * Runs a nine-slot item buffer that, on the server, trades items with a warehouse controller so
 * the buffer's contents match up to nine configured filters (item plus quantity). Every tenth tick
 * processWarehouseExchange first pushes back items it failed to return earlier, then, depending on
 * mode, sends unwanted or surplus stacks to storage and pulls missing requested items out of it,
 * all under one shared per-pass item budget. Revision counters on both sides let a pass be skipped
 * when nothing changed and the retry delay has not passed. The same slots are exposed to players
 * as a Container, to automation through an inner handler, and are saved together with filters,
 * mode, controller membership and pending returns.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.inventory.PlatformItemHandlerProvider;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseInterfaceFilter;
import net.lanriren.ancientwarfare.core.menu.WarehouseInterfaceMenu;

import org.jetbrains.annotations.Nullable;

public class WarehouseInterfaceBlockEntity extends BlockEntity implements Container, MenuProvider, PlatformItemHandlerProvider {
    /**
     * Filters and slots share this count, so the capacity warning compares needed slots against
     * it.
     */
    public static final int SLOT_COUNT = 9;
    public static final int FILTER_COUNT = SLOT_COUNT;
    private static final String FILTERS_TAG = "Filters";
    /**
     * Caps the number of items moved in one exchange pass; pending returns, emptying and filling
     * all draw from the same budget.
     */
    private static final int TRANSFER_BUDGET = 128;

    public enum Mode {
        STOCK,
        INPUT,
        OUTPUT;

        /**
         * Wraps around after the last constant: STOCK gives INPUT, INPUT gives OUTPUT, OUTPUT
         * gives STOCK again.
         */
        public Mode next() {
            return values()[(ordinal() + 1) % values().length];
        }

        public String translationKey() {
            return "guistrings.warehouse.interface_mode." + name().toLowerCase(Locale.ROOT);
        }
    }

    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
    private final WarehouseInterfaceFilter[] filters = new WarehouseInterfaceFilter[FILTER_COUNT];
    private final WarehouseMembership membership = new WarehouseMembership();
    /**
     * Items pulled from storage that fit neither the interface nor back into storage; they are
     * retried first on every pass and block filling while any remain.
     */
    private final List<ItemStack> pendingReturns = new ArrayList<>();
    /**
     * Only the first filterCount filters are active; later array entries are still saved but
     * collectRequests ignores them.
     */
    private int filterCount;
    private final ItemHandlerAccess itemHandler = new ExternalHandler();
    private int tickCounter;
    private Mode mode = Mode.STOCK;
    /**
     * Bumped by every m_6596_ call; a pass records it in processedLocalRevision, and -1 there
     * forces the next pass to run.
     */
    private long localRevision;
    private long processedLocalRevision = -1;
    private long lastWarehouseRevision = -1;
    private WarehouseControlBlockEntity lastController;
    /**
     * World time before which an unchanged interface and warehouse are not rechecked.
     */
    private long nextRetryTick;
    /**
     * Set by each pass: 0 satisfied or no controller, 1 moved items, 2 waiting, 3 filters need
     * more slots than exist.
     */
    private int workStatus;
    /**
     * Increases on every load of saved or synced configuration, letting callers detect that the
     * filters were replaced.
     */
    private long configurationRevision;

    public WarehouseInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_INTERFACE), pos, state);
        for (int i = 0; i < filters.length; i++) {
            filters[i] = new WarehouseInterfaceFilter();
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WarehouseInterfaceBlockEntity blockEntity) {
        // The exchange runs on every tenth tick; the counter lives on the instance, so separate
        // interfaces keep separate schedules.
        if (++blockEntity.tickCounter >= 10) {
            blockEntity.tickCounter = 0;
            blockEntity.processWarehouseExchange();
        }
    }

    public WarehouseInterfaceFilter getFilter(int index) {
        // An out-of-range index yields a fresh filter that is not stored, so changes to it have no
        // effect.
        return index >= 0 && index < filters.length ? filters[index] : new WarehouseInterfaceFilter();
    }

    public int getFilterCount() {
        return filterCount;
    }

    public Mode getMode() {
        return mode;
    }

    public void cycleMode() {
        mode = mode.next();
        syncChanged();
    }

    public boolean cycleController() {
        boolean changed = membership.cycleController(this);
        if (changed) {
            syncChanged();
        }
        return changed;
    }

    public BlockPos getControllerPos() {
        return membership.getControllerPos();
    }

    public int getConnectionStatus() {
        return membership.getConnectionStatus(this);
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public long getConfigurationRevision() {
        return configurationRevision;
    }

    public List<ItemStack> takePendingReturns() {
        List<ItemStack> result = new ArrayList<>(pendingReturns);
        pendingReturns.clear();
        return result;
    }

    public void setFilter(int index, ItemStack stack, int quantity) {
        // Unlike setFilterItem and adjustFilterQuantity, which accept any array index, this only
        // edits active filters.
        if (index < 0 || index >= filterCount) {
            return;
        }
        filters[index].set(stack, quantity);
        syncChanged();
    }

    public void addFilter() {
        if (filterCount >= FILTER_COUNT) {
            return;
        }
        // A newly added filter starts with no item and a quantity of 64.
        filters[filterCount].set(ItemStack.f_41583_, 64);
        filterCount++;
        syncChanged();
    }

    public void removeFilter(int index) {
        if (index < 0 || index >= filterCount) {
            return;
        }
        // Shifts later filters down one place; removing index 1 of three copies filter 2 into 1,
        // drops the count to 2 and clears entry 2 with quantity 0.
        for (int i = index; i < filterCount - 1; i++) {
            filters[i].set(filters[i + 1].item(), filters[i + 1].quantity());
        }
        filterCount--;
        filters[filterCount].set(ItemStack.f_41583_, 0);
        syncChanged();
    }

    public void setFilterItem(int index, ItemStack stack) {
        if (index < 0 || index >= filters.length) {
            return;
        }

        int quantity = filters[index].quantity();
        // Clearing the item zeroes the quantity; otherwise the old quantity is kept, 0 becomes 64
        // and anything below 1 becomes 1, so a quantity of 5 stays 5.
        filters[index].set(stack, stack.m_41619_() ? 0 : Math.max(1, quantity == 0 ? 64 : quantity));
        syncChanged();
    }

    public void adjustFilterQuantity(int index, int delta) {
        if (index < 0 || index >= filters.length) {
            return;
        }
        filters[index].adjustQuantity(delta);
        syncChanged();
    }

    private void processWarehouseExchange() {
        // Only the server side exchanges items.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        WarehouseControlBlockEntity controller = membership.findController(this);
        if (controller == null) {
            workStatus = 0;
            return;
        }

        long revision = controller.getInventoryRevision();
        long now = f_58857_.m_46467_();
        // Nothing changed on either side since the last pass and the retry delay has not elapsed
        if (controller == lastController && revision == lastWarehouseRevision
                && localRevision == processedLocalRevision && now < nextRetryTick) {
            return;
        }

        int budget = TRANSFER_BUDGET;
        boolean changed = false;
        // Items that could not be put back earlier are returned to storage first
        for (int i = pendingReturns.size() - 1; i >= 0 && budget > 0; i--) {
            ItemStack pending = pendingReturns.get(i);
            // Each attempt is limited by the remaining budget, and the pending stack shrinks only
            // by what storage actually accepted.
            int attempt = Math.min(budget, pending.m_41613_());
            ItemStack remainder = controller.insertIntoStorage(pending.m_255036_(attempt));
            int moved = attempt - remainder.m_41613_();
            pending.m_41774_(moved);
            budget -= moved;
            changed |= moved > 0;
            if (pending.m_41619_()) {
                pendingReturns.remove(i);
            }
        }

        List<Request> requests = collectRequests();
        // OUTPUT mode never sends items to storage, so surplus stays in the slots.
        if (mode != Mode.OUTPUT) {
            int remaining = emptyUnwantedOrExcess(controller, requests, budget);
            changed |= remaining != budget;
            budget = remaining;
        }
        // Filling waits until every pending return has gone back, so extracted items cannot pile
        // up unreturned.
        if (mode != Mode.INPUT && pendingReturns.isEmpty()) {
            int remaining = fillRequested(controller, requests, budget);
            changed |= remaining != budget;
        }

        // 3 = capacity warning, 1 = working, 0 = satisfied, 2 = waiting
        workStatus = hasCapacityWarning(requests) ? 3
                : changed ? 1 : isSatisfied(requests) ? 0 : 2;
        if (changed) {
            m_6596_();
        }
        lastController = controller;
        // Re-reads the revision after this pass's own inserts and extracts, so those changes do
        // not trigger another pass by themselves.
        lastWarehouseRevision = controller.getInventoryRevision();
        processedLocalRevision = localRevision;
        // Recheck soon after moving items, otherwise wait 100 ticks unless something changes.
        nextRetryTick = now + (changed ? 10 : 100);
    }

    private int emptyUnwantedOrExcess(WarehouseControlBlockEntity controller, List<Request> requests, int budget) {
        for (int slot = 0; slot < items.size() && budget > 0; slot++) {
            ItemStack stack = items.get(slot);
            if (stack.m_41619_()) {
                continue;
            }
            // INPUT mode allows nothing, so every stack goes to storage; with 64 requested and two
            // slots of 40, the first slot sends 16 (total 80 minus 64), then the second sees 64
            // and stays.
            long allowed = mode == Mode.INPUT ? 0 : getRequestedQuantity(stack, requests);
            int total = countMatching(stack);
            if (allowed <= 0) {
                budget -= moveToWarehouse(controller, slot, Math.min(budget, stack.m_41613_()));
            } else if (total > allowed) {
                budget -= moveToWarehouse(controller, slot,
                        (int) Math.min(budget, Math.min(stack.m_41613_(), total - allowed)));
            }
        }
        return budget;
    }

    /**
     * Pulls each request's shortfall out of storage in chunks no bigger than missing count,
     * budget, free interface room or one full stack.
     */
    private int fillRequested(WarehouseControlBlockEntity controller, List<Request> requests, int budget) {
        for (Request request : requests) {
            long missing = request.quantity - countMatching(request.item);
            while (missing > 0 && budget > 0) {
                int capacity = insertionCapacity(request.item);
                int amount = (int) Math.min(missing,
                        Math.min(budget, Math.min(capacity, request.item.m_41741_())));
                // Zero means the slots have no room or the budget or shortfall is used up, so this
                // request stops.
                if (amount <= 0) {
                    break;
                }
                ItemStack extracted = controller.extractFromStorage(request.item, amount);
                if (extracted.m_41619_()) {
                    break;
                }
                int extractedCount = extracted.m_41613_();
                ItemStack remaining = insertIntoInterface(extracted);
                int moved = extractedCount - remaining.m_41613_();
                missing -= moved;
                budget -= moved;
                // A leftover that did not fit goes straight back to storage; whatever storage
                // refuses becomes a pending return, and the request stops for this pass.
                if (!remaining.m_41619_()) {
                    ItemStack unreturned = controller.insertIntoStorage(remaining);
                    if (!unreturned.m_41619_()) {
                        pendingReturns.add(unreturned);
                        m_6596_();
                    }
                    break;
                }
            }
        }
        return budget;
    }

    /**
     * Sends up to amount items from one slot to storage and returns how many storage took,
     * clearing the slot when it runs out.
     */
    private int moveToWarehouse(WarehouseControlBlockEntity controller, int slot, int amount) {
        ItemStack existing = items.get(slot);
        if (existing.m_41619_() || amount <= 0) {
            return 0;
        }
        ItemStack moving = existing.m_255036_(Math.min(amount, existing.m_41613_()));
        ItemStack remaining = controller.insertIntoStorage(moving);
        int moved = moving.m_41613_() - remaining.m_41613_();
        if (moved <= 0) {
            return 0;
        }
        existing.m_41774_(moved);
        if (existing.m_41619_()) {
            items.set(slot, ItemStack.f_41583_);
        }
        return moved;
    }

    private ItemStack insertIntoInterface(ItemStack stack) {
        // Works on a copy so the caller's stack is not changed; tops up matching stacks first,
        // then fills empty slots, and returns what did not fit.
        ItemStack remaining = stack.m_41777_();
        for (int slot = 0; slot < items.size() && !remaining.m_41619_(); slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, remaining)
                    && existing.m_41613_() < existing.m_41741_()) {
                int moved = Math.min(remaining.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41769_(moved);
                remaining.m_41774_(moved);
            }
        }
        for (int slot = 0; slot < items.size() && !remaining.m_41619_(); slot++) {
            if (items.get(slot).m_41619_()) {
                // An empty slot takes at most the smaller of the container limit and the item's
                // stack size.
                int moved = Math.min(remaining.m_41613_(), Math.min(m_6893_(), remaining.m_41741_()));
                items.set(slot, remaining.m_255036_(moved));
                remaining.m_41774_(moved);
            }
        }
        return remaining;
    }

    /**
     * Sums counts across all slots holding an item that matches the given stack.
     */
    private int countMatching(ItemStack filter) {
        int count = 0;
        for (ItemStack stack : items) {
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, filter)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Merges active filters for the same item into one request, so filters of 32 and 16 give one
     * request for 48; filters without an item or with quantity 0 or less are skipped.
     */
    private List<Request> collectRequests() {
        List<Request> requests = new ArrayList<>();
        for (int i = 0; i < filterCount; i++) {
            WarehouseInterfaceFilter filter = filters[i];
            if (filter.item().m_41619_() || filter.quantity() <= 0) {
                continue;
            }
            Request existing = null;
            for (Request request : requests) {
                if (ItemStack.m_150942_(request.item, filter.item())) {
                    existing = request;
                    break;
                }
            }
            if (existing == null) {
                requests.add(new Request(filter.item(), filter.quantity()));
            } else {
                existing.quantity += filter.quantity();
            }
        }
        return requests;
    }

    /**
     * Returns the merged total of the first matching request, or 0 when the item is not requested.
     */
    private long getRequestedQuantity(ItemStack stack, List<Request> requests) {
        for (Request request : requests) {
            if (ItemStack.m_150942_(request.item, stack)) {
                return request.quantity;
            }
        }
        return 0;
    }

    /**
     * Empty slots count a full limit and matching slots their free room; with a limit of 64, a
     * slot holding 40 adds 24, and slots of other items add nothing.
     */
    private int insertionCapacity(ItemStack stack) {
        int capacity = 0;
        int limit = Math.min(m_6893_(), stack.m_41741_());
        for (ItemStack existing : items) {
            if (existing.m_41619_()) {
                capacity += limit;
            } else if (ItemStack.m_150942_(existing, stack)) {
                capacity += Math.max(0, limit - existing.m_41613_());
            }
        }
        return capacity;
    }

    private boolean hasCapacityWarning(List<Request> requests) {
        if (mode == Mode.INPUT) {
            return false;
        }
        long requiredSlots = 0;
        for (Request request : requests) {
            int limit = Math.min(m_6893_(), request.item.m_41741_());
            // Rounds up per request: 200 items with a limit of 64 need (200 + 63) / 64 = 4 slots.
            requiredSlots += (request.quantity + limit - 1) / limit;
        }
        return requiredSlots > SLOT_COUNT;
    }

    private boolean isSatisfied(List<Request> requests) {
        if (!pendingReturns.isEmpty()) {
            return false;
        }
        // Outside OUTPUT mode, any slot stack is unsatisfied in INPUT mode, or in STOCK mode when
        // it exceeds its requested total.
        if (mode != Mode.OUTPUT) {
            for (ItemStack stack : items) {
                if (!stack.m_41619_() && (mode == Mode.INPUT
                        || countMatching(stack) > getRequestedQuantity(stack, requests))) {
                    return false;
                }
            }
        }
        // Outside INPUT mode, every request must also be fully held in the slots.
        if (mode != Mode.INPUT) {
            for (Request request : requests) {
                if (countMatching(request.item) < request.quantity) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        // Every local change, including ones made through the container and the external handler,
        // bumps localRevision and so forces the next exchange pass.
        localRevision++;
    }

    /**
     * Records the change and also pushes a block update to the level, used for configuration
     * changes that clients must see.
     */
    private void syncChanged() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        saveFilters(tag);
        ListTag pending = new ListTag();
        for (ItemStack stack : pendingReturns) {
            pending.add(stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("PendingReturns", pending);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Slot contents load only when an Items tag is present, so a tag carrying only
        // configuration keeps the current items.
        if (tag.m_128441_("Items")) {
            ContainerHelper.m_18980_(tag, items);
        }
        loadFilters(tag);
        if (tag.m_128441_("PendingReturns")) {
            pendingReturns.clear();
            for (Tag entry : tag.m_128437_("PendingReturns", 10)) {
                ItemStack pending = ItemStack.m_41712_((CompoundTag) entry);
                if (!pending.m_41619_()) {
                    pendingReturns.add(pending);
                }
            }
        }
        // Forces the next exchange pass to run after loading.
        processedLocalRevision = -1;
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag adds configuration only; slot contents and pending returns are not added
        // here.
        CompoundTag tag = super.m_5995_();
        saveFilters(tag);
        return tag;
    }

    private void saveFilters(CompoundTag tag) {
        membership.save(tag);
        tag.m_128405_("InterfaceMode", mode.ordinal());
        tag.m_128405_("FilterCount", filterCount);
        ListTag list = new ListTag();
        // All nine filters are written, inactive ones included, with filterCount stored
        // separately.
        for (WarehouseInterfaceFilter filter : filters) {
            list.add(filter.save());
        }
        tag.m_128365_(FILTERS_TAG, list);
    }

    private void loadFilters(CompoundTag tag) {
        configurationRevision++;
        membership.load(tag);
        int modeIndex = tag.m_128451_("InterfaceMode");
        // A stored mode outside the enum range falls back to STOCK.
        mode = modeIndex >= 0 && modeIndex < Mode.values().length ? Mode.values()[modeIndex] : Mode.STOCK;
        // Without a filters list, filter contents and filterCount keep their current values.
        if (!tag.m_128441_(FILTERS_TAG)) {
            return;
        }
        ListTag list = tag.m_128437_(FILTERS_TAG, 10);
        for (int i = 0; i < filters.length && i < list.size(); i++) {
            filters[i].load(list.m_128728_(i));
        }
        if (tag.m_128441_("FilterCount")) {
            // Clamps a stored count into 0 to FILTER_COUNT.
            filterCount = Math.max(0, Math.min(FILTER_COUNT, tag.m_128451_("FilterCount")));
        } else {
            // Older data without a stored count: count up to the last configured filter
            filterCount = 0;
            // Counts up to the last filter with an item or a positive quantity, so configured
            // filters at 0 and 3 give a count of 4.
            for (int i = 0; i < filters.length; i++) {
                if (!filters[i].item().m_41619_() || filters[i].quantity() > 0) {
                    filterCount = i + 1;
                }
            }
        }
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // Out-of-range slots read as an empty stack instead of throwing.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack removed = slot >= 0 && slot < items.size()
                ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
        if (!removed.m_41619_()) {
            m_6596_();
        }
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack removed = slot >= 0 && slot < items.size()
                ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
        if (!removed.m_41619_()) {
            m_6596_();
        }
        return removed;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) {
            return;
        }
        items.set(slot, stack);
        // The stored stack itself is trimmed to the smaller of the container limit and its stack
        // size.
        if (!stack.m_41619_() && stack.m_41613_() > Math.min(m_6893_(), stack.m_41741_())) {
            stack.m_41764_(Math.min(m_6893_(), stack.m_41741_()));
        }
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Usable only while this instance is still the block entity at its position and m_20275_
        // to the block centre is at most 64.0.
        return f_58857_ != null
                && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_() {
        items.clear();
        m_6596_();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.ancientwarfare.warehouse_interface");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new WarehouseInterfaceMenu(containerId, playerInventory, f_58858_);
    }

    @Override
    public ItemHandlerAccess getItemHandler(@Nullable Direction side) {
        // Every side, and a null side, gets the same handler with the same slots.
        return itemHandler;
    }

    private class ExternalHandler implements ItemHandlerAccess {
        @Override
        public int getSlots() {
            return SLOT_COUNT;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return m_8020_(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Out-of-range slots and empty input come back unchanged; a slot holding a different
            // item also refuses.
            if (slot < 0 || slot >= SLOT_COUNT || stack.m_41619_()) {
                return stack;
            }
            ItemStack existing = items.get(slot);
            if (!existing.m_41619_() && !ItemStack.m_150942_(existing, stack)) {
                return stack;
            }
            int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
            // Room is the limit for an empty slot, or the limit minus the current count; with a
            // limit of 64 and 50 present, a stack of 20 moves 14 and returns 6.
            int moved = existing.m_41619_()
                    ? Math.min(stack.m_41613_(), limit)
                    : Math.min(stack.m_41613_(), limit - existing.m_41613_());
            if (moved <= 0) {
                return stack;
            }
            // A simulated insert reports the same remainder but leaves the slots untouched.
            if (!simulate) {
                if (existing.m_41619_()) {
                    items.set(slot, stack.m_255036_(moved));
                } else {
                    existing.m_41769_(moved);
                }
                m_6596_();
            }
            ItemStack remaining = stack.m_41777_();
            remaining.m_41774_(moved);
            return remaining;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot < 0 || slot >= SLOT_COUNT || amount <= 0 || items.get(slot).m_41619_()) {
                return ItemStack.f_41583_;
            }
            ItemStack existing = items.get(slot);
            // Hands out at most one full stack of the item even when more is asked for.
            ItemStack extracted = existing.m_255036_(Math.min(amount,
                    Math.min(existing.m_41613_(), existing.m_41741_())));
            if (!simulate) {
                existing.m_41774_(extracted.m_41613_());
                if (existing.m_41619_()) {
                    items.set(slot, ItemStack.f_41583_);
                }
                m_6596_();
            }
            return extracted;
        }

        @Override
        public int getSlotLimit(int slot) {
            return m_6893_();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Any item is accepted here; insertItem still limits what fits.
            return true;
        }
    }

    /**
     * Merged request for one item; quantity is mutable so duplicate filters can add to it.
     */
    private static final class Request {
        private final ItemStack item;
        private long quantity;

        private Request(ItemStack item, long quantity) {
            this.item = item;
            this.quantity = quantity;
        }
    }

    @Nullable
    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
