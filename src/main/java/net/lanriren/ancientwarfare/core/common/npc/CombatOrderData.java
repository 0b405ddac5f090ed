/*
 * Keeps a list of up to 32 block positions and one dimension id inside an "orders" compound on an
 * item stack's tag. Positions are stored as packed longs. Edits read the list through getEntries,
 * change it as a Java list and rewrite the whole compound with setEntries, so all points share one
 * dimension.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class CombatOrderData {
    public static final int MAX_ENTRIES = 32;

    private static final String ORDERS_TAG = "orders";
    private static final String ENTRIES_TAG = "pointList";
    private static final String DIMENSION_TAG = "dim";

    private CombatOrderData() {
    }

    /**
     * Returns a new mutable list that is empty when the stack has no orders compound.
     */
    public static List<BlockPos> getEntries(ItemStack stack) {
        List<BlockPos> entries = new ArrayList<>();
        CompoundTag orders = getOrdersTag(stack);
        if (orders == null) {
            return entries;
        }
        // 4 = long tag type
        ListTag list = orders.m_128437_(ENTRIES_TAG, 4);
        for (int i = 0; i < list.size(); i++) {
            entries.add(BlockPos.m_122022_(((LongTag) list.get(i)).m_7046_()));
        }
        return entries;
    }

    // Orders from another dimension are dropped before the new point is added.
    public static boolean addEntry(ItemStack stack, Level level, BlockPos pos) {
        if (pos == null) {
            return false;
        }
        // A null level is recorded as an empty dimension string.
        String dimension = level == null ? "" : level.m_46472_().m_135782_().toString();
        CompoundTag orders = getOrdersTag(stack);
        // A stored dimension that differs from the current one clears all existing points before
        // the new one is counted.
        if (orders != null && !dimension.equals(orders.m_128461_(DIMENSION_TAG))) {
            clear(stack);
        }
        List<BlockPos> entries = getEntries(stack);
        // A full list rejects the point and leaves the stack unchanged.
        if (entries.size() >= MAX_ENTRIES) {
            return false;
        }
        entries.add(pos.m_7949_());
        setEntries(stack, dimension, entries);
        return true;
    }

    /**
     * Returns false for an out-of-range index. Otherwise it keeps the stored dimension and
     * rewrites the remaining points.
     */
    public static boolean removeEntry(ItemStack stack, int index) {
        List<BlockPos> entries = getEntries(stack);
        if (index < 0 || index >= entries.size()) {
            return false;
        }
        entries.remove(index);
        setEntries(stack, getDimension(stack), entries);
        return true;
    }

    /**
     * Creates an empty tag on the stack if none exists, then removes only the orders compound.
     */
    public static void clear(ItemStack stack) {
        stack.m_41784_().m_128473_(ORDERS_TAG);
    }

    public static String getDimension(ItemStack stack) {
        CompoundTag orders = getOrdersTag(stack);
        return orders == null ? "" : orders.m_128461_(DIMENSION_TAG);
    }

    /**
     * An empty stored dimension, whether from no orders or orders saved with a null level, matches
     * any level, including null.
     */
    public static boolean matchesDimension(ItemStack stack, Level level) {
        String dimension = getDimension(stack);
        return dimension.isEmpty() || level != null && dimension.equals(level.m_46472_().m_135782_().toString());
    }

    /**
     * Replaces the whole orders compound and writes at most MAX_ENTRIES positions, so the stored
     * list never exceeds 32.
     */
    private static void setEntries(ItemStack stack, String dimension, List<BlockPos> entries) {
        CompoundTag orders = new CompoundTag();
        orders.m_128359_(DIMENSION_TAG, dimension == null ? "" : dimension);
        ListTag list = new ListTag();
        entries.stream().limit(MAX_ENTRIES).forEach(pos -> list.add(LongTag.m_128882_(pos.m_121878_())));
        orders.m_128365_(ENTRIES_TAG, list);
        stack.m_41784_().m_128365_(ORDERS_TAG, orders);
    }

    /**
     * Returns null when the stack has no tag or when "orders" is missing or not a compound.
     */
    private static CompoundTag getOrdersTag(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // 10 = compound tag type
        if (tag == null || !tag.m_128425_(ORDERS_TAG, 10)) {
            return null;
        }
        return tag.m_128469_(ORDERS_TAG);
    }
}
