/*
 * Runs a bounded farm plot: energy from workers and ticks is spent in WORK_COST-sized units, each
 * buying one action on the plot. Actions are tried in a fixed priority: harvest, then fertilize,
 * then plant, then till (only when autoTill is on). Each action takes the first matching column
 * from scanTargets, which walks the bounds on their bottom layer and keeps only columns enabled in
 * targetMap. A crop may stand on the work layer or one block above it, so every position helper
 * checks both heights. Harvested stacks go into the inventory, with plantables offered to the
 * plantable slots first, and whatever does not fit is placed in the world at the harvested
 * position. Bounds, the target grid and autoTill are saved, added to the update tag, and
 * normalized or reset on load.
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.lanriren.ancientwarfare.core.block.AutomationWorksiteBlock;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedWorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteBoundsGeometry;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgradeHelper;
import net.lanriren.ancientwarfare.core.menu.CropFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.CropFarmControlMenu;
import net.lanriren.ancientwarfare.core.menu.CropFarmMenu;

import org.jetbrains.annotations.Nullable;

/**
 * The items list backs both the Container methods and the farming logic, so the slot constants
 * below index the same storage for both.
 */
public class CropFarmBlockEntity extends BasicWorksiteBlockEntity implements Container, MenuProvider, BoundedWorkSite {

    /**
     * Slot layout derived from the counts: main 0-26, plantable 27-29, misc 30-32, upgrades 33-37,
     * 38 in total; changing one count shifts every later range.
     */
    public static final int MAIN_SLOT_START = 0;
    public static final int MAIN_SLOT_COUNT = 27;
    public static final int PLANTABLE_SLOT_START = MAIN_SLOT_START + MAIN_SLOT_COUNT;
    public static final int PLANTABLE_SLOT_COUNT = 3;
    public static final int MISC_SLOT_START = PLANTABLE_SLOT_START + PLANTABLE_SLOT_COUNT;
    public static final int MISC_SLOT_COUNT = 3;
    public static final int UPGRADE_SLOT_START = MISC_SLOT_START + MISC_SLOT_COUNT;
    public static final int UPGRADE_SLOT_COUNT = 5;
    public static final int SLOT_COUNT = MAIN_SLOT_COUNT + PLANTABLE_SLOT_COUNT + MISC_SLOT_COUNT + UPGRADE_SLOT_COUNT;

    /**
     * Default plot spans DEFAULT_RADIUS columns on each side of the worksite across its facing
     * axis, so 5 wide, and reaches DEFAULT_DEPTH blocks out along that axis; see
     * resetDefaultBounds.
     */
    public static final int DEFAULT_RADIUS = 2;
    public static final int DEFAULT_DEPTH = 5;
    /**
     * Row width of the target grid; targetMap always holds 16 * 16 = 256 entries whatever the
     * current bounds, and setTargetMap and load ignore longer arrays.
     */
    public static final int MAX_BOUNDS_WIDTH = 16;

    private static final String MIN_TAG = "BoundsMin";
    private static final String MAX_TAG = "BoundsMax";
    private static final String TARGETS_TAG = "TargetMap";
    private static final String AUTO_TILL_TAG = "AutoTill";
    /**
     * Energy one action costs before WorksiteUpgradeHelper adjusts it.
     */
    private static final int WORK_COST = 100;
    /**
     * Base gain per worker visit, scaled by effectiveness; at 0.75 a visit adds 1200, enough for
     * 12 base-cost actions, though one pass runs at most 8.
     */
    private static final int WORKER_ENERGY_PER_VISIT = 1600;

    /**
     * Starts filled with ItemStack.f_41583_ rather than nulls, and the Container accessors return
     * that same value for invalid indices.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);

    /**
     * Inclusive plot corners; getBoundsMin and getBoundsMax rebuild defaults if these are null, so
     * other code reads them through the getters.
     */
    private BlockPos boundsMin;
    private BlockPos boundsMax;
    /**
     * One byte per plot column, 1 meaning the column is worked; indexed by targetIndex and starts
     * with every column enabled.
     */
    private byte[] targetMap = createFilledTargetMap();
    /**
     * When false, hasWork and processNextAction never search for tilling targets.
     */
    private boolean autoTill;

