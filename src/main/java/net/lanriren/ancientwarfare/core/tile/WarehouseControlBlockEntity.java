/*
 * Acts as a warehouse controller. It holds nine input slots whose contents are pushed into linked
 * storage blocks every tenth server tick. It also keeps an aggregated index (per-item totals,
 * per-item positions, capacity and slot counts) over the storage blocks inside its bounds that
 * resolve to it as controller. ensureIndex refreshes that index lazily, and most getters call it
 * first: it rescans membership when the WarehouseNetwork revision changes or every 20 ticks,
 * rereads storages marked by storageChanged, and audits every member every 200 ticks.
 * inventoryRevision rises on each index change and keys the cache in getFilteredEntries, while
 * exchange checks all requirements and deposits on per-storage copies before writing any storage.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.lanriren.ancientwarfare.core.block.WarehouseBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseEntry;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseItemKey;
import net.lanriren.ancientwarfare.core.common.warehouse.WarehouseSortType;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedArea;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteBoundsGeometry;
import net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu;

import org.jetbrains.annotations.Nullable;

public class WarehouseControlBlockEntity extends BlockEntity implements Container, MenuProvider, BoundedArea {
	public static final int INPUT_SLOT_COUNT = 9;
	/**
	 * Used by resetDefaultBounds: the default area spans DEFAULT_RADIUS blocks to each side (5
	 * wide), from 1 to DEFAULT_DEPTH blocks along the chosen direction, and DEFAULT_HEIGHT layers
	 * starting at the controller's own y.
	 */
	public static final int DEFAULT_RADIUS = 2;
	public static final int DEFAULT_DEPTH = 5;
	public static final int DEFAULT_HEIGHT = 4;
	/**
	 * Width limit handed to WorksiteBoundsGeometry both when adjusting bounds and when validating
	 * loaded bounds.
	 */
	public static final int MAX_BOUNDS_WIDTH = 16;

	private static final String MIN_TAG = "BoundsMin";
	private static final String MAX_TAG = "BoundsMax";

	/**
	 * Fixed-length input buffer; slots are replaced, never added or removed.
	 */
	private final NonNullList<ItemStack> inputItems = NonNullList.m_122780_(INPUT_SLOT_COUNT, ItemStack.f_41583_);
	/**
	 * Inclusive corners of the scanned area; containsWorkTarget treats both as inside.
	 */
	private BlockPos boundsMin;
	private BlockPos boundsMax;
	private int tickCounter;
	/**
	 * Storages found by the last membership scan, in ascending packed-position order, which
	 * findStorageBlocks and exchange inherit.
	 */
	private final Map<BlockPos, WarehouseStorageBlockEntity> members = new java.util.LinkedHashMap<>();
	/**
	 * Last entry lists per storage that totals, locations and the slot counters currently include;
	 * removeSnapshot subtracts exactly these.
	 */
	private final Map<BlockPos, List<WarehouseEntry>> snapshots = new java.util.HashMap<>();
	private final Map<BlockPos, Long> capacities = new java.util.HashMap<>();
	private final Map<BlockPos, Long> contentRevisions = new java.util.HashMap<>();
	/**
	 * Summed count per item key across all snapshots; keys whose count drops to zero or below are
	 * removed.
	 */
	private final Map<WarehouseItemKey, Long> totals = new java.util.LinkedHashMap<>();
	/**
	 * Positions of storages whose snapshot holds each key, used by extractFromStorage to visit
	 * only storages that hold it.
	 */
	private final Map<WarehouseItemKey, Set<BlockPos>> locations = new java.util.HashMap<>();
	/**
	 * Positions to reread on the next ensureIndex; cleared at the end of each pass.
	 */
	private final Set<BlockPos> dirtyStorages = new java.util.LinkedHashSet<>();
	/**
	 * Saved positions of member storages, kept while their chunk is unloaded so they can be
	 * counted as offline.
	 */
	private final Set<BlockPos> knownStorages = new java.util.LinkedHashSet<>();
	/**
	 * Long.MIN_VALUE forces the next ensureIndex to rescan membership.
	 */
	private long topologyRevision = Long.MIN_VALUE;
	private long inventoryRevision;
	private long nextMemberCheck;
	private long nextAudit;
	/**
	 * Stops ensureIndex from re-entering itself; a nested call returns at once and sees the index
	 * as it stands.
	 */
	private boolean updatingIndex;
	private List<WarehouseEntry> filteredCache = List.of();
	private String cachedSearch;
	private WarehouseSortType cachedSort;
	private boolean cachedDescending;
	/**
	 * Starts at -1 so the first query never matches, because inventoryRevision starts at 0 and
	 * only grows.
	 */
	private long cachedInventoryRevision = -1;
	/**
	 * occupiedSlots counts non-empty snapshot entries, one per entry; totalSlots adds capacity /
	 * 64 per storage.
	 */
	private int occupiedSlots;
	private int totalSlots;
	private int offlineStorages;
	private long totalCapacity;

	@Override
	public void m_142339_(Level level) {
		// Registration with WarehouseNetwork follows the superclass call.
		super.m_142339_(level);
		WarehouseNetwork.register(this);
	}

	@Override
	public void m_7651_() {
		// The network is told of the change for this level before the superclass call runs.
		WarehouseNetwork.changed(f_58857_);
		super.m_7651_();
	}

	public void storageChanged(WarehouseStorageBlockEntity storage) {
		// Only marks the position; the reread happens in the next ensureIndex, which skips
		// positions not present in members.
		dirtyStorages.add(storage.m_58899_());
	}

	public WarehouseControlBlockEntity(BlockPos pos, BlockState state) {
		super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.WAREHOUSE_CONTROL), pos, state);
		// Bounds are computed from the block state straight away, so the getters' null fallback is
		// rarely reached.
		resetDefaultBounds(pos, state);
	}

	/**
	 * The index is refreshed every tick, while inputs are deposited when the counter reaches 10,
	 * i.e. every tenth call.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, WarehouseControlBlockEntity warehouse) {
		warehouse.ensureIndex();
		if (++warehouse.tickCounter >= 10) {
			warehouse.tickCounter = 0;
			warehouse.depositInputs();
		}
	}

	/**
	 * A slot is rewritten only when insertion changed its count, and the container is marked
	 * changed once for the whole pass.
	 */
	public void depositInputs() {
		boolean changed = false;
		for (int slot = 0; slot < inputItems.size(); slot++) {
			ItemStack stack = inputItems.get(slot);
			if (stack.m_41619_()) {
				continue;
			}
			ItemStack remainder = insertIntoStorage(stack);
			if (remainder.m_41613_() != stack.m_41613_()) {
				inputItems.set(slot, remainder);
				changed = true;
			}
		}
		if (changed) {
			m_6596_();
		}
	}

	/**
	 * Works on a copy of the given stack, offering the remainder to each destination in order;
	 * returns the shared empty constant as soon as nothing is left, else the leftover.
	 */
	public ItemStack insertIntoStorage(ItemStack stack) {
		ItemStack remaining = stack.m_41777_();
		for (WarehouseStorageBlockEntity storage : this.destinations(stack)) {
			remaining = storage.insertStack(remaining);
			if (remaining.m_41619_()) {
				return ItemStack.f_41583_;
			}
		}
		return remaining;
	}

	private List<WarehouseStorageBlockEntity> destinations(ItemStack stack) {
		// Ordering uses a live getQuantity check on each storage rather than the indexed totals.
		return destinations(stack, findStorageBlocks(), storage -> storage.getQuantity(stack) > 0);
	}

	/**
	 * Builds the insertion order: storages whose filters match come first, then storages with no
	 * filters, and storages whose filters do not match are left out. Each group is stably sorted
	 * so storages where hasItem holds come first. Example: A filtered and matching but without the
	 * item, B unfiltered holding it, C filtered and not matching gives [A, B].
	 */
	private List<WarehouseStorageBlockEntity> destinations(ItemStack stack,
			List<WarehouseStorageBlockEntity> storages, java.util.function.Predicate<WarehouseStorageBlockEntity> hasItem) {
		List<WarehouseStorageBlockEntity> eligible = new ArrayList<>();
		List<WarehouseStorageBlockEntity> unfiltered = new ArrayList<>();
		for (WarehouseStorageBlockEntity storage : storages) {
			List<ItemStack> filters = storage.getFilters();
			if (filters.isEmpty()) {
				unfiltered.add(storage);
				continue;
			}
			// A filter slot counts only when it is not empty and ItemStack.m_150942_ accepts it
			// against the stack.
			if (filters.stream().anyMatch(filter -> !filter.m_41619_() && ItemStack.m_150942_(filter, stack))) {
				eligible.add(storage);
			}
		}
		Comparator<WarehouseStorageBlockEntity> existingFirst =
				Comparator.comparingInt(candidate -> hasItem.test(candidate) ? 0 : 1);
		eligible.sort(existingFirst);
		unfiltered.sort(existingFirst);
		eligible.addAll(unfiltered);
		return eligible;
	}

	/**
	 * Pulls up to one capped stack matching filter from the storages the index lists for its key.
	 */
	public ItemStack extractFromStorage(ItemStack filter, int amount) {
		if (filter.m_41619_() || amount <= 0) {
			return ItemStack.f_41583_;
		}
		// The request is capped by both m_6893_ and the filter's m_41741_; with both at 64, a
		// request of 100 becomes 64, and a first storage yielding 40 leaves 24 to ask of the next.
		amount = Math.min(amount, Math.min(m_6893_(), filter.m_41741_()));
		ensureIndex();
		ItemStack result = filter.m_41777_();
		result.m_41764_(0);
		Set<BlockPos> candidates = locations.getOrDefault(new WarehouseItemKey(filter), Set.of());
		// Iterates over a copy of the position set, so index changes during extraction cannot
		// disturb the loop; stale or unavailable positions are skipped.
		for (BlockPos position : new ArrayList<>(candidates)) {
			WarehouseStorageBlockEntity storage = members.get(position);
			if (storage == null || !isAvailable(storage)) {
				continue;
			}
			ItemStack extracted = storage.extractMatching(filter, amount - result.m_41613_());
			if (!extracted.m_41619_()) {
				result.m_41769_(extracted.m_41613_());
			}
			if (result.m_41613_() >= amount) {
				break;
			}
		}
		return result.m_41619_() ? ItemStack.f_41583_ : result;
	}

	/**
	 * Returns one page of copies of the filtered list. start is clamped to [0, size]; with 30
	 * entries, offset 25 and maxSlots 9, slots 0 to 4 are filled and 5 to 8 stay empty.
	 */
	public NonNullList<ItemStack> getDisplayItems(int maxSlots, String search, WarehouseSortType sortType,
			boolean descending, int offset) {
		List<WarehouseEntry> entries = getFilteredEntries(search, sortType, descending);
		NonNullList<ItemStack> display = NonNullList.m_122780_(maxSlots, ItemStack.f_41583_);
		int start = Math.max(0, Math.min(offset, entries.size()));
		for (int index = 0; index < maxSlots && (start + index) < entries.size(); index++) {
			display.set(index, entries.get(start + index).stack().m_41777_());
		}
		return display;
	}

	/**
	 * Sort order does not affect the size, but calling this with a sort other than the screen's
	 * replaces the single cached list.
	 */
	public int getDisplayItemCount(String search) {
		return getFilteredEntries(search, WarehouseSortType.NAME, false).size();
	}

	public int getCurrentStoredCount() {
		// Clamped so totals above Integer.MAX_VALUE do not wrap when narrowed.
		return (int) Math.min(Integer.MAX_VALUE, getTotalItemCount());
	}

	public int getCountOf(ItemStack filter) {
		return (int) Math.min(Integer.MAX_VALUE, getCountOfLong(filter));
	}

	public long getCountOfLong(ItemStack filter) {
		ensureIndex();
		// An empty filter yields 0 without building a key.
		return filter.m_41619_() ? 0 : totals.getOrDefault(new WarehouseItemKey(filter), 0L);
	}

	public long getInventoryRevision() {
		ensureIndex();
		return inventoryRevision;
	}

	public long getTotalItemCount() {
		ensureIndex();
		return totals.values().stream().mapToLong(Long::longValue).sum();
	}

	public int getOccupiedSlotCount() {
		ensureIndex();
		return occupiedSlots;
	}

	public int getTotalSlotCount() {
		ensureIndex();
		return totalSlots;
	}

	public int getOfflineStorageCount() {
		ensureIndex();
		return offlineStorages;
	}

	public long getTotalCapacity() {
		ensureIndex();
		return totalCapacity;
	}

	public int getMaxStorageCount() {
		return (int) Math.min(Integer.MAX_VALUE, getTotalCapacity());
	}

	/**
	 * A result is reused while the revision, the normalized search, the sort and the direction all
	 * match the previous call; null search is treated as empty.
	 */
	public List<WarehouseEntry> getFilteredEntries(String search, WarehouseSortType sortType, boolean descending) {
		ensureIndex();
		String searchTerm = search == null ? "" : search.toLowerCase(Locale.ROOT).trim();
		if (cachedInventoryRevision == inventoryRevision && searchTerm.equals(cachedSearch) && sortType == cachedSort
				&& descending == cachedDescending) {
			return filteredCache;
		}
		List<WarehouseEntry> items = new ArrayList<>();
		for (Map.Entry<WarehouseItemKey, Long> entry : totals.entrySet()) {
			ItemStack prototype = entry.getKey().stack();
			if (matchesSearch(prototype, searchTerm)) {
				items.add(new WarehouseEntry(prototype, entry.getValue()));
			}
		}
		// COUNT sorts by count, then by display name as written; any other sort type uses the
		// lower-cased name. Descending reverses the tiebreak as well.
		Comparator<WarehouseEntry> comparator = sortType == WarehouseSortType.COUNT
				? Comparator.<WarehouseEntry>comparingLong(WarehouseEntry::count).thenComparing(item -> item.stack().m_41786_().getString())
				: Comparator.comparing(item -> item.stack().m_41786_().getString().toLowerCase(Locale.ROOT));
		if (descending) {
			comparator = comparator.reversed();
		}
		items.sort(comparator);
		cachedSearch = searchTerm;
		cachedSort = sortType;
		cachedDescending = descending;
		cachedInventoryRevision = inventoryRevision;
		// Stored as an immutable copy, so callers cannot change the cached list.
		filteredCache = List.copyOf(items);
		return filteredCache;
	}

	private boolean matchesSearch(ItemStack stack, String searchTerm) {
		if (searchTerm.isEmpty()) {
			return true;
		}
		String name = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
		String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString().toLowerCase(Locale.ROOT);
		if (searchTerm.startsWith("@")) {
			return itemId.contains(searchTerm.substring(1));
		}
		return name.contains(searchTerm) || itemId.contains(searchTerm);
	}

	public List<WarehouseStorageBlockEntity> findStorageBlocks() {
		ensureIndex();
		// Availability is checked again here because the world may have changed since the last
		// membership scan.
		return members.values().stream().filter(this::isAvailable).toList();
	}

	/**
	 * A storage counts only if a level is set, its m_58901_ is false, its position passes the
	 * level's m_46805_, the level holds this same object there, and its membership names this
	 * controller's position.
	 */
	private boolean isAvailable(WarehouseStorageBlockEntity storage) {
		return f_58857_ != null && !storage.m_58901_() && f_58857_.m_46805_(storage.m_58899_())
				&& f_58857_.m_7702_(storage.m_58899_()) == storage
				&& f_58858_.equals(storage.getMembership().getControllerPos());
	}

	private void ensureIndex() {
		// Does nothing without a level, when f_46443_ is set, or while a refresh is already
		// running.
		if (f_58857_ == null || f_58857_.f_46443_ || updatingIndex) {
			return;
		}
		updatingIndex = true;
		try {
			long now = f_58857_.m_46467_();
			long topology = WarehouseNetwork.revision(f_58857_);
			// Membership is rebuilt when the network revision differs from the stored one or the
			// 20-tick check interval has passed.
			if (topology != topologyRevision || now >= nextMemberCheck) {
				Set<BlockPos> previousKnown = new LinkedHashSet<>(knownStorages);
				Map<BlockPos, WarehouseStorageBlockEntity> found = new LinkedHashMap<>();
				List<BlockEntity> loaded = WarehouseNetwork.loadedEntities(f_58857_, getBoundsMin(), getBoundsMax());
				// Sorting by packed position makes member order independent of the order
				// WarehouseNetwork returns entities in.
				loaded.sort(Comparator.comparingLong(loadedEntity -> loadedEntity.m_58899_().m_121878_()));
				for (BlockEntity entity : loaded) {
					if (entity instanceof WarehouseStorageBlockEntity storage
							&& storage.getMembership().findController(storage) == this) {
						found.put(storage.m_58899_(), storage);
						knownStorages.add(storage.m_58899_());
					}
				}
				// Storages no longer found have their counts taken out of the index before members
				// is replaced.
				for (BlockPos old : new ArrayList<>(snapshots.keySet())) {
					if (!found.containsKey(old)) {
						removeSnapshot(old);
					}
				}
				for (var entry : found.entrySet()) {
					// A position whose object is new or replaced is marked dirty so its contents
					// are read below.
					if (members.get(entry.getKey()) != entry.getValue()) {
						dirtyStorages.add(entry.getKey());
					}
				}
				members.clear();
				members.putAll(found);
				int offline = 0;
				// Prunes known positions: those outside the bounds are dropped, those whose chunk
				// fails m_46805_ stay and count as offline, and loaded ones not found are dropped.
				// Example: loaded-and-found A, unloaded B and loaded-missing C give offline 1 and
				// leave {A, B}.
				for (BlockPos known : new ArrayList<>(knownStorages)) {
					if (!containsWorkTarget(known)) {
						knownStorages.remove(known);
						continue;
					}
					if (!f_58857_.m_46805_(known)) {
						offline++;
					} else if (!found.containsKey(known)) {
						knownStorages.remove(known);
					}
				}
				if (offline != offlineStorages) {
					offlineStorages = offline;
					// A change in the offline count bumps the revision so cached views refresh.
					inventoryRevision++;
				}
				topologyRevision = WarehouseNetwork.revision(f_58857_);
				nextMemberCheck = now + 20;
				// The block entity is marked for saving only when the persisted position set
				// actually changed.
				if (!previousKnown.equals(knownStorages)) {
					m_6596_();
				}
			}
			if (now >= nextAudit) {
				// The periodic audit rereads every member, catching content changes never reported
				// through storageChanged.
				dirtyStorages.addAll(members.keySet());
				nextAudit = now + 200;
			}
			for (BlockPos position : new ArrayList<>(dirtyStorages)) {
				WarehouseStorageBlockEntity storage = members.get(position);
				if (storage == null || !isAvailable(storage)) {
					continue;
				}
				List<WarehouseEntry> current = storage.copyEntries();
				List<WarehouseEntry> previous = snapshots.get(position);
				long capacity = storage.getItemCapacity();
				long contentRevision = storage.getContentsRevision();
				// When entries and capacity are unchanged, only a moved content revision is
				// recorded and bumps inventoryRevision; totals are left alone.
				if (previous != null && sameEntries(previous, current)
						&& capacities.getOrDefault(position, -1L) == capacity) {
					if (contentRevisions.getOrDefault(position, Long.MIN_VALUE) != contentRevision) {
						contentRevisions.put(position, contentRevision);
						inventoryRevision++;
					}
					continue;
				}
				// Otherwise the old snapshot is subtracted and the new one added, keeping totals
				// equal to the sum of all snapshots.
				removeSnapshot(position);
				snapshots.put(position, current);
				capacities.put(position, capacity);
				contentRevisions.put(position, contentRevision);
				totalCapacity += capacity;
				// Integer division: a capacity of 100 adds 1 slot, 63 adds none.
				totalSlots += capacity / 64;
				for (WarehouseEntry entry : current) {
					if (entry.stack().m_41619_() || entry.count() <= 0) {
						continue;
					}
					occupiedSlots++;
					WarehouseItemKey key = new WarehouseItemKey(entry.stack());
					totals.merge(key, entry.count(), Long::sum);
					locations.computeIfAbsent(key, ignored -> new java.util.LinkedHashSet<>()).add(position);
				}
				inventoryRevision++;
			}
			// Skipped, unavailable positions are dropped too; a later rescan or audit marks them
			// again.
			dirtyStorages.clear();
		}
		finally {
			updatingIndex = false;
		}
	}

	/**
	 * Exact reverse of the additions in ensureIndex, and a no-op for a position without a
	 * snapshot.
	 */
	private void removeSnapshot(BlockPos position) {
		List<WarehouseEntry> old = snapshots.remove(position);
		if (old == null) {
			return;
		}
		long capacity = capacities.getOrDefault(position, 0L);
		capacities.remove(position);
		contentRevisions.remove(position);
		totalCapacity -= capacity;
		totalSlots -= capacity / 64;
		for (WarehouseEntry entry : old) {
			if (entry.stack().m_41619_() || entry.count() <= 0) {
				continue;
			}
			occupiedSlots--;
			WarehouseItemKey key = new WarehouseItemKey(entry.stack());
			long remaining = totals.getOrDefault(key, 0L) - entry.count();
			if (remaining <= 0) {
				totals.remove(key);
			}
			else {
				totals.put(key, remaining);
			}
			Set<BlockPos> slots = locations.get(key);
			if (slots != null) {
				slots.remove(position);
				if (slots.isEmpty()) {
					locations.remove(key);
				}
			}
		}
		inventoryRevision++;
	}

	/**
	 * Order-sensitive: the same items in a different order count as different.
	 */
	private static boolean sameEntries(List<WarehouseEntry> first, List<WarehouseEntry> second) {
		if (first.size() != second.size()) {
			return false;
		}
		for (int i = 0; i < first.size(); i++) {
			if (first.get(i).count() != second.get(i).count()
					|| !ItemStack.m_150942_(first.get(i).stack(), second.get(i).stack())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Atomically takes requirements and adds deposits on simulated copies of each storage,
	 * returning false on the first shortfall; only when everything fits and simulate is false are
	 * changed storages rewritten.
	 */
	public boolean exchange(List<ItemStack> requirements, List<ItemStack> deposits, boolean simulate) {
		if (f_58857_ == null || f_58857_.f_46443_) {
			return false;
		}
		List<WarehouseStorageBlockEntity> storages = findStorageBlocks();
		Map<WarehouseItemKey, Long> requiredTotals = new java.util.HashMap<>();
		for (ItemStack required : requirements) {
			if (!required.m_41619_()) {
				requiredTotals.merge(new WarehouseItemKey(required), (long) required.m_41613_(), Long::sum);
			}
		}
		// Fast rejection against the indexed totals before per-storage copies are built.
		for (Map.Entry<WarehouseItemKey, Long> required : requiredTotals.entrySet()) {
			if (totals.getOrDefault(required.getKey(), 0L) < required.getValue()) {
				return false;
			}
		}
		// copies.get(i) mirrors storages.get(i); deposits and the final write-back rely on this
		// index alignment.
		List<Map<WarehouseItemKey, Long>> copies = new ArrayList<>();
		for (WarehouseStorageBlockEntity storage : storages) {
			Map<WarehouseItemKey, Long> copy = new java.util.LinkedHashMap<>();
			for (WarehouseEntry entry : storage.copyEntries()) {
				copy.put(new WarehouseItemKey(entry.stack()), entry.count());
			}
			copies.add(copy);
		}
		for (ItemStack required : requirements) {
			long missing = required.m_41613_();
			// A negative required count fails the whole exchange.
			if (missing < 0) {
				return false;
			}
			WarehouseItemKey key = new WarehouseItemKey(required);
			for (Map<WarehouseItemKey, Long> inventory : copies) {
				long available = inventory.getOrDefault(key, 0L);
				long moved = Math.min(missing, available);
				// Keys taken to zero are removed, so the copies never hold zero counts.
				if (available == moved) {
					inventory.remove(key);
				}
				else {
					inventory.put(key, available - moved);
				}
				missing -= moved;
			}
			if (missing != 0) {
				return false;
			}
		}
		for (ItemStack deposit : deposits) {
			if (deposit.m_41619_()) {
				continue;
			}
			long remaining = deposit.m_41613_();
			WarehouseItemKey key = new WarehouseItemKey(deposit);
			for (WarehouseStorageBlockEntity destination :
					destinations(deposit, storages, candidate -> copies.get(storages.indexOf(candidate)).getOrDefault(key, 0L) > 0L)) {
				Map<WarehouseItemKey, Long> inventory = copies.get(storages.indexOf(destination));
				long occupied = inventory.values().stream().mapToLong(Long::longValue).sum();
				// Free space is capacity minus every count in the copy; capacity 256 with 200 held
				// allows 56.
				long moved = Math.min(remaining, Math.max(0, destination.getItemCapacity() - occupied));
				if (moved > 0) {
					inventory.merge(key, moved, Long::sum);
				}
				remaining -= moved;
				if (remaining == 0L) {
					break;
				}
			}
			if (remaining != 0) {
				return false;
			}
		}
		if (!simulate) {
			for (int i = 0; i < storages.size(); i++) {
				List<WarehouseEntry> entries = new ArrayList<>();
				for (var entry : copies.get(i).entrySet()) {
					entries.add(new WarehouseEntry(entry.getKey().stack(), entry.getValue()));
				}
				// Storages whose simulated contents equal their current entries are not rewritten.
				if (!sameEntries(storages.get(i).copyEntries(), entries)) {
					storages.get(i).replaceEntries(entries);
				}
			}
		}
		return true;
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

	/**
	 * A null result from WorksiteBoundsGeometry.adjust rejects the change and leaves everything as
	 * is. On success the next ensureIndex rescans, the network is notified, the chunk is flagged
	 * through m_8092_ and a block update with flag 3 is sent.
	 */
	public void adjustBounds(int minXDelta, int maxXDelta, int minZDelta, int maxZDelta) {
		WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjust(f_58858_, getBoundsMin(),
				getBoundsMax(), MAX_BOUNDS_WIDTH, minXDelta, maxXDelta, minZDelta, maxZDelta);
		if (adjusted == null) {
			return;
		}
		boundsMin = adjusted.min();
		boundsMax = adjusted.max();
		topologyRevision = Long.MIN_VALUE;
		WarehouseNetwork.changed(f_58857_);
		m_6596_();
		if (f_58857_ != null) {
			if (f_58857_ instanceof ServerLevel serverLevel) {
				serverLevel.m_46745_(f_58858_).m_8092_(true);
			}
			f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
		}
	}

	@Override
	public boolean containsWorkTarget(BlockPos pos) {
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
				&& pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
				&& pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
	}

	/**
	 * Direction comes from the FACING property through m_122424_, or SOUTH if the state has none.
	 * For a controller at (0,64,0) whose near and far ends lie at z 1 and z 5, the bounds become
	 * (-2,64,1) to (2,67,5).
	 */
	private void resetDefaultBounds(BlockPos pos, BlockState state) {
		Direction facing = state.m_61138_(WarehouseBlock.FACING) ? state.m_61143_(WarehouseBlock.FACING).m_122424_() : Direction.SOUTH;
		BlockPos near = pos.m_121945_(facing);
		BlockPos far = pos.m_5484_(facing, DEFAULT_DEPTH);
		int minY = pos.m_123342_();
		int maxY = pos.m_123342_() + DEFAULT_HEIGHT - 1;
		if (facing.m_122434_() == Direction.Axis.Z) {
			boundsMin = new BlockPos(pos.m_123341_() - DEFAULT_RADIUS, minY, Math.min(near.m_123343_(), far.m_123343_()));
			boundsMax = new BlockPos(pos.m_123341_() + DEFAULT_RADIUS, maxY, Math.max(near.m_123343_(), far.m_123343_()));
		}
		else {
			boundsMin = new BlockPos(Math.min(near.m_123341_(), far.m_123341_()), minY, pos.m_123343_() - DEFAULT_RADIUS);
			boundsMax = new BlockPos(Math.max(near.m_123341_(), far.m_123341_()), maxY, pos.m_123343_() + DEFAULT_RADIUS);
		}
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		// Saves input slots, bounds as packed longs and the known storage positions.
		ContainerHelper.m_18973_(tag, inputItems);
		tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
		tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
		tag.m_128388_("KnownWarehouseStorages",
				knownStorages.stream().mapToLong(BlockPos::m_121878_).toArray());
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		ContainerHelper.m_18980_(tag, inputItems);
		boolean hasMin = tag.m_128441_(MIN_TAG);
		boolean hasMax = tag.m_128441_(MAX_TAG);
		if (hasMin && hasMax) {
			boundsMin = BlockPos.m_122022_(tag.m_128454_(MIN_TAG));
			boundsMax = BlockPos.m_122022_(tag.m_128454_(MAX_TAG));
			if ((f_58857_ == null || !f_58857_.f_46443_)
					&& !WorksiteBoundsGeometry.hasValidSize(boundsMin, boundsMax, MAX_BOUNDS_WIDTH)) {
				resetDefaultBounds(f_58858_, m_58900_());
			}
		}
		knownStorages.clear();
		for (long position : tag.m_128467_("KnownWarehouseStorages")) {
			knownStorages.add(BlockPos.m_122022_(position));
		}
		members.clear();
		snapshots.clear();
		capacities.clear();
		contentRevisions.clear();
		totals.clear();
		locations.clear();
		dirtyStorages.clear();
		offlineStorages = totalSlots = occupiedSlots = 0;
		totalCapacity = 0L;
		topologyRevision = Long.MIN_VALUE;
		inventoryRevision++;
		WarehouseNetwork.changed(f_58857_);
	}

	@Nullable
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	@Override
	public CompoundTag m_5995_() {
		CompoundTag tag = super.m_5995_();
		tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
		tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
		return tag;
	}

	public void handleUpdateTag(CompoundTag tag) {
		// Client updates go through the full load path, which also clears the local index.
		m_142466_(tag);
	}

	@Override
	public int m_6643_() {
		return inputItems.size();
	}

	@Override
	public boolean m_7983_() {
		return inputItems.stream().allMatch(ItemStack::m_41619_);
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return slot >= 0 && slot < inputItems.size() ? inputItems.get(slot) : ItemStack.f_41583_;
	}

	@Override
	public ItemStack m_7407_(int slot, int amount) {
		ItemStack removed = slot < 0 || slot >= inputItems.size() ? ItemStack.f_41583_ : ContainerHelper.m_18969_(inputItems, slot, amount);
		if (!removed.m_41619_()) {
			m_6596_();
		}
		return removed;
	}

	@Override
	public ItemStack m_8016_(int slot) {
		return slot >= 0 && slot < inputItems.size() ? ContainerHelper.m_18966_(inputItems, slot) : ItemStack.f_41583_;
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		if (slot < 0 || slot >= inputItems.size()) {
			return;
		}
		// The caller's stack object is stored, so the clamp below changes that same stack.
		inputItems.set(slot, stack);
		if (!stack.m_41619_() && stack.m_41613_() > Math.min(m_6893_(), stack.m_41741_())) {
			stack.m_41764_(Math.min(m_6893_(), stack.m_41741_()));
		}
		m_6596_();
	}

	@Override
	public boolean m_6542_(Player player) {
		return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
				&& player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D) <= 64.0D;
	}

	@Override
	public void m_6211_() {
		inputItems.clear();
		m_6596_();
	}

	@Override
	public Component m_5446_() {
		return Component.m_237115_("container.ancientwarfare.warehouse_control");
	}

	@Override
	public @org.jetbrains.annotations.Nullable AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
		return new WarehouseControlMenu(containerId, playerInventory, f_58858_);
	}

	@Nullable
	public Packet m_58483_() {
		return getUpdatePacket();
	}
}
