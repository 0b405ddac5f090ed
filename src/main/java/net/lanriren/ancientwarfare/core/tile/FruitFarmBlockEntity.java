/*
 * Runs an automated fruit farm worksite: worker visits and stored-energy ticks turn energy into
 * actions that harvest cocoa, sweet berries and glow berries, plant those three crops, and apply
 * bone meal to any block that accepts it inside a rectangular area. Each action re-scans the area
 * and uses the first match. The scan covers the columns enabled in the target map, starting at the
 * lower bounds' height and rising seven blocks. Harvested items go into the block entity's own
 * 38-slot inventory, and what doesn't fit is dropped at the harvested block. The bounds and target
 * map are saved, sent to clients in the update tag, and checked on load against the width the
 * upgrades allow.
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
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.AutomationWorksiteBlock;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedWorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteBoundsGeometry;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgradeHelper;
import net.lanriren.ancientwarfare.core.menu.FruitFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.FruitFarmMenu;

import org.jetbrains.annotations.Nullable;

public class FruitFarmBlockEntity extends BasicWorksiteBlockEntity implements Container, MenuProvider, BoundedWorkSite {
	/**
	 * Slot layout: 0–26 hold output, 27–29 hold items to plant, 30–32 hold bone meal and 33–37
	 * hold upgrades. SLOT_COUNT is where the upgrade range ends (33 + 5 = 38).
	 */
	public static final int MAIN_SLOT_START = 0;
	public static final int MAIN_SLOT_COUNT = 27;
	public static final int PLANTABLE_SLOT_START = 27;
	public static final int PLANTABLE_SLOT_COUNT = 3;
	public static final int MISC_SLOT_START = 30;
	public static final int MISC_SLOT_COUNT = 3;
	public static final int UPGRADE_SLOT_START = 33;
	public static final int UPGRADE_SLOT_COUNT = 5;
	public static final int SLOT_COUNT = 38;
	public static final int DEFAULT_RADIUS = 2;
	public static final int DEFAULT_DEPTH = 5;
	public static final int MAX_BOUNDS_WIDTH = 16;
	private static final String MIN_TAG = "BoundsMin";
	private static final String MAX_TAG = "BoundsMax";
	private static final String TARGETS_TAG = "TargetMap";
	private static final int WORK_COST = 100;
	/**
	 * Energy one worker visit adds before it is scaled by the worker's effectiveness; at the base
	 * cost of 100 this pays for 16 actions.
	 */
	private static final int WORKER_ENERGY_PER_VISIT = 1600;
	/**
	 * Number of block layers checked in each target column, counted upward from the lower bounds'
	 * height, so a column covers heights y through y + 6.
	 */
	private static final int MAX_HEIGHT_SEARCH = 7;

	private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
	private BlockPos boundsMin;
	private BlockPos boundsMax;
	/**
	 * Fixed 16 by 16 grid indexed by offset from boundsMin (see targetIndex). A value of 1 marks a
	 * column as worked, so a new farm starts with every column enabled.
	 */
	private byte[] targetMap = createFilledTargetMap();

	public FruitFarmBlockEntity(BlockPos pos, BlockState state) {
		super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.FRUIT_FARM), pos, state);
		// Bounds are set from the block's facing here so they are not null after construction;
		// values read from a saved tag replace them later.
		resetDefaultBounds(pos, state);
	}

	@Override
	public NpcWorkType getWorkType() {
		return NpcWorkType.FARMING;
	}

	@Override
	public String getDescriptionId() {
		return "block.ancientwarfare.fruit_farm";
	}

	@Override
	public boolean hasWork() {
		// Client-side copies never report work, so scanning and world changes happen only on the
		// server.
		if (f_58857_ == null || f_58857_.f_46443_) {
			return false;
		}
		return findHarvestTarget().isPresent() || findPlantingTarget().isPresent() || findFertilizeTarget().isPresent();
	}

	@Override
	public void addEnergyFromWorker(WorkerAccess worker) {
		if (f_58857_ == null || f_58857_.f_46443_ || !worker.canWorkAt(getWorkType())) {
			return;
		}
		// The gain is rounded, raised to at least 1, then capped at the maximum; for example
		// effectiveness 0.5 adds 800 energy, and effectiveness 0.0001 still adds 1.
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

	private void processStoredEnergy() {
		int workCost = getEffectiveWorkCost();
		// At most eight actions run per call, even when more energy is stored; each successful
		// action costs the upgrade-adjusted work cost.
		for (int processed = 0; storedEnergy >= workCost && processed < 8; processed++) {
			// When no action is possible the loop ends without spending, so the leftover energy
			// stays stored for a later tick.
			if (!processNextAction()) {
				return;
			}
			storedEnergy -= workCost;
		}
	}

	private int getEffectiveWorkCost() {
		return WorksiteUpgradeHelper.adjustedWorkCost(WORK_COST, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
	}

	private boolean processNextAction() {
		// Priority is fixed: any ripe fruit is picked before anything is planted, and planting
		// comes before bone meal; each call runs only the first action that succeeds.
		return tryHarvest() || tryPlant() || tryFertilize();
	}

	private boolean tryHarvest() {
		Optional<BlockPos> target = findHarvestTarget();
		if (target.isEmpty() || !(f_58857_ instanceof ServerLevel serverLevel)) {
			return false;
		}
		BlockPos pos = target.get();
		BlockState state = f_58857_.m_8055_(pos);
		// Sweet berry bushes are picked in place instead of broken.
		if (isSweetBerryHarvestable(state)) {
			int age = state.m_61143_(SweetBerryBushBlock.f_57244_);
			// Age 2 gives 1 or 2 berries and age 3 gives 2 or 3, since the random part is 0 or 1
			// and age 3 adds one more.
			ItemStack berries = new ItemStack(Items.f_42780_, 1 + f_58857_.f_46441_.m_188503_(2) + (age == 3 ? 1 : 0));
			// Resetting to age 1 keeps the bush in place so it can grow fruit again.
			f_58857_.m_7731_(pos, state.m_61124_(SweetBerryBushBlock.f_57244_, 1), 3);
			f_58857_.m_5594_(null, pos, SoundEvents.f_12457_, SoundSource.BLOCKS, 1.0F, 0.8F + f_58857_.f_46441_.m_188501_() * 0.4F);
			insertOrDrop(pos, berries);
			return true;
		}
		// Glow berry vines keep their block and only have the berries flag cleared.
		if (hasGlowBerries(state)) {
			f_58857_.m_7731_(pos, state.m_61124_(CaveVines.f_152949_, false), 3);
			f_58857_.m_5594_(null, pos, SoundEvents.f_144088_, SoundSource.BLOCKS, 1.0F, 0.8F + f_58857_.f_46441_.m_188501_() * 0.4F);
			insertOrDrop(pos, new ItemStack(Items.f_151079_));
			return true;
		}
		// The remaining harvestable case, mature cocoa by isHarvestableFruit, is broken using the
		// block's loot drops, with a tool built from the fortune upgrades in the upgrade slots.
		List<ItemStack> drops = new ArrayList<>(Block.m_49874_(
				state,
				serverLevel,
				pos,
				f_58857_.m_7702_(pos),
				null,
				WorksiteUpgradeHelper.fortuneTool(Items.f_42391_, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT)
		));
		if (drops.isEmpty()) {
			return false;
		}
		// The block is removed without dropping items because its drops were already computed
		// above and are inserted next; dropping them here as well would duplicate them.
		f_58857_.m_46961_(pos, false);
		insertOrDrop(pos, drops);
		return true;
	}

	private boolean tryPlant() {
		Optional<PlantingTarget> target = findPlantingTarget();
		if (target.isEmpty()) {
			return false;
		}
		PlantingTarget plantingTarget = target.get();
		// The stored state already passed the survival check at this position, such as a cocoa pod
		// with a facing that has support there.
		f_58857_.m_7731_(plantingTarget.pos(), plantingTarget.state(), 3);
		// One item is taken from the slot that supplied the state.
		items.get(plantingTarget.slot()).m_41774_(1);
		m_6596_();
		return true;
	}

	private boolean tryFertilize() {
		Optional<BlockPos> target = findFertilizeTarget();
		Optional<Integer> boneMealSlot = findBoneMealSlot();
		if (target.isEmpty() || boneMealSlot.isEmpty() || !(f_58857_ instanceof ServerLevel serverLevel)) {
			return false;
		}
		BlockPos pos = target.get();
		BlockState state = f_58857_.m_8055_(pos);
		// The target search only checks that the block accepts bone meal. The random success roll
		// here can still fail, and then no bone meal is used and the action reports that nothing
		// was done.
		if (!(state.m_60734_() instanceof BonemealableBlock bonemealable)
				|| !bonemealable.m_7370_(f_58857_, pos, state, false)
				|| !bonemealable.m_214167_(f_58857_, f_58857_.f_46441_, pos, state)) {
			return false;
		}
		bonemealable.m_214148_(serverLevel, f_58857_.f_46441_, pos, state);
		items.get(boneMealSlot.get()).m_41774_(1);
		f_58857_.m_46796_(2005, pos, 0);
		m_6596_();
		return true;
	}

	private Optional<BlockPos> findHarvestTarget() {
		return scanFruitArea().stream().filter(this::isHarvestableFruit).findFirst();
	}

	private Optional<PlantingTarget> findPlantingTarget() {
		// Without any plantable item the area is not scanned at all.
		if (!hasPlantable()) {
			return Optional.empty();
		}
		for (BlockPos pos : scanFruitArea()) {
			// Only replaceable blocks are considered for planting.
			if (!f_58857_.m_8055_(pos).m_247087_()) {
				continue;
			}
			// Slots are tried in order, so the lowest plantable slot whose crop can survive at the
			// spot is used.
			for (int slot = PLANTABLE_SLOT_START; slot < PLANTABLE_SLOT_START + PLANTABLE_SLOT_COUNT; slot++) {
				BlockState fruit = fruitForPlantable(items.get(slot), pos);
				if (fruit != null && fruit.m_60710_(f_58857_, pos)) {
					return Optional.of(new PlantingTarget(pos, slot, fruit));
				}
			}
		}
		return Optional.empty();
	}

	private Optional<BlockPos> findFertilizeTarget() {
		if (findBoneMealSlot().isEmpty()) {
			return Optional.empty();
		}
		return scanFruitArea().stream().filter(this::canFertilize).findFirst();
	}

	/**
	 * Rebuilds the list on every call, ordered by x, then z, then height, so lower blocks in
	 * earlier columns are found first. A 5 by 5 area with every column enabled yields 175
	 * positions.
	 */
	private List<BlockPos> scanFruitArea() {
		List<BlockPos> targets = new ArrayList<>();
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
			for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
				// The target map is checked once per column at the lower bounds' height; height
				// plays no part in the index.
				BlockPos ground = new BlockPos(x, min.m_123342_(), z);
				if (!isTarget(ground)) {
					continue;
				}
				for (int y = 0; y < MAX_HEIGHT_SEARCH; y++) {
					targets.add(ground.m_6630_(y));
				}
			}
		}
		return targets;
	}

	private boolean isHarvestableFruit(BlockPos pos) {
		BlockState state = f_58857_.m_8055_(pos);
		return isMatureCocoa(state) || isSweetBerryHarvestable(state) || hasGlowBerries(state);
	}

	private boolean canFertilize(BlockPos pos) {
		BlockState state = f_58857_.m_8055_(pos);
		return state.m_60734_() instanceof BonemealableBlock bonemealable && bonemealable.m_7370_(f_58857_, pos, state, false);
	}

	private boolean isMatureCocoa(BlockState state) {
		// Cocoa counts as ripe only at age 2 or above.
		return state.m_60713_(Blocks.f_50262_) && state.m_61143_(CocoaBlock.f_51736_) >= 2;
	}

	private boolean isSweetBerryHarvestable(BlockState state) {
		// Bushes at age 2 or 3 can be picked; younger bushes cannot.
		return state.m_60713_(Blocks.f_50685_) && state.m_61143_(SweetBerryBushBlock.f_57244_) >= 2;
	}

	private boolean hasGlowBerries(BlockState state) {
		// The property check comes first because reading a property the state lacks throws. Any
		// block state that has the berries property is accepted.
		return state.m_61138_(CaveVines.f_152949_) && state.m_61143_(CaveVines.f_152949_);
	}

	@Nullable
	private BlockState fruitForPlantable(ItemStack stack, BlockPos pos) {
		if (stack.m_150930_(Items.f_42533_)) {
			// Cocoa needs support on one side, so each horizontal facing is tried until one lets
			// the pod survive. If none does, the cocoa stack matches no other case and null is
			// returned.
			for (Direction direction : Direction.Plane.HORIZONTAL) {
				BlockState cocoa = Blocks.f_50262_.m_49966_().m_61124_(CocoaBlock.f_54117_, direction);
				if (cocoa.m_60710_(f_58857_, pos)) {
					return cocoa;
				}
			}
		}
		if (stack.m_150930_(Items.f_42780_)) {
			return Blocks.f_50685_.m_49966_();
		}
		if (stack.m_150930_(Items.f_151079_)) {
			// Vines are placed already carrying berries.
			return Blocks.f_152538_.m_49966_().m_61124_(CaveVines.f_152949_, true);
		}
		return null;
	}

	public boolean isPlantable(ItemStack stack) {
		// These are the three items that fruitForPlantable can turn into blocks; this check also
		// decides which harvested items refill the planting slots first.
		return stack.m_150930_(Items.f_42533_) || stack.m_150930_(Items.f_42780_) || stack.m_150930_(Items.f_151079_);
	}

	public boolean isMiscItem(ItemStack stack) {
		return stack.m_150930_(Items.f_42499_);
	}

	private boolean hasPlantable() {
		for (int slot = PLANTABLE_SLOT_START; slot < PLANTABLE_SLOT_START + PLANTABLE_SLOT_COUNT; slot++) {
			// Only the item type is checked here; whether the crop can survive at a position is
			// checked later during the scan.
			if (isPlantable(items.get(slot))) {
				return true;
			}
		}
		return false;
	}

	private Optional<Integer> findBoneMealSlot() {
		for (int slot = MISC_SLOT_START; slot < MISC_SLOT_START + MISC_SLOT_COUNT; slot++) {
			if (items.get(slot).m_150930_(Items.f_42499_)) {
				return Optional.of(slot);
			}
		}
		return Optional.empty();
	}

	private void insertOrDrop(BlockPos pos, List<ItemStack> drops) {
		for (ItemStack drop : drops) {
			insertOrDrop(pos, drop);
		}
	}

	private void insertOrDrop(BlockPos pos, ItemStack stack) {
		if (stack.m_41619_()) {
			return;
		}
		// Whatever doesn't fit is dropped as an item at the harvested block, so no harvested items
		// are discarded.
		ItemStack remaining = insertStack(stack);
		if (!remaining.m_41619_()) {
			Block.m_49840_(f_58857_, pos, remaining);
		}
	}

	private ItemStack insertStack(ItemStack stack) {
		// Works on a copy so the caller's stack is left unchanged.
		ItemStack remaining = stack.m_41777_();
		// Plantable drops such as cocoa beans first refill the planting slots so the farm can
		// replant; any remainder goes to the output slots.
		if (isPlantable(remaining)) {
			remaining = insertIntoRange(remaining, PLANTABLE_SLOT_START, PLANTABLE_SLOT_COUNT);
		}
		return insertIntoRange(remaining, MAIN_SLOT_START, MAIN_SLOT_COUNT);
	}

	private ItemStack insertIntoRange(ItemStack stack, int start, int count) {
		for (int slot = start; slot < start + count && !stack.m_41619_(); slot++) {
			ItemStack existing = items.get(slot);
			if (existing.m_41619_()) {
				// An empty slot takes the whole remaining stack in one step.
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
		if (boundsMin == null) {
			// Bounds are rebuilt on demand if they are still null.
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
	 * The allowed width comes from the upgrade slots rather than from MAX_BOUNDS_WIDTH.
	 */
	public int getMaxBoundsWidth() {
		return WorksiteUpgradeHelper.getBoundsMaxWidth(this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
	}

	public void adjustBounds(int minXDelta, int maxXDelta, int minZDelta, int maxZDelta) {
		WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjust(
				f_58858_,
				getBoundsMin(),
				getBoundsMax(),
				getMaxBoundsWidth(),
				minXDelta,
				maxXDelta,
				minZDelta,
				maxZDelta
		);
		// A null result means the geometry helper rejected the requested change, so the bounds
		// stay as they were.
		if (adjusted == null) {
			return;
		}
		boundsMin = adjusted.min();
		boundsMax = adjusted.max();
		saveAndSyncWorksiteState();
	}

	public boolean isTarget(BlockPos pos) {
		int index = targetIndex(pos);
		// Positions off the grid, which give a negative index or one past 255, count as not
		// targeted.
		return index >= 0 && index < targetMap.length && targetMap[index] == 1;
	}

	@Override
	public boolean containsWorkTarget(BlockPos pos) {
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		// The vertical range matches scanFruitArea: from the lower bounds' height up to six blocks
		// above it.
		return pos.m_123341_() >= min.m_123341_()
				&& pos.m_123341_() <= max.m_123341_()
				&& pos.m_123343_() >= min.m_123343_()
				&& pos.m_123343_() <= max.m_123343_()
				&& pos.m_123342_() >= min.m_123342_()
				&& pos.m_123342_() < min.m_123342_() + MAX_HEIGHT_SEARCH;
	}

	public byte[] getTargetMap() {
		// A copy is returned so callers can't change the stored map directly.
		return targetMap.clone();
	}

	public void setTargetMap(byte[] targetMap) {
		// Maps longer than 256 entries are ignored and the current map stays; shorter ones are
		// laid out again by normalizeTargetMap.
		if (targetMap.length <= MAX_BOUNDS_WIDTH * MAX_BOUNDS_WIDTH) {
			normalizeTargetMap(targetMap);
			m_6596_();
		}
	}

	private int targetIndex(BlockPos pos) {
		int x = pos.m_123341_() - getBoundsMin().m_123341_();
		int z = pos.m_123343_() - getBoundsMin().m_123343_();
		// Row-major index with a fixed row length of 16; for example, a block 3 east and 2 south
		// of boundsMin gives 2 * 16 + 3 = 35.
		return z * MAX_BOUNDS_WIDTH + x;
	}

	private void resetDefaultBounds(BlockPos pos, BlockState state) {
		// The area lies on the side opposite the block's facing, or to the south when the state
		// has no facing property.
		Direction facing = state.m_61138_(AutomationWorksiteBlock.FACING)
				? state.m_61143_(AutomationWorksiteBlock.FACING).m_122424_()
				: Direction.SOUTH;
		// For a block at (0, 64, 0) whose opposite facing is south, near is z = 1 and far is z =
		// 5. The bounds then run from (-2, 64, 1) to (2, 64, 5), a 5 by 5 area starting one block
		// away.
		BlockPos near = pos.m_121945_(facing);
		BlockPos far = pos.m_5484_(facing, DEFAULT_DEPTH);
		if (facing.m_122434_() == Direction.Axis.Z) {
			boundsMin = new BlockPos(pos.m_123341_() - DEFAULT_RADIUS, pos.m_123342_(), Math.min(near.m_123343_(), far.m_123343_()));
			boundsMax = new BlockPos(pos.m_123341_() + DEFAULT_RADIUS, pos.m_123342_(), Math.max(near.m_123343_(), far.m_123343_()));
		} else {
			boundsMin = new BlockPos(Math.min(near.m_123341_(), far.m_123341_()), pos.m_123342_(), pos.m_123343_() - DEFAULT_RADIUS);
			boundsMax = new BlockPos(Math.max(near.m_123341_(), far.m_123341_()), pos.m_123342_(), pos.m_123343_() + DEFAULT_RADIUS);
		}
	}

	private static byte[] createFilledTargetMap() {
		byte[] map = new byte[MAX_BOUNDS_WIDTH * MAX_BOUNDS_WIDTH];
		for (int i = 0; i < map.length; i++) {
			map[i] = 1;
		}
		return map;
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		ContainerHelper.m_18973_(tag, items);
		// Each bound is stored as a single packed long.
		tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
		tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
		tag.m_128382_(TARGETS_TAG, targetMap);
	}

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
			// As in setTargetMap, a saved map that is too large is skipped and the filled default
			// stays.
			if (loadedTargets.length <= MAX_BOUNDS_WIDTH * MAX_BOUNDS_WIDTH) {
				normalizeTargetMap(loadedTargets);
			}
		}
		// Runs after both bounds are read, so the size check sees the saved pair.
		normalizeLoadedBounds();
	}

	// Copies a square map of any width up to MAX_BOUNDS_WIDTH into the fixed-width layout; anything else resets to all targets.
	private void normalizeTargetMap(byte[] loadedTargets) {
		byte[] map = createFilledTargetMap();
		// Only exact squares are copied. A 25-entry map has width 5, and its entry at z = 1, x = 2
		// moves from index 7 to index 18. A 20-entry or empty map fails the check, and the result
		// is all ones.
		int oldWidth = (int) Math.round(Math.sqrt(loadedTargets.length));
		if (oldWidth > 0 && oldWidth * oldWidth == loadedTargets.length && oldWidth <= MAX_BOUNDS_WIDTH) {
			for (int z = 0; z < oldWidth; z++) {
				for (int x = 0; x < oldWidth; x++) {
					map[z * MAX_BOUNDS_WIDTH + x] = loadedTargets[z * oldWidth + x];
				}
			}
		}
		targetMap = map;
	}

	private void normalizeLoadedBounds() {
		// Client copies keep the bounds they were sent. When no level is set yet, the check still
		// runs.
		if (f_58857_ != null && f_58857_.f_46443_) {
			return;
		}
		// Saved bounds that are wider than the current upgrades allow fall back to the default
		// area.
		if (boundsMin != null && boundsMax != null && !WorksiteBoundsGeometry.hasValidSize(boundsMin, boundsMax, getMaxBoundsWidth())) {
			resetDefaultBounds(f_58858_, m_58900_());
		}
	}

	@Nullable
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	@Override
	public CompoundTag m_5995_() {
		CompoundTag tag = super.m_5995_();
		// The bounds and target map are added to the update tag so the client copy has the same
		// area and columns.
		tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
		tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
		tag.m_128382_(TARGETS_TAG, targetMap);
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
		return isValidSlot(slot) ? items.get(slot) : ItemStack.f_41583_;
	}

	@Override
	public ItemStack m_7407_(int slot, int amount) {
		ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
		if (!removed.m_41619_()) {
			m_6596_();
			// Taking from an upgrade slot (33–37) changes the installed upgrades, so chunk loading
			// is recomputed.
			if (slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT) {
				refreshChunkLoading();
			}
		}
		return removed;
	}

	@Override
	public ItemStack m_8016_(int slot) {
		ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
		// Only removals from the upgrade slots recompute chunk loading.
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
		// The stack is stored first and then trimmed in place to the container's limit.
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
		// A player can use the container only while this block entity is still at its position and
		// the player is within 8 blocks of its center (64 is the squared distance).
		return f_58857_ != null
				&& f_58857_.m_7702_(f_58858_) == this
				&& player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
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
	public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
		return new FruitFarmMenu(containerId, playerInventory, f_58858_);
	}

	public AbstractContainerMenu createBoundsMenu(int containerId, Inventory playerInventory) {
		return new FruitFarmBoundsMenu(containerId, playerInventory, f_58858_);
	}

	@Override
	protected UpgradeSlots getUpgradeSlots() {
		// Tells the base class which slots hold upgrades, matching the 33–37 range used above.
		return new UpgradeSlots(UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
	}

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

	private boolean isValidSlot(int slot) {
		return slot >= 0 && slot < SLOT_COUNT;
	}

	/**
	 * Result of the planting search: where to place the crop, which slot pays for it, and the
	 * block state to set.
	 */
	private record PlantingTarget(BlockPos pos, int slot, BlockState state) {
	}

	@Nullable
	@Override
	public Packet m_58483_() {
		return getUpdatePacket();
	}
}