    /**
     * Default bounds are computed at once so a freshly placed farm has a plot before any saved
     * data is loaded.
     */
    public CropFarmBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.CROP_FARM), pos, state);
        resetDefaultBounds(pos, state);
    }

    @Override
    public NpcWorkType getWorkType() {
        return NpcWorkType.FARMING;
    }

    @Override
    public String getDescriptionId() {
        return "block.ancientwarfare.crop_farm";
    }

    /**
     * Mirrors the target searches behind processNextAction but only finds targets; the action
     * itself can still fail later, for example a harvest whose stack list comes back empty.
     * Without a level, or with its f_46443_ flag set, it reports no work.
     */
    @Override
    public boolean hasWork() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return false;
        }
        return findHarvestTarget().isPresent()
                || findFertilizeTarget().isPresent()
                || findPlantTarget().isPresent()
                || (autoTill && findTillTarget().isPresent());
    }

    @Override
    public void addEnergyFromWorker(WorkerAccess worker) {
        // Workers that cannot do FARMING add nothing.
        if (f_58857_ == null || f_58857_.f_46443_ || !worker.canWorkAt(getWorkType())) {
            return;
        }
        // Gain is at least 1 even at zero effectiveness and the total is capped at getMaxEnergy;
        // effectiveness 0.5 gives round(800) = 800.
        storedEnergy = Math.min(getMaxEnergy(), storedEnergy + Math.max(1, Math.round(WORKER_ENERGY_PER_VISIT * worker.getWorkEffectiveness(getWorkType()))));
        // The new energy is spent right away instead of waiting for the next stored-energy tick.
        processStoredEnergy();
        m_6596_();
    }

    /**
     * Both superclass hooks route into the same spending loop.
     */
    @Override
    protected void onWorkEnergyAdded() {
        processStoredEnergy();
    }

    @Override
    protected void onStoredEnergyTick() {
        processStoredEnergy();
    }

    /**
     * Spends energy in whole cost units and keeps any remainder for later; with cost 100 and 950
     * stored, the cap stops it after eight actions and 150 stays stored.
     */
    private void processStoredEnergy() {
        // Read once so every action in this batch is charged the same price.
        int workCost = getEffectiveWorkCost();
        int processed = 0;
        // at most 8 actions per call
        while (storedEnergy >= workCost && processed < 8 && processNextAction()) {
            // Energy is deducted only after an action succeeded; a failed attempt costs nothing.
            storedEnergy -= workCost;
            processed++;
        }
    }

    private int getEffectiveWorkCost() {
        return WorksiteUpgradeHelper.adjustedWorkCost(WORK_COST, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
    }

    /**
     * The first successful action wins, so the short-circuit order gives harvesting priority over
     * fertilizing, fertilizing over planting and planting over tilling; autoTill is tested first
     * so tryTill is not even called when it is off.
     */
    private boolean processNextAction() {
        return tryHarvest()
                || tryFertilize()
                || tryPlant()
                || autoTill && tryTill();
    }

    /**
     * The scan yields a ground-level column, so harvestPos is resolved again to reach the crop
     * above it or higher in a tall column; isMatureCrop already required that lookup to succeed.
     */
    private boolean tryHarvest() {
        Optional<BlockPos> target = findHarvestTarget();
        if (target.isEmpty() || !(f_58857_ instanceof ServerLevel server)) {
            return false;
        }
        BlockPos pos = harvestPos(target.get()).orElse(target.get());
        BlockState state = f_58857_.m_8055_(pos);
        // Bushes that keep their plant are handled first and never reach the break-and-collect
        // path.
        if (tryHarvestPreservingPlant(pos, state)) {
            return true;
        }
        // The stack list is computed before the block is removed because it needs the current
        // state and block entity; the tool comes from Items.f_42392_ plus the upgrade slots, and
        // the ArrayList copy lets replanting change the stacks.
        List<ItemStack> drops = new ArrayList<>(Block.m_49874_(state, server, pos, f_58857_.m_7702_(pos), null, WorksiteUpgradeHelper.fortuneTool(Items.f_42392_, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT)));
        // An empty list counts as a failed harvest: nothing is removed and processNextAction moves
        // on to fertilizing.
        if (drops.isEmpty()) {
            return false;
        }
        // The block is removed before replanting so canPlant sees the cleared position.
        f_58857_.m_46961_(pos, false);
        // Blocks matched by isFruitBlock or isHighCropBlock are not replanted; for tall columns
        // the bottom block is left standing by highCropHarvestPos.
        if (shouldReplantAfterHarvest(state)) {
            replantFromDrops(pos, drops);
        }
        insertOrDrop(pos, drops);
        return true;
    }

    /**
     * A SweetBerryBushBlock of age 2 or more yields 1 + m_188503_(2) items of Items.f_42780_, one
     * more at age 3, and is set back to age 1 instead of being removed. Anything else returns
     * false so the caller removes the block.
     */
    private boolean tryHarvestPreservingPlant(BlockPos pos, BlockState state) {
        if (isSweetBerryHarvestable(state)) {
            int age = state.m_61143_(SweetBerryBushBlock.f_57244_);
            ItemStack berries = new ItemStack(Items.f_42780_, 1 + f_58857_.f_46441_.m_188503_(2) + (age == 3 ? 1 : 0));
            // pick the berries and reset the bush instead of breaking it
            f_58857_.m_7731_(pos, state.m_61124_(SweetBerryBushBlock.f_57244_, 1), 3);
            f_58857_.m_5594_(null, pos, SoundEvents.f_12457_, SoundSource.BLOCKS, 1.0F, 0.8F + f_58857_.f_46441_.m_188501_() * 0.4F);
            insertOrDrop(pos, List.of(berries));
            return true;
        }
        return false;
    }

    /**
     * Uses the first stack whose item maps to a crop that fits at pos, places it and reduces that
     * stack by one, so the replant is paid from the harvest; only one replant happens and the
     * remaining stacks go on to storage.
     */
    private void replantFromDrops(BlockPos pos, List<ItemStack> drops) {
        for (ItemStack stack : drops) {
            BlockState crop = cropForPlantable(stack);
            if (!stack.m_41619_() && crop != null && canPlant(pos, crop)) {
                f_58857_.m_7731_(pos, crop, 3);
                stack.m_41774_(1);
                return;
            }
        }
    }

    /**
     * Needs both a target and a misc slot holding the item; the block is read again at the exact
     * position because the crop may sit one above the ground target.
     */
    private boolean tryFertilize() {
        Optional<BlockPos> target = findFertilizeTarget();
        Optional<Integer> boneMealSlot = findBoneMealSlot();
        if (target.isEmpty() || boneMealSlot.isEmpty() || !(f_58857_ instanceof ServerLevel server)) {
            return false;
        }
        BlockPos pos = fertilizablePos(target.get()).orElse(target.get());
        BlockState state = f_58857_.m_8055_(pos);
        // Besides the m_7370_ check used during the search, m_214167_ is consulted with f_46441_;
        // if it declines, no item is used up and the action counts as failed.
        if (!(state.m_60734_() instanceof BonemealableBlock bonemealable)
                || !bonemealable.m_7370_(f_58857_, pos, state, false)
                || !bonemealable.m_214167_(f_58857_, f_58857_.f_46441_, pos, state)) {
            return false;
        }

        bonemealable.m_214148_(server, f_58857_.f_46441_, pos, state);
        // The item is taken from the misc slot only after m_214148_ has run.
        items.get(boneMealSlot.get()).m_41774_(1);
        f_58857_.m_46796_(2005, pos, 0);
        m_6596_();
        return true;
    }

    /**
     * Tries each column in scan order and, for each, plantable slots 27 to 29 in order; the first
     * crop that fits is placed, one item is taken from its slot, and the search ends.
     */
    private boolean tryPlant() {
        for (BlockPos workTarget : scanTargets()) {
            Optional<BlockPos> plantingPosition = plantPos(workTarget);
            if (plantingPosition.isEmpty()) {
                continue;
            }
            BlockPos pos = plantingPosition.get();
            for (int slot = PLANTABLE_SLOT_START; slot < PLANTABLE_SLOT_START + PLANTABLE_SLOT_COUNT; slot++) {
                ItemStack stack = items.get(slot);
                BlockState crop = cropForPlantable(stack);
                // Empty stacks and items without a crop mapping are skipped, and canPlant rejects
                // positions the crop cannot occupy.
                if (stack.m_41619_() || crop == null || !canPlant(pos, crop)) {
                    continue;
                }
                f_58857_.m_7731_(pos, crop, 3);
                stack.m_41774_(1);
                m_6596_();
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the first tillable block with Blocks.f_50093_, the block plantPos expects under a
     * ground-level planting spot, so tilling prepares columns for tryPlant.
     */
    private boolean tryTill() {
        Optional<BlockPos> target = findTillTarget();
        if (target.isEmpty()) {
            return false;
        }
        BlockPos pos = target.get();
        f_58857_.m_7731_(pos, Blocks.f_50093_.m_49966_(), 3);
        f_58857_.m_46796_(1501, pos, 0);
        return true;
    }

    /**
     * The first column in scan order whose crop isMatureCrop accepts.
     */
    private Optional<BlockPos> findHarvestTarget() {
        return scanTargets().stream().filter(this::isMatureCrop).findFirst();
    }

    /**
     * Skips the scan entirely when no misc slot holds the item, since nothing could be fertilized.
     */
    private Optional<BlockPos> findFertilizeTarget() {
        if (findBoneMealSlot().isEmpty()) {
            return Optional.empty();
        }
        return scanTargets().stream().filter(this::canFertilize).findFirst();
    }

    /**
     * Same search as tryPlant without placing anything, used by hasWork; it returns early when no
     * plantable slot has a crop mapping.
     */
    private Optional<BlockPos> findPlantTarget() {
        if (!hasPlantable()) {
            return Optional.empty();
        }
        for (BlockPos workTarget : scanTargets()) {
            Optional<BlockPos> plantingPosition = plantPos(workTarget);
            if (plantingPosition.isEmpty()) {
                continue;
            }
            for (int slot = PLANTABLE_SLOT_START; slot < PLANTABLE_SLOT_START + PLANTABLE_SLOT_COUNT; slot++) {
                BlockState crop = cropForPlantable(items.get(slot));
                if (crop != null && canPlant(plantingPosition.get(), crop)) {
                    return plantingPosition;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Tilling needs no item, only a tillable block with a position passing m_247087_ above it.
     */
    private Optional<BlockPos> findTillTarget() {
        for (BlockPos workTarget : scanTargets()) {
            Optional<BlockPos> tillPosition = tillPos(workTarget);
            if (tillPosition.isPresent()) {
                return tillPosition;
            }
        }
        return Optional.empty();
    }

    /**
     * Lists every enabled column on the bottom layer, x outer and z inner, so actions favour lower
     * x, then lower z. The list is rebuilt on every call; a 5 by 6 plot yields at most 30
     * positions.
     */
    private List<BlockPos> scanTargets() {
        List<BlockPos> targets = new ArrayList<>();
        BlockPos min = getBoundsMin();
        BlockPos max = getBoundsMax();

        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                // Every target shares the minimum corner's y; the helpers look one block up or
                // down from there.
                BlockPos pos = new BlockPos(x, min.m_123342_(), z);
                if (isTarget(pos)) {
                    targets.add(pos);
                }
            }
        }
        return targets;
    }

    /**
     * A column is ready when harvestPos finds a block and that block is a fruit, a tall column
     * block, a bush of age 2 or more, a NetherWartBlock of age 3 or more, a PitcherCropBlock of
     * age 4 or more, or a CropBlock for which m_52307_ holds.
     */
    private boolean isMatureCrop(BlockPos pos) {
        Optional<BlockPos> harvestPos = harvestPos(pos);
        if (harvestPos.isEmpty()) {
            return false;
        }
        BlockState state = f_58857_.m_8055_(harvestPos.get());
        return isFruitBlock(state)
                || isHighCropBlock(state)
                || isSweetBerryHarvestable(state)
                || isMatureNetherWart(state)
                || isMaturePitcherCrop(state)
                || state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state);
    }

    /**
     * Needs a block at the target or just above it that isFertilizableCrop accepts and that passes
     * m_7370_.
     */
    private boolean canFertilize(BlockPos pos) {
        Optional<BlockPos> fertilizablePos = fertilizablePos(pos);
        if (fertilizablePos.isEmpty()) {
            return false;
        }
        BlockState state = f_58857_.m_8055_(fertilizablePos.get());
        return state.m_60734_() instanceof BonemealableBlock bonemealable
                && bonemealable.m_7370_(f_58857_, fertilizablePos.get(), state, false);
    }

    /**
     * Returns the CropBlock at the target or one above; the target level wins when both hold one.
     */
    private Optional<BlockPos> cropPos(BlockPos workPos) {
        if (f_58857_.m_8055_(workPos).m_60734_() instanceof CropBlock) {
            return Optional.of(workPos);
        }
        if (f_58857_.m_8055_(workPos.m_7494_()).m_60734_() instanceof CropBlock) {
            return Optional.of(workPos.m_7494_());
        }
        return Optional.empty();
    }

    private Optional<BlockPos> fertilizablePos(BlockPos workPos) {
        if (isFertilizableCrop(f_58857_.m_8055_(workPos))) {
            return Optional.of(workPos);
        }
        if (isFertilizableCrop(f_58857_.m_8055_(workPos.m_7494_()))) {
            return Optional.of(workPos.m_7494_());
        }
        return Optional.empty();
    }

    /**
     * GrassBlock and TallGrassBlock are also BonemealableBlock, so they are excluded explicitly to
     * keep ground cover from being fed.
     */
    private boolean isFertilizableCrop(BlockState state) {
        Block block = state.m_60734_();
        return block instanceof BonemealableBlock && !(block instanceof GrassBlock) && !(block instanceof TallGrassBlock);
    }

    /**
     * Checks in order: tall columns, fruits, bushes and wart, pitcher crops, then any CropBlock;
     * each check tries the target before the block above it. The bush, wart and pitcher checks
     * include age, so an unripe one falls through to cropPos, which ignores ripeness and leaves
     * that decision to isMatureCrop.
     */
    private Optional<BlockPos> harvestPos(BlockPos workPos) {
        Optional<BlockPos> highCropPos = highCropHarvestPos(workPos);
        if (highCropPos.isPresent()) {
            return highCropPos;
        }
        if (isFruitBlock(f_58857_.m_8055_(workPos))) {
            return Optional.of(workPos);
        }
        if (isFruitBlock(f_58857_.m_8055_(workPos.m_7494_()))) {
            return Optional.of(workPos.m_7494_());
        }
        if (isSweetBerryHarvestable(f_58857_.m_8055_(workPos)) || isMatureNetherWart(f_58857_.m_8055_(workPos))) {
            return Optional.of(workPos);
        }
        if (isSweetBerryHarvestable(f_58857_.m_8055_(workPos.m_7494_())) || isMatureNetherWart(f_58857_.m_8055_(workPos.m_7494_()))) {
            return Optional.of(workPos.m_7494_());
        }
        Optional<BlockPos> pitcherPos = maturePitcherCropPos(workPos);
        if (pitcherPos.isPresent()) {
            return pitcherPos;
        }
        return cropPos(workPos);
    }

    /**
     * Pitcher crops take two blocks, so the check reaches up to two above the target; any hit is
     * reduced to its lower half by lowerHalfPos.
     */
    private Optional<BlockPos> maturePitcherCropPos(BlockPos workPos) {
        if (isMaturePitcherCrop(f_58857_.m_8055_(workPos))) {
            return Optional.of(lowerHalfPos(workPos));
        }
        if (isMaturePitcherCrop(f_58857_.m_8055_(workPos.m_7494_()))) {
            return Optional.of(lowerHalfPos(workPos.m_7494_()));
        }
        if (isMaturePitcherCrop(f_58857_.m_8055_(workPos.m_6630_(2)))) {
            return Optional.of(lowerHalfPos(workPos.m_6630_(2)));
        }
        return Optional.empty();
    }

    /**
     * Steps down one block when the state has DoublePlantBlock.f_52858_ set to UPPER, otherwise
     * keeps pos.
     */
    private BlockPos lowerHalfPos(BlockPos pos) {
        BlockState state = f_58857_.m_8055_(pos);
        if (state.m_61138_(DoublePlantBlock.f_52858_) && state.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER) {
            return pos.m_7495_();
        }
        return pos;
    }

    /**
     * Starts from the target or the block above and walks down to the lowest block of the same
     * kind, then returns the block right above that bottom one if it is the same crop. So only
     * columns of at least two blocks qualify, and the bottom block remains. Example: ground at
     * y=64 with a three-high column gives base y=65 and returns y=66.
     */
    private Optional<BlockPos> highCropHarvestPos(BlockPos workPos) {
        BlockPos base = null;
        if (isHighCropBlock(f_58857_.m_8055_(workPos))) {
            base = workPos;
        } else if (isHighCropBlock(f_58857_.m_8055_(workPos.m_7494_()))) {
            base = workPos.m_7494_();
        }
        if (base == null) {
            return Optional.empty();
        }

        // walk down to the bottom of the column, the block above it is harvested
        while (isSameHighCrop(f_58857_.m_8055_(base), f_58857_.m_8055_(base.m_7495_()))) {
            base = base.m_7495_();
        }
        BlockState baseState = f_58857_.m_8055_(base);
        if (baseState.m_60713_(Blocks.f_50130_) || baseState.m_60713_(Blocks.f_50571_)) {
            return isSameHighCrop(baseState, f_58857_.m_8055_(base.m_7494_()))
                    ? Optional.of(base.m_7494_())
                    : Optional.empty();
        }
        if (baseState.m_60713_(Blocks.f_50128_) && f_58857_.m_8055_(base.m_7494_()).m_60713_(Blocks.f_50128_)) {
            return Optional.of(base.m_7494_());
        }
        return Optional.empty();
    }

    /**
     * True only when both states are the same one of the three column blocks; a different block
     * ends the downward walk.
     */
    private boolean isSameHighCrop(BlockState first, BlockState second) {
        return first.m_60713_(Blocks.f_50130_) && second.m_60713_(Blocks.f_50130_)
                || first.m_60713_(Blocks.f_50571_) && second.m_60713_(Blocks.f_50571_)
                || first.m_60713_(Blocks.f_50128_) && second.m_60713_(Blocks.f_50128_);
    }

    /**
     * The three blocks treated as tall columns.
     */
    private boolean isHighCropBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50130_)
                || state.m_60713_(Blocks.f_50571_)
                || state.m_60713_(Blocks.f_50128_);
    }

    /**
     * Fruit blocks count as ready with no age check.
     */
    private boolean isFruitBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50133_) || state.m_60713_(Blocks.f_50186_);
    }

    /**
     * Bushes are ready from age 2.
     */
    private boolean isSweetBerryHarvestable(BlockState state) {
        return state.m_60713_(Blocks.f_50685_) && state.m_61143_(SweetBerryBushBlock.f_57244_) >= 2;
    }

    /**
     * Wart is ready from age 3.
     */
    private boolean isMatureNetherWart(BlockState state) {
        return state.m_60713_(Blocks.f_50200_) && state.m_61143_(NetherWartBlock.f_54967_) >= 3;
    }

    /**
     * Pitcher crops are ready from age 4.
     */
    private boolean isMaturePitcherCrop(BlockState state) {
        return state.m_60713_(Blocks.f_276665_) && state.m_61143_(PitcherCropBlock.f_276478_) >= 4;
    }

    /**
     * Only crops whose harvest removes the whole plant are replanted from the harvest.
     */
    private boolean shouldReplantAfterHarvest(BlockState harvestedState) {
        return !isFruitBlock(harvestedState) && !isHighCropBlock(harvestedState);
    }

    /**
     * The seed goes at the target when it passes m_247087_ and sits on Blocks.f_50093_, or one
     * above when the target fails m_247087_ and the block above passes; canPlant still decides
     * whether a given crop fits there.
     */
    private Optional<BlockPos> plantPos(BlockPos workPos) {
        if (f_58857_.m_8055_(workPos).m_247087_() && f_58857_.m_8055_(workPos.m_7495_()).m_60713_(Blocks.f_50093_)) {
            return Optional.of(workPos);
        }
        if (!f_58857_.m_8055_(workPos).m_247087_() && f_58857_.m_8055_(workPos.m_7494_()).m_247087_()) {
            return Optional.of(workPos.m_7494_());
        }
        return Optional.empty();
    }

    /**
     * The target itself when it is tillable and the block above passes m_247087_, or the block
     * below when the target passes m_247087_ and the one under it is tillable; the work layer may
     * thus be either the soil or the layer above it.
     */
    private Optional<BlockPos> tillPos(BlockPos workPos) {
        if (isTillable(f_58857_.m_8055_(workPos)) && f_58857_.m_8055_(workPos.m_7494_()).m_247087_()) {
            return Optional.of(workPos);
        }
        if (f_58857_.m_8055_(workPos).m_247087_() && isTillable(f_58857_.m_8055_(workPos.m_7495_()))) {
            return Optional.of(workPos.m_7495_());
        }
        return Optional.empty();
    }

    /**
     * The five block types tryTill may replace.
     */
    private boolean isTillable(BlockState state) {
        return state.m_60713_(Blocks.f_50493_)
                || state.m_60713_(Blocks.f_50440_)
                || state.m_60713_(Blocks.f_152481_)
                || state.m_60713_(Blocks.f_50546_)
                || state.m_60713_(Blocks.f_152549_);
    }

    public boolean autoTill() {
        return autoTill;
    }

    /**
     * The flip is persisted through saveAndSyncWorksiteState, the same path bounds and target map
     * edits take.
     */
    public void toggleAutoTill() {
        autoTill = !autoTill;
        saveAndSyncWorksiteState();
    }

    /**
     * True when any plantable slot holds an item with a crop mapping; empty slots never match.
     */
    private boolean hasPlantable() {
        for (int slot = PLANTABLE_SLOT_START; slot < PLANTABLE_SLOT_START + PLANTABLE_SLOT_COUNT; slot++) {
            if (cropForPlantable(items.get(slot)) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index among slots 30-32 holding Items.f_42499_, the item isMiscItem
     * accepts.
     */
    private Optional<Integer> findBoneMealSlot() {
        for (int slot = MISC_SLOT_START; slot < MISC_SLOT_START + MISC_SLOT_COUNT; slot++) {
            ItemStack stack = items.get(slot);
            if (stack.m_150930_(Items.f_42499_)) {
                return Optional.of(slot);
            }
        }
        return Optional.empty();
    }

    /**
     * Maps an item to the default state of the block to place, or null; this one table decides
     * what counts as plantable for slot rules, insertion and replanting, so a new crop needs an
     * entry here.
     */
    private @Nullable BlockState cropForPlantable(ItemStack stack) {
        if (stack.m_150930_(Items.f_42404_)) {
            return Blocks.f_50092_.m_49966_();
        }
        if (stack.m_150930_(Items.f_42619_)) {
            return Blocks.f_50249_.m_49966_();
        }
        if (stack.m_150930_(Items.f_42620_)) {
            return Blocks.f_50250_.m_49966_();
        }
        if (stack.m_150930_(Items.f_42733_)) {
            return Blocks.f_50444_.m_49966_();
        }
        if (stack.m_150930_(Items.f_42577_)) {
            return Blocks.f_50189_.m_49966_();
        }
        if (stack.m_150930_(Items.f_42578_)) {
            return Blocks.f_50190_.m_49966_();
        }
        if (stack.m_150930_(Items.f_41909_)) {
            return Blocks.f_50130_.m_49966_();
        }
        if (stack.m_150930_(Items.f_42588_)) {
            return Blocks.f_50200_.m_49966_();
        }
        if (stack.m_150930_(Items.f_42780_)) {
            return Blocks.f_50685_.m_49966_();
        }
        if (stack.m_150930_(Items.f_41911_)) {
            return Blocks.f_50570_.m_49966_();
        }
        if (stack.m_150930_(Items.f_41982_)) {
            return Blocks.f_50128_.m_49966_();
        }
        if (stack.m_150930_(Items.f_271133_)) {
            return Blocks.f_271410_.m_49966_();
        }
        if (stack.m_150930_(Items.f_276594_)) {
            return Blocks.f_276665_.m_49966_();
        }
        return null;
    }

    /**
     * A crop fits when the position passes m_247087_, planting would not stack a column crop, and
     * the crop state passes m_60710_ there.
     */
    private boolean canPlant(BlockPos pos, BlockState crop) {
        return f_58857_.m_8055_(pos).m_247087_()
                && !wouldExtendColumnCrop(pos, crop)
                && crop.m_60710_(f_58857_, pos);
    }

    // column crops are only planted on the ground, not stacked on an existing column
    private boolean wouldExtendColumnCrop(BlockPos pos, BlockState crop) {
        // Planting f_50130_ on f_50130_ is refused, f_50570_ is refused on either f_50570_ or
        // f_50571_, and every other crop never counts as extending.
        BlockState below = f_58857_.m_8055_(pos.m_7495_());
        if (crop.m_60713_(Blocks.f_50130_)) {
            return below.m_60713_(Blocks.f_50130_);
        }
        if (!crop.m_60713_(Blocks.f_50570_) && !crop.m_60713_(Blocks.f_50571_)) {
            return false;
        }
        return below.m_60713_(Blocks.f_50570_) || below.m_60713_(Blocks.f_50571_);
    }

    /**
     * True exactly when cropForPlantable knows the item.
     */
    public boolean isPlantable(ItemStack stack) {
        return cropForPlantable(stack) != null;
    }

    public boolean isMiscItem(ItemStack stack) {
        return stack.m_150930_(Items.f_42499_);
    }

    /**
     * Skips empty stacks and places any part that does not fit into the world with Block.m_49840_
     * at pos, so a full inventory does not discard harvests.
     */
    private void insertOrDrop(BlockPos pos, List<ItemStack> drops) {
        for (ItemStack drop : drops) {
            if (drop.m_41619_()) {
                continue;
            }
            ItemStack remaining = insertStack(drop);
            if (!remaining.m_41619_()) {
                Block.m_49840_(f_58857_, pos, remaining);
            }
        }
    }

    /**
     * Works on a copy so the caller's stack is left unchanged; plantable items try slots 27-29
     * first to restock planting, and any remainder goes to the 27 main slots.
     */
    private ItemStack insertStack(ItemStack stack) {
        ItemStack remaining = stack.m_41777_();
        if (isPlantable(remaining)) {
            remaining = insertIntoRange(remaining, PLANTABLE_SLOT_START, PLANTABLE_SLOT_COUNT);
        }
        return insertIntoRange(remaining, MAIN_SLOT_START, MAIN_SLOT_COUNT);
    }

    /**
     * Fills an empty slot with the whole stack and tops up matching stacks to their m_41741_
     * limit, shrinking the given stack and returning it as the remainder. Example: 10 incoming
     * meeting a matching slot at 60 of 64 move 4 there and carry 6 onward.
     */
    private ItemStack insertIntoRange(ItemStack stack, int start, int count) {
        for (int slot = start; slot < start + count && !stack.m_41619_(); slot++) {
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

    /**
     * Falls back to defaults from the current position and state when nothing has set the bounds.
     */
    @Override
    public BlockPos getBoundsMin() {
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

    /**
     * The limit comes from the upgrade slots, so it changes when upgrades are inserted or removed.
     */
    public int getMaxBoundsWidth() {
        return WorksiteUpgradeHelper.getBoundsMaxWidth(this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
    }

    /**
     * A null result from WorksiteBoundsGeometry.adjust means the change was refused: bounds stay
     * as they were and nothing is synced. The target map is not moved, so its cells stay tied to
     * offsets from the new minimum corner.
     */
    public void adjustBounds(int minXDelta, int maxXDelta, int minZDelta, int maxZDelta) {
        var adjusted = WorksiteBoundsGeometry.adjust(f_58858_, getBoundsMin(), getBoundsMax(), getMaxBoundsWidth(), minXDelta, maxXDelta, minZDelta, maxZDelta);
        if (adjusted == null) {
            return;
        }

        boundsMin = adjusted.min();
        boundsMax = adjusted.max();

        saveAndSyncWorksiteState();
    }

    /**
     * Indices outside 0 to 255 count as not a target, and only the byte value 1 enables a column.
     */
    public boolean isTarget(BlockPos pos) {
        int index = targetIndex(pos);
        return index >= 0 && index < targetMap.length && targetMap[index] == 1;
    }

    /**
     * Accepts positions inside the x and z bounds and within one block of the plot's y, matching
     * the one-up or one-down reach of the position helpers.
     */
    @Override
    public boolean containsWorkTarget(BlockPos pos) {
        BlockPos min = getBoundsMin();
        BlockPos max = getBoundsMax();
        return pos.m_123341_() >= min.m_123341_()
                && pos.m_123341_() <= max.m_123341_()
                && pos.m_123343_() >= min.m_123343_()
                && pos.m_123343_() <= max.m_123343_()
                && Math.abs(pos.m_123342_() - min.m_123342_()) <= 1;
    }

    /**
     * A copy, so callers cannot change the grid without going through setTargetMap.
     */
    public byte[] getTargetMap() {
        return targetMap.clone();
    }

    /**
     * Arrays longer than 256 are ignored; shorter ones are normalized, and a length that is not a
     * perfect square yields an all-enabled grid.
     */
    public void setTargetMap(byte[] targetMap) {
        if (targetMap.length <= MAX_BOUNDS_WIDTH * MAX_BOUNDS_WIDTH) {
            normalizeTargetMap(targetMap);
            saveAndSyncWorksiteState();
        }
    }

    // the target map is a fixed-width grid relative to the minimum bounds corner
    private int targetIndex(BlockPos pos) {
        // Example: with minimum corner x=10, z=20, position x=13, z=22 gives index 2 * 16 + 3 =
        // 35; positions before the corner give negative indices.
        int x = pos.m_123341_() - getBoundsMin().m_123341_();
        int z = pos.m_123343_() - getBoundsMin().m_123343_();
        return z * MAX_BOUNDS_WIDTH + x;
    }

    /**
     * Uses FACING passed through m_122424_, or SOUTH when the state lacks that property. Across
     * the facing axis the plot spans DEFAULT_RADIUS each way, 5 columns; along it the plot runs
     * from near to far, ordered with min and max, at the worksite's own y.
     */
    private void resetDefaultBounds(BlockPos pos, BlockState state) {
        Direction facing = state.m_61138_(AutomationWorksiteBlock.FACING) ? state.m_61143_(AutomationWorksiteBlock.FACING).m_122424_() : Direction.SOUTH;
        BlockPos origin = pos;
        BlockPos near = origin.m_121945_(facing);
        BlockPos far = origin.m_5484_(facing, DEFAULT_DEPTH);

        if (facing.m_122434_() == Direction.Axis.Z) {
            boundsMin = new BlockPos(origin.m_123341_() - DEFAULT_RADIUS, origin.m_123342_(), Math.min(near.m_123343_(), far.m_123343_()));
            boundsMax = new BlockPos(origin.m_123341_() + DEFAULT_RADIUS, origin.m_123342_(), Math.max(near.m_123343_(), far.m_123343_()));
        } else {
            boundsMin = new BlockPos(Math.min(near.m_123341_(), far.m_123341_()), origin.m_123342_(), origin.m_123343_() - DEFAULT_RADIUS);
            boundsMax = new BlockPos(Math.max(near.m_123341_(), far.m_123341_()), origin.m_123342_(), origin.m_123343_() + DEFAULT_RADIUS);
        }
    }

    /**
     * Every cell starts enabled, so columns never edited are worked.
     */
    private static byte[] createFilledTargetMap() {
        byte[] map = new byte[MAX_BOUNDS_WIDTH * MAX_BOUNDS_WIDTH];
        for (int i = 0; i < map.length; i++) {
            map[i] = 1;
        }
        return map;
    }

    /**
     * Bounds are read through the getters so defaults are written instead of nulls, packed as
     * longs with m_121878_, alongside the full 256-byte grid and autoTill.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
        tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
        tag.m_128382_(TARGETS_TAG, targetMap);
        tag.m_128379_(AUTO_TILL_TAG, autoTill);
    }

    /**
     * Items load before bounds so normalizeLoadedBounds sees the upgrade slots when it calls
     * getMaxBoundsWidth. A missing bound tag keeps the bounds already set, and an oversized grid
     * is ignored, keeping the current map.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ContainerHelper.m_18980_(tag, items);
        if (tag.m_128441_(MIN_TAG)) {
            boundsMin = BlockPos.m_122022_(tag.m_128454_(MIN_TAG));
        }
        if (tag.m_128441_(MAX_TAG)) {
            boundsMax = BlockPos.m_122022_(tag.m_128454_(MAX_TAG));
        }
        if (tag.m_128441_(TARGETS_TAG)) {
            byte[] loadedTargets = tag.m_128463_(TARGETS_TAG);
            if (loadedTargets.length <= MAX_BOUNDS_WIDTH * MAX_BOUNDS_WIDTH) {
                normalizeTargetMap(loadedTargets);
            }
        }
        autoTill = tag.m_128471_(AUTO_TILL_TAG);
        normalizeLoadedBounds();
    }

    // copies a square map of any smaller width into the fixed-width grid
    private void normalizeTargetMap(byte[] loadedTargets) {
        byte[] map = createFilledTargetMap();
        // Example: 25 entries give width 5, and row 1 column 2 moves from index 7 to 1 * 16 + 2 =
        // 18; 20 entries round to width 4, fail the square check and leave the grid all enabled.
        int oldWidth = (int) Math.round(Math.sqrt(loadedTargets.length));
        if (oldWidth > 0 && oldWidth * oldWidth == loadedTargets.length && oldWidth <= MAX_BOUNDS_WIDTH) {
            for (int z = 0; z < oldWidth; z++) {
                for (int x = 0; x < oldWidth; x++) {
                    map[z * MAX_BOUNDS_WIDTH + x] = loadedTargets[z * oldWidth + x];
                }
            }
        }
        // The field is replaced as a whole rather than edited in place.
        targetMap = map;
    }

    private void normalizeLoadedBounds() {
        // Runs unless a level is present with f_46443_ set, so it also runs when loading happens
        // before a level is attached.
        if (f_58857_ != null && f_58857_.f_46443_) {
            return;
        }

        // bounds stored one block above the worksite are moved down to its level
        if (boundsMin != null && boundsMax != null
                && boundsMin.m_123342_() == f_58858_.m_123342_() + 1
                && boundsMax.m_123342_() == f_58858_.m_123342_() + 1) {
            boundsMin = boundsMin.m_7495_();
            boundsMax = boundsMax.m_7495_();
        }

        // Bounds that WorksiteBoundsGeometry.hasValidSize rejects for the current width limit are
        // replaced by the defaults.
        if (boundsMin != null && boundsMax != null && !WorksiteBoundsGeometry.hasValidSize(boundsMin, boundsMax, getMaxBoundsWidth())) {
            resetDefaultBounds(f_58858_, m_58900_());
        }
    }

    /**
     * Built from this block entity through m_195640_; m_58483_ delegates here.
     */
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // Adds bounds, grid and autoTill to the superclass tag but leaves out the items.
        CompoundTag tag = super.m_5995_();
        tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
        tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
        tag.m_128382_(TARGETS_TAG, targetMap);
        tag.m_128379_(AUTO_TILL_TAG, autoTill);
        return tag;
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    /**
     * Empty only when every one of the 38 slots is empty.
     */
    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return isValidSlot(slot) ? items.get(slot) : ItemStack.f_41583_;
    }

    /**
     * Out-of-range slots return f_41583_ and change nothing; a removal from upgrade slots 33-37
     * also calls refreshChunkLoading.
     */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
        if (!removed.m_41619_()) {
            m_6596_();
            if (slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT) {
                refreshChunkLoading();
            }
        }
        return removed;
    }

    /**
     * Takes the whole stack through ContainerHelper.m_18966_ without calling m_6596_; upgrade
     * removals still refresh chunk loading.
     */
    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
        if (!removed.m_41619_() && slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT) {
            refreshChunkLoading();
        }
        return removed;
    }

    /**
     * Stores the given stack object itself, then trims it to m_6893_ if larger; upgrade slots
     * refresh chunk loading even for an empty stack, so clearing an upgrade counts too.
     */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (!isValidSlot(slot)) {
            return;
        }

        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        m_6596_();
        if (slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT) {
            refreshChunkLoading();
        }
    }

    /**
     * Valid only while this object is still the block entity at its position and m_20275_ to the
     * block's center is at most 64.
     */
    @Override
    public boolean m_6542_(Player player) {
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_6211_() {
        // Every slot, upgrades included, is emptied.
        items.clear();
        m_6596_();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(getDescriptionId());
    }

    /**
     * Each menu receives only the block position, not this object or its items.
     */
    @Override
    public @Nullable AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new CropFarmMenu(containerId, playerInventory, f_58858_);
    }

    public AbstractContainerMenu createBoundsMenu(int containerId, Inventory playerInventory) {
        return new CropFarmBoundsMenu(containerId, playerInventory, f_58858_);
    }

    public AbstractContainerMenu createControlMenu(int containerId, Inventory playerInventory) {
        return new CropFarmControlMenu(containerId, playerInventory, f_58858_);
    }

    /**
     * Hands the upgrade range 33-37 to the superclass.
     */
    @Override
    protected UpgradeSlots getUpgradeSlots() {
        return new UpgradeSlots(UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
    }

    /**
     * Slot roles for the superclass: main slots are output, plantable slots input and misc slots
     * special; upgrade slots belong to none of these.
     */
    @Override
    protected boolean isOutputSlot(int slot) {
        return slot >= MAIN_SLOT_START && slot < MAIN_SLOT_START + MAIN_SLOT_COUNT;
    }

    @Override
    protected boolean isInputSlot(int slot) {
        return slot >= PLANTABLE_SLOT_START && slot < PLANTABLE_SLOT_START + PLANTABLE_SLOT_COUNT;
    }

    @Override
    protected boolean isSpecialSlot(int slot) {
        return slot >= MISC_SLOT_START && slot < MISC_SLOT_START + MISC_SLOT_COUNT;
    }

    /**
     * Bounds check shared by all Container accessors: 0 to 37.
     */
    private boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

}
