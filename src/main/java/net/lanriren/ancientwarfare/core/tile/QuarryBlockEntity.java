/*
 * Runs a mining worksite that removes blocks inside a rectangular area, one layer at a time from
 * the top down to the world bottom, and stores the drops in 45 output slots, with 5 more slots for
 * upgrades. Energy from worker visits and from stored-energy ticks becomes mining actions, each
 * costing an upgrade-adjusted amount. Each action moves a cursor ("current") to the next mineable
 * block, scanning X, then Z, then one layer down. A block is removed only after a simulated insert
 * shows that all its drops fit; otherwise mining pauses and the energy is kept. Bounds, cursor,
 * finished flag and ores-only filter are saved, and bounds and filter are also sent to clients.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.AutomationWorksiteBlock;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedWorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteBoundsGeometry;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteInventoryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteRelativeSide;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgradeHelper;
import net.lanriren.ancientwarfare.core.menu.QuarryBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.QuarryControlMenu;
import net.lanriren.ancientwarfare.core.menu.QuarryMenu;

import org.jetbrains.annotations.Nullable;

public class QuarryBlockEntity extends BasicWorksiteBlockEntity implements Container, MenuProvider, BoundedWorkSite {
    /**
     * Slots 0–44 hold mined output and slots 45–49 hold upgrades; SLOT_COUNT must stay equal to 45
     * + 5 = 50, because the item list and every slot range check use it.
     */
    public static final int MAIN_SLOT_START = 0;
    public static final int MAIN_SLOT_COUNT = 45;
    public static final int UPGRADE_SLOT_START = 45;
    public static final int UPGRADE_SLOT_COUNT = 5;
    public static final int SLOT_COUNT = 50;
    /**
     * The default area is DEFAULT_SIZE blocks deep and 5 wide: DEFAULT_SIZE / 2 = 2 columns on
     * each side of the block's own column, so 2 + 1 + 2 = 5.
     */
    public static final int DEFAULT_SIZE = 5;
    public static final int MAX_BOUNDS_WIDTH = 64;
    /**
     * These keys name the saved fields, so renaming one stops existing saves from loading that
     * value.
     */
    private static final String MIN_TAG = "BoundsMin";
    private static final String MAX_TAG = "BoundsMax";
    private static final String CURRENT_TAG = "Current";
    private static final String FINISHED_TAG = "Finished";
    private static final String ONLY_MINE_ORES_TAG = "OnlyMineOres";
    /**
     * One worker visit at effectiveness 1.0 adds 1600 energy, which at the unadjusted cost of 100
     * pays for 16 blocks, spent at most 8 per processing call.
     */
    private static final int WORK_COST = 100;
    private static final int WORKER_ENERGY_PER_VISIT = 1_600;

    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
    private net.minecraft.core.BlockPos boundsMin;
    private net.minecraft.core.BlockPos boundsMax;
    /**
     * Scan cursor; it may be null or outside the bounds, and normalizeCurrent repairs it before
     * use.
     */
    private net.minecraft.core.BlockPos current;
    /**
     * Set when a scan finds no target; while it is set, findNextMineTarget returns empty until
     * hasWork or resetCurrent clears it.
     */
    private boolean finished;
    private boolean onlyMineOres;

    public QuarryBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.QUARRY), pos, state);
        // Bounds must exist before resetCurrent reads them; the level is not set yet, so the
        // lowest Y is provisional until the level is assigned.
        resetDefaultBounds(pos, state);
        resetCurrent();
    }

    @Override
    protected void resetDefaultSideAccess() {
        super.resetDefaultSideAccess();
        // Only the bottom face exposes the output slots for extraction; every other face allows no
        // inventory access.
        setSideAccess(WorksiteRelativeSide.TOP, WorksiteInventoryAccess.NONE);
        setSideAccess(WorksiteRelativeSide.FRONT, WorksiteInventoryAccess.NONE);
        setSideAccess(WorksiteRelativeSide.BACK, WorksiteInventoryAccess.NONE);
        setSideAccess(WorksiteRelativeSide.LEFT, WorksiteInventoryAccess.NONE);
        setSideAccess(WorksiteRelativeSide.RIGHT, WorksiteInventoryAccess.NONE);
        setSideAccess(WorksiteRelativeSide.BOTTOM, WorksiteInventoryAccess.OUTPUT);
    }

    @Override
    public NpcWorkType getWorkType() {
        return NpcWorkType.MINING;
    }

    @Override
    public String getDescriptionId() {
        return "block.ancientwarfare.quarry";
    }

    @Override
    public boolean hasWork() {
        // The client side never reports work; only the server mines.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return false;
        }
        // A finished quarry rescans from the top so newly placed blocks are picked up
        if (finished) {
            resetCurrent();
        }
        // hasWork is not a pure query, because on a finished quarry it moves the cursor back to
        // the top layer.
        return findNextMineTarget().isPresent();
    }

    @Override
    public void addEnergyFromWorker(WorkerAccess worker) {
        // Energy is only accepted from a worker able to do mining work and only while a target
        // exists, so visits to an exhausted quarry add nothing.
        if (f_58857_ == null || f_58857_.f_46443_ || !worker.canWorkAt(getWorkType()) || !hasWork()) {
            return;
        }
        // Example: effectiveness 0.5 gives round(800) = 800; a tiny effectiveness such as 0.0001
        // rounds to 0, and Math.max lifts it to 1; the sum is capped at the maximum energy.
        storedEnergy = Math.min(getMaxEnergy(), storedEnergy + Math.max(1, Math.round(WORKER_ENERGY_PER_VISIT * worker.getWorkEffectiveness(getWorkType()))));
        processStoredEnergy();
        m_6596_();
    }

    @Override
    protected void onWorkEnergyAdded() {
        processStoredEnergy();
    }

    @Override
    protected void onStoredEnergyTick() {
        processStoredEnergy();
    }

    /**
     * Energy is subtracted only after an action succeeds, so a blocked or empty quarry keeps its
     * energy; for example, 1600 stored at cost 100 mines 8 blocks and leaves 800.
     */
    private void processStoredEnergy() {
        int workCost = getEffectiveWorkCost();
        // At most 8 blocks are mined per call
        for (int processed = 0; storedEnergy >= workCost && processed < 8; processed++) {
            if (!processNextAction()) {
                return;
            }
            storedEnergy -= workCost;
        }
    }

    private int getEffectiveWorkCost() {
        // The base cost is passed to the upgrade helper together with the upgrade slot range, so
        // installed upgrades change the cost per block.
        return WorksiteUpgradeHelper.adjustedWorkCost(WORK_COST, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
    }

    private boolean processNextAction() {
        Optional<net.minecraft.core.BlockPos> target = findNextMineTarget();
        if (target.isEmpty() || !(f_58857_ instanceof ServerLevel serverLevel)) {
            // Mining is marked finished only when no target exists; with a target but no server
            // level it stays unfinished.
            finished = target.isEmpty();
            return false;
        }
        BlockPos pos = target.get();
        net.minecraft.world.level.block.state.BlockState state = f_58857_.m_8055_(pos);
        // Drops are computed for the block's current state and block entity, with the tool the
        // upgrade helper builds from the upgrade slots, so upgrades can change what a block
        // yields.
        List<ItemStack> drops = new ArrayList<>(net.minecraft.world.level.block.Block.m_49874_(state, serverLevel, pos, f_58857_.m_7702_(pos), null,
                WorksiteUpgradeHelper.fortuneTool(Items.f_42390_, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT)));
        // The check runs before the block is removed, so a block is never destroyed while its
        // drops cannot be stored; finished stays false so the same block is tried again later.
        if (!canInsertAll(drops)) {
            finished = false;
            return false;
        }
        // The block is replaced with air using flags 3, which notifies neighbours and sends the
        // change to clients.
        f_58857_.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        insertOrDrop(pos, drops);
        // The cursor moves past the mined block; at the bottom it becomes null, and
        // normalizeCurrent then restarts from the top layer.
        current = nextPosition(pos);
        m_6596_();
        return true;
    }

    /**
     * The cursor field itself is not moved here, so positions skipped as not mineable are
     * rescanned on every call until a block is mined.
     */
    private Optional<BlockPos> findNextMineTarget() {
        if (f_58857_ == null || finished) {
            return Optional.empty();
        }
        BlockPos cursor = normalizeCurrent();
        while (cursor != null) {
            if (isMineable(cursor)) {
                return Optional.of(cursor);
            }
            cursor = nextPosition(cursor);
        }
        return Optional.empty();
    }

    private boolean isMineable(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState state = f_58857_.m_8055_(pos);
        // A position qualifies when it is not air, is not that one excluded block, has an empty
        // fluid state, and, with the ores-only filter on, is reported as an ore by the platform.
        return !state.m_60795_()
                && !state.m_60713_(Blocks.f_50752_)
                && state.m_60819_().m_76178_()
                && (!onlyMineOres || AWCorePlatform.isOre(state));
    }

    public boolean onlyMineOres() {
        return this.onlyMineOres;
    }

    public void toggleOnlyMineOres() {
        this.onlyMineOres = !this.onlyMineOres;
        // Positions skipped under the old filter may qualify under the new one, so the scan
        // restarts at the top.
        resetCurrent();
        saveAndSyncWorksiteState();
    }

    // Scans X first, then Z, then moves one layer down; null once the bottom of the world is passed
    @Nullable
    private BlockPos nextPosition(net.minecraft.core.BlockPos pos) {
        BlockPos min = getBoundsMin();
        BlockPos max = getBoundsMax();
        // Example with X 0..4 and Z 10..14: (4, 60, 12) goes to (0, 60, 13), and (4, 60, 14) goes
        // to (0, 59, 10).
        if (pos.m_123341_() < max.m_123341_()) {
            return pos.m_122029_();
        }
        if (pos.m_123343_() < max.m_123343_()) {
            return new BlockPos(min.m_123341_(), pos.m_123342_(), pos.m_123343_() + 1);
        }
        if (pos.m_123342_() > f_58857_.m_141937_()) {
            return new BlockPos(min.m_123341_(), pos.m_123342_() - 1, min.m_123343_());
        }
        return null;
    }

    private net.minecraft.core.BlockPos normalizeCurrent() {
        BlockPos min = getBoundsMin();
        BlockPos max = getBoundsMax();
        // The cursor is reset when it lies outside the X or Z range, above the top layer or below
        // the world bottom, as after a bounds change or a load; the lower check uses the world
        // bottom rather than the stored minimum Y.
        if (current == null
                || current.m_123341_() < min.m_123341_() || current.m_123341_() > max.m_123341_()
                || current.m_123343_() < min.m_123343_() || current.m_123343_() > max.m_123343_()
                || current.m_123342_() > max.m_123342_() || current.m_123342_() < f_58857_.m_141937_()) {
            resetCurrent();
        }
        return current;
    }

    private void resetCurrent() {
        BlockPos min = getBoundsMin();
        BlockPos max = getBoundsMax();
        // The scan starts at the top-layer corner with the lowest X and Z, and clearing finished
        // lets the next search run again.
        current = new BlockPos(min.m_123341_(), max.m_123342_(), min.m_123343_());
        finished = false;
    }

    private boolean canInsertAll(List<ItemStack> drops) {
        // The check runs on copies of the 45 output slots, so the real inventory is untouched; the
        // copies keep earlier drops, so the drops must fit together.
        NonNullList<ItemStack> simulated = NonNullList.m_122780_(MAIN_SLOT_COUNT, ItemStack.f_41583_);
        for (int slot = 0; slot < MAIN_SLOT_COUNT; slot++) {
            simulated.set(slot, items.get(MAIN_SLOT_START + slot).m_41777_());
        }
        for (ItemStack drop : drops) {
            ItemStack remaining = insertIntoList(drop.m_41777_(), simulated);
            if (!remaining.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    private ItemStack insertIntoList(ItemStack stack, NonNullList<ItemStack> target) {
        // Slots are visited in order, and an empty slot takes the whole remaining stack. Example:
        // a slot holding 60 of a 64-stack item takes 4 of 10 incoming, and the other 6 move on to
        // later slots.
        for (int slot = 0; slot < target.size() && !stack.m_41619_(); slot++) {
            ItemStack existing = target.get(slot);
            if (existing.m_41619_()) {
                target.set(slot, stack.m_41777_());
                stack.m_41764_(0);
            } else if (ItemStack.m_150942_(existing, stack) && existing.m_41613_() < existing.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        return stack;
    }

    /**
     * The inventory is not checked here; any part that does not fit is spawned as an item in the
     * world at the mined position.
     */
    private void insertOrDrop(net.minecraft.core.BlockPos pos, List<ItemStack> drops) {
        for (ItemStack drop : drops) {
            if (drop.m_41619_()) {
                continue;
            }
            ItemStack remaining = insertStack(drop);
            if (!remaining.m_41619_()) {
                net.minecraft.world.level.block.Block.m_49840_(f_58857_, pos, remaining);
            }
        }
    }

    private ItemStack insertStack(ItemStack stack) {
        // The drop is copied, so the caller's list is not changed by the insert.
        return insertIntoRange(stack.m_41777_(), MAIN_SLOT_START, MAIN_SLOT_COUNT);
    }

    /**
     * Uses the same fill order as insertIntoList but writes to the real slots, and marks the block
     * entity changed even when nothing moved.
     */
    private ItemStack insertIntoRange(ItemStack stack, int start, int size) {
        for (int slot = start; slot < start + size && !stack.m_41619_(); slot++) {
            ItemStack existing = items.get(slot);
            if (existing.m_41619_()) {
                items.set(slot, stack.m_41777_());
                stack.m_41764_(0);
            } else if (ItemStack.m_150942_(existing, stack) && existing.m_41613_() < existing.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        m_6596_();
        return stack;
    }

    @Override
    public BlockPos getBoundsMin() {
        // When the bounds are missing, resetDefaultBounds sets both minimum and maximum from the
        // block's position and facing.
        if (boundsMin == null) {
            resetDefaultBounds(f_58858_, m_58900_());
        }
        return boundsMin;
    }

    @Override
    public BlockPos getBoundsMax() {
        if (boundsMax == null) {
            resetDefaultBounds(f_58858_, m_58900_());
        }
        return boundsMax;
    }

    public int getMaxBoundsWidth() {
        // The allowed width comes from the installed upgrades, so it changes when upgrade slots
        // change.
        return WorksiteUpgradeHelper.getQuarryBoundsMaxWidth(this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
    }

    public void adjustBounds(int minXDelta, int maxXDelta, int minZDelta, int maxZDelta) {
        WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjust(
                f_58858_, getBoundsMin(), getBoundsMax(), getMaxBoundsWidth(), minXDelta, maxXDelta, minZDelta, maxZDelta);
        // A null result from the geometry helper means the change was rejected, and the current
        // bounds stay as they are.
        if (adjusted == null) {
            return;
        }
        BlockPos min = adjusted.min();
        BlockPos max = adjusted.max();
        // Only X and Z come from the helper; the lowest Y is forced to the world bottom when a
        // level exists, and the top is always one layer below the block.
        boundsMin = new BlockPos(min.m_123341_(), f_58857_ == null ? min.m_123342_() : f_58857_.m_141937_(), min.m_123343_());
        boundsMax = new BlockPos(max.m_123341_(), f_58858_.m_123342_() - 1, max.m_123343_());
        resetCurrent();
        saveAndSyncWorksiteState();
    }

    @Override
    public boolean containsWorkTarget(net.minecraft.core.BlockPos pos) {
        BlockPos min = getBoundsMin();
        BlockPos max = getBoundsMax();
        // Every axis is checked inclusively against the stored bounds, including the stored
        // minimum Y.
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_()
                && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_();
    }

    // Default area lies behind the block, reaching from just below it down to the bottom of the world
    private void resetDefaultBounds(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // The area lies opposite the FACING property; a state without that property uses SOUTH.
        Direction facing = state.m_61138_(AutomationWorksiteBlock.FACING)
                ? state.m_61143_(AutomationWorksiteBlock.FACING).m_122424_()
                : Direction.SOUTH;
        BlockPos near = pos.m_121945_(facing);
        // Example: a block at (10, 64, 20) facing north digs south, so near Z is 21, far Z is 25,
        // X runs 8..12, and Y runs from the bottom up to 63.
        BlockPos far = pos.m_5484_(facing, DEFAULT_SIZE);
        // Before the level is set the minimum Y falls back to one layer below the block.
        int minY = f_58857_ == null ? pos.m_123342_() - 1 : f_58857_.m_141937_();
        int maxY = pos.m_123342_() - 1;
        if (facing.m_122434_() == Direction.Axis.Z) {
            boundsMin = new BlockPos(pos.m_123341_() - DEFAULT_SIZE / 2, minY, Math.min(near.m_123343_(), far.m_123343_()));
            boundsMax = new BlockPos(pos.m_123341_() + DEFAULT_SIZE / 2, maxY, Math.max(near.m_123343_(), far.m_123343_()));
        } else {
            boundsMin = new BlockPos(Math.min(near.m_123341_(), far.m_123341_()), minY, pos.m_123343_() - DEFAULT_SIZE / 2);
            boundsMax = new BlockPos(Math.max(near.m_123341_(), far.m_123341_()), maxY, pos.m_123343_() + DEFAULT_SIZE / 2);
        }
    }

    @Override
    public void m_142339_(Level level) {
        super.m_142339_(level);
        // The lowest layer is always the world bottom, which is only known once the level is set.
        if (boundsMin != null) {
            boundsMin = new BlockPos(boundsMin.m_123341_(), level.m_141937_(), boundsMin.m_123343_());
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
        tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
        // The cursor is saved after normalizing, so the stored value always lies within the
        // current bounds or is the top corner.
        tag.m_128356_(CURRENT_TAG, normalizeCurrent().m_121878_());
        tag.m_128379_(FINISHED_TAG, finished);
        tag.m_128379_(ONLY_MINE_ORES_TAG, onlyMineOres);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ContainerHelper.m_18980_(tag, items);
        // A missing key leaves the field with the value it had before loading.
        if (tag.m_128441_(MIN_TAG)) {
            boundsMin = BlockPos.m_122022_(tag.m_128454_(MIN_TAG));
        }
        if (tag.m_128441_(MAX_TAG)) {
            boundsMax = BlockPos.m_122022_(tag.m_128454_(MAX_TAG));
        }
        if (tag.m_128441_(CURRENT_TAG)) {
            current = BlockPos.m_122022_(tag.m_128454_(CURRENT_TAG));
        }
        // A missing boolean key reads as false.
        finished = tag.m_128471_(FINISHED_TAG);
        onlyMineOres = tag.m_128471_(ONLY_MINE_ORES_TAG);
        normalizeLoadedBounds();
    }

    private void normalizeLoadedBounds() {
        // Clients skip this check and take bounds as sent by the server.
        if (f_58857_ != null && f_58857_.f_46443_) {
            return;
        }
        // Loaded bounds are checked against the width the current upgrades allow; when they are
        // not valid, both the bounds and the cursor return to the defaults.
        if (boundsMin != null && boundsMax != null && !WorksiteBoundsGeometry.hasValidSize(boundsMin, boundsMax, getMaxBoundsWidth())) {
            resetDefaultBounds(f_58858_, m_58900_());
            resetCurrent();
        }
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from the update tag below.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // Only bounds and the filter are added for clients; the cursor and finished flag stay on
        // the server.
        CompoundTag tag = super.m_5995_();
        tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
        tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
        tag.m_128379_(ONLY_MINE_ORES_TAG, onlyMineOres);
        return tag;
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        // Upgrade slots count as well, so a quarry holding only upgrades is not empty.
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // An out-of-range slot returns the empty stack instead of throwing.
        return isValidSlot(slot) ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
        if (!removed.m_41619_()) {
            m_6596_();
            // Upgrades affect chunk loading, so removing from an upgrade slot refreshes it.
            if (slot >= UPGRADE_SLOT_START && slot < UPGRADE_SLOT_START + UPGRADE_SLOT_COUNT) {
                refreshChunkLoading();
            }
        }
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
        // This path does not mark the block entity changed; it only refreshes chunk loading for
        // upgrade slots.
        if (!removed.m_41619_() && slot >= UPGRADE_SLOT_START && slot < UPGRADE_SLOT_START + UPGRADE_SLOT_COUNT) {
            refreshChunkLoading();
        }
        return removed;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (!isValidSlot(slot)) {
            return;
        }
        items.set(slot, stack);
        // The stack is stored before it is clamped to the slot limit, so the clamp changes the
        // stored stack as well.
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        m_6596_();
        if (slot >= UPGRADE_SLOT_START && slot < UPGRADE_SLOT_START + UPGRADE_SLOT_COUNT) {
            refreshChunkLoading();
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        // Players must be within 8 blocks of the block's centre (64 = 8 squared), and this block
        // entity must still be the one at its position.
        return f_58857_ != null
                && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        items.clear();
        m_6596_();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(getDescriptionId());
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        // Each of the three menus is given only the block position and looks up the quarry through
        // it.
        return new QuarryMenu(containerId, inventory, f_58858_);
    }

    public AbstractContainerMenu createBoundsMenu(int containerId, Inventory inventory) {
        return new QuarryBoundsMenu(containerId, inventory, f_58858_);
    }

    public AbstractContainerMenu createControlMenu(int containerId, Inventory inventory) {
        return new QuarryControlMenu(containerId, inventory, f_58858_);
    }

    @Override
    protected BasicWorksiteBlockEntity.UpgradeSlots getUpgradeSlots() {
        return new BasicWorksiteBlockEntity.UpgradeSlots(UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
    }

    @Override
    protected boolean isOutputSlot(int slot) {
        // Only the 45 main slots are outputs, which the bottom-face output access exposes.
        return slot >= MAIN_SLOT_START && slot < MAIN_SLOT_START + MAIN_SLOT_COUNT;
    }

    @Override
    protected boolean isInputSlot(int slot) {
        // The quarry takes no inputs through sides; it only fills its output slots by mining.
        return false;
    }

    @Override
    protected boolean isQuarryWorksite() {
        return true;
    }

    private boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Delegates so that both update-packet methods build the same packet.
        return getUpdatePacket();
    }
}
