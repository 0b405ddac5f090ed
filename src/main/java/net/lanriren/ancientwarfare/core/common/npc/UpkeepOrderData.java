/*
 * Stores an upkeep order in an item stack's 'orders' compound: one target block position with its
 * dimension id, side and an upkeep amount bounded by MIN_UPKEEP_AMOUNT and MAX_UPKEEP_AMOUNT and
 * stepped by UPKEEP_STEP, plus an optional food item with a count from 1 to 64. getEntry decodes
 * the target, and setEntry rebuilds the whole compound after first reading the current food target
 * so it carries over. The food setters only edit an existing compound, so setTarget must run
 * before food can be stored.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public final class UpkeepOrderData {
    /**
     * Used for a first target and whenever the stored amount is missing, zero or negative.
     */
    public static final int DEFAULT_UPKEEP_AMOUNT = 6000;
    /**
     * Lower and upper bounds applied by clampAmount and changeAmount.
     */
    public static final int MIN_UPKEEP_AMOUNT = 200;
    public static final int MAX_UPKEEP_AMOUNT = 24000;
    public static final int UPKEEP_STEP = 200;

    private static final String ORDERS_TAG = "orders";
    private static final String POS_TAG = "upkeepPosition";
    private static final String DIMENSION_TAG = "dim";
    private static final String SIDE_TAG = "side";
    private static final String AMOUNT_TAG = "upkeepAmount";
    private static final String FOOD_TAG = "foodItem";
    private static final String FOOD_COUNT_TAG = "foodCount";

    private UpkeepOrderData() {
    }

    /**
     * Present only when the position key exists. A missing amount reads as 0 and clampAmount turns
     * it into DEFAULT_UPKEEP_AMOUNT; an out-of-range side falls back to DOWN.
     */
    public static Optional<UpkeepEntry> getEntry(ItemStack stack) {
        CompoundTag orders = getOrdersTag(stack);
        if (orders == null || !orders.m_128441_(POS_TAG)) {
            return Optional.empty();
        }
        return Optional.of(new UpkeepEntry(
                BlockPos.m_122022_(orders.m_128454_(POS_TAG)),
                orders.m_128461_(DIMENSION_TAG),
                direction(orders.m_128451_(SIDE_TAG)),
                clampAmount(orders.m_128451_(AMOUNT_TAG))));
    }

    /**
     * Points the order at pos only when the stack is the upkeep order item, level and pos are
     * non-null and a block entity exists there; otherwise returns false and writes nothing.
     * Retargeting keeps the existing amount, and a first target gets DEFAULT_UPKEEP_AMOUNT.
     */
    public static boolean setTarget(ItemStack stack, @Nullable Level level, BlockPos pos, Direction side) {
        if (!AWCoreRegistryAccess.is(stack, AWCoreIds.UPKEEP_ORDER) || level == null || pos == null) {
            return false;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) {
            return false;
        }

        UpkeepEntry previous = getEntry(stack).orElse(null);
        setEntry(stack, new UpkeepEntry(
                pos.m_7949_(),
                level.m_46472_().m_135782_().toString(),
                side == null ? Direction.DOWN : side,
                previous == null ? DEFAULT_UPKEEP_AMOUNT : previous.upkeepAmount()));
        return true;
    }

    /**
     * Removes the whole 'orders' compound, food target included; a stack without a tag is left
     * alone.
     */
    public static void clear(ItemStack stack) {
        if (stack.m_41782_()) {
            stack.m_41784_().m_128473_(ORDERS_TAG);
        }
    }

    /**
     * Returns a new stack of the saved food item with its count clamped to 1 to 64, so a missing
     * count, read as 0, gives 1; returns EMPTY when no food is saved.
     */
    public static ItemStack getFoodTarget(ItemStack stack) {
        CompoundTag orders = getOrdersTag(stack);
        if (orders == null || !orders.m_128425_(FOOD_TAG, 10)) {
            return ItemStack.f_41583_;
        }
        ItemStack result = ItemStack.m_41712_(orders.m_128469_(FOOD_TAG));
        result.m_41764_(Math.max(1, Math.min(64, orders.m_128451_(FOOD_COUNT_TAG))));
        return result;
    }

    /**
     * Edits the stored compound in place, so it does nothing before a target exists. Null or empty
     * food removes both food keys; otherwise a single-item copy is saved and the count is kept
     * separately, clamped to 1 to 64, e.g. a 100-count stack saves 64.
     */
    public static void setFoodTarget(ItemStack stack, ItemStack food) {
        CompoundTag orders = getOrdersTag(stack);
        if (orders == null) {
            return;
        }
        if (food == null || food.m_41619_()) {
            orders.m_128473_(FOOD_TAG);
            orders.m_128473_(FOOD_COUNT_TAG);
            return;
        }
        ItemStack one = food.m_41777_();
        one.m_41764_(1);
        orders.m_128365_(FOOD_TAG, one.m_41739_(new CompoundTag()));
        orders.m_128405_(FOOD_COUNT_TAG, Math.max(1, Math.min(64, food.m_41613_())));
    }

    /**
     * Adjusts the saved count by delta and clamps it to 1 to 64: count 3 with delta -5 gives 1.
     * Does nothing without a saved food item.
     */
    public static void changeFoodCount(ItemStack stack, int delta) {
        CompoundTag orders = getOrdersTag(stack);
        if (orders == null || !orders.m_128425_(FOOD_TAG, 10)) {
            return;
        }
        int count = Math.max(1, Math.min(64, orders.m_128451_(FOOD_COUNT_TAG) + delta));
        orders.m_128405_(FOOD_COUNT_TAG, count);
    }

    public static void cycleSide(ItemStack stack) {
        UpkeepEntry entry = getEntry(stack).orElse(null);
        if (entry == null) {
            return;
        }
        Direction[] values = Direction.values();
        // Next Direction with wrap-around, so EAST, the last ordinal, returns to DOWN.
        setEntry(stack, new UpkeepEntry(entry.pos(), entry.dimension(), values[(entry.side().ordinal() + 1) % values.length], entry.upkeepAmount()));
    }

    public static void incrementAmount(ItemStack stack) {
        changeAmount(stack, UPKEEP_STEP);
    }

    public static void decrementAmount(ItemStack stack) {
        changeAmount(stack, -UPKEEP_STEP);
    }

    /**
     * Steps the amount and clamps it: 24000 + 200 stays 24000, and 200 - 200 = 0 is raised to 200.
     * Does nothing without a target.
     */
    private static void changeAmount(ItemStack stack, int delta) {
        UpkeepEntry entry = getEntry(stack).orElse(null);
        if (entry == null) {
            return;
        }
        setEntry(stack, new UpkeepEntry(entry.pos(), entry.dimension(), entry.side(), Math.max(MIN_UPKEEP_AMOUNT, Math.min(MAX_UPKEEP_AMOUNT, entry.upkeepAmount() + delta))));
    }

    /**
     * Builds a fresh compound rather than editing the old one, so any key not written here is
     * dropped. The food target is read from the stack before the final put replaces the old
     * compound, which lets food survive retargeting, side changes and amount changes.
     */
    private static void setEntry(ItemStack stack, UpkeepEntry entry) {
        CompoundTag orders = new CompoundTag();
        orders.m_128356_(POS_TAG, entry.pos().m_121878_());
        orders.m_128359_(DIMENSION_TAG, entry.dimension());
        orders.m_128405_(SIDE_TAG, entry.side().ordinal());
        orders.m_128405_(AMOUNT_TAG, clampAmount(entry.upkeepAmount()));
        ItemStack food = getFoodTarget(stack);
        if (!food.m_41619_()) {
            ItemStack one = food.m_41777_();
            one.m_41764_(1);
            orders.m_128365_(FOOD_TAG, one.m_41739_(new CompoundTag()));
            // getFoodTarget has already clamped this count to 1 to 64.
            orders.m_128405_(FOOD_COUNT_TAG, food.m_41613_());
        }
        stack.m_41784_().m_128365_(ORDERS_TAG, orders);
    }

    @Nullable
    private static CompoundTag getOrdersTag(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_(ORDERS_TAG, 10) ? tag.m_128469_(ORDERS_TAG) : null;
    }

    private static Direction direction(int ordinal) {
        Direction[] values = Direction.values();
        return ordinal < 0 || ordinal >= values.length ? Direction.DOWN : values[ordinal];
    }

    /**
     * Zero or negative means unset and becomes DEFAULT_UPKEEP_AMOUNT; other values are clamped,
     * e.g. 50 becomes 200 and 30000 becomes 24000.
     */
    private static int clampAmount(int amount) {
        if (amount <= 0) {
            return DEFAULT_UPKEEP_AMOUNT;
        }
        return Math.max(MIN_UPKEEP_AMOUNT, Math.min(MAX_UPKEEP_AMOUNT, amount));
    }

    /**
     * Decoded upkeep target; the food target is stored alongside it in the same compound but is
     * not part of this record.
     */
    public record UpkeepEntry(BlockPos pos, String dimension, Direction side, int upkeepAmount) {
    }
}
