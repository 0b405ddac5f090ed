/*
 * Stores a courier's routing orders in an item stack's tag as an ordered list of up to 16 entries,
 * each holding a block position, dimension id, side, route type, 12 sparse filter slots and two
 * ignore flags. Every public mutator follows the same read-modify-write cycle: getEntries decodes
 * the whole list into fresh records, the method edits that list, and setEntries rebuilds and
 * replaces the 'orders' compound. Records are immutable, so an edit swaps in a new record at the
 * same index. Invalid indexes are rejected before any write, leaving the stack unchanged.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class RoutingOrderData {
    /**
     * Cap on stored entries: addEntry refuses a seventeenth, and setEntries cuts any longer list
     * to this many when writing.
     */
    public static final int MAX_ENTRIES = 16;
    /**
     * Width of every entry's filter grid; reading, copying and writing all pad or cut filter lists
     * to exactly this many slots.
     */
    public static final int FILTER_SLOTS = 12;

    private static final String ORDERS_TAG = "orders";
    private static final String ENTRIES_TAG = "entryList";
    private static final String POS_TAG = "pos";
    private static final String DIMENSION_TAG = "dim";
    private static final String SIDE_TAG = "side";
    private static final String TYPE_TAG = "type";
    private static final String FILTER_LIST_TAG = "filterList";
    private static final String SLOT_TAG = "slot";
    private static final String IGNORE_DAMAGE_TAG = "ignoreDamage";
    private static final String IGNORE_TAG_TAG = "ignoreTag";

    /**
     * Route behaviours an entry can take, each with a translation key for display. Entries store
     * the ordinal, so inserting or reordering constants changes the type of already saved entries,
     * and cycleRouteType steps through them in declaration order.
     */
    public enum RouteType {
        FILL_TARGET_TO("route.fill.upto"),
        FILL_COURIER_TO("route.take.upto"),
        DEPOSIT_ALL_OF("route.deposit.match"),
        WITHDRAW_ALL_OF("route.withdraw.match"),
        DEPOSIT_ALL_EXCEPT("route.deposit.no_match"),
        WITHDRAW_ALL_EXCEPT("route.withdraw.no_match"),
        DEPOSIT_RATIO("route.deposit.ratio"),
        WITHDRAW_RATIO("route.withdraw.ratio"),
        DEPOSIT_EXACT("route.deposit.exact"),
        WITHDRAW_EXACT("route.withdraw.exact"),
        FILL_MINIMUM("route.fill.minimum"),
        TAKE_MINIMUM("route.take.minimum");

        private final String translationKey;

        RouteType(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    private RoutingOrderData() {
    }

    /**
     * Decodes the stored list into a new mutable list of records, or an empty list when the stack
     * has no 'orders' compound. Missing keys read as zero, empty string or false, and out-of-range
     * side or type ordinals fall back to DOWN and FILL_TARGET_TO through direction and routeType.
     * Editing the returned list stores nothing until setEntries writes it.
     */
    public static List<RouteEntry> getEntries(ItemStack stack) {
        List<RouteEntry> entries = new ArrayList<>();
        CompoundTag orders = getOrdersTag(stack);
        if (orders == null) {
            return entries;
        }
        // Only a list of compounds is read; if the key is missing or holds another type, the loop
        // runs zero times.
        ListTag list = orders.m_128437_(ENTRIES_TAG, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            entries.add(new RouteEntry(
                    BlockPos.m_122022_(entry.m_128454_(POS_TAG)),
                    entry.m_128461_(DIMENSION_TAG),
                    direction(entry.m_128451_(SIDE_TAG)),
                    routeType(entry.m_128451_(TYPE_TAG)),
                    readFilters(entry),
                    entry.m_128471_(IGNORE_DAMAGE_TAG),
                    entry.m_128471_(IGNORE_TAG_TAG)));
        }
        return entries;
    }

    /**
     * Appends at the end an entry with route type FILL_TARGET_TO, twelve empty filters and both
     * ignore flags off. Returns false, writing nothing, when pos is null or the list already holds
     * MAX_ENTRIES.
     */
    public static boolean addEntry(ItemStack stack, @Nullable Level level, BlockPos pos, Direction side) {
        List<RouteEntry> entries = getEntries(stack);
        if (pos == null || entries.size() >= MAX_ENTRIES) {
            return false;
        }
        // A null level stores an empty dimension id; otherwise the dimension's resource location
        // is stored as a string.
        String dimension = level == null ? "" : level.m_46472_().m_135782_().toString();
        // The position is stored as an immutable copy, and a null side defaults to DOWN.
        entries.add(new RouteEntry(pos.m_7949_(), dimension, side == null ? Direction.DOWN : side,
                RouteType.FILL_TARGET_TO, emptyFilters(), false, false));
        setEntries(stack, entries);
        return true;
    }

    /**
     * Removes by index, shifting later entries down by one; an out-of-range index returns false
     * without writing.
     */
    public static boolean removeEntry(ItemStack stack, int index) {
        List<RouteEntry> entries = getEntries(stack);
        if (index < 0 || index >= entries.size()) {
            return false;
        }
        entries.remove(index);
        setEntries(stack, entries);
        return true;
    }

    public static void cycleSide(ItemStack stack, int index) {
        List<RouteEntry> entries = getEntries(stack);
        if (index < 0 || index >= entries.size()) {
            return;
        }
        RouteEntry entry = entries.get(index);
        Direction[] values = Direction.values();
        // Advances to the next Direction ordinal with wrap-around: with six directions, ordinal 5
        // gives (5 + 1) % 6 = 0, back to DOWN.
        entries.set(index, new RouteEntry(entry.pos(), entry.dimension(), values[(entry.side().ordinal() + 1) % values.length],
                entry.routeType(), entry.filters(), entry.ignoreDamage(), entry.ignoreTag()));
        setEntries(stack, entries);
    }

    public static void cycleRouteType(ItemStack stack, int index) {
        List<RouteEntry> entries = getEntries(stack);
        if (index < 0 || index >= entries.size()) {
            return;
        }
        RouteEntry entry = entries.get(index);
        RouteType[] values = RouteType.values();
        // Same wrap over the twelve route types: TAKE_MINIMUM, ordinal 11, gives (11 + 1) % 12 =
        // 0, which is FILL_TARGET_TO.
        entries.set(index, new RouteEntry(entry.pos(), entry.dimension(), entry.side(),
                values[(entry.routeType().ordinal() + 1) % values.length], entry.filters(),
                entry.ignoreDamage(), entry.ignoreTag()));
        setEntries(stack, entries);
    }

    /**
     * Flips only the ignoreDamage flag of one entry and keeps every other field; an invalid index
     * is a silent no-op.
     */
    public static void toggleIgnoreDamage(ItemStack stack, int index) {
        List<RouteEntry> entries = getEntries(stack);
        if (index < 0 || index >= entries.size()) {
            return;
        }
        RouteEntry entry = entries.get(index);
        entries.set(index, new RouteEntry(entry.pos(), entry.dimension(), entry.side(), entry.routeType(),
                entry.filters(), !entry.ignoreDamage(), entry.ignoreTag()));
        setEntries(stack, entries);
    }

    /**
     * Flips only ignoreTag, with the same silent no-op for an invalid index.
     */
    public static void toggleIgnoreTag(ItemStack stack, int index) {
        List<RouteEntry> entries = getEntries(stack);
        if (index < 0 || index >= entries.size()) {
            return;
        }
        RouteEntry entry = entries.get(index);
        entries.set(index, new RouteEntry(entry.pos(), entry.dimension(), entry.side(), entry.routeType(),
                entry.filters(), entry.ignoreDamage(), !entry.ignoreTag()));
        setEntries(stack, entries);
    }

    /**
     * Moves an entry one place up: for [A, B, C] and index 2, C is removed and reinserted at 1,
     * giving [A, C, B]. Index 0 returns false because nothing lies above it.
     */
    public static boolean moveEntryUp(ItemStack stack, int index) {
        List<RouteEntry> entries = getEntries(stack);
        if (index <= 0 || index >= entries.size()) {
            return false;
        }
        RouteEntry entry = entries.remove(index);
        entries.add(index - 1, entry);
        setEntries(stack, entries);
        return true;
    }

    public static boolean moveEntryDown(ItemStack stack, int index) {
        List<RouteEntry> entries = getEntries(stack);
        // Rejects the last index as well as negatives, since nothing lies below it; on an empty
        // list size - 1 is -1, so every index is rejected.
        if (index < 0 || index >= entries.size() - 1) {
            return false;
        }
        RouteEntry entry = entries.remove(index);
        entries.add(index + 1, entry);
        setEntries(stack, entries);
        return true;
    }

    /**
     * Sets one filter slot of one entry to a copy of value, or clears it when value is null or
     * empty. The slot range is checked before the stack is read, and either bad index returns
     * false with nothing written.
     */
    public static boolean setFilter(ItemStack stack, int entryIndex, int filterSlot, ItemStack value) {
        if (filterSlot < 0 || filterSlot >= FILTER_SLOTS) {
            return false;
        }
        List<RouteEntry> entries = getEntries(stack);
        if (entryIndex < 0 || entryIndex >= entries.size()) {
            return false;
        }
        RouteEntry entry = entries.get(entryIndex);
        // Fresh twelve-slot list of copies, so the replacement record shares no stacks with the
        // decoded one.
        List<ItemStack> filters = copyFilters(entry.filters());
        ItemStack ghost = value == null || value.m_41619_() ? ItemStack.f_41583_ : value.m_41777_();
        if (!ghost.m_41619_()) {
            // Caps the ghost's count at the item's maximum stack size, e.g. a 100-count value for
            // an item that stacks to 64 is stored as 64; the caller's stack keeps its count
            // because ghost is a copy.
            ghost.m_41764_(Math.min(ghost.m_41613_(), ghost.m_41741_()));
        }
        filters.set(filterSlot, ghost);
        entries.set(entryIndex, new RouteEntry(entry.pos(), entry.dimension(), entry.side(), entry.routeType(),
                filters, entry.ignoreDamage(), entry.ignoreTag()));
        setEntries(stack, entries);
        return true;
    }

    /**
     * Serialises the entries into a new 'orders' compound and puts it on the stack's tag, creating
     * the tag if needed. The old compound is replaced whole, so any key under 'orders' that this
     * method does not write is discarded. Lists longer than MAX_ENTRIES are cut to their first
     * sixteen.
     */
    private static void setEntries(ItemStack stack, List<RouteEntry> entries) {
        CompoundTag orders = new CompoundTag();
        ListTag list = new ListTag();
        entries.stream().limit(MAX_ENTRIES).forEach(routeEntry -> {
            CompoundTag entry = new CompoundTag();
            // The position is packed into one long, which BlockPos.of unpacks again in getEntries.
            entry.m_128356_(POS_TAG, routeEntry.pos().m_121878_());
            entry.m_128359_(DIMENSION_TAG, routeEntry.dimension());
            entry.m_128405_(SIDE_TAG, routeEntry.side().ordinal());
            entry.m_128405_(TYPE_TAG, routeEntry.routeType().ordinal());
            entry.m_128379_(IGNORE_DAMAGE_TAG, routeEntry.ignoreDamage());
            entry.m_128379_(IGNORE_TAG_TAG, routeEntry.ignoreTag());
            writeFilters(entry, routeEntry.filters());
            list.add(entry);
        });
        orders.m_128365_(ENTRIES_TAG, list);
        stack.m_41784_().m_128365_(ORDERS_TAG, orders);
    }

    /**
     * Returns the stack's actual 'orders' compound, or null when the stack has no tag or the key
     * holds something other than a compound.
     */
    @Nullable
    private static CompoundTag getOrdersTag(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_(ORDERS_TAG, 10) ? tag.m_128469_(ORDERS_TAG) : null;
    }

    /**
     * Maps a stored ordinal back to a Direction, using DOWN for any out-of-range value such as -1.
     */
    private static Direction direction(int ordinal) {
        Direction[] values = Direction.values();
        return ordinal < 0 || ordinal >= values.length ? Direction.DOWN : values[ordinal];
    }

    /**
     * Maps a stored ordinal back to a RouteType, using FILL_TARGET_TO when the value is out of
     * range.
     */
    private static RouteType routeType(int ordinal) {
        RouteType[] values = RouteType.values();
        return ordinal < 0 || ordinal >= values.length ? RouteType.FILL_TARGET_TO : values[ordinal];
    }

    /**
     * Twelve EMPTY stacks; an empty slot means no filter in that position.
     */
    private static List<ItemStack> emptyFilters() {
        List<ItemStack> filters = new ArrayList<>();
        for (int i = 0; i < FILTER_SLOTS; i++) {
            filters.add(ItemStack.f_41583_);
        }
        return filters;
    }

    /**
     * Copies up to twelve stacks into a padded list: a shorter source leaves the remaining slots
     * empty, and a longer one is cut at twelve.
     */
    private static List<ItemStack> copyFilters(List<ItemStack> source) {
        List<ItemStack> filters = emptyFilters();
        for (int i = 0; i < Math.min(FILTER_SLOTS, source.size()); i++) {
            filters.set(i, source.get(i).m_41777_());
        }
        return filters;
    }

    /**
     * Rebuilds the twelve-slot grid from the sparse saved list. Each saved stack names its slot;
     * slots outside 0 to 11 are skipped, and when two records name the same slot the later one
     * wins.
     */
    private static List<ItemStack> readFilters(CompoundTag entry) {
        List<ItemStack> filters = emptyFilters();
        ListTag list = entry.m_128437_(FILTER_LIST_TAG, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag stackTag = list.m_128728_(i);
            int slot = stackTag.m_128451_(SLOT_TAG);
            if (slot >= 0 && slot < FILTER_SLOTS) {
                filters.set(slot, ItemStack.m_41712_(stackTag));
            }
        }
        return filters;
    }

    /**
     * Writes only non-empty filters, each tagged with its slot index, so the saved list is sparse
     * and readFilters restores the gaps as empty slots.
     */
    private static void writeFilters(CompoundTag entry, List<ItemStack> filters) {
        ListTag list = new ListTag();
        for (int i = 0; i < Math.min(FILTER_SLOTS, filters.size()); i++) {
            ItemStack filter = filters.get(i);
            if (!filter.m_41619_()) {
                CompoundTag stackTag = filter.m_41739_(new CompoundTag());
                stackTag.m_128405_(SLOT_TAG, i);
                list.add(stackTag);
            }
        }
        entry.m_128365_(FILTER_LIST_TAG, list);
    }

    /**
     * One routing stop as decoded from the tag; in the lists this class builds, filters holds
     * exactly FILTER_SLOTS stacks, and edits create replacement records rather than changing this
     * one.
     */
    public record RouteEntry(BlockPos pos, String dimension, Direction side, RouteType routeType,
                             List<ItemStack> filters, boolean ignoreDamage, boolean ignoreTag) {
    }
}
