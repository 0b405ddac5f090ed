/*
 * Stores a trade order in an item stack's 'orders' compound: up to eight trades, each with a
 * nine-slot input grid and a nine-slot output grid, plus an optional route target position. Public
 * trade mutators read every trade through getTrades, edit that fresh list and write it back
 * through setTrades. setTrades and setRouteTarget copy the existing 'orders' compound and replace
 * only their own key, so the trade list and the route target survive each other's writes. Trades
 * saved with a single 'input' and 'output' stack are still read into slot 0 and are rewritten in
 * grid form on the next save.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class TradeOrderData {
    /**
     * Cap on trades: addTrade refuses to go past eight and setTrades writes at most eight.
     */
    public static final int MAX_TRADES = 8;
    /**
     * Number of slots in each of a trade's input and output grids.
     */
    public static final int TRADE_GRID_SIZE = 9;

    private static final String ORDERS_TAG = "orders";
    private static final String TRADE_LIST_TAG = "tradeList";
    private static final String INPUT_TAG = "input";
    private static final String OUTPUT_TAG = "output";
    private static final String INPUTS_TAG = "inputs";
    private static final String OUTPUTS_TAG = "outputs";
    private static final String SLOT_TAG = "slot";
    private static final String ROUTE_TARGET_TAG = "routeTarget";

    private TradeOrderData() {
    }

    /**
     * Decodes every saved trade into new records with full nine-slot grids, or returns an empty
     * list when there is no 'orders' compound. Editing the result stores nothing until setTrades
     * runs.
     */
    public static List<TradeEntry> getTrades(ItemStack stack) {
        List<TradeEntry> trades = new ArrayList<>();
        CompoundTag orders = getOrdersTag(stack);
        if (orders == null) {
            return trades;
        }
        ListTag list = orders.m_128437_(TRADE_LIST_TAG, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag trade = list.m_128728_(i);
            trades.add(new TradeEntry(
                    readStacks(trade, INPUTS_TAG, INPUT_TAG),
                    readStacks(trade, OUTPUTS_TAG, OUTPUT_TAG)));
        }
        return trades;
    }

    /**
     * Appends a trade with both grids empty, which isValid reports as invalid until an input and
     * an output are set. Returns false once MAX_TRADES is reached.
     */
    public static boolean addTrade(ItemStack stack) {
        List<TradeEntry> trades = getTrades(stack);
        if (trades.size() >= MAX_TRADES) {
            return false;
        }
        trades.add(TradeEntry.empty());
        setTrades(stack, trades);
        return true;
    }

    /**
     * Moves a trade one place earlier by removing and reinserting it: [T0, T1] with index 1
     * becomes [T1, T0]. Index 0 returns false.
     */
    public static boolean moveTradeUp(ItemStack stack, int index) {
        List<TradeEntry> trades = getTrades(stack);
        if (index <= 0 || index >= trades.size()) {
            return false;
        }
        TradeEntry entry = trades.remove(index);
        trades.add(index - 1, entry);
        setTrades(stack, trades);
        return true;
    }

    public static boolean moveTradeDown(ItemStack stack, int index) {
        List<TradeEntry> trades = getTrades(stack);
        // Index size - 1 and above is rejected because the last trade cannot move further down; an
        // empty list rejects every index.
        if (index < 0 || index >= trades.size() - 1) {
            return false;
        }
        TradeEntry entry = trades.remove(index);
        trades.add(index + 1, entry);
        setTrades(stack, trades);
        return true;
    }

    /**
     * Sets one slot of one trade, in the output grid when output is true and otherwise in the
     * input grid, to a count-capped copy of value, or clears it for a null or empty value. Returns
     * false for a slot outside 0 to 8 or an invalid trade index.
     */
    public static boolean setTradeSlot(ItemStack stack, int tradeIndex, boolean output, int slot, ItemStack value) {
        if (slot < 0 || slot >= TRADE_GRID_SIZE) {
            return false;
        }
        List<TradeEntry> trades = getTrades(stack);
        if (tradeIndex < 0 || tradeIndex >= trades.size()) {
            return false;
        }

        TradeEntry entry = trades.get(tradeIndex);
        // Both grids are copied into fresh lists so the replacement record shares no stacks with
        // the decoded one.
        List<ItemStack> inputs = copyStacks(entry.inputs());
        List<ItemStack> outputs = copyStacks(entry.outputs());
        ItemStack ghost = value == null || value.m_41619_() ? ItemStack.f_41583_ : value.m_41777_();
        if (!ghost.m_41619_()) {
            // Count is capped at the item's maximum stack size, e.g. 80 of an item stacking to 16
            // becomes 16.
            ghost.m_41764_(Math.min(ghost.m_41613_(), ghost.m_41741_()));
        }
        (output ? outputs : inputs).set(slot, ghost);
        trades.set(tradeIndex, new TradeEntry(inputs, outputs));
        setTrades(stack, trades);
        return true;
    }

    public static boolean removeTrade(ItemStack stack, int index) {
        List<TradeEntry> trades = getTrades(stack);
        if (index < 0 || index >= trades.size()) {
            return false;
        }
        trades.remove(index);
        setTrades(stack, trades);
        return true;
    }

    /**
     * True when at least one trade has a non-empty stack in both its input and output grids; a
     * stack with no trades gives false.
     */
    public static boolean isValidTradeOrder(ItemStack stack) {
        return getTrades(stack).stream()
                .anyMatch(TradeEntry::isValid);
    }

    public static Optional<BlockPos> getRouteTarget(ItemStack stack) {
        CompoundTag orders = getOrdersTag(stack);
        // The target is read only when it is stored as a long, as setRouteTarget writes it;
        // otherwise the result is empty even if trades exist.
        if (orders == null || !orders.m_128425_(ROUTE_TARGET_TAG, 4)) {
            return Optional.empty();
        }
        return Optional.of(BlockPos.m_122022_(orders.m_128454_(ROUTE_TARGET_TAG)));
    }

    /**
     * Silently ignores a null or empty stack or a null target. The existing 'orders' compound is
     * copied, the target set on the copy, and the copy put back, which leaves the trade list
     * intact.
     */
    public static void setRouteTarget(ItemStack stack, BlockPos target) {
        if (stack == null || stack.m_41619_() || target == null) {
            return;
        }
        CompoundTag root = stack.m_41784_();
        CompoundTag orders = root.m_128425_(ORDERS_TAG, 10)
                ? root.m_128469_(ORDERS_TAG).m_6426_()
                : new CompoundTag();
        orders.m_128356_(ROUTE_TARGET_TAG, target.m_121878_());
        root.m_128365_(ORDERS_TAG, orders);
    }

    /**
     * Rewrites only the trade list key and keeps other keys under 'orders', such as the route
     * target, by editing a copy and storing it in place of the old compound. At most MAX_TRADES
     * trades are written.
     */
    private static void setTrades(ItemStack stack, List<TradeEntry> trades) {
        CompoundTag root = stack.m_41784_();
        CompoundTag orders = root.m_128425_(ORDERS_TAG, 10)
                ? root.m_128469_(ORDERS_TAG).m_6426_()
                : new CompoundTag();
        ListTag list = new ListTag();
        trades.stream().limit(MAX_TRADES).forEach(entry -> {
            CompoundTag trade = new CompoundTag();
            writeStacks(trade, INPUTS_TAG, entry.inputs());
            writeStacks(trade, OUTPUTS_TAG, entry.outputs());
            list.add(trade);
        });
        orders.m_128365_(TRADE_LIST_TAG, list);
        root.m_128365_(ORDERS_TAG, orders);
    }

    /**
     * Reads one grid. When listKey holds a list, each compound element goes to its saved slot,
     * skipping slots outside 0 to 8, with a later duplicate slot winning; otherwise a lone
     * compound under legacyKey fills slot 0. With neither key, the grid stays empty.
     */
    private static List<ItemStack> readStacks(CompoundTag trade, String listKey, String legacyKey) {
        List<ItemStack> stacks = emptyStacks();
        if (trade.m_128425_(listKey, 9)) {
            ListTag list = trade.m_128437_(listKey, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag stackTag = list.m_128728_(i);
                int slot = stackTag.m_128451_(SLOT_TAG);
                if (slot >= 0 && slot < TRADE_GRID_SIZE) {
                    stacks.set(slot, ItemStack.m_41712_(stackTag));
                }
            }
        } else if (trade.m_128425_(legacyKey, 10)) {
            stacks.set(0, ItemStack.m_41712_(trade.m_128469_(legacyKey)));
        }
        return stacks;
    }

    /**
     * Writes non-empty stacks only, each tagged with its slot, so empty slots take no space and
     * read back as empty.
     */
    private static void writeStacks(CompoundTag trade, String listKey, List<ItemStack> stacks) {
        ListTag list = new ListTag();
        for (int i = 0; i < Math.min(TRADE_GRID_SIZE, stacks.size()); i++) {
            ItemStack stack = stacks.get(i);
            if (!stack.m_41619_()) {
                CompoundTag stackTag = stack.m_41739_(new CompoundTag());
                stackTag.m_128405_(SLOT_TAG, i);
                list.add(stackTag);
            }
        }
        trade.m_128365_(listKey, list);
    }

    /**
     * Nine EMPTY stacks, the starting point for every decoded or copied grid.
     */
    private static List<ItemStack> emptyStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < TRADE_GRID_SIZE; i++) {
            stacks.add(ItemStack.f_41583_);
        }
        return stacks;
    }

    /**
     * Copies into a nine-slot list, padding a short source with empty stacks and ignoring anything
     * past slot 8.
     */
    private static List<ItemStack> copyStacks(List<ItemStack> source) {
        List<ItemStack> stacks = emptyStacks();
        for (int i = 0; i < Math.min(TRADE_GRID_SIZE, source.size()); i++) {
            stacks.set(i, source.get(i).m_41777_());
        }
        return stacks;
    }

    @Nullable
    private static CompoundTag getOrdersTag(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_(ORDERS_TAG, 10) ? tag.m_128469_(ORDERS_TAG) : null;
    }

    public record TradeEntry(List<ItemStack> inputs, List<ItemStack> outputs) {
        /**
         * Blank trade with two nine-slot empty grids, used by addTrade.
         */
        private static TradeEntry empty() {
            return new TradeEntry(emptyStacks(), emptyStacks());
        }

        /**
         * Needs at least one non-empty stack in each grid; which slots hold them does not matter.
         */
        public boolean isValid() {
            return inputs.stream().anyMatch(stack -> !stack.m_41619_())
                    && outputs.stream().anyMatch(stack -> !stack.m_41619_());
        }
    }
}
