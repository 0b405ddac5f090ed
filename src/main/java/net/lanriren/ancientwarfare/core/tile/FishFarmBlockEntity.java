/*
 * Runs a bounded fish-farm worksite. Energy from a qualifying worker, or from the base-class
 * hooks, is spent one upgrade-adjusted work cost at a time, and each unit yields either loot from
 * one of three fishing tables or a single Items.f_42532_ stack, inserted all-or-nothing into slots
 * 0 to 26. Work is offered only when f_46443_ is false, water lies inside the bounds, a product
 * toggle is on and an output slot has room. Bounds default to a box beside and below the block and
 * are rebuilt lazily when null. Bounds, slots and both toggles go through the tag methods, and
 * changes to upgrade slots 27 to 31 call refreshChunkLoading.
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
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.block.AutomationWorksiteBlock;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedWorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteBoundsGeometry;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgradeHelper;
import net.lanriren.ancientwarfare.core.menu.FishFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.FishFarmControlMenu;
import net.lanriren.ancientwarfare.core.menu.FishFarmMenu;

import org.jetbrains.annotations.Nullable;

public class FishFarmBlockEntity extends BasicWorksiteBlockEntity implements Container, MenuProvider, BoundedWorkSite {
    public static final int MAIN_SLOT_START = 0;
    public static final int MAIN_SLOT_COUNT = 27;
    public static final int UPGRADE_SLOT_START = 27;
    public static final int UPGRADE_SLOT_COUNT = 5;
    /**
     * 27 + 5 gives 32 contiguous slots: main slots 0 to 26 and upgrade slots 27 to 31, all held in
     * one list.
     */
    public static final int SLOT_COUNT = UPGRADE_SLOT_START + UPGRADE_SLOT_COUNT;
    public static final int DEFAULT_RADIUS = 2;
    public static final int DEFAULT_DEPTH = 5;
    public static final int MAX_BOUNDS_WIDTH = 16;
    public static final int WATER_SCAN_DEPTH = 5;

    private static final String MIN_TAG = "BoundsMin";
    private static final String MAX_TAG = "BoundsMax";
    private static final String HARVEST_FISH_TAG = "HarvestFish";
    private static final String HARVEST_INK_TAG = "HarvestInk";
    private static final ResourceLocation FISHING_FISH = new ResourceLocation("minecraft", "gameplay/fishing/fish");
    private static final ResourceLocation FISHING_JUNK = new ResourceLocation("minecraft", "gameplay/fishing/junk");
    private static final ResourceLocation FISHING_TREASURE = new ResourceLocation("minecraft", "gameplay/fishing/treasure");

    private static final int WORK_COST = 100;
    /**
     * Scaled by the worker's effectiveness before it is added. For example, 0.5 gives 800, which
     * covers eight units at the base cost of 100.
     */
    private static final int WORKER_ENERGY_PER_VISIT = 1600;

    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
    /**
     * Inclusive corners of the work box. Either may be null until a getter or resetDefaultBounds
     * fills both.
     */
    private BlockPos boundsMin;
    private BlockPos boundsMax;
    /**
     * Both default to true. With both on, each action picks one at random.
     */
    private boolean harvestFish = true;
    private boolean harvestInk = true;

    public FishFarmBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.FISH_FARM), pos, state);
        resetDefaultBounds(pos, state);
    }

    @Override
    public NpcWorkType getWorkType() {
        return NpcWorkType.FARMING;
    }

    @Override
    public String getDescriptionId() {
        return "block.ancientwarfare.fish_farm";
    }

    @Override
    public boolean hasWork() {
        // countWater scans every column of the bounds on each call, so the cost grows with the
        // bounds' volume.
        return f_58857_ != null && !f_58857_.f_46443_ && countWater() > 0 && (harvestFish || harvestInk) && hasOutputSpace();
    }

    @Override
    public void addEnergyFromWorker(WorkerAccess worker) {
        if (f_58857_ == null || f_58857_.f_46443_ || !worker.canWorkAt(getWorkType()) || !hasWork()) {
            return;
        }
        // Math.max(1, ...) keeps a zero or tiny effectiveness from adding nothing. The sum is
        // capped at getMaxEnergy(), so energy above the cap is lost.
        storedEnergy = Math.min(getMaxEnergy(), storedEnergy + Math.max(1, Math.round(WORKER_ENERGY_PER_VISIT *
            worker.getWorkEffectiveness(getWorkType()))));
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

    private void processStoredEnergy() {
        int workCost = getEffectiveWorkCost();
        int processed = 0;
        // At most one action runs per call, even with surplus energy. With 350 stored and a cost
        // of 100, one action runs and 250 remains. Energy is deducted only when processNextAction
        // succeeds, so a failed insertion keeps the energy for a later call.
        while (storedEnergy >= workCost && processed < 1 && processNextAction()) {
            storedEnergy -= workCost;
            processed++;
        }
    }

    private int getEffectiveWorkCost() {
        return WorksiteUpgradeHelper.adjustedWorkCost(WORK_COST, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
    }

    private boolean processNextAction() {
        int water = countWater();
        // The loot path needs a ServerLevel, so any other kind of level yields no work.
        if (water <= 0 || !(f_58857_ instanceof ServerLevel serverLevel)) {
            return false;
        }
        boolean fish = harvestFish;
        boolean ink = harvestInk;
        // When both products are enabled, the boolean from f_46441_.m_188499_() picks fish and ink
        // takes its negation, so exactly one branch below runs.
        if (fish && ink) {
            fish = f_58857_.f_46441_.m_188499_();
            ink = !fish;
        }
        if (fish) {
            // The loot origin is the first water block found. It falls back to the block's own
            // position f_58858_ when none is found.
            return produceFishingLoot(serverLevel, findWaterPos().orElse(f_58858_));
        }
        if (ink) {
            ItemStack inkStack = new ItemStack(Items.f_42532_);
            // A single ink stack. Returns false when it cannot be fully inserted.
            return insertAll(List.of(inkStack));
        }
        return false;
    }

    private boolean produceFishingLoot(ServerLevel serverLevel, BlockPos origin) {
        LootParams params = new LootParams.Builder(serverLevel)
            .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(origin))
            .m_287286_(LootContextParams.f_81463_, new ItemStack(Items.f_42523_))
            .m_287235_(LootContextParamSets.f_81414_);
        // 10% junk, 5% treasure, otherwise fish
        int roll = f_58857_.f_46441_.m_188503_(100);
        // With roll in 0 to 99, values below 10 pick junk, 10 to 14 pick treasure and the rest
        // pick fish. For example, a roll of 12 selects the treasure table.
        ResourceLocation tableId = roll < 10 ? FISHING_JUNK : roll < 15 ? FISHING_TREASURE : FISHING_FISH;
        LootTable table = serverLevel.m_7654_().m_278653_().m_278676_(tableId);
        // Copied into a mutable list. An empty roll counts as a failed action, so no energy is
        // spent on it.
        List<ItemStack> drops = new ArrayList<>(table.m_287195_(params));
        if (drops.isEmpty()) {
            return false;
        }
        return insertAll(drops);
    }

    private int countWater() {
        int count = 0;
        BlockPos min = getBoundsMin();
        BlockPos max = getBoundsMax();
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                // Each column is scanned from the top of the bounds downward, and counting stops
                // at the first non-water block. A column with water at maxY and maxY-1 over stone
                // adds 2, and water under a gap adds nothing.
                for (int y = max.m_123342_(); y >= min.m_123342_(); y--) {
                    if (!f_58857_.m_6425_(new BlockPos(x, y, z)).m_205070_(FluidTags.f_13131_)) {
                        break;
                    }
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the first water block in x, then z, then top-down y order. Unlike countWater, it
     * keeps scanning past non-water blocks within a column.
     */
    private Optional<BlockPos> findWaterPos() {
        BlockPos min = getBoundsMin();
        BlockPos max = getBoundsMax();
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                for (int y = max.m_123342_(); y >= min.m_123342_(); y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (f_58857_.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                        return Optional.of(pos);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * All-or-nothing insert. Every drop is placed into copies of the main slots, and if any drop
     * leaves a remainder, false is returned with items untouched. For example, two drops where
     * only the first fits insert nothing.
     */
    private boolean insertAll(List<ItemStack> drops) {
        NonNullList<ItemStack> simulated = NonNullList.m_122780_(MAIN_SLOT_COUNT, ItemStack.f_41583_);
        for (int slot = 0; slot < MAIN_SLOT_COUNT; slot++) {
            simulated.set(slot, items.get(MAIN_SLOT_START + slot).m_41777_());
        }
        for (ItemStack drop : drops) {
            ItemStack result = insertIntoRange(simulated, drop.m_41777_(), 0, MAIN_SLOT_COUNT);
            if (!result.m_41619_()) {
                return false;
            }
        }
        for (int slot = 0; slot < MAIN_SLOT_COUNT; slot++) {
            items.set(MAIN_SLOT_START + slot, simulated.get(slot));
        }
        m_6596_();
        return true;
    }

    /**
     * Walks the slots in order, mutating both target and stack. Each matching stack below its max
     * size takes as much as fits, and an empty slot takes the whole remainder. For example, 10
     * items meeting a matching stack of 60/64 move 4 and carry 6 on. Returns the leftover, which
     * is empty when all of it was placed.
     */
    private ItemStack insertIntoRange(NonNullList<ItemStack> target, ItemStack stack, int start, int count) {
        for (int slot = start; slot < start + count && !stack.m_41619_(); slot++) {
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

    private boolean hasOutputSpace() {
        for (int slot = 0; slot < MAIN_SLOT_COUNT; slot++) {
            ItemStack stack = items.get(slot);
            // A slot has room if it is empty or below the smaller of m_6893_() and its own max
            // size. This proves only that some room exists, not that a given drop fits, so
            // insertAll can still fail.
            if (stack.m_41619_() || stack.m_41613_() < Math.min(m_6893_(), stack.m_41741_())) {
                return true;
            }
        }
        return false;
    }

    public boolean harvestFish() {
        return harvestFish;
    }

    public boolean harvestInk() {
        return harvestInk;
    }

    public void toggleHarvestFish() {
        // Turning both toggles off makes hasWork false.
        harvestFish = !harvestFish;
        m_6596_();
    }

    public void toggleHarvestInk() {
        harvestInk = !harvestInk;
        m_6596_();
    }

    @Override
    public BlockPos getBoundsMin() {
        // resetDefaultBounds sets both corners, so a null in either one restores the full default
        // box.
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
        return WorksiteUpgradeHelper.getBoundsMaxWidth(this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
    }

    public void adjustBounds(int minXDelta, int maxXDelta, int minZDelta, int maxZDelta) {
        // The new box is limited by the upgrade-derived width. A null result means the change was
        // rejected, and both corners stay as they were.
        WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjust(
            f_58858_, getBoundsMin(), getBoundsMax(), getMaxBoundsWidth(),
            minXDelta, maxXDelta, minZDelta, maxZDelta);
        if (adjusted == null) {
            return;
        }
        boundsMin = adjusted.min();
        boundsMax = adjusted.max();
        saveAndSyncWorksiteState();
    }

    @Override
    public boolean containsWorkTarget(BlockPos pos) {
        BlockPos min = getBoundsMin();
        BlockPos max = getBoundsMax();
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
            && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_()
            && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_();
    }

    private void resetDefaultBounds(BlockPos pos, BlockState state) {
        // Uses the m_122424_ of FACING when the state has that property, and Direction.SOUTH
        // otherwise.
        Direction facing = state.m_61138_(AutomationWorksiteBlock.FACING)
            ? state.m_61143_(AutomationWorksiteBlock.FACING).m_122424_()
            : Direction.SOUTH;
        BlockPos near = pos.m_121945_(facing);
        BlockPos far = pos.m_5484_(facing, DEFAULT_DEPTH);
        // The box spans DEFAULT_DEPTH layers directly below the block. For a block at y=64, Y runs
        // from 59 to 63.
        int minY = pos.m_123342_() - DEFAULT_DEPTH;
        int maxY = pos.m_123342_() - 1;
        // Along a Z-axis direction, X spans two blocks either side of the block (x=10 gives 8 to
        // 12) and Z spans from near to far. Otherwise the roles of X and Z are swapped.
        if (facing.m_122434_() == Direction.Axis.Z) {
            boundsMin = new BlockPos(pos.m_123341_() - DEFAULT_RADIUS, minY, Math.min(near.m_123343_(), far.m_123343_()));
            boundsMax = new BlockPos(pos.m_123341_() + DEFAULT_RADIUS, maxY, Math.max(near.m_123343_(), far.m_123343_()));
        } else {
            boundsMin = new BlockPos(Math.min(near.m_123341_(), far.m_123341_()), minY, pos.m_123343_() - DEFAULT_RADIUS);
            boundsMax = new BlockPos(Math.max(near.m_123341_(), far.m_123341_()), maxY, pos.m_123343_() + DEFAULT_RADIUS);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // The getters are used so that null bounds are replaced by defaults before they are
        // written.
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
        tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
        tag.m_128379_(HARVEST_FISH_TAG, harvestFish);
        tag.m_128379_(HARVEST_INK_TAG, harvestInk);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Items load before the bounds check, so getMaxBoundsWidth in normalizeLoadedBounds sees
        // the loaded upgrade slots.
        ContainerHelper.m_18980_(tag, items);
        // A missing tag leaves the current corner in place, which is the constructor's default.
        if (tag.m_128441_(MIN_TAG)) {
            boundsMin = BlockPos.m_122022_(tag.m_128454_(MIN_TAG));
        }
        if (tag.m_128441_(MAX_TAG)) {
            boundsMax = BlockPos.m_122022_(tag.m_128454_(MAX_TAG));
        }
        // An absent flag means true, and a present flag is read as stored.
        harvestFish = !tag.m_128441_(HARVEST_FISH_TAG) || tag.m_128471_(HARVEST_FISH_TAG);
        harvestInk = !tag.m_128441_(HARVEST_INK_TAG) || tag.m_128471_(HARVEST_INK_TAG);
        normalizeLoadedBounds();
    }

    private void normalizeLoadedBounds() {
        // Skipped when f_46443_ is set. When f_58857_ is still null during loading, the check
        // proceeds.
        if (f_58857_ != null && f_58857_.f_46443_) {
            return;
        }
        // Loaded bounds that are too large for the current upgrades are replaced by the default
        // box.
        if (boundsMin != null && boundsMax != null &&
            !WorksiteBoundsGeometry.hasValidSize(boundsMin, boundsMax, getMaxBoundsWidth())) {
            resetDefaultBounds(f_58858_, m_58900_());
        }
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // Adds the bounds and both toggles to the base tag. Slot contents are not added here.
        CompoundTag tag = super.m_5995_();
        tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
        tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
        tag.m_128379_(HARVEST_FISH_TAG, harvestFish);
        tag.m_128379_(HARVEST_INK_TAG, harvestInk);
        return tag;
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // An out-of-range index returns the shared empty stack instead of throwing.
        return isValidSlot(slot) ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
        if (!removed.m_41619_()) {
            m_6596_();
            // Only removals from the upgrade range call refreshChunkLoading.
            if (slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT) {
                refreshChunkLoading();
            }
        }
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
        // A non-empty removal from the upgrade range calls refreshChunkLoading.
        if (!removed.m_41619_() && slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT) {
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
        // The stack is stored first and then clamped in place to m_6893_(), so the stored slot
        // holds the clamped count.
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        m_6596_();
        if (slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT) {
            refreshChunkLoading();
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        // Requires f_58857_.m_7702_(f_58858_) to still be this entity, and m_20275_ to the block
        // centre to be at most 64.0.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this &&
            player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D,
                f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        // Empties all 32 slots, upgrade slots included.
        items.clear();
        m_6596_();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(getDescriptionId());
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // Each menu receives only the block position, not this entity.
        return new FishFarmMenu(containerId, playerInventory, f_58858_);
    }

    public AbstractContainerMenu createBoundsMenu(int containerId, Inventory playerInventory) {
        return new FishFarmBoundsMenu(containerId, playerInventory, f_58858_);
    }

    public AbstractContainerMenu createControlMenu(int containerId, Inventory playerInventory) {
        return new FishFarmControlMenu(containerId, playerInventory, f_58858_);
    }

    @Override
    protected BasicWorksiteBlockEntity.UpgradeSlots getUpgradeSlots() {
        // Gives the base class slots 27 to 31 as the upgrade range.
        return new BasicWorksiteBlockEntity.UpgradeSlots(UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
    }

    @Override
    protected boolean isOutputSlot(int slot) {
        // Slots 0 to 26 are the outputs.
        return slot >= MAIN_SLOT_START && slot < MAIN_SLOT_START + MAIN_SLOT_COUNT;
    }

    @Override
    protected boolean isInputSlot(int slot) {
        // The farm has no input slots, so this is false for every index.
        return false;
    }

    private boolean isValidSlot(int slot) {
        // Accepts 0 to 31, covering both the main and upgrade ranges.
        return slot >= MAIN_SLOT_START && slot < SLOT_COUNT;
    }

    @Nullable
    @Override
    public Packet m_58483_() {
        // Delegates to getUpdatePacket.
        return getUpdatePacket();
    }
}
