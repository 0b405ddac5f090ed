/*
 * Stores work energy and spends it on a throttled schedule. Workers add energy in whole units, and
 * torque input adds it with a fractional remainder. Each tick, onStoredEnergyTick is throttled on
 * its own counter, and forced chunks are matched to the chunk-loader upgrade and the bounded area
 * on a separate counter. When a subclass is a Container, it is exposed through one item handler
 * per direction. Which slots each handler can reach depends on the access mode set for that
 * relative side. Energy, fractional energy and side access are saved to and loaded from NBT, and
 * subclasses supply the work type, the description id and, optionally, upgrade slots and slot
 * classes.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.AutomationWorksiteBlock;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.inventory.PlatformItemHandlerProvider;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.torque.TorqueAccess;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedArea;
import net.lanriren.ancientwarfare.core.common.worksite.SideConfigurableWorksite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteInventoryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteRelativeSide;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgradeHelper;

public abstract class BasicWorksiteBlockEntity extends BlockEntity implements
        WorkSite,
        SideConfigurableWorksite,
        TorqueAccess,
        PlatformItemHandlerProvider {

    private static final String ENERGY_TAG = "StoredEnergy";
    private static final String FRACTIONAL_ENERGY_TAG = "FractionalStoredEnergy";
    private static final String SIDE_ACCESS_TAG = "SideAccess";
    /**
     * Maximum energy equals the worker grant, so one worker call at effectiveness 1.0 fills an
     * empty site: round(1600 * 1.0) = 1600, capped at 1600.
     */
    private static final int DEFAULT_MAX_ENERGY = 1600;
    private static final int BASE_WORKER_ENERGY = 1600;
    /**
     * Caps how much torque one addTorque call can accept, through getMaxTorqueInput.
     */
    private static final double MAX_TORQUE_INPUT_PER_TICK = 1000.0D;
    private static final double TORQUE_TO_WORK_ENERGY = 1.0D;
    private static final int STORED_ENERGY_WORK_INTERVAL = 10;
    /**
     * The counter is reset to 40 and then counts down one per tick, so chunks are reconciled on
     * the first tick and then once every 41 ticks on a server level.
     */
    private static final int CHUNK_LOAD_REFRESH_INTERVAL = 40;

    /**
     * Whole energy units; torque input adds the remainder below one unit to
     * fractionalStoredEnergy.
     */
    protected int storedEnergy;
    /**
     * Holds the remainder in [0, 1), because addStoredEnergy subtracts the floor of the total; it
     * is 0 whenever the total hits the integer maximum.
     */
    private double fractionalStoredEnergy;
    private int storedEnergyWorkCooldown;
    private int chunkLoadRefreshCooldown;
    /**
     * True only when the last reconciliation forced chunks in ticking mode and kept at least one
     * of them. Chunks are released in this mode, so they are released the same way they were
     * forced.
     */
    private boolean chunkLoadingActive;
    /**
     * Keys of chunks this entity successfully forced; a key is added only when setChunkForced
     * reports success.
     */
    private final Set<Long> forcedChunks = new HashSet<>();
    /**
     * The constructor fills every relative side through resetDefaultSideAccess, so lookups
     * normally find an entry.
     */
    private final EnumMap<WorksiteRelativeSide, WorksiteInventoryAccess> sideAccess =
            new EnumMap<>(WorksiteRelativeSide.class);

    protected BasicWorksiteBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super((BlockEntityType) type, pos, state);
        // Sets defaults before any load, so a freshly placed block uses the default side layout.
        resetDefaultSideAccess();
    }

    /**
     * Refreshes chunk loading on its own cooldown, then calls onStoredEnergyTick on the first call,
     * then once every 11 calls: the cooldown is set to
     * 10 and counts down one per call. While no energy is stored it returns early, and the
     * cooldown does not advance.
     */
    public static void tickStoredEnergy(
            Level level,
            BlockPos pos,
            BlockState state,
            BasicWorksiteBlockEntity worksite
    ) {
        // Chunk loading runs before the energy check, so it still refreshes when no energy is
        // stored or when level.f_46443_ is set (tickChunkLoading itself needs a ServerLevel).
        worksite.tickChunkLoading();
        if (level.f_46443_ || worksite.storedEnergy <= 0) {
            return;
        }
        if (worksite.storedEnergyWorkCooldown > 0) {
            worksite.storedEnergyWorkCooldown--;
            return;
        }
        worksite.storedEnergyWorkCooldown = STORED_ENERGY_WORK_INTERVAL;
        worksite.onStoredEnergyTick();
    }

    @Override
    public boolean hasWork() {
        // Gates both worker and torque input: once energy reaches the maximum, neither adds
        // anything.
        return storedEnergy < getMaxEnergy();
    }

    @Override
    public void addEnergyFromWorker(WorkerAccess worker) {
        // Nothing is added with no level, when level.f_46443_ is set, when the worker cannot do
        // this site's work type, or when the site is full.
        if (f_58857_ == null || f_58857_.f_46443_ || !worker.canWorkAt(getWorkType()) || !hasWork()) {
            return;
        }
        // The grant scales with effectiveness and is at least 1: at 0.25, round(400) = 400; at
        // 0.0001, round(0.16) = 0, which is raised to 1.
        int amount = Math.max(1, Math.round(BASE_WORKER_ENERGY * worker.getWorkEffectiveness(getWorkType())));
        // This path changes only whole units and leaves fractionalStoredEnergy as it was;
        // onWorkEnergyAdded runs only on the torque path.
        storedEnergy = Math.min(getMaxEnergy(), storedEnergy + amount);
        m_6596_();
    }

    @Override
    public abstract NpcWorkType getWorkType();

    public int getStoredEnergy() {
        return storedEnergy;
    }

    public int getMaxEnergy() {
        return DEFAULT_MAX_ENERGY;
    }

    @Override
    public double getMaxTorque(@Nullable Direction side) {
        return getMaxEnergy();
    }

    @Override
    public double getTorqueStored(@Nullable Direction side) {
        // Includes the fractional remainder, so 10 units plus 0.7 reports 10.7.
        return storedEnergy + fractionalStoredEnergy;
    }

    @Override
    public double addTorque(@Nullable Direction side, double amount) {
        if (f_58857_ == null || f_58857_.f_46443_ || !canInputTorque(side)) {
            return 0.0D;
        }
        // Example: stored 1200.5 and 2000 offered gives an input limit of min(1000, 399.5) =
        // 399.5. Accepting 399.5 makes the total exactly 1600, which ends with stored 1600 and
        // fraction 0.
        double accepted = Math.min(amount, getMaxTorqueInput(side));
        if (accepted <= 0.0D) {
            return 0.0D;
        }
        addStoredEnergy(accepted * TORQUE_TO_WORK_ENERGY);
        onWorkEnergyAdded();
        m_6596_();
        return accepted;
    }

    /**
     * The site only takes torque in: draining, output capacity and output permission are all zero
     * or false.
     */
    @Override
    public double drainTorque(@Nullable Direction side, double amount) {
        return 0.0D;
    }

    @Override
    public double getMaxTorqueOutput(Direction side) {
        return 0.0D;
    }

    @Override
    public double getMaxTorqueInput(@Nullable Direction side) {
        if (!canInputTorque(side)) {
            return 0.0D;
        }
        // Headroom below the maximum, clamped at zero and capped per call; for example, 100 stored
        // gives min(1000, 1500) = 1000.
        return Math.min(MAX_TORQUE_INPUT_PER_TICK, Math.max(0.0D, getMaxEnergy() - getTorqueStored(side)));
    }

    @Override
    public boolean canOutputTorque(Direction side) {
        return false;
    }

    @Override
    public boolean canInputTorque(@Nullable Direction side) {
        // A null side is refused, so sideless callers of addTorque get 0 accepted.
        return side != null && getTorqueStored(side) < getMaxEnergy() && hasWork();
    }

    protected void onWorkEnergyAdded() {
    }

    protected void onStoredEnergyTick() {
    }

    private void addStoredEnergy(double amount) {
        // Clamping to the integer maximum before the floor keeps the remainder at 0 when full.
        // Example: 10 + 0.7 + 0.5 = 11.2 gives stored 11 and fraction 0.2.
        double total = Math.min(getMaxEnergy(), storedEnergy + fractionalStoredEnergy + amount);
        storedEnergy = (int) Math.floor(total);
        fractionalStoredEnergy = total - storedEnergy;
    }

    private void tickChunkLoading() {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }
        if (chunkLoadRefreshCooldown > 0) {
            // Returning while counting down means refreshChunkLoading runs only when the counter
            // has reached 0.
            chunkLoadRefreshCooldown--;
            return;
        }
        chunkLoadRefreshCooldown = CHUNK_LOAD_REFRESH_INTERVAL;
        refreshChunkLoading(serverLevel);
    }

    /**
     * Refreshes immediately for subclasses without touching the tick counter, so the next periodic
     * refresh still happens on schedule.
     */
    protected void refreshChunkLoading() {
        if (f_58857_ instanceof ServerLevel serverLevel) {
            refreshChunkLoading(serverLevel);
        }
    }

    public void releaseChunkLoading() {
        if (f_58857_ instanceof ServerLevel serverLevel) {
            // An empty wanted set with ticking false releases every held chunk in its recorded
            // mode, and it leaves chunkLoadingActive false.
            setForcedChunks(serverLevel, java.util.Set.of(), false);
        }
    }

    private void refreshChunkLoading(ServerLevel serverLevel) {
        boolean shouldLoad = hasChunkLoaderUpgrade();
        // Without the upgrade, the wanted set is empty, so reconciling releases everything held.
        Set<Long> desired = shouldLoad ? desiredForcedChunks() : java.util.Set.of();
        setForcedChunks(serverLevel, desired, shouldLoad);
    }

    // Releases chunks no longer wanted (or whose ticking mode changed), then forces the newly wanted ones.
    private void setForcedChunks(ServerLevel serverLevel, Set<Long> desired, boolean ticking) {
        // Iterates over a copy because entries are removed inside the loop.
        for (long chunk : Set.copyOf(forcedChunks)) {
            if (!desired.contains(chunk) || chunkLoadingActive != ticking) {
                ChunkPos chunkPos = new ChunkPos(chunk);
                AWCorePlatform.setChunkForced(serverLevel, f_58858_, chunkPos, false, chunkLoadingActive);
                forcedChunks.remove(chunk);
            }
        }
        for (long chunk : desired) {
            // After a mode change, or while inactive, every wanted chunk is requested again.
            // Failed requests are not recorded, so they are retried at the next refresh.
            if (!forcedChunks.contains(chunk) || !chunkLoadingActive) {
                ChunkPos chunkPos = new ChunkPos(chunk);
                if (AWCorePlatform.setChunkForced(serverLevel, f_58858_, chunkPos, true, ticking)) {
                    forcedChunks.add(chunk);
                }
            }
        }
        // Example: if ticking is true but every request failed, forcedChunks is empty and
        // chunkLoadingActive stays false.
        chunkLoadingActive = ticking && !forcedChunks.isEmpty();
    }

    private Set<Long> desiredForcedChunks() {
        Set<Long> chunks = new HashSet<>();
        ChunkPos center = new ChunkPos(f_58858_);
        // The block's own chunk is always wanted, even when the site has no bounded area.
        chunks.add(center.m_45588_());
        if (this instanceof BoundedArea boundedArea) {
            BlockPos min = boundedArea.getBoundsMin();
            BlockPos max = boundedArea.getBoundsMax();
            // floorDiv rounds toward negative infinity: x = -1 maps to chunk -1, where plain
            // division would give 0. If min exceeds max on an axis, the loops add nothing beyond
            // the centre.
            int minChunkX = Math.floorDiv(min.m_123341_(), 16);
            int maxChunkX = Math.floorDiv(max.m_123341_(), 16);
            int minChunkZ = Math.floorDiv(min.m_123343_(), 16);
            int maxChunkZ = Math.floorDiv(max.m_123343_(), 16);
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    chunks.add(ChunkPos.m_45589_(chunkX, chunkZ));
                }
            }
        }
        return chunks;
    }

    private boolean hasChunkLoaderUpgrade() {
        // The upgrade counts only for a Container with upgrade slots declared; otherwise chunk
        // loading is off.
        if (this instanceof Container container) {
            UpgradeSlots slots = getUpgradeSlots();
            if (slots == null) {
                return false;
            }
            return WorksiteUpgradeHelper.hasChunkLoader(container, slots.start(), slots.count(), isQuarryWorksite());
        }
        return false;
    }

    protected boolean isQuarryWorksite() {
        return false;
    }

    @Nullable
    protected UpgradeSlots getUpgradeSlots() {
        return null;
    }

    /**
     * A slot range [start, start + count) in the container.
     */
    protected record UpgradeSlots(int start, int count) {
    }

    protected boolean isOutputSlot(int slot) {
        UpgradeSlots upgrades = getUpgradeSlots();
        // Every slot outside the upgrade range counts as output, and all slots do when there is no
        // range. With start 9 and count 2, slots 9 and 10 are upgrades, while 8 and 11 are output.
        return upgrades == null || slot < upgrades.start() || slot >= upgrades.start() + upgrades.count();
    }

    protected boolean isInputSlot(int slot) {
        // By default, input covers exactly the same slots as output.
        return isOutputSlot(slot);
    }

    protected boolean isSpecialSlot(int slot) {
        // No slot is special by default, so a SPECIAL side, which is the bottom by default,
        // reaches nothing unless a subclass overrides this.
        return false;
    }

    protected boolean isUpgradeSlot(int slot) {
        UpgradeSlots upgrades = getUpgradeSlots();
        return upgrades != null && slot >= upgrades.start() && slot < upgrades.start() + upgrades.count();
    }

    @Override
    @Nullable
    public ItemHandlerAccess getItemHandler(@Nullable Direction side) {
        // A new handler is built for each call, and it looks up the side's access on every
        // operation, so changes to side access or facing take effect at once.
        return side == null || !(this instanceof Container) ? null : new WorksiteItemHandler(side);
    }

    private final class WorksiteItemHandler implements ItemHandlerAccess {
        private final Direction side;

        private WorksiteItemHandler(Direction side) {
            this.side = side;
        }

        private Container container() {
            return (Container) BasicWorksiteBlockEntity.this;
        }

        private WorksiteInventoryAccess access() {
            return getSideAccess(getRelativeSide(side));
        }

        @Override
        public int getSlots() {
            return container().m_6643_();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Slots out of range or outside the side's access read as ItemStack.f_41583_.
            return valid(slot) && slotMatchesAccess(slot, access()) ? container().m_8020_(slot) : ItemStack.f_41583_;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            WorksiteInventoryAccess access = access();
            // OUTPUT sides refuse all insertion, and the container's own m_7013_ check must also
            // pass.
            if (!valid(slot) || stack.m_41619_() || access == WorksiteInventoryAccess.OUTPUT
                    || !slotMatchesAccess(slot, access)
                    || !container().m_7013_(slot, stack)) {
                return stack;
            }
            ItemStack existing = container().m_8020_(slot);
            if (!existing.m_41619_() && !ItemStack.m_150942_(existing, stack)) {
                return stack;
            }
            // Example: limit 64 with 60 already present and 10 offered moves min(4, 10) = 4 and
            // returns a remainder of 6.
            int limit = Math.min(container().m_6893_(), stack.m_41741_());
            int moved = Math.min(existing.m_41619_() ? limit : limit - existing.m_41613_(), stack.m_41613_());
            if (moved <= 0) {
                return stack;
            }
            // In a simulation the container is left unchanged, but the same remainder is returned
            // as for a real insert.
            if (!simulate) {
                if (existing.m_41619_()) {
                    container().m_6836_(slot, stack.m_255036_(moved));
                } else {
                    existing.m_41769_(moved);
                    container().m_6836_(slot, existing);
                }
                container().m_6596_();
            }
            ItemStack remaining = stack.m_41777_();
            remaining.m_41774_(moved);
            return remaining;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            WorksiteInventoryAccess access = access();
            // INPUT sides refuse extraction, and requests for zero or fewer items give
            // ItemStack.f_41583_.
            if (!valid(slot) || amount <= 0 || access == WorksiteInventoryAccess.INPUT
                    || !slotMatchesAccess(slot, access)) {
                return ItemStack.f_41583_;
            }
            ItemStack existing = container().m_8020_(slot);
            if (existing.m_41619_()) {
                return ItemStack.f_41583_;
            }
            // At most the stack's count is taken: a request for 32 from a stack of 20 returns 20.
            int moved = Math.min(amount, existing.m_41613_());
            ItemStack result = existing.m_255036_(moved);
            if (!simulate) {
                container().m_7407_(slot, moved);
                container().m_6596_();
            }
            return result;
        }

        @Override
        public int getSlotLimit(int slot) {
            // The limit comes from the container alone and does not depend on the item.
            return valid(slot) ? container().m_6893_() : 0;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            WorksiteInventoryAccess access = access();
            return valid(slot) && access != WorksiteInventoryAccess.OUTPUT && slotMatchesAccess(slot, access)
                    && container().m_7013_(slot, stack);
        }

        private boolean valid(int slot) {
            return slot >= 0 && slot < container().m_6643_();
        }
    }

    @Override
    public WorksiteInventoryAccess getSideAccess(WorksiteRelativeSide side) {
        return sideAccess.getOrDefault(side, WorksiteInventoryAccess.NONE);
    }

    @Override
    public void setSideAccess(WorksiteRelativeSide side, WorksiteInventoryAccess access) {
        // A null access is stored as NONE, so the map never holds null.
        sideAccess.put(side, access == null ? WorksiteInventoryAccess.NONE : access);
        m_6596_();
    }

    @Override
    public Map<WorksiteRelativeSide, WorksiteInventoryAccess> getSideAccessMap() {
        // Returns a snapshot; later changes to the live map are not reflected in it.
        return java.util.Map.copyOf(sideAccess);
    }

    protected void resetDefaultSideAccess() {
        for (WorksiteRelativeSide side : WorksiteRelativeSide.values()) {
            sideAccess.put(side, WorksiteInventoryAccess.NONE);
        }
        // Default layout: top is OUTPUT, front is INPUT, bottom is SPECIAL, and every other side
        // is NONE.
        sideAccess.put(WorksiteRelativeSide.TOP, WorksiteInventoryAccess.OUTPUT);
        sideAccess.put(WorksiteRelativeSide.FRONT, WorksiteInventoryAccess.INPUT);
        sideAccess.put(WorksiteRelativeSide.BOTTOM, WorksiteInventoryAccess.SPECIAL);
    }

    @Override
    protected void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);
        compound.m_128405_(ENERGY_TAG, storedEnergy);
        compound.m_128347_(FRACTIONAL_ENERGY_TAG, fractionalStoredEnergy);
        CompoundTag sideTag = new CompoundTag();
        for (Map.Entry<WorksiteRelativeSide, WorksiteInventoryAccess> entry : sideAccess.entrySet()) {
            // Stored by enum name; loading parses these names back with valueOf.
            sideTag.m_128359_(entry.getKey().name(), entry.getValue().name());
        }
        compound.m_128365_(SIDE_ACCESS_TAG, sideTag);
    }

    @Override
    public void m_142466_(CompoundTag compound) {
        super.m_142466_(compound);
        // Clamps loaded energy to [0, max] and the fraction to [0, 1], whatever the tag holds.
        storedEnergy = Math.max(0, Math.min(getMaxEnergy(), compound.m_128451_(ENERGY_TAG)));
        fractionalStoredEnergy = Math.max(0.0D, Math.min(1.0D, compound.m_128459_(FRACTIONAL_ENERGY_TAG)));
        // A full site drops its fraction, so getTorqueStored never reports more than the maximum.
        if (storedEnergy >= getMaxEnergy()) {
            fractionalStoredEnergy = 0.0D;
        }
        // Defaults are restored first, so sides missing from the tag take the default layout
        // rather than earlier values.
        resetDefaultSideAccess();
        if (compound.m_128441_(SIDE_ACCESS_TAG)) {
            CompoundTag sideTag = compound.m_128469_(SIDE_ACCESS_TAG);
            for (WorksiteRelativeSide side : WorksiteRelativeSide.values()) {
                if (!sideTag.m_128441_(side.name())) {
                    continue;
                }
                try {
                    sideAccess.put(side, WorksiteInventoryAccess.valueOf(sideTag.m_128461_(side.name())));
                } catch (IllegalArgumentException ex) {
                    sideAccess.put(side, WorksiteInventoryAccess.NONE);
                }
            }
        }
    }

    /**
     * Update tags go through the full load path, so they are clamped and defaulted the same way.
     */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    public WorksiteRelativeSide getRelativeSide(Direction side) {
        if (side == Direction.UP) {
            return WorksiteRelativeSide.TOP;
        }
        if (side == Direction.DOWN) {
            return WorksiteRelativeSide.BOTTOM;
        }
        // Horizontal sides are resolved against the block's FACING property; without it, NORTH is
        // treated as the front.
        Direction front = m_58900_().m_61138_(AutomationWorksiteBlock.FACING)
                ? m_58900_().m_61143_(AutomationWorksiteBlock.FACING) : Direction.NORTH;
        if (side == front) {
            return WorksiteRelativeSide.FRONT;
        }
        if (side == front.m_122424_()) {
            return WorksiteRelativeSide.BACK;
        }
        if (side == front.m_122428_()) {
            return WorksiteRelativeSide.RIGHT;
        }
        // Any horizontal direction not matched above is treated as LEFT.
        return WorksiteRelativeSide.LEFT;
    }

    private boolean slotMatchesAccess(int slot, WorksiteInventoryAccess access) {
        // Each access mode maps to one slot test; NONE matches no slot.
        return switch (access) {
            case OUTPUT -> isOutputSlot(slot);
            case INPUT -> isInputSlot(slot);
            case SPECIAL -> isSpecialSlot(slot);
            case UPGRADE -> isUpgradeSlot(slot);
            case NONE -> false;
        };
    }

    public abstract String getDescriptionId();

    protected final void saveAndSyncWorksiteState() {
        m_6596_();
        // Without a level, only m_6596_ runs.
        if (f_58857_ == null) {
            return;
        }
        if (f_58857_ instanceof ServerLevel serverLevel) {
            serverLevel.m_46745_(f_58858_).m_8092_(true);
        }
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
}
