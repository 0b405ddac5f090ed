/*
 * Runs a tree-farm worksite: energy from worker visits or stored-energy ticks is spent WORK_COST
 * (upgrade-adjusted) at a time, up to eight actions per call, on the first possible action in a
 * fixed order: pick up drops, shear or break leaves, break logs, plant, apply bone meal. The work
 * area is a rectangle from boundsMin to boundsMax at one y level, with targetMap choosing which
 * columns count. rebuildTreeTargets flood-fills log groups from those columns, adds a leaf crown
 * around them, and queues both in treeTargets. plannedBlocks records the block expected at each
 * queued position and is saved to NBT, so a tree that is partly cut is still finished after a
 * reload.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.block.AutomationWorksiteBlock;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedWorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteBoundsGeometry;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgradeHelper;
import net.lanriren.ancientwarfare.core.menu.TreeFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.TreeFarmMenu;

import org.jetbrains.annotations.Nullable;

public class TreeFarmBlockEntity extends BasicWorksiteBlockEntity implements Container, MenuProvider, BoundedWorkSite {

	/**
	 * Slot layout: 0-26 main output, 27-29 plantables, 30-32 misc (bone meal and shears are looked
	 * up here), 33-37 upgrades, giving SLOT_COUNT 38.
	 */
	public static final int MAIN_SLOT_START = 0;
	public static final int MAIN_SLOT_COUNT = 27;
	public static final int PLANTABLE_SLOT_START = 27;
	public static final int PLANTABLE_SLOT_COUNT = 3;
	public static final int MISC_SLOT_START = 30;
	public static final int MISC_SLOT_COUNT = 3;
	public static final int UPGRADE_SLOT_START = 33;
	public static final int UPGRADE_SLOT_COUNT = 5;
	public static final int SLOT_COUNT = MAIN_SLOT_COUNT + PLANTABLE_SLOT_COUNT + MISC_SLOT_COUNT + UPGRADE_SLOT_COUNT;
	/**
	 * Default bounds are DEFAULT_RADIUS blocks to either side of the block (five wide) and run
	 * from near to far along the facing, DEFAULT_DEPTH deep.
	 */
	public static final int DEFAULT_RADIUS = 2;
	public static final int DEFAULT_DEPTH = 5;
	/**
	 * targetMap is a 16 by 16 row-major grid indexed relative to boundsMin, so setTargetMap and
	 * loading reject longer arrays.
	 */
	public static final int MAX_BOUNDS_WIDTH = 16;

	private static final String MIN_TAG = "BoundsMin";
	private static final String MAX_TAG = "BoundsMax";
	private static final String TARGETS_TAG = "TargetMap";
	private static final String HARVEST_PLAN_TAG = "HarvestPlan";
	private static final int WORK_COST = 100;
	/**
	 * A worker visit adds this much scaled by work effectiveness, never less than 1; at
	 * effectiveness 0.5 that is 800, capped by getMaxEnergy.
	 */
	private static final int WORKER_ENERGY_PER_VISIT = 1600;
	/**
	 * Ground columns are scanned from the bounds y up to 16 blocks above, 17 layers in all.
	 */
	private static final int TREE_SCAN_HEIGHT = 16;
	/**
	 * A connected log group larger than this is not planned for harvest.
	 */
	private static final int MAX_TREE_BLOCKS = 384;
	/**
	 * The crown search adds leaves touching a log, then runs distance 1 to 4, so leaves up to five
	 * steps from a log can be planned.
	 */
	private static final int LEAF_SCAN_RADIUS = 5;
	/**
	 * Trees may spread this many blocks past the bounds on x and z; isTargetPosition and workAabb
	 * both use it.
	 */
	private static final int TREE_EXTENSION_RADIUS = 8;
	/**
	 * Harvest height is 32 blocks above the bounds y, taller than the scan height, so crowns above
	 * the scanned columns are still reachable.
	 */
	private static final int TREE_HARVEST_HEIGHT = TREE_SCAN_HEIGHT + 16;
	/**
	 * Caps the combined log and leaf queues, the crown set and the entries read back from NBT.
	 */
	private static final int MAX_HARVEST_PLAN_BLOCKS = 16384;
	/**
	 * After a rebuild, the next timed rebuild happens this many game-time units later.
	 */
	private static final long TREE_PLAN_REFRESH_INTERVAL = 40L;

	private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);

	private BlockPos boundsMin;
	private BlockPos boundsMax;
	/**
	 * Starts with every byte set to 1, so all columns are selected until a map is set or loaded.
	 */
	private byte[] targetMap = createFilledTargetMap();
	/**
	 * Moved forward by one on each rotated scan so successive searches start from different ground
	 * columns.
	 */
	private int targetScanCursor;
	/**
	 * Null means the ground list must be recomputed; invalidateTreePlan clears it whenever bounds
	 * or the map change.
	 */
	private List<BlockPos> groundTargetsCache;
	/**
	 * Queues are read from the head; firstValidTarget drops heads that no longer match their
	 * planned block.
	 */
	private TreeTargets treeTargets = new TreeTargets(new ArrayDeque<>(), new ArrayDeque<>());
	/**
	 * A position counts as remembered only while the level still holds exactly this block there,
	 * so a replaced or grown-over block falls out of the plan.
	 */
	private final Map<BlockPos, Block> plannedBlocks = new HashMap<>();
	/**
	 * Drops are computed once per position and reused when a harvest fails for lack of space, so a
	 * retry keeps the same drops; entries go when the block changes or the target is forgotten.
	 */
	private final Map<BlockPos, HarvestDrops> pendingHarvestDrops = new HashMap<>();
	private boolean treePlanDirty = true;
	/**
	 * Set when the last rebuild found something, so an empty plan is rebuilt at once instead of
	 * waiting for treePlanRefreshAt.
	 */
	private boolean refreshWhenExhausted;
	private long treePlanRefreshAt;

	public TreeFarmBlockEntity(BlockPos pos, BlockState state) {
		super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.TREE_FARM), pos, state);
		// Bounds are set up at construction from the block's own position and state; getBoundsMin
		// and getBoundsMax repeat this if they are still null later.
		resetDefaultBounds(pos, state);
	}

	@Override
	public NpcWorkType getWorkType() {
		return NpcWorkType.FORESTRY;
	}

	@Override
	public String getDescriptionId() {
		return "block.ancientwarfare.tree_farm";
	}

	@Override
	public boolean hasWork() {
		// Only true when f_58857_ is non-null and f_46443_ is false. The searches are not
		// read-only: they may rebuild the tree plan, drop stale queue heads and advance
		// targetScanCursor.
		return f_58857_ != null && !f_58857_.f_46443_
				&& (findPickup().isPresent()
				|| findShearTarget().isPresent()
				|| findLeafTarget().isPresent()
				|| findLogTarget().isPresent()
				|| findPlantTarget().isPresent()
				|| findFertilizeTarget().isPresent());
	}

	@Override
	public void addEnergyFromWorker(WorkerAccess worker) {
		// Workers that cannot do FORESTRY add nothing.
		if (f_58857_ == null || f_58857_.f_46443_ || !worker.canWorkAt(getWorkType())) {
			return;
		}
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
		m_6596_();
	}

	/**
	 * Stops at the first action that does nothing, so energy is charged only for work done and any
	 * remainder is kept for later calls.
	 */
	private void processStoredEnergy() {
		int workCost = getEffectiveWorkCost();
		int processed = 0;
		// At most eight actions per call; with cost 100 and 1000 stored, eight actions run and 200
		// is left.
		while (storedEnergy >= workCost && processed < 8 && processNextAction()) {
			storedEnergy -= workCost;
			processed++;
		}
	}

	private int getEffectiveWorkCost() {
		return WorksiteUpgradeHelper.adjustedWorkCost(WORK_COST, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
	}

	/**
	 * While any valid leaf target remains, logs are never cut; leaves are sheared when shears are
	 * present, otherwise broken for their drops.
	 */
	private boolean processNextAction() {
		if (tryPickup()) {
			return true;
		}
		if (findLeafTarget().isPresent()) {
			return findShearsSlot().isPresent() ? tryShearLeaf() : tryBreakLeaf();
		}
		return tryBreakLog() || tryPlant() || tryFertilize();
	}

	/**
	 * Returns false when not a single item fits, so no energy is spent on a pickup that moves
	 * nothing.
	 */
	private boolean tryPickup() {
		Optional<ItemEntity> target = findPickup();
		if (target.isEmpty()) {
			return false;
		}
		ItemEntity item = target.get();
		int originalCount = item.m_32055_().m_41613_();
		ItemStack remaining = insertStack(item.m_32055_());
		// A partial insert counts as work; the entity keeps the rest of its stack.
		if (remaining.m_41613_() == originalCount) {
			return false;
		}
		if (remaining.m_41619_()) {
			item.m_146870_();
		} else {
			item.m_32045_(remaining);
		}
		return true;
	}

	/**
	 * The drop is always one item of the block itself rather than its loot drops, and space is
	 * checked on a copy of the inventory before the block is touched.
	 */
	private boolean tryShearLeaf() {
		Optional<BlockPos> target = findShearTarget();
		Optional<Integer> shearsSlot = findShearsSlot();
		if (target.isEmpty() || shearsSlot.isEmpty() || !(f_58857_ instanceof ServerLevel serverLevel)) {
			return false;
		}
		BlockPos pos = target.get();
		BlockState state = f_58857_.m_8055_(pos);
		List<ItemStack> inventory = inventoryAfterDrops(List.of(new ItemStack(state.m_60734_().m_5456_())));
		// 18: notify clients without neighbour shape updates
		if (inventory == null || !f_58857_.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18)) {
			return false;
		}
		commitHarvestInventory(inventory);
		forgetHarvestTarget(pos);
		ItemStack shears = items.get(shearsSlot.get());
		// The shears stack loses one item only when m_220157_ returns true.
		if (shears.m_220157_(1, serverLevel.f_46441_, null)) {
			shears.m_41774_(1);
		}
		m_6596_();
		return true;
	}

	/**
	 * Only breaks leaves when no shears are in the misc slots; with shears tryShearLeaf handles
	 * them.
	 */
	private boolean tryBreakLeaf() {
		if (findShearsSlot().isPresent()) {
			return false;
		}
		Optional<BlockPos> target = findLeafTarget();
		return target.isPresent() && harvestBlock(target.get());
	}

	private boolean tryBreakLog() {
		Optional<BlockPos> target = findLogTarget();
		return target.isPresent() && harvestBlock(target.get());
	}

	/**
	 * Shared break path for leaves and logs: drops are taken from the cache or rolled with a tool
	 * built from the upgrade slots, checked against a copy of the inventory, and kept only if the
	 * block is really removed.
	 */
	private boolean harvestBlock(BlockPos pos) {
		if (!(f_58857_ instanceof ServerLevel serverLevel)) {
			return false;
		}
		BlockState state = f_58857_.m_8055_(pos);
		HarvestDrops cached = pendingHarvestDrops.get(pos);
		// The cache is reused only while the same block is still at the position.
		if (cached == null || cached.block != state.m_60734_()) {
			cached = new HarvestDrops(state.m_60734_(), Block.m_49874_(state, serverLevel, pos, f_58857_.m_7702_(pos), null, WorksiteUpgradeHelper.fortuneTool(Items.f_42391_, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT)));
			pendingHarvestDrops.put(pos, cached);
		}
		List<ItemStack> inventory = inventoryAfterDrops(cached.drops);
		// 18: notify clients without neighbour shape updates
		if (inventory == null || !f_58857_.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18)) {
			return false;
		}
		// 2001: block break particles and sound
		f_58857_.m_46796_(2001, pos, Block.m_49956_(state));
		commitHarvestInventory(inventory);
		forgetHarvestTarget(pos);
		return true;
	}

	/**
	 * findPlantingTarget has already checked that the slot holds a plantable whose block passes
	 * canPlant, so one item is taken from that slot.
	 */
	private boolean tryPlant() {
		Optional<PlantingTarget> target = findPlantingTarget();
		if (target.isEmpty()) {
			return false;
		}
		PlantingTarget plantingTarget = target.get();
		f_58857_.m_7731_(plantingTarget.pos(), plantingTarget.state(), 3);
		items.get(plantingTarget.slot()).m_41774_(1);
		m_6596_();
		return true;
	}

	/**
	 * The block is checked again here because the earlier search only asked the first
	 * BonemealableBlock question, not m_214167_.
	 */
	private boolean tryFertilize() {
		Optional<BlockPos> target = findFertilizeTarget();
		Optional<Integer> boneMealSlot = findBoneMealSlot();
		if (target.isEmpty() || boneMealSlot.isEmpty() || !(f_58857_ instanceof ServerLevel serverLevel)) {
			return false;
		}
		BlockPos pos = target.get();
		BlockState state = f_58857_.m_8055_(pos);
		if (!(state.m_60734_() instanceof BonemealableBlock bonemealable) || !bonemealable.m_7370_(f_58857_, pos, state, false) || !bonemealable.m_214167_(f_58857_, f_58857_.f_46441_, pos, state)) {
			return false;
		}
		bonemealable.m_214148_(serverLevel, f_58857_.f_46441_, pos, state);
		// Growth may have created a tree, so the next findTreeTargets rebuilds the plan.
		treePlanDirty = true;
		items.get(boneMealSlot.get()).m_41774_(1);
		f_58857_.m_46796_(2005, pos, 0);
		m_6596_();
		return true;
	}

	/**
	 * Only live item entities inside workAabb that are tree drops and would fit at least partly
	 * are picked.
	 */
	private Optional<ItemEntity> findPickup() {
		return f_58857_.m_6443_(ItemEntity.class, workAabb(), item -> item.m_6084_() && isTreeDrop(item.m_32055_()) && canInsertAny(item.m_32055_())).stream().findFirst();
	}

	private Optional<BlockPos> findShearTarget() {
		// Searches the same leaf queue as findLeafTarget, but only when shears are present.
		return findShearsSlot().isEmpty() ? Optional.empty() : firstValidTarget(findTreeTargets().leaves, this::isHarvestLeafLike);
	}

	private Optional<BlockPos> findLeafTarget() {
		return firstValidTarget(findTreeTargets().leaves, this::isHarvestLeafLike);
	}

	private Optional<BlockPos> findLogTarget() {
		return firstValidTarget(findTreeTargets().logs, this::isHarvestLogLike);
	}

	/**
	 * Each call advances targetScanCursor through scanGroundTargetsFromCursor, including calls
	 * made only from hasWork.
	 */
	private Optional<BlockPos> findPlantTarget() {
		if (!hasPlantable()) {
			return Optional.empty();
		}
		return scanGroundTargetsFromCursor().stream()
				.map(this::plantPos)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.findFirst();
	}

	/**
	 * For each ground column in rotated order, tries the three plantable slots in order and
	 * returns the first pairing that passes canPlant.
	 */
	private Optional<PlantingTarget> findPlantingTarget() {
		if (!hasPlantable()) {
			return Optional.empty();
		}
		for (BlockPos workPos : scanGroundTargetsFromCursor()) {
			Optional<BlockPos> target = plantPos(workPos);
			if (target.isEmpty()) {
				continue;
			}
			for (int slot = PLANTABLE_SLOT_START; slot < PLANTABLE_SLOT_START + PLANTABLE_SLOT_COUNT; slot++) {
				ItemStack stack = items.get(slot);
				BlockState sapling = blockStateForPlantable(stack);
				if (!stack.m_41619_() && sapling != null && canPlant(target.get(), sapling)) {
					return Optional.of(new PlantingTarget(target.get(), slot, sapling));
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Checks each selected ground position and the block just above it, so a sapling on the ground
	 * level or one above can be fertilized.
	 */
	private Optional<BlockPos> findFertilizeTarget() {
		if (findBoneMealSlot().isEmpty()) {
			return Optional.empty();
		}
		return scanGroundTargetsFromCursor().stream()
				.flatMap(pos -> List.of(pos, pos.m_7494_()).stream())
				.filter(this::canFertilize)
				.findFirst();
	}

	private boolean canFertilize(BlockPos pos) {
		BlockState state = f_58857_.m_8055_(pos);
		return state.m_60734_() instanceof BonemealableBlock bonemealable && bonemealable.m_7370_(f_58857_, pos, state, false);
	}

	/**
	 * Rebuilds when marked dirty, when the refresh time has passed, or when a non-empty plan has
	 * run out of valid targets; f_46443_ set or no level returns the current plan unchanged.
	 */
	private TreeTargets findTreeTargets() {
		if (f_58857_ == null || f_58857_.f_46443_) {
			return treeTargets;
		}
		long gameTime = f_58857_.m_46467_();
		if (treePlanDirty || gameTime >= treePlanRefreshAt || (refreshWhenExhausted && !hasPendingTreeTargets())) {
			rebuildTreeTargets(gameTime);
		}
		return treeTargets;
	}

	/**
	 * Lists the bounds-y position of every column whose targetMap byte is 1, in x-then-z order,
	 * cached as an immutable copy until invalidated.
	 */
	private List<BlockPos> scanGroundTargets() {
		if (groundTargetsCache != null) {
			return groundTargetsCache;
		}
		List<BlockPos> targets = new ArrayList<>();
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
			for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
				BlockPos pos = new BlockPos(x, min.m_123342_(), z);
				if (isTarget(pos)) {
					targets.add(pos);
				}
			}
		}
		groundTargetsCache = List.copyOf(targets);
		return groundTargetsCache;
	}

	/**
	 * Rotates the list to start at the cursor. With four targets and cursor 6: start is 2, the
	 * order becomes indexes 2,3,0,1, and the cursor becomes 3.
	 */
	private List<BlockPos> scanGroundTargetsFromCursor() {
		List<BlockPos> targets = scanGroundTargets();
		if (targets.size() <= 1) {
			return targets;
		}
		int start = Math.floorMod(targetScanCursor, targets.size());
		List<BlockPos> rotated = new ArrayList<>(targets.size());
		rotated.addAll(targets.subList(start, targets.size()));
		rotated.addAll(targets.subList(0, start));
		targetScanCursor = (start + 1) % targets.size();
		return rotated;
	}

	/**
	 * Gives 17 positions per selected column, bottom to top.
	 */
	private List<BlockPos> scanTreeArea() {
		List<BlockPos> targets = new ArrayList<>();
		for (BlockPos ground : scanGroundTargetsFromCursor()) {
			for (int y = 0; y <= TREE_SCAN_HEIGHT; y++) {
				targets.add(ground.m_6630_(y));
			}
		}
		return targets;
	}

	/**
	 * First sorts scanned blocks into logs, special leaves and special logs, then flood-fills log
	 * groups from seeds and keeps those that qualify. It then rebuilds the queues: remembered old
	 * targets first, then special leaves, qualifying logs, crown leaves and special logs, under
	 * the MAX_HARVEST_PLAN_BLOCKS cap.
	 */
	private void rebuildTreeTargets(long gameTime) {
		List<BlockPos> scan = scanTreeArea();
		Set<BlockPos> logPositions = new HashSet<>();
		Set<BlockPos> specialLeaves = new HashSet<>();
		List<BlockPos> specialLogs = new ArrayList<>();
		for (BlockPos pos : scan) {
			// Positions failing m_46805_ are skipped here and in every flood and crown step.
			if (!f_58857_.m_46805_(pos)) {
				continue;
			}
			BlockState state = f_58857_.m_8055_(pos);
			// Blocks.f_50182_ is tested first, so it goes to specialLogs and never seeds a flood
			// fill, though isLogLike still lets the fill pass through it.
			if (state.m_60713_(Blocks.f_50182_)) {
				specialLogs.add(pos);
			} else if (isLogLike(state)) {
				logPositions.add(pos);
			} else if (isSpecialLeaf(state)) {
				specialLeaves.add(pos);
			} else if (isChorusLike(state)) {
				specialLogs.add(pos);
			}
		}

		Set<BlockPos> validLogs = new HashSet<>();
		Set<BlockPos> visited = new HashSet<>();
		List<BlockPos> seeds = new ArrayList<>();
		for (BlockPos pos : scan) {
			// Seeds are logs on the bounds floor or one above it, plus logs still remembered from
			// the last plan.
			if (logPositions.contains(pos) && (pos.m_123342_() <= getBoundsMin().m_123342_() + 1 || isRememberedBlock(pos))) {
				seeds.add(pos);
			}
		}
		// Remembered old logs are seeded even when outside the scanned columns, so a tree already
		// cut from below is still finished.
		for (BlockPos pos : treeTargets.logs) {
			if (isRememberedBlock(pos) && isLogLike(f_58857_.m_8055_(pos))) {
				seeds.add(pos);
			}
		}
		for (BlockPos start : seeds) {
			// visited is shared across seeds, so each log joins only one group and later seeds
			// inside a group are skipped.
			if (!visited.add(start)) {
				continue;
			}
			Set<BlockPos> component = new HashSet<>();
			Queue<BlockPos> queue = new ArrayDeque<>();
			queue.add(start);
			while (!queue.isEmpty()) {
				BlockPos current = queue.remove();
				component.add(current);
				for (BlockPos neighbour : neighbours(current)) {
					// Follows all 26 neighbours within the extended harvest box, leaving out logs
					// judged to be another trunk by isOutsideTreeTrunk.
					if (isTargetPosition(neighbour)
							&& f_58857_.m_46805_(neighbour)
							&& isLogLike(f_58857_.m_8055_(neighbour))
							&& !isOutsideTreeTrunk(neighbour)
							&& visited.add(neighbour)) {
						queue.add(neighbour);
					}
				}
			}
			boolean hasNearbyLeaves = component.stream().anyMatch(log -> neighbours(log).stream().anyMatch(pos -> isTargetPosition(pos) && f_58857_.m_46805_(pos) && isNaturalLeaf(f_58857_.m_8055_(pos))));
			boolean fungus = component.stream().anyMatch(log -> neighbours(log).stream().anyMatch(pos -> isTargetPosition(pos) && f_58857_.m_46805_(pos) && isSpecialLeaf(f_58857_.m_8055_(pos))));
			boolean rememberedTree = component.stream().anyMatch(this::isRememberedBlock);
			// A group qualifies only if it has at most 384 logs and touches a natural leaf or
			// special leaf, or holds a remembered block, so bare log structures are left alone.
			if (component.size() <= MAX_TREE_BLOCKS && (hasNearbyLeaves || fungus || rememberedTree)) {
				validLogs.addAll(component);
			}
		}

		// Old queue entries go first so a half-harvested tree keeps its order across rebuilds.
		List<BlockPos> oldLeaves = new ArrayList<>(treeTargets.leaves);
		List<BlockPos> oldLogs = new ArrayList<>(treeTargets.logs);
		ArrayDeque<BlockPos> logs = new ArrayDeque<>();
		ArrayDeque<BlockPos> leaves = new ArrayDeque<>();
		Set<BlockPos> queuedLogs = new HashSet<>();
		Set<BlockPos> queuedLeaves = new HashSet<>();
		for (BlockPos pos : oldLogs) {
			if (isRememberedBlock(pos) && isHarvestLogLike(f_58857_.m_8055_(pos)) && queuedLogs.add(pos)) {
				logs.add(pos);
			}
		}
		for (BlockPos pos : oldLeaves) {
			if (isRememberedBlock(pos) && isHarvestLeafLike(f_58857_.m_8055_(pos)) && queuedLeaves.add(pos)) {
				leaves.add(pos);
			}
		}
		Set<BlockPos> crown = connectedCrown(validLogs);
		for (BlockPos pos : scan) {
			if (specialLeaves.contains(pos) && queuedLeaves.add(pos)) {
				leaves.add(pos);
			}
		}
		for (BlockPos pos : validLogs) {
			// The cap counts logs and leaves together; once 16384 are queued, later groups are
			// left for a later rebuild.
			if (logs.size() + leaves.size() < MAX_HARVEST_PLAN_BLOCKS && queuedLogs.add(pos)) {
				logs.add(pos);
			}
		}
		for (BlockPos pos : crown) {
			if (logs.size() + leaves.size() < MAX_HARVEST_PLAN_BLOCKS && queuedLeaves.add(pos)) {
				leaves.add(pos);
			}
		}
		for (BlockPos pos : specialLogs) {
			if (logs.size() + leaves.size() < MAX_HARVEST_PLAN_BLOCKS && queuedLogs.add(pos)) {
				logs.add(pos);
			}
		}
		// The plan records whatever block is at each queued position at this moment; later changes
		// at that position make it unremembered.
		plannedBlocks.clear();
		for (BlockPos pos : logs) {
			plannedBlocks.put(pos, f_58857_.m_8055_(pos).m_60734_());
		}
		for (BlockPos pos : leaves) {
			plannedBlocks.put(pos, f_58857_.m_8055_(pos).m_60734_());
		}
		// Cached drops survive only where the planned block is still the one they were rolled for.
		pendingHarvestDrops.entrySet().removeIf(entry -> plannedBlocks.get(entry.getKey()) != entry.getValue().block);
		treeTargets = new TreeTargets(logs, leaves);
		refreshWhenExhausted = !logs.isEmpty() || !leaves.isEmpty();
		treePlanDirty = false;
		treePlanRefreshAt = gameTime + TREE_PLAN_REFRESH_INTERVAL;
		m_6596_();
	}

	private boolean hasPendingTreeTargets() {
		return firstValidTarget(treeTargets.leaves, this::isHarvestLeafLike).isPresent()
				|| firstValidTarget(treeTargets.logs, this::isHarvestLogLike).isPresent();
	}

	/**
	 * Returns the first head whose block is still planned and matches the predicate, removing
	 * stale heads from the queue, plannedBlocks and pendingHarvestDrops along the way.
	 */
	private Optional<BlockPos> firstValidTarget(Queue<BlockPos> targets, Predicate<BlockState> predicate) {
		while (!targets.isEmpty()) {
			BlockPos pos = targets.peek();
			if (isRememberedBlock(pos) && predicate.test(f_58857_.m_8055_(pos))) {
				return Optional.of(pos);
			}
			targets.remove();
			plannedBlocks.remove(pos);
			pendingHarvestDrops.remove(pos);
		}
		return Optional.empty();
	}

	/**
	 * Bounds widened by 8 on x and z and from the bounds y up 32; bounds x 0..4 give x -8..12.
	 */
	private boolean isTargetPosition(BlockPos pos) {
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		return pos.m_123341_() >= min.m_123341_() - TREE_EXTENSION_RADIUS
				&& pos.m_123341_() <= max.m_123341_() + TREE_EXTENSION_RADIUS
				&& pos.m_123343_() >= min.m_123343_() - TREE_EXTENSION_RADIUS
				&& pos.m_123343_() <= max.m_123343_() + TREE_EXTENSION_RADIUS
				&& pos.m_123342_() >= min.m_123342_()
				&& pos.m_123342_() <= min.m_123342_() + TREE_HARVEST_HEIGHT;
	}

	/**
	 * Inside the x and z range and in a column whose targetMap byte is 1.
	 */
	private boolean isInsideSelectedColumn(BlockPos pos) {
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		return pos.m_123341_() >= min.m_123341_()
				&& pos.m_123341_() <= max.m_123341_()
				&& pos.m_123343_() >= min.m_123343_()
				&& pos.m_123343_() <= max.m_123343_()
				&& isTarget(new BlockPos(pos.m_123341_(), min.m_123342_(), pos.m_123343_()));
	}

	/**
	 * A log outside the selected columns is treated as another tree's trunk when the logs under it
	 * reach the bounds y, or when the first non-log below it is at the bounds y and is in tag
	 * f_144274_ or is one of the two listed blocks. Anything else, such as a branch over open
	 * space, stays in the group, as do logs whose column below fails m_46805_.
	 */
	private boolean isOutsideTreeTrunk(BlockPos pos) {
		if (isInsideSelectedColumn(pos)) {
			return false;
		}
		for (int y = pos.m_123342_(); y >= getBoundsMin().m_123342_(); y--) {
			BlockPos below = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
			if (!f_58857_.m_46805_(below)) {
				return false;
			}
			BlockState state = f_58857_.m_8055_(below);
			if (isLogLike(state)) {
				continue;
			}
			return y == getBoundsMin().m_123342_() && (state.m_204336_(BlockTags.f_144274_) || state.m_60713_(Blocks.f_50699_) || state.m_60713_(Blocks.f_50690_));
		}
		return true;
	}

	/**
	 * Needs the position in the harvest box, passing m_46805_, and holding the same Block instance
	 * that plannedBlocks stored.
	 */
	private boolean isRememberedBlock(BlockPos pos) {
		return isTargetPosition(pos) && f_58857_.m_46805_(pos) && plannedBlocks.get(pos) == f_58857_.m_8055_(pos).m_60734_();
	}

	/**
	 * All 26 positions around pos in the 3 by 3 by 3 cube, centre excluded.
	 */
	private List<BlockPos> neighbours(BlockPos pos) {
		List<BlockPos> result = new ArrayList<>(26);
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				for (int z = -1; z <= 1; z++) {
					if (x != 0 || y != 0 || z != 0) {
						result.add(pos.m_7918_(x, y, z));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Breadth-first search from the planned logs, one frontier layer per distance step, stopping
	 * early if the frontier empties or the crown reaches the cap.
	 */
	private Set<BlockPos> connectedCrown(Set<BlockPos> logs) {
		Set<BlockPos> crown = new HashSet<>();
		Queue<BlockPos> frontier = new ArrayDeque<>();
		for (BlockPos log : logs) {
			for (BlockPos neighbour : neighbours(log)) {
				if (crown.size() < MAX_HARVEST_PLAN_BLOCKS && isCrownTarget(neighbour, logs) && crown.add(neighbour)) {
					frontier.add(neighbour);
				}
			}
		}
		for (int distance = 1; distance < LEAF_SCAN_RADIUS && !frontier.isEmpty(); distance++) {
			int layerSize = frontier.size();
			for (int i = 0; i < layerSize; i++) {
				for (BlockPos neighbour : neighbours(frontier.remove())) {
					if (crown.size() < MAX_HARVEST_PLAN_BLOCKS && isCrownTarget(neighbour, logs) && crown.add(neighbour)) {
						frontier.add(neighbour);
					}
				}
			}
		}
		return crown;
	}

	/**
	 * A leaf is left out when it touches any log not in this tree's log set, so leaves shared with
	 * a neighbouring or rejected tree are not planned.
	 */
	private boolean isCrownTarget(BlockPos pos, Set<BlockPos> logs) {
		return isTargetPosition(pos)
				&& f_58857_.m_46805_(pos)
				&& isHarvestLeafLike(f_58857_.m_8055_(pos))
				&& neighbours(pos).stream().noneMatch(neighbour -> !logs.contains(neighbour) && f_58857_.m_46805_(neighbour) && isLogLike(f_58857_.m_8055_(neighbour)));
	}

	/**
	 * Called after a successful harvest so the position leaves every plan structure at once.
	 */
	private void forgetHarvestTarget(BlockPos pos) {
		plannedBlocks.remove(pos);
		pendingHarvestDrops.remove(pos);
		treeTargets.logs.remove(pos);
		treeTargets.leaves.remove(pos);
	}

	/**
	 * Drops all cached and planned state and marks the plan dirty, so the next search rescans from
	 * scratch.
	 */
	private void invalidateTreePlan() {
		groundTargetsCache = null;
		treeTargets = new TreeTargets(new ArrayDeque<>(), new ArrayDeque<>());
		plannedBlocks.clear();
		pendingHarvestDrops.clear();
		treePlanDirty = true;
		refreshWhenExhausted = false;
	}

	private boolean isNaturalLeaf(BlockState state) {
		// Leaves with property f_54419_ set to true are not natural leaves here.
		return state.m_204336_(BlockTags.f_13035_) && (!state.m_61138_(LeavesBlock.f_54419_) || !state.m_61143_(LeavesBlock.f_54419_));
	}

	private boolean isSpecialLeaf(BlockState state) {
		return state.m_60713_(Blocks.f_50451_) || state.m_60713_(Blocks.f_50692_) || state.m_60713_(Blocks.f_50701_)
				|| state.m_60713_(Blocks.f_50180_) || state.m_60713_(Blocks.f_50181_);
	}

	private boolean isHarvestLeafLike(BlockState state) {
		return isNaturalLeaf(state) || isSpecialLeaf(state);
	}

	private boolean isHarvestLogLike(BlockState state) {
		return isLogLike(state) || isChorusLike(state);
	}

	/**
	 * Uses the ground position itself if m_247087_ is true there, otherwise the position above it,
	 * otherwise nothing.
	 */
	private Optional<BlockPos> plantPos(BlockPos workPos) {
		if (f_58857_.m_8055_(workPos).m_247087_()) {
			return Optional.of(workPos);
		}
		if (f_58857_.m_8055_(workPos.m_7494_()).m_247087_()) {
			return Optional.of(workPos.m_7494_());
		}
		return Optional.empty();
	}

	private boolean canPlant(BlockPos pos, BlockState sapling) {
		return f_58857_.m_8055_(pos).m_247087_() && sapling.m_60710_(f_58857_, pos);
	}

	@Nullable
	private BlockState blockStateForPlantable(ItemStack stack) {
		// Only block items whose default state passes isPlantableBlock count as plantables.
		if (stack.m_41720_() instanceof BlockItem blockItem) {
			BlockState state = blockItem.m_40614_().m_49966_();
			return isPlantableBlock(state) ? state : null;
		}
		return null;
	}

	public boolean isPlantable(ItemStack stack) {
		return blockStateForPlantable(stack) != null;
	}

	public boolean isMiscItem(ItemStack stack) {
		return stack.m_150930_(Items.f_42499_) || stack.m_150930_(Items.f_42574_);
	}

	private boolean hasPlantable() {
		for (int slot = PLANTABLE_SLOT_START; slot < PLANTABLE_SLOT_START + PLANTABLE_SLOT_COUNT; slot++) {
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

	private Optional<Integer> findShearsSlot() {
		for (int slot = MISC_SLOT_START; slot < MISC_SLOT_START + MISC_SLOT_COUNT; slot++) {
			if (items.get(slot).m_150930_(Items.f_42574_)) {
				return Optional.of(slot);
			}
		}
		return Optional.empty();
	}

	/**
	 * The two listed items always count; otherwise a block item counts when its default state is
	 * plantable, log, leaf or chorus-like.
	 */
	private boolean isTreeDrop(ItemStack stack) {
		if (stack.m_41619_()) {
			return false;
		}
		if (stack.m_150930_(Items.f_42410_) || stack.m_150930_(Items.f_42398_)) {
			return true;
		}
		BlockState state = blockStateForItem(stack);
		return state != null && (isPlantableBlock(state) || isLogLike(state) || isLeafLike(state) || isChorusLike(state));
	}

	@Nullable
	private BlockState blockStateForItem(ItemStack stack) {
		return stack.m_41720_() instanceof BlockItem blockItem ? blockItem.m_40614_().m_49966_() : null;
	}

	private boolean isPlantableBlock(BlockState state) {
		return state.m_204336_(BlockTags.f_13104_)
				|| state.m_60713_(Blocks.f_220831_)
				|| state.m_60713_(Blocks.f_50072_)
				|| state.m_60713_(Blocks.f_50073_)
				|| state.m_60713_(Blocks.f_50700_)
				|| state.m_60713_(Blocks.f_50691_)
				|| state.m_60713_(Blocks.f_152541_)
				|| state.m_60713_(Blocks.f_152542_)
				|| state.m_60713_(Blocks.f_50491_);
	}

	private boolean isLogLike(BlockState state) {
		return state.m_204336_(BlockTags.f_13106_) || state.m_60713_(Blocks.f_50182_);
	}

	private boolean isLeafLike(BlockState state) {
		return state.m_204336_(BlockTags.f_13035_)
				|| state.m_60713_(Blocks.f_50451_)
				|| state.m_60713_(Blocks.f_50692_)
				|| state.m_60713_(Blocks.f_50701_)
				|| state.m_60713_(Blocks.f_50180_)
				|| state.m_60713_(Blocks.f_50181_);
	}

	private boolean isChorusLike(BlockState state) {
		return state.m_60713_(Blocks.f_50490_) || state.m_60713_(Blocks.f_50491_);
	}

	private AABB workAabb() {
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		// The +1 on the upper corner makes the box cover the whole last block column and the top
		// layer.
		return new AABB(min.m_123341_() - TREE_EXTENSION_RADIUS, min.m_123342_(), min.m_123343_() - TREE_EXTENSION_RADIUS,
				max.m_123341_() + TREE_EXTENSION_RADIUS + 1D, min.m_123342_() + TREE_HARVEST_HEIGHT + 1D, max.m_123343_() + TREE_EXTENSION_RADIUS + 1D);
	}

	/**
	 * All-or-nothing check on a copy of the slots: returns null if any drop does not fully fit,
	 * otherwise the filled copy for commitHarvestInventory.
	 */
	@Nullable
	private List<ItemStack> inventoryAfterDrops(List<ItemStack> drops) {
		List<ItemStack> inventory = new ArrayList<>(SLOT_COUNT);
		for (ItemStack item : items) {
			inventory.add(item.m_41777_());
		}
		for (ItemStack drop : drops) {
			ItemStack remaining = insertStackInto(inventory, drop);
			if (!remaining.m_41619_()) {
				return null;
			}
		}
		return inventory;
	}

	/**
	 * Replaces every slot with the stack from the simulated copy.
	 */
	private void commitHarvestInventory(List<ItemStack> inventory) {
		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			items.set(slot, inventory.get(slot));
		}
		m_6596_();
	}

	/**
	 * Simulates on copies; true when at least one item would be placed.
	 */
	private boolean canInsertAny(ItemStack stack) {
		List<ItemStack> inventory = new ArrayList<>(SLOT_COUNT);
		for (ItemStack item : items) {
			inventory.add(item.m_41777_());
		}
		return insertStackInto(inventory, stack).m_41613_() < stack.m_41613_();
	}

	/**
	 * Writes into the live slots.
	 */
	private ItemStack insertStack(ItemStack stack) {
		ItemStack remaining = insertStackInto(items, stack);
		if (remaining.m_41613_() < stack.m_41613_()) {
			m_6596_();
		}
		return remaining;
	}

	/**
	 * Plantables fill the plantable slots first and overflow into the main slots; anything else
	 * goes only into the main slots.
	 */
	private ItemStack insertStackInto(List<ItemStack> inventory, ItemStack stack) {
		ItemStack remaining = stack.m_41777_();
		if (isPlantable(remaining)) {
			remaining = insertIntoRange(inventory, remaining, PLANTABLE_SLOT_START, PLANTABLE_SLOT_COUNT);
		}
		return insertIntoRange(inventory, remaining, MAIN_SLOT_START, MAIN_SLOT_COUNT);
	}

	/**
	 * First pass tops up matching stacks, second fills empty slots. Example: limit 64, a slot with
	 * 60 and 10 incoming: 4 are merged and the remaining 6 go into the first empty slot.
	 */
	private ItemStack insertIntoRange(List<ItemStack> inventory, ItemStack stack, int start, int count) {
		for (int pass = 0; pass < 2; pass++) {
			for (int slot = start; slot < start + count && !stack.m_41619_(); slot++) {
				ItemStack existing = inventory.get(slot);
				// The limit is the smaller of the stack's own maximum and m_6893_.
				int limit = Math.min(stack.m_41741_(), m_6893_());
				if (pass == 0 && !existing.m_41619_() && ItemStack.m_150942_(existing, stack)) {
					int moved = Math.min(stack.m_41613_(), Math.max(0, limit - existing.m_41613_()));
					existing.m_41769_(moved);
					stack.m_41774_(moved);
				} else if (pass == 1 && existing.m_41619_()) {
					int moved = Math.min(stack.m_41613_(), limit);
					ItemStack placed = stack.m_41777_();
					placed.m_41764_(moved);
					inventory.set(slot, placed);
					stack.m_41774_(moved);
				}
			}
		}
		return stack;
	}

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

	public int getMaxBoundsWidth() {
		return WorksiteUpgradeHelper.getBoundsMaxWidth(this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
	}

	/**
	 * A null result from WorksiteBoundsGeometry.adjust leaves the bounds unchanged; any change
	 * clears the tree plan because the columns it relied on may have changed.
	 */
	public void adjustBounds(int minXDelta, int maxXDelta, int minZDelta, int maxZDelta) {
		WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjust(f_58858_, getBoundsMin(), getBoundsMax(), getMaxBoundsWidth(), minXDelta, maxXDelta, minZDelta, maxZDelta);
		if (adjusted == null) {
			return;
		}
		boundsMin = adjusted.min();
		boundsMax = adjusted.max();
		invalidateTreePlan();
		saveAndSyncWorksiteState();
	}

	/**
	 * Positions whose index falls outside the 256-byte map are not targets.
	 */
	public boolean isTarget(BlockPos pos) {
		int index = targetIndex(pos);
		return index >= 0 && index < targetMap.length && targetMap[index] == 1;
	}

	/**
	 * Only the selected rectangle up to TREE_SCAN_HEIGHT; unlike isTargetPosition it ignores
	 * targetMap and the extension radius.
	 */
	@Override
	public boolean containsWorkTarget(BlockPos pos) {
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
				&& pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_()
				&& pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= min.m_123342_() + TREE_SCAN_HEIGHT;
	}

	public byte[] getTargetMap() {
		return targetMap.clone();
	}

	/**
	 * Arrays longer than 256 are ignored; otherwise the map is normalized and the plan cleared.
	 */
	public void setTargetMap(byte[] targetMap) {
		if (targetMap.length > MAX_BOUNDS_WIDTH * MAX_BOUNDS_WIDTH) {
			return;
		}
		normalizeTargetMap(targetMap);
		invalidateTreePlan();
		m_6596_();
	}

	/**
	 * With boundsMin x 10, z 20 and pos x 13, z 22 the index is 2*16+3 = 35.
	 */
	private int targetIndex(BlockPos pos) {
		int x = pos.m_123341_() - getBoundsMin().m_123341_();
		int z = pos.m_123343_() - getBoundsMin().m_123343_();
		return z * MAX_BOUNDS_WIDTH + x;
	}

	private void resetDefaultBounds(BlockPos pos, BlockState state) {
		invalidateTreePlan();
		// Without a FACING property the bounds are laid out to the SOUTH; a Z-axis facing at x 10
		// gives x 8..12 and z spanning near to far.
		Direction facing = state.m_61138_(AutomationWorksiteBlock.FACING) ? state.m_61143_(AutomationWorksiteBlock.FACING).m_122424_() : Direction.SOUTH;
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

	/**
	 * Map of 256 entries, all 1.
	 */
	private static byte[] createFilledTargetMap() {
		byte[] map = new byte[MAX_BOUNDS_WIDTH * MAX_BOUNDS_WIDTH];
		for (int i = 0; i < map.length; i++) {
			map[i] = 1;
		}
		return map;
	}

	/**
	 * Saves items, bounds as packed longs, the target map and each planned block as a Pos long and
	 * a Block registry id.
	 */
	@Override
	protected void m_183515_(CompoundTag compound) {
		super.m_183515_(compound);
		ContainerHelper.m_18973_(compound, items);
		compound.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
		compound.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
		compound.m_128382_(TARGETS_TAG, targetMap);
		ListTag plan = new ListTag();
		for (Map.Entry<BlockPos, Block> entry : plannedBlocks.entrySet()) {
			CompoundTag block = new CompoundTag();
			block.m_128356_("Pos", entry.getKey().m_121878_());
			block.m_128359_("Block", BuiltInRegistries.f_256975_.m_7981_(entry.getValue()).toString());
			plan.add(block);
		}
		compound.m_128365_(HARVEST_PLAN_TAG, plan);
	}

	@Override
	public void m_142466_(CompoundTag compound) {
		// Clears the plan before reading so nothing from the earlier state mixes with the loaded
		// plan.
		invalidateTreePlan();
		super.m_142466_(compound);
		ContainerHelper.m_18980_(compound, items);
		if (compound.m_128441_(MIN_TAG)) {
			boundsMin = BlockPos.m_122022_(compound.m_128454_(MIN_TAG));
		}
		if (compound.m_128441_(MAX_TAG)) {
			boundsMax = BlockPos.m_122022_(compound.m_128454_(MAX_TAG));
		}
		if (compound.m_128441_(TARGETS_TAG)) {
			byte[] loadedTargets = compound.m_128463_(TARGETS_TAG);
			if (loadedTargets.length <= MAX_BOUNDS_WIDTH * MAX_BOUNDS_WIDTH) {
				normalizeTargetMap(loadedTargets);
			}
		}
		// Bounds are read and normalized before the plan, because isTargetPosition filters plan
		// entries against them.
		normalizeLoadedBounds();
		// 10: compound tag type
		ListTag plan = compound.m_128437_(HARVEST_PLAN_TAG, 10);
		// Entries with an unknown id, a position outside the harvest box, or a block that is
		// neither log-like nor leaf-like are skipped.
		for (int i = 0; i < Math.min(plan.size(), MAX_HARVEST_PLAN_BLOCKS); i++) {
			CompoundTag entry = plan.m_128728_(i);
			ResourceLocation blockId = ResourceLocation.m_135820_(entry.m_128461_("Block"));
			BlockPos pos = BlockPos.m_122022_(entry.m_128454_("Pos"));
			if (blockId == null || !BuiltInRegistries.f_256975_.m_7804_(blockId) || !isTargetPosition(pos)) {
				continue;
			}
			Block block = BuiltInRegistries.f_256975_.m_7745_(blockId);
			BlockState state = block.m_49966_();
			if (isHarvestLogLike(state)) {
				treeTargets.logs.add(pos);
			} else if (isHarvestLeafLike(state)) {
				treeTargets.leaves.add(pos);
			} else {
				continue;
			}
			plannedBlocks.put(pos, block);
		}
	}

	/**
	 * Copies a square map into the top-left of a fresh 16-wide map; a 9-byte array becomes a 3 by
	 * 3 corner. Non-square or empty input leaves every column selected.
	 */
	private void normalizeTargetMap(byte[] loadedTargets) {
		byte[] map = createFilledTargetMap();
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

	/**
	 * Skipped while f_46443_ is set; server-side bounds that break the size limit for the current
	 * upgrades are reset to defaults.
	 */
	private void normalizeLoadedBounds() {
		if (f_58857_ != null && f_58857_.f_46443_) {
			return;
		}
		if (boundsMin != null && boundsMax != null && !WorksiteBoundsGeometry.hasValidSize(boundsMin, boundsMax, getMaxBoundsWidth())) {
			resetDefaultBounds(f_58858_, m_58900_());
		}
	}

	@Nullable
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	/**
	 * Adds bounds and target map to the update tag; items and the harvest plan are not included.
	 */
	@Override
	public CompoundTag m_5995_() {
		CompoundTag tag = super.m_5995_();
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

	/**
	 * Changes to upgrade slots call refreshChunkLoading, since upgrades can change its result.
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

	@Override
	public ItemStack m_8016_(int slot) {
		ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
		if (!removed.m_41619_() && slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT) {
			refreshChunkLoading();
		}
		return removed;
	}

	/**
	 * The stored stack is trimmed to m_6893_ after being placed, and upgrade slots refresh chunk
	 * loading.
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

	@Override
	public boolean m_6542_(Player player) {
		// Also requires this entity to still be the one at f_58858_, with m_20275_ to the block
		// centre at most 64D.
		return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D) <= 64D;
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
		return new TreeFarmMenu(containerId, playerInventory, f_58858_);
	}

	public AbstractContainerMenu createBoundsMenu(int containerId, Inventory playerInventory) {
		return new TreeFarmBoundsMenu(containerId, playerInventory, f_58858_);
	}

	@Override
	protected UpgradeSlots getUpgradeSlots() {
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
		return slot >= MAIN_SLOT_START && slot < SLOT_COUNT;
	}

	@Nullable
	@Override
	public Packet m_58483_() {
		return getUpdatePacket();
	}

	/**
	 * Log and leaf queues read from the head by firstValidTarget.
	 */
	private record TreeTargets(Queue<BlockPos> logs, Queue<BlockPos> leaves) {
	}

	/**
	 * Drops rolled for one block, tied to the block they were rolled for.
	 */
	private record HarvestDrops(Block block, List<ItemStack> drops) {
	}

	/**
	 * A position, the plantable slot to take from, and the block state to place.
	 */
	private record PlantingTarget(BlockPos pos, int slot, BlockState state) {
	}
}
