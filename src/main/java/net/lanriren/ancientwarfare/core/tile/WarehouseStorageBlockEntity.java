/*
 * Stores a warehouse's items as a count for each item kind instead of in slots, with a capacity
 * set by the block variant, plus up to ten one-count filter stacks and a membership that points to
 * a controller. The insert, extract, replace and clear methods change the quantity map and the
 * running total together, then call syncChanged, which raises the revision counter and runs
 * m_6596_; on the server m_6596_ passes the change to the loaded controller through
 * storageChanged. Saving writes quantities, filters and membership. Loading rebuilds them from
 * either the quantity list or an older per-slot item list, then notifies the network and the
 * controller. The slot methods it implements expose no slots, so items move only through the
 * methods here.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseEntry;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseItemKey;
import net.lanriren.ancientwarfare.core.menu.WarehouseStorageMenu;

import org.jetbrains.annotations.Nullable;

public class WarehouseStorageBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Item total for the base variant; getCapacity multiplies it, so medium holds 1152 and large
     * 1728.
     */
    public static final long SMALL_CAPACITY = 576;
    private static final String QUANTITIES_TAG = "ItemQuantities";
    private static final String FILTERS_TAG = "StorageFilters";

    /**
     * Insertion order is kept, so entries and the saved list follow the order in which kinds first
     * arrived. Each value is positive and the values sum to storedCount: extraction removes a key
     * that reaches zero, and replacement and loading skip counts of zero or less.
     */
    private final Map<WarehouseItemKey, Long> quantities = new LinkedHashMap<>();
    private final List<ItemStack> filters = new ArrayList<>();
    private final WarehouseMembership membership = new WarehouseMembership();
    /**
     * Cached sum of all quantities, kept in step by every mutator so capacity checks need no loop
     * over the map.
     */
    private long storedCount;
    /**
     * Raised on every content or filter change and on every load, so a reader can spot changes by
     * comparing values without diffing entries.
     */
    private long contentsRevision;

    public WarehouseStorageBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_STORAGE), pos, state);
    }

    /**
     * oldSlotCount is ignored; construction is the same as with two arguments.
     */
    public WarehouseStorageBlockEntity(BlockPos pos, BlockState state, int oldSlotCount) {
        this(pos, state);
    }

    public WarehouseMembership getMembership() {
        return this.membership;
    }

    @Override
    public void m_142339_(Level level) {
        super.m_142339_(level);
        WarehouseNetwork.register(this);
    }

    /**
     * The network is told before the superclass call runs.
     */
    @Override
    public void m_7651_() {
        WarehouseNetwork.changed(this.f_58857_);
        super.m_7651_();
    }

    /**
     * Only on the server, and only when a controller is loaded at the membership's controller
     * position; otherwise the change reaches no controller.
     */
    @Override
    public void m_6596_() {
        super.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            WarehouseControlBlockEntity control =
                    WarehouseNetwork.loadedController(this.f_58857_, this.membership.getControllerPos());
            if (control != null) {
                control.storageChanged(this);
            }
        }
    }

    /**
     * Slot counts per variant (54, 45, 27), separate from the item capacity that getCapacity
     * reports.
     */
    public static int storageSize(BlockState state) {
        if (state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_STORAGE_LARGE))) {
            return 54;
        }
        if (state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_STORAGE_MEDIUM))) {
            return 45;
        }
        return 27;
    }

    public long getCapacity() {
        if (this.m_58900_().m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_STORAGE_LARGE))) {
            return SMALL_CAPACITY * 3L;
        }
        if (this.m_58900_().m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WAREHOUSE_STORAGE_MEDIUM))) {
            return SMALL_CAPACITY * 2L;
        }
        return SMALL_CAPACITY;
    }

    public long getItemCapacity() {
        return this.getCapacity();
    }

    public long getStoredCount() {
        return this.storedCount;
    }

    public long getStoredItemCount() {
        return this.storedCount;
    }

    public long getInventoryRevision() {
        return this.contentsRevision;
    }

    public long getContentsRevision() {
        return this.contentsRevision;
    }

    /**
     * An empty stack returns 0 without building a key.
     */
    public long getCountOf(ItemStack stack) {
        return stack.m_41619_() ? 0L : this.quantities.getOrDefault(new WarehouseItemKey(stack), 0L);
    }

    public long getQuantity(ItemStack stack) {
        return this.getCountOf(stack);
    }

    public List<WarehouseEntry> getEntries() {
        return this.copyEntries();
    }

    /**
     * Builds a list that cannot be modified, in the map's insertion order.
     */
    public List<WarehouseEntry> copyEntries() {
        List<WarehouseEntry> result = new ArrayList<>(this.quantities.size());
        this.quantities.forEach((key, count) -> result.add(new WarehouseEntry(key.stack(), count)));
        return List.copyOf(result);
    }

    /**
     * Every check runs before any mutation, so a throw leaves the contents untouched. Entries that
     * are empty or have non-positive counts are skipped, duplicate kinds are merged, and an
     * overflow throws ArithmeticException through addExact. Example: a small storage holding 600
     * accepts totals up to 600 but rejects 601. If the result equals the current map, nothing
     * changes and the revision stays the same.
     */
    public void replaceEntries(List<WarehouseEntry> replacement) {
        Map<WarehouseItemKey, Long> next = new LinkedHashMap<>();
        long total = 0L;
        for (WarehouseEntry entry : replacement) {
            if (entry.stack().m_41619_() || entry.count() <= 0L) {
                continue;
            }
            total = Math.addExact(total, entry.count());
            next.merge(new WarehouseItemKey(entry.stack()), entry.count(), Math::addExact);
        }
        // an already over-full storage may keep its current total
        if (total > Math.max(this.getCapacity(), this.storedCount)) {
            throw new IllegalArgumentException("Warehouse quantity capacity exceeded");
        }
        if (next.equals(this.quantities)) {
            return;
        }
        this.quantities.clear();
        this.quantities.putAll(next);
        this.storedCount = total;
        this.syncChanged(false);
    }

    /**
     * Clears through m_6211_, which syncs only when something was stored.
     */
    public List<WarehouseEntry> takeAllEntries() {
        List<WarehouseEntry> result = this.copyEntries();
        this.m_6211_();
        return result;
    }

    public ItemStack insertStack(ItemStack stack) {
        return this.insertStack(stack, true);
    }

    /**
     * With allowNewKinds false, only kinds already present can grow. available is clamped at zero,
     * so an over-full storage takes nothing. Example: small capacity 576 with 570 stored and a
     * stack of 10 gives moved 6, 576 stored, and a returned stack of 4. The cast to int is exact
     * because moved never exceeds the stack's own int count.
     */
    public ItemStack insertStack(ItemStack stack, boolean allowNewKinds) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        WarehouseItemKey key = new WarehouseItemKey(stack);
        long old = this.quantities.getOrDefault(key, 0L);
        if (!allowNewKinds && old == 0L) {
            return stack.m_41777_();
        }
        long available = Math.max(0L, this.getCapacity() - this.storedCount);
        int moved = (int) Math.min(stack.m_41613_(), available);
        if (moved <= 0) {
            return stack.m_41777_();
        }
        this.quantities.put(key, old + moved);
        this.storedCount += moved;
        this.syncChanged(false);
        return moved == stack.m_41613_() ? ItemStack.f_41583_
                : stack.m_255036_(stack.m_41613_() - moved);
    }

    /**
     * The amount is capped by the stored quantity, the request and filter.m_41741_(). Example: 100
     * stored, amount 64, cap 64 moves 64 and leaves 36. When moved equals the stored quantity, the
     * key is removed to keep values positive.
     */
    public ItemStack extractMatching(ItemStack filter, int amount) {
        if (filter.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        WarehouseItemKey key = new WarehouseItemKey(filter);
        long old = this.quantities.getOrDefault(key, 0L);
        int moved = (int) Math.min(old, Math.min(amount, filter.m_41741_()));
        if (moved <= 0) {
            return ItemStack.f_41583_;
        }
        if (old == moved) {
            this.quantities.remove(key);
        } else {
            this.quantities.put(key, old - moved);
        }
        this.storedCount -= moved;
        this.syncChanged(false);
        return filter.m_255036_(moved);
    }

    public List<ItemStack> getFilters() {
        return this.filters.stream().map(ItemStack::m_41777_).toList();
    }

    public int getFilterCount() {
        return this.filters.size();
    }

    public ItemStack getFilter(int index) {
        return index >= 0 && index < this.filters.size() ? this.filters.get(index).m_41777_() : ItemStack.f_41583_;
    }

    /**
     * A stack matches when ItemStack.m_150942_ holds against any filter; an empty stack never
     * matches.
     */
    public boolean matchesFilter(ItemStack stack) {
        return !stack.m_41619_() && this.filters.stream().anyMatch(filter -> ItemStack.m_150942_(filter, stack));
    }

    /**
     * At most ten filters. An empty stack is still stored as an empty entry and takes up a
     * position. syncChanged(true) also sends a block update.
     */
    public boolean addFilter(ItemStack stack) {
        if (this.filters.size() >= 10) {
            return false;
        }
        this.filters.add(stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1));
        this.syncChanged(true);
        return true;
    }

    public boolean removeFilter(int index) {
        if (index < 0 || index >= this.filters.size()) {
            return false;
        }
        this.filters.remove(index);
        this.syncChanged(true);
        return true;
    }

    public void setFilter(int index, ItemStack stack) {
        if (index < 0 || index >= this.filters.size()) {
            return;
        }
        this.filters.set(index, stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1));
        this.syncChanged(true);
    }

    /**
     * Replacement entries beyond the tenth are dropped without notice.
     */
    public void setFilters(List<ItemStack> replacement) {
        this.filters.clear();
        for (ItemStack stack : replacement) {
            if (this.filters.size() >= 10) {
                break;
            }
            this.filters.add(stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1));
        }
        this.syncChanged(true);
    }

    /**
     * Writes a version marker and one Item/Quantity pair per kind, with the quantity kept as a
     * long so counts above a stack size survive.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("WarehouseStorageVersion", 2);
        ListTag entries = new ListTag();
        this.quantities.forEach((key, count) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128365_("Item", key.stack().m_41739_(new CompoundTag()));
            entry.m_128356_("Quantity", count);
            entries.add(entry);
        });
        tag.m_128365_(QUANTITIES_TAG, entries);
        this.saveFilters(tag);
        this.membership.save(tag);
    }

    /**
     * Clearing first stops repeated loads from piling onto old counts.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.quantities.clear();
        this.storedCount = 0L;
        // Type 9 is a list tag and 10 a compound tag; if no quantity list is present, the older
        // per-slot "Items" list is read instead.
        if (tag.m_128425_(QUANTITIES_TAG, 9)) {
            ListTag entries = tag.m_128437_(QUANTITIES_TAG, 10);
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag entry = entries.m_128728_(i);
                this.loadQuantity(ItemStack.m_41712_(entry.m_128469_("Item")), entry.m_128454_("Quantity"));
            }
        } else {
            // older slot-based format
            ListTag oldItems = tag.m_128437_("Items", 10);
            for (int i = 0; i < oldItems.size(); i++) {
                CompoundTag entry = oldItems.m_128728_(i);
                ItemStack stack = ItemStack.m_41712_(entry);
                // Reading the byte as unsigned keeps a stored 200 as 200 rather than -56.
                int count = entry.m_128425_("Count", 1) ? Byte.toUnsignedInt(entry.m_128445_("Count")) : stack.m_41613_();
                // counts outside the signed byte range read as empty; rebuild the item from a single-count copy
                if (stack.m_41619_() && count > 0) {
                    // Only the copy gets count 1; the count read above is still what gets loaded.
                    CompoundTag prototype = entry.m_6426_();
                    prototype.m_128344_("Count", (byte) 1);
                    stack = ItemStack.m_41712_(prototype);
                }
                this.loadQuantity(stack, count);
            }
        }
        this.loadFilters(tag);
        this.membership.load(tag);
        // Raised even when the loaded data matches the old contents, so readers always see a
        // reload.
        this.contentsRevision++;
        WarehouseNetwork.changed(this.f_58857_);
        WarehouseControlBlockEntity control = WarehouseNetwork.loadedController(this.f_58857_, this.membership.getControllerPos());
        if (control != null) {
            control.storageChanged(this);
        }
    }

    /**
     * Duplicate kinds in saved data are merged, and non-positive counts are skipped.
     */
    private void loadQuantity(ItemStack stack, long count) {
        if (stack.m_41619_() || count <= 0L) {
            return;
        }
        // Guards the running total against overflow; merge guards each kind's value through
        // addExact.
        if (count > Long.MAX_VALUE - this.storedCount) {
            throw new IllegalArgumentException("Invalid warehouse quantity total");
        }
        this.quantities.merge(new WarehouseItemKey(stack), count, Math::addExact);
        this.storedCount += count;
    }

    private void saveFilters(CompoundTag tag) {
        ListTag saved = new ListTag();
        for (ItemStack filter : this.filters) {
            saved.add(filter.m_41739_(new CompoundTag()));
        }
        tag.m_128365_(FILTERS_TAG, saved);
    }

    private void loadFilters(CompoundTag tag) {
        this.filters.clear();
        ListTag saved = tag.m_128437_(FILTERS_TAG, 10);
        // Reads no more than the first ten saved filters, in line with the add limit.
        for (int i = 0; i < saved.size() && i < 10; i++) {
            ItemStack filter = ItemStack.m_41712_(saved.m_128728_(i));
            this.filters.add(filter.m_41619_() ? ItemStack.f_41583_ : filter.m_255036_(1));
        }
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Holds only filters and membership; quantities are left out, and handleUpdateTag reads back
     * the same two parts.
     */
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        this.saveFilters(tag);
        this.membership.save(tag);
        return tag;
    }

    public void handleUpdateTag(CompoundTag tag) {
        this.loadFilters(tag);
        this.membership.load(tag);
    }

    /**
     * Reports zero slots; the slot methods below return empty stacks, ignore writes and refuse
     * every item.
     */
    @Override
    public int m_6643_() {
        return 0;
    }

    @Override
    public boolean m_7983_() {
        return this.quantities.isEmpty();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return false;
    }

    /**
     * Valid only while this entity is still the one at its position and m_20275_ to the block
     * centre is at most 64.0.
     */
    @Override
    public boolean m_6542_(Player player) {
        return this.f_58857_ != null
                && this.f_58857_.m_7702_(this.f_58858_) == this
                && player.m_20275_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5,
                this.f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    /**
     * Returns early when nothing is stored, so the revision and controller are left alone.
     */
    @Override
    public void m_6211_() {
        if (this.quantities.isEmpty()) {
            return;
        }
        this.quantities.clear();
        this.storedCount = 0L;
        this.syncChanged(false);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.ancientwarfare.warehouse_storage");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new WarehouseStorageMenu(containerId, inventory, this.f_58858_);
    }

    /**
     * The revision is raised before m_6596_ so the controller sees the new value. The block update
     * (flag 2) is sent only for filter changes on the server, because quantities are not part of
     * the update data.
     */
    private void syncChanged(boolean syncFilters) {
        this.contentsRevision++;
        this.m_6596_();
        if (syncFilters && this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
        }
    }

    @Nullable
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
