/*
 * Stores a worker's order list inside an item stack's tag: up to MAX_ENTRIES positions, each with
 * a dimension string and a work length, plus an order-wide dimension, priority type and
 * night-shift flag. The entry mutators (adding, removing, changing work length) read the entries
 * into fresh WorkEntry objects through getWorkEntries, change that list, then write the whole
 * orders compound back through setWorkEntries, so edits to a returned list do nothing until
 * written. Readers fall back to defaults (no entries, empty dimension, ROUTE, day shift) when no
 * orders compound exists, and the two toggles create one holding those defaults first.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class WorkOrderData {

    /**
     * Caps the list: addEntry refuses a ninth position, and both writers keep only the first eight
     * of whatever list they are given.
     */
    public static final int MAX_ENTRIES = 8;
    /**
     * Work length moves by 1200 per step; for example 2400 decremented twice gives 0, and a third
     * decrement stays at 0 because updateWorkLength clamps at zero.
     */
    public static final int WORK_LENGTH_STEP = 200 * 6;

    private static final String ORDERS_TAG = "orders";
    private static final String ENTRIES_TAG = "entryList";
    private static final String POS_TAG = "pos";
    private static final String DIMENSION_TAG = "dim";
    private static final String LENGTH_TAG = "length";
    private static final String PRIORITY_TAG = "priorityType";
    private static final String NIGHT_SHIFT_TAG = "nightShift";

    private WorkOrderData() {
    }

    /**
     * Keeps only the positions; Stream.toList gives an unmodifiable list, so changes must go
     * through the mutators.
     */
    public static List<BlockPos> getEntries(ItemStack stack) {
        return getWorkEntries(stack).stream()
                .map(WorkEntry::pos)
                .toList();
    }

    /**
     * Builds a new WorkEntry for each stored compound in stored order; the result is a fresh copy,
     * and empty when the stack has no orders.
     */
    public static List<WorkEntry> getWorkEntries(ItemStack stack) {
        List<WorkEntry> entries = new ArrayList<>();
        CompoundTag orders = getOrdersTag(stack);
        if (orders == null) {
            return entries;
        }
        ListTag list = orders.m_128437_(ENTRIES_TAG, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            entries.add(new WorkEntry(
                    BlockPos.m_122022_(tag.m_128454_(POS_TAG)),
                    tag.m_128461_(DIMENSION_TAG),
                    tag.m_128451_(LENGTH_TAG)));
        }
        return entries;
    }

    /**
     * Without a level the entry gets an empty dimension, which never triggers the cross-dimension
     * reset.
     */
    public static boolean addEntry(ItemStack stack, BlockPos pos) {
        return addEntry(stack, null, pos);
    }

    public static boolean addEntry(ItemStack stack, Level level, BlockPos pos) {
        List<WorkEntry> entries = getWorkEntries(stack);
        // The duplicate test compares positions alone, whatever their dimension, and the size
        // check runs before the dimension reset, so a full list refuses even a position from
        // another dimension.
        if (pos == null || entries.stream().anyMatch(entry -> entry.pos().equals(pos)) || entries.size() >= MAX_ENTRIES) {
            return false;
        }
        // The dimension string comes from the level; with no level it is empty.
        String dimension = level == null ? "" : level.m_46472_().m_135782_().toString();
        CompoundTag existingOrders = getOrdersTag(stack);
        // An order keeps to one dimension, so adding a position from another dimension discards
        // every existing entry first. A position with no level names no other dimension.
        if (existingOrders != null && !dimension.isEmpty() && !dimension.equals(existingOrders.m_128461_(DIMENSION_TAG))) {
            entries.clear();
        }
        // New entries start at work length 0; setWorkEntries then takes the order dimension from
        // the first entry, which after a reset is this one.
        entries.add(new WorkEntry(pos.m_7949_(), dimension, 0));
        setWorkEntries(stack, entries);
        return true;
    }

    public static String getDimension(ItemStack stack) {
        CompoundTag orders = getOrdersTag(stack);
        return orders == null ? "" : orders.m_128461_(DIMENSION_TAG);
    }

    /**
     * An order with no stored dimension matches any level, even null; otherwise the level must be
     * present and give the same dimension string.
     */
    public static boolean matchesDimension(ItemStack stack, Level level) {
        String dimension = getDimension(stack);
        return dimension.isEmpty() || (level != null && dimension.equals(level.m_46472_().m_135782_().toString()));
    }

    public static boolean removeEntry(ItemStack stack, BlockPos pos) {
        List<WorkEntry> entries = getWorkEntries(stack);
        // removeIf drops every entry at that position, and the stack is rewritten only when one
        // was found.
        boolean removed = entries.removeIf(entry -> entry.pos().equals(pos));
        if (removed) {
            setWorkEntries(stack, entries);
        }
        return removed;
    }

    public static boolean removeEntry(ItemStack stack, int index) {
        List<WorkEntry> entries = getWorkEntries(stack);
        // An out-of-range index leaves the stack untouched and reports false.
        if (index < 0 || index >= entries.size()) {
            return false;
        }
        entries.remove(index);
        setWorkEntries(stack, entries);
        return true;
    }

    public static void incrementWorkLength(ItemStack stack, int index) {
        updateWorkLength(stack, index, WORK_LENGTH_STEP);
    }

    public static void decrementWorkLength(ItemStack stack, int index) {
        updateWorkLength(stack, index, -WORK_LENGTH_STEP);
    }

    /**
     * Missing or out-of-range stored values give ROUTE; for example a stored 7 reads as ROUTE,
     * since only ordinals 0 to 2 exist.
     */
    public static PriorityType getPriorityType(ItemStack stack) {
        CompoundTag orders = getOrdersTag(stack);
        if (orders == null || !orders.m_128441_(PRIORITY_TAG)) {
            return PriorityType.ROUTE;
        }
        int ordinal = orders.m_128451_(PRIORITY_TAG);
        PriorityType[] values = PriorityType.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PriorityType.ROUTE;
    }

    public static void togglePriority(ItemStack stack) {
        PriorityType[] values = PriorityType.values();
        // Cycles in declaration order and wraps: ROUTE (1) becomes TIMED (2), and TIMED gives (2 +
        // 1) % 3 = 0, SITE_NEED.
        PriorityType next = values[(getPriorityType(stack).ordinal() + 1) % values.length];
        // The current value is read before getOrCreateOrdersTag runs, so a stack with no orders
        // starts from ROUTE and becomes TIMED.
        getOrCreateOrdersTag(stack).m_128405_(PRIORITY_TAG, next.ordinal());
    }

    public static boolean isNightShift(ItemStack stack) {
        CompoundTag orders = getOrdersTag(stack);
        return orders != null && orders.m_128471_(NIGHT_SHIFT_TAG);
    }

    public static void toggleShift(ItemStack stack) {
        // The flag is read first, so on a stack without orders the first toggle stores true.
        getOrCreateOrdersTag(stack).m_128379_(NIGHT_SHIFT_TAG, !isNightShift(stack));
    }

    public static void clear(ItemStack stack) {
        // Once no orders compound is present, every reader returns its default.
        stack.m_41784_().m_128473_(ORDERS_TAG);
    }

    /**
     * Rebuilds the entry list with every work length reset to 0 and keeps the order-level
     * settings. Positions past MAX_ENTRIES are dropped, and each entry takes the order's dimension.
     */
    public static void setEntries(ItemStack stack, List<BlockPos> entries) {
        CompoundTag orders = new CompoundTag();
        ListTag list = new ListTag();
        entries.stream().limit(MAX_ENTRIES).forEach(pos -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_(POS_TAG, pos.m_121878_());
            // getDimension still reads the old orders, because the new compound is stored only
            // after the loop, so each entry takes the previous order's dimension.
            tag.m_128359_(DIMENSION_TAG, getDimension(stack));
            tag.m_128405_(LENGTH_TAG, 0);
            list.add(tag);
        });
        // With no current orders the new compound has no dimension, priority or shift keys, and
        // getPriorityType then gives ROUTE.
        CompoundTag current = getOrdersTag(stack);
        if (current != null) {
            orders.m_128359_(DIMENSION_TAG, current.m_128461_(DIMENSION_TAG));
            orders.m_128405_(PRIORITY_TAG, current.m_128451_(PRIORITY_TAG));
            orders.m_128379_(NIGHT_SHIFT_TAG, current.m_128471_(NIGHT_SHIFT_TAG));
        }
        orders.m_128365_(ENTRIES_TAG, list);
        stack.m_41784_().m_128365_(ORDERS_TAG, orders);
    }

    /**
     * Rebuilds the orders compound from the given entries, keeping priority and night shift, or
     * writing ROUTE and day shift when no orders exist yet.
     */
    public static void setWorkEntries(ItemStack stack, List<WorkEntry> entries) {
        CompoundTag current = getOrdersTag(stack);
        CompoundTag orders = new CompoundTag();
        if (current != null) {
            orders.m_128405_(PRIORITY_TAG, current.m_128451_(PRIORITY_TAG));
            orders.m_128379_(NIGHT_SHIFT_TAG, current.m_128471_(NIGHT_SHIFT_TAG));
        } else {
            orders.m_128405_(PRIORITY_TAG, PriorityType.ROUTE.ordinal());
            orders.m_128379_(NIGHT_SHIFT_TAG, false);
        }
        // The order's dimension follows its entries, so later additions in the same dimension are kept
        if (!entries.isEmpty()) {
            orders.m_128359_(DIMENSION_TAG, entries.get(0).dimension());
        }
        ListTag list = new ListTag();
        entries.stream().limit(MAX_ENTRIES).forEach(entry -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_(POS_TAG, entry.pos().m_121878_());
            tag.m_128359_(DIMENSION_TAG, entry.dimension());
            // Negative work lengths are stored as 0.
            tag.m_128405_(LENGTH_TAG, Math.max(0, entry.workLength()));
            list.add(tag);
        });
        orders.m_128365_(ENTRIES_TAG, list);
        stack.m_41784_().m_128365_(ORDERS_TAG, orders);
    }

    /**
     * Returns null when the stack has no tag or no orders compound of the expected type; callers
     * read null as no order yet.
     */
    private static CompoundTag getOrdersTag(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(ORDERS_TAG, 10)) {
            return null;
        }
        return tag.m_128469_(ORDERS_TAG);
    }

    /**
     * Unlike getOrdersTag this writes to the stack, first seeding an empty entry list, ROUTE and
     * day shift, so the toggles always have a compound to write into.
     */
    private static CompoundTag getOrCreateOrdersTag(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128425_(ORDERS_TAG, 10)) {
            CompoundTag orders = new CompoundTag();
            orders.m_128365_(ENTRIES_TAG, new ListTag());
            orders.m_128405_(PRIORITY_TAG, PriorityType.ROUTE.ordinal());
            orders.m_128379_(NIGHT_SHIFT_TAG, false);
            tag.m_128365_(ORDERS_TAG, orders);
        }
        return tag.m_128469_(ORDERS_TAG);
    }

    private static void updateWorkLength(ItemStack stack, int index, int delta) {
        List<WorkEntry> entries = getWorkEntries(stack);
        // An invalid index is ignored without any signal, unlike removeEntry, which returns false.
        if (index < 0 || index >= entries.size()) {
            return;
        }
        WorkEntry entry = entries.get(index);
        entries.set(index, new WorkEntry(entry.pos(), entry.dimension(), Math.max(0, entry.workLength() + delta)));
        setWorkEntries(stack, entries);
    }

    public record WorkEntry(BlockPos pos, String dimension, int workLength) {
    }

    /**
     * Saved as an ordinal, so reordering or inserting constants changes what existing stacks read
     * back as.
     */
    public enum PriorityType {
        SITE_NEED,
        ROUTE,
        TIMED
    }
}
