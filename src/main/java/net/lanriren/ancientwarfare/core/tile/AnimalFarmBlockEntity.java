/*
 * Runs an animal-farm worksite that keeps a 38-slot inventory, a rectangular work area and a
 * per-type adult animal limit. Worker visits and energy ticks add stored energy, and
 * processStoredEnergy spends it in fixed-cost units. Each unit runs the first action that
 * succeeds, in the order shear, milk, cull, breed, pick up drops. A cull arms a counter, so that
 * later animal-drop pickups may gain random bonus items from the upgrade-slot level. Bounds
 * default from the block's facing on first use and are saved with the inventory and limits; the
 * bounds and limits also go into the client update tag.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.block.AutomationWorksiteBlock;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedWorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteBoundsGeometry;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgradeHelper;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmBoundsMenu;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmControlMenu;
import net.lanriren.ancientwarfare.core.menu.AnimalFarmMenu;

import org.jetbrains.annotations.Nullable;

public class AnimalFarmBlockEntity extends BasicWorksiteBlockEntity implements Container, MenuProvider, BoundedWorkSite {
	/**
	 * The four slot ranges are contiguous: 0–26 output, 27–29 food, 30–32 tools and 33–37
	 * upgrades. SLOT_COUNT must equal 27+3+3+5=38, because the container methods treat every slot
	 * from 33 up to SLOT_COUNT as an upgrade slot.
	 */
	public static final int MAIN_SLOT_START = 0;
	public static final int MAIN_SLOT_COUNT = 27;
	public static final int FOOD_SLOT_START = 27;
	public static final int FOOD_SLOT_COUNT = 3;
	public static final int TOOL_SLOT_START = 30;
	public static final int TOOL_SLOT_COUNT = 3;
	public static final int UPGRADE_SLOT_START = 33;
	public static final int UPGRADE_SLOT_COUNT = 5;
	public static final int SLOT_COUNT = 38;
	/**
	 * These give the default footprint: 2 blocks either side of the block, running from 1 to 5
	 * blocks in front of it, which makes a 5 by 5 area.
	 */
	public static final int DEFAULT_RADIUS = 2;
	public static final int DEFAULT_DEPTH = 5;
	public static final int MAX_BOUNDS_WIDTH = 16;
	/**
	 * The same keys are written by both the save and the update tag, and the load method reads
	 * them back.
	 */
	private static final String MIN_TAG = "BoundsMin";
	private static final String MAX_TAG = "BoundsMax";
	private static final String ANIMAL_LIMITS_TAG = "AnimalLimits";
	/**
	 * Base energy for one action before upgrades adjust it. A visit adds WORKER_ENERGY_PER_VISIT
	 * scaled by effectiveness; for example, 0.5 gives 800, which covers 8 actions at cost 100.
	 */
	private static final int WORK_COST = 100;
	private static final int WORKER_ENERGY_PER_VISIT = 1_600;
	/**
	 * Only these ids are checked for culling, in array order; an id the entity registry does not
	 * contain is skipped.
	 */
	public static final ResourceLocation[] SUPPORTED_ANIMAL_TYPES = new ResourceLocation[] {
			entityId("cow"),
			entityId("mooshroom"),
			entityId("sheep"),
			entityId("pig"),
			entityId("chicken"),
			entityId("rabbit"),
			entityId("bee"),
			entityId("turtle"),
			entityId("panda"),
			entityId("fox"),
			entityId("goat"),
			entityId("frog"),
			entityId("camel"),
			entityId("sniffer"),
			entityId("hoglin"),
			entityId("strider"),
			entityId("horse"),
			entityId("donkey"),
			entityId("mule"),
			entityId("llama"),
			entityId("trader_llama"),
			entityId("cat"),
			entityId("ocelot"),
			entityId("wolf"),
			entityId("axolotl")
	};

	private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
	/**
	 * A type with no entry has a limit of 0, so findCullTarget treats every adult of that type as
	 * over the limit.
	 */
	private final Map<ResourceLocation, Integer> animalLimits = new HashMap<>();
	/**
	 * Both bounds stay null until resetDefaultBounds runs, and the getters fill them lazily so
	 * callers never see null.
	 */
	private BlockPos boundsMin;
	private BlockPos boundsMax;
	/**
	 * Number of further bonus-eligible drop pickups. Each cull raises it to at least 4, and it
	 * drops by one each time a drop is checked while the looting level is above 0.
	 */
	private int cullLootingPickups;

	public AnimalFarmBlockEntity(BlockPos pos, BlockState state) {
		super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.ANIMAL_FARM), pos, state);
		resetDefaultBounds(pos, state);
	}

	@Override
	public NpcWorkType getWorkType() {
		return NpcWorkType.FARMING;
	}

	@Override
	public String getDescriptionId() {
		return "block.ancientwarfare.animal_farm";
	}

	/**
	 * Gives false on the client. On the server, each finder reports work only when its tool, food
	 * or target condition holds.
	 */
	@Override
	public boolean hasWork() {
		if (f_58857_ == null || f_58857_.f_46443_)
			return false;
		return findShearTarget().isPresent()
				|| findMilkTarget().isPresent()
				|| findCullTarget().isPresent()
				|| findBreedPair().isPresent()
				|| findPickup().isPresent();
	}

	@Override
	public void addEnergyFromWorker(WorkerAccess worker) {
		// The visit is ignored on the client or when the worker cannot do farming work.
		if (f_58857_ == null || f_58857_.f_46443_ || !worker.canWorkAt(getWorkType()))
			return;
		// Math.max(1, …) ensures every counted visit adds at least 1 energy, even at near-zero
		// effectiveness, and the total is capped at getMaxEnergy().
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
	 * Runs at most 4 actions per call and charges energy only after an action succeeds. A failed
	 * action ends the loop and keeps the energy. For example, 1000 stored at cost 100 runs 4
	 * actions and leaves 600.
	 */
	private void processStoredEnergy() {
		int workCost = getEffectiveWorkCost();
		for (int processed = 0; storedEnergy >= workCost && processed < 4; processed++) {
			if (!processNextAction())
				break;
			storedEnergy -= workCost;
		}
	}

	private int getEffectiveWorkCost() {
		return WorksiteUpgradeHelper.adjustedWorkCost(WORK_COST, this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
	}

	/**
	 * Short-circuit evaluation fixes the priority, so breeding runs only when no shear, milk or
	 * cull target qualifies.
	 */
	private boolean processNextAction() {
		return tryShear() || tryMilk() || tryCull() || tryBreed() || tryPickup();
	}

	/**
	 * Needs a matching tool in a tool slot, but the tool stack is not shrunk. Only m_5851_ on the
	 * sheep is called, with SoundSource.BLOCKS.
	 */
	private boolean tryShear() {
		Optional<Sheep> target = findShearTarget();
		Optional<Integer> shearsSlot = findToolSlot(stack -> stack.m_150930_(Items.f_42574_));
		if (target.isEmpty() || shearsSlot.isEmpty())
			return false;
		target.get().m_5851_(SoundSource.BLOCKS);
		m_6596_();
		return true;
	}

	/**
	 * Uses up one item from the matched tool slot and adds one f_42455_ item. Whatever does not
	 * fit in the output slots drops at the cow's position.
	 */
	private boolean tryMilk() {
		Optional<Cow> target = findMilkTarget();
		Optional<Integer> bucketSlot = findToolSlot(stack -> stack.m_150930_(Items.f_42446_));
		if (target.isEmpty() || bucketSlot.isEmpty())
			return false;
		items.get(bucketSlot.get()).m_41774_(1);
		insertOrDrop(target.get().m_20183_(), new ItemStack(Items.f_42455_));
		m_6596_();
		return true;
	}

	/**
	 * Both animals pass through m_27595_(null) before the first calls m_27563_ with the second.
	 * The food slot loses 2 items, which is why findFoodSlot requires at least 2.
	 */
	private boolean tryBreed() {
		Optional<BreedPair> pair = findBreedPair();
		if (pair.isEmpty() || !(f_58857_ instanceof ServerLevel serverLevel))
			return false;
		BreedPair target = pair.get();
		target.first.m_27595_(null);
		target.second.m_27595_(null);
		target.first.m_27563_(serverLevel, target.second);
		items.get(target.foodSlot).m_41774_(2);
		m_6596_();
		return true;
	}

	/**
	 * Works on a copy of the entity's stack, so the ground item changes only after insertion. If
	 * nothing moved, it gives false and no energy is spent. If everything fit, the entity is
	 * removed; otherwise its stack is replaced by the remainder.
	 */
	private boolean tryPickup() {
		Optional<ItemEntity> target = findPickup();
		if (target.isEmpty())
			return false;
		ItemEntity item = target.get();
		ItemStack stack = item.m_32055_().m_41777_();
		applyCullLootingBonus(stack);
		ItemStack remaining = insertStack(stack);
		if (remaining.m_41613_() == stack.m_41613_())
			return false;
		if (remaining.m_41619_())
			item.m_146870_();
		else
			item.m_32045_(remaining);
		return true;
	}

	/**
	 * Deals damage equal to the animal's m_21233_() plus 1 through the level's damage sources. The
	 * counter is set to at least 4 right away, before any drops exist.
	 */
	private boolean tryCull() {
		Optional<Animal> target = findCullTarget();
		if (target.isEmpty() || !(f_58857_ instanceof ServerLevel serverLevel))
			return false;
		Animal animal = target.get();
		cullLootingPickups = Math.max(cullLootingPickups, 4);
		animal.m_6469_(serverLevel.m_269111_().m_269264_(), animal.m_21233_() + 1F);
		return true;
	}

	/**
	 * Each looting level is an independent 50% roll for one extra item. For example, level 3 adds
	 * 0 to 3 items, 1.5 on average. Stacks that are not animal drops, or a level of 0, leave both
	 * the stack and the counter untouched.
	 */
	private void applyCullLootingBonus(ItemStack stack) {
		if (cullLootingPickups <= 0 || !isAnimalDrop(stack))
			return;
		int looting = WorksiteUpgradeHelper.getEnchantedToolsLevel(this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
		if (looting <= 0)
			return;
		int bonus = 0;
		for (int i = 0; i < looting; i++) {
			if (f_58857_.f_46441_.m_188501_() < 0.5F)
				bonus++;
		}
		if (bonus > 0)
			stack.m_41769_(bonus);
		cullLootingPickups--;
	}

	/**
	 * Gives empty when no matching tool is present, so hasWork never reports shearing that
	 * tryShear could not do. Otherwise it picks the first sheep passing m_6220_.
	 */
	private Optional<Sheep> findShearTarget() {
		if (findToolSlot(stack -> stack.m_150930_(Items.f_42574_)).isEmpty())
			return Optional.empty();
		return f_58857_.m_6443_(Sheep.class, workAabb(), Sheep::m_6220_).stream().findFirst();
	}

	/**
	 * Only live cows for which m_6162_ is false qualify, and only while a matching tool is
	 * present.
	 */
	private Optional<Cow> findMilkTarget() {
		if (findToolSlot(stack -> stack.m_150930_(Items.f_42446_)).isEmpty())
			return Optional.empty();
		return f_58857_.m_6443_(Cow.class, workAabb(), cow -> cow.m_6084_() && !cow.m_6162_()).stream().findFirst();
	}

	/**
	 * Checks every unordered pair of candidates once, with the second index starting after the
	 * first. Candidates are live, with m_146764_() at 0 and m_5957_() true. The first pair of the
	 * same type with a shared food slot wins.
	 */
	private Optional<BreedPair> findBreedPair() {
		List<Animal> animals = f_58857_.m_6443_(Animal.class, workAabb(),
				animal -> animal.m_6084_() && animal.m_146764_() == 0 && animal.m_5957_());
		for (int firstIndex = 0; firstIndex < animals.size(); firstIndex++) {
			Animal first = animals.get(firstIndex);
			for (int secondIndex = firstIndex + 1; secondIndex < animals.size(); secondIndex++) {
				Animal second = animals.get(secondIndex);
				if (!canBreedTogether(first, second))
					continue;
				Optional<Integer> foodSlot = findFoodSlot(first, second);
				if (foodSlot.isPresent())
					return Optional.of(new BreedPair(first, second, foodSlot.get()));
			}
		}
		return Optional.empty();
	}

	/**
	 * Same entity type and both m_5957_() true; first != second rules out pairing an animal with
	 * itself.
	 */
	private boolean canBreedTogether(Animal first, Animal second) {
		return first != second
				&& first.m_6095_() == second.m_6095_()
				&& first.m_5957_()
				&& second.m_5957_();
	}

	/**
	 * Takes the first live item entity whose stack isAnimalDrop accepts, whether or not there is
	 * room for it.
	 */
	private Optional<ItemEntity> findPickup() {
		return f_58857_.m_6443_(ItemEntity.class, workAabb(), item -> item.m_6084_() && isAnimalDrop(item.m_32055_())).stream().findFirst();
	}

	/**
	 * For each type, it counts live adults in the area and culls only when the count exceeds the
	 * limit. For example, with a limit of 3 and 5 adults, each action picks one adult for which
	 * m_27593_ is false, until 3 remain.
	 */
	private Optional<Animal> findCullTarget() {
		for (ResourceLocation animalType : SUPPORTED_ANIMAL_TYPES) {
			if (!BuiltInRegistries.f_256780_.m_7804_(animalType))
				continue;
			EntityType<?> entityType = BuiltInRegistries.f_256780_.m_7745_(animalType);
			List<Animal> adults = f_58857_.m_142425_(EntityTypeTest.m_156916_(Animal.class), workAabb(),
					candidate -> candidate.m_6095_() == entityType && candidate.m_6084_() && !candidate.m_6162_());
			if (adults.size() <= getAnimalLimit(animalType))
				continue;
			for (Animal animal : adults) {
				if (!animal.m_27593_())
					return Optional.of(animal);
			}
		}
		return Optional.empty();
	}

	/**
	 * The slot needs at least 2 items, because tryBreed uses up exactly 2, and both animals must
	 * accept the stack.
	 */
	private Optional<Integer> findFoodSlot(Animal first, Animal second) {
		for (int slot = FOOD_SLOT_START; slot < FOOD_SLOT_START + FOOD_SLOT_COUNT; slot++) {
			ItemStack stack = items.get(slot);
			if (stack.m_41613_() >= 2 && first.m_6898_(stack) && second.m_6898_(stack))
				return Optional.of(slot);
		}
		return Optional.empty();
	}

	/**
	 * Gives the first non-empty tool slot the predicate accepts, scanning slots 30 to 32.
	 */
	private Optional<Integer> findToolSlot(StackPredicate predicate) {
		for (int slot = TOOL_SLOT_START; slot < TOOL_SLOT_START + TOOL_SLOT_COUNT; slot++) {
			ItemStack stack = items.get(slot);
			if (!stack.m_41619_() && predicate.test(stack))
				return Optional.of(slot);
		}
		return Optional.empty();
	}

	/**
	 * The box spans min to max+1 on x and z, and from min y to max y+3. With default bounds at the
	 * block's y, it covers the 3 layers starting at that y.
	 */
	private AABB workAabb() {
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		return new AABB(min.m_123341_(), min.m_123342_(), min.m_123343_(), max.m_123341_() + 1.0D, max.m_123342_() + 3.0D, max.m_123343_() + 1.0D);
	}

	/**
	 * An empty stack always gives false. An item counts if any animal in the area accepts it, or
	 * if it matches the tag or the fixed list. Without a level, only the tag and the list apply.
	 */
	public boolean isFoodItem(ItemStack stack) {
		return !stack.m_41619_() && (f_58857_ != null
				&& f_58857_.m_6443_(Animal.class, workAabb(), animal -> animal.m_6898_(stack)).size() > 0
				|| stack.m_204117_(ItemTags.f_13149_)
				|| stack.m_150930_(Items.f_42405_)
				|| stack.m_150930_(Items.f_42404_)
				|| stack.m_150930_(Items.f_42578_)
				|| stack.m_150930_(Items.f_42577_)
				|| stack.m_150930_(Items.f_271133_)
				|| stack.m_150930_(Items.f_42619_)
				|| stack.m_150930_(Items.f_42677_)
				|| stack.m_150930_(Items.f_42620_)
				|| stack.m_150930_(Items.f_42732_)
				|| stack.m_150930_(Items.f_42733_)
				|| stack.m_150930_(Items.f_42410_)
				|| stack.m_150930_(Items.f_42436_)
				|| stack.m_150930_(Items.f_42437_)
				|| stack.m_150930_(Items.f_41939_)
				|| stack.m_150930_(Items.f_42129_)
				|| stack.m_150930_(Items.f_41867_)
				|| stack.m_150930_(Items.f_41911_)
				|| stack.m_150930_(Items.f_41982_)
				|| stack.m_150930_(Items.f_42780_)
				|| stack.m_150930_(Items.f_151079_)
				|| stack.m_150930_(Items.f_42518_)
				|| stack.m_150930_(Items.f_42526_)
				|| stack.m_150930_(Items.f_42527_)
				|| stack.m_150930_(Items.f_42528_)
				|| stack.m_150930_(Items.f_42459_)
				|| stack.m_150930_(Items.f_41954_)
				|| stack.m_150930_(Items.f_41955_)
				|| stack.m_150930_(Items.f_42583_));
	}

	/**
	 * Accepts exactly the two items that tryMilk and tryShear look for.
	 */
	public boolean isToolItem(ItemStack stack) {
		return stack.m_150930_(Items.f_42446_) || stack.m_150930_(Items.f_42574_);
	}

	/**
	 * Negative stored values read as 0, and a missing key also reads as 0.
	 */
	public int getAnimalLimit(ResourceLocation animalType) {
		return Math.max(0, animalLimits.getOrDefault(animalType, 0));
	}

	public void adjustAnimalLimit(ResourceLocation animalType, int delta) {
		setAnimalLimit(animalType, getAnimalLimit(animalType) + delta);
	}

	/**
	 * Clamps the limit to 0 or more. With a level present, it sends a block update with flag 3 so
	 * clients receive the new limits through the update tag.
	 */
	public void setAnimalLimit(ResourceLocation animalType, int limit) {
		animalLimits.put(animalType, Math.max(0, limit));
		m_6596_();
		if (f_58857_ != null)
			f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
	}

	/**
	 * A fixed item list that decides both which ground items are picked up and which stacks can
	 * get the cull bonus.
	 */
	private boolean isAnimalDrop(ItemStack stack) {
		return stack.m_150930_(Items.f_42521_)
				|| stack.m_150930_(Items.f_42402_)
				|| stack.m_150930_(Items.f_42454_)
				|| stack.m_150930_(Items.f_42579_)
				|| stack.m_150930_(Items.f_42485_)
				|| stack.m_150930_(Items.f_42581_)
				|| stack.m_150930_(Items.f_42658_)
				|| stack.m_150930_(Items.f_42697_)
				|| stack.m_150930_(Items.f_42649_)
				|| stack.m_150930_(Items.f_42648_)
				|| stack.m_150930_(Items.f_41870_)
				|| stack.m_150930_(Items.f_41871_)
				|| stack.m_150930_(Items.f_41872_)
				|| stack.m_150930_(Items.f_41873_)
				|| stack.m_150930_(Items.f_41874_)
				|| stack.m_150930_(Items.f_41875_)
				|| stack.m_150930_(Items.f_41876_)
				|| stack.m_150930_(Items.f_41877_)
				|| stack.m_150930_(Items.f_41878_)
				|| stack.m_150930_(Items.f_41932_)
				|| stack.m_150930_(Items.f_41933_)
				|| stack.m_150930_(Items.f_41934_)
				|| stack.m_150930_(Items.f_41935_)
				|| stack.m_150930_(Items.f_41936_)
				|| stack.m_150930_(Items.f_41937_)
				|| stack.m_150930_(Items.f_41938_);
	}

	/**
	 * Items that do not fit are dropped at pos instead of being lost.
	 */
	private void insertOrDrop(BlockPos pos, ItemStack stack) {
		ItemStack remaining = insertStack(stack);
		if (!remaining.m_41619_())
			Block.m_49840_(f_58857_, pos, remaining);
	}

	/**
	 * Copies the input first, so the caller's stack is unchanged. The return value is the part
	 * that did not fit, which is empty when all of it was stored.
	 */
	private ItemStack insertStack(ItemStack stack) {
		return insertIntoRange(stack.m_41777_(), MAIN_SLOT_START, MAIN_SLOT_COUNT);
	}

	/**
	 * An empty slot takes the whole remaining stack; a matching stack is topped up to its max
	 * size. For example, inserting 10 into a 60/64 stack moves 4, and the remaining 6 go to later
	 * slots.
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

	@Override
	public BlockPos getBoundsMin() {
		if (boundsMin == null)
			resetDefaultBounds(f_58858_, m_58900_());
		return boundsMin;
	}

	@Override
	public BlockPos getBoundsMax() {
		if (boundsMax == null)
			resetDefaultBounds(f_58858_, m_58900_());
		return boundsMax;
	}

	public int getMaxBoundsWidth() {
		return WorksiteUpgradeHelper.getBoundsMaxWidth(this, UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
	}

	/**
	 * WorksiteBoundsGeometry.adjust gives null when the change is rejected, and then the bounds
	 * stay as they were.
	 */
	public void adjustBounds(int minXDelta, int maxXDelta, int minZDelta, int maxZDelta) {
		WorksiteBoundsGeometry.Bounds adjusted = WorksiteBoundsGeometry.adjust(
				f_58858_,
				getBoundsMin(),
				getBoundsMax(),
				getMaxBoundsWidth(),
				minXDelta,
				maxXDelta,
				minZDelta,
				maxZDelta);
		if (adjusted == null)
			return;
		boundsMin = adjusted.min();
		boundsMax = adjusted.max();
		saveAndSyncWorksiteState();
	}

	/**
	 * x and z are inclusive within the bounds. y runs from min y to min y+3 inclusive, so max y is
	 * not checked.
	 */
	@Override
	public boolean containsWorkTarget(BlockPos pos) {
		BlockPos min = getBoundsMin();
		BlockPos max = getBoundsMax();
		return pos.m_123341_() >= min.m_123341_()
				&& pos.m_123341_() <= max.m_123341_()
				&& pos.m_123343_() >= min.m_123343_()
				&& pos.m_123343_() <= max.m_123343_()
				&& pos.m_123342_() >= min.m_123342_()
				&& pos.m_123342_() <= min.m_123342_() + 3;
	}

	/**
	 * The area faces away from the FACING value, or toward south if the state has no FACING. For
	 * example, a block at (0,64,0) whose opposite is south gives min (-2,64,1) and max (2,64,5).
	 */
	private void resetDefaultBounds(BlockPos pos, BlockState state) {
		Direction facing = state.m_61138_(AutomationWorksiteBlock.FACING)
				? state.m_61143_(AutomationWorksiteBlock.FACING).m_122424_()
				: Direction.SOUTH;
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
	 * Writes items, both bounds as packed longs, and the limits keyed by id string, with negatives
	 * stored as 0.
	 */
	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		ContainerHelper.m_18973_(tag, items);
		tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
		tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
		CompoundTag limitsTag = new CompoundTag();
		animalLimits.forEach((animalType, limit) -> limitsTag.m_128405_(animalType.toString(), Math.max(0, limit)));
		tag.m_128365_(ANIMAL_LIMITS_TAG, limitsTag);
	}

	/**
	 * Clearing the limits first ensures that types missing from the tag fall back to 0. Items are
	 * loaded before the bounds are normalized, so the width check sees the loaded upgrades.
	 */
	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		ContainerHelper.m_18980_(tag, items);
		if (tag.m_128441_(MIN_TAG))
			boundsMin = BlockPos.m_122022_(tag.m_128454_(MIN_TAG));
		if (tag.m_128441_(MAX_TAG))
			boundsMax = BlockPos.m_122022_(tag.m_128454_(MAX_TAG));
		animalLimits.clear();
		if (tag.m_128441_(ANIMAL_LIMITS_TAG)) {
			CompoundTag limitsTag = tag.m_128469_(ANIMAL_LIMITS_TAG);
			for (String key : limitsTag.m_128431_())
				animalLimits.put(new ResourceLocation(key), Math.max(0, limitsTag.m_128451_(key)));
		}
		normalizeLoadedBounds();
	}

	/**
	 * Skipped on the client. Bounds that are too large for the current upgrade width are replaced
	 * by the defaults.
	 */
	private void normalizeLoadedBounds() {
		if (f_58857_ != null && f_58857_.f_46443_)
			return;
		if (boundsMin != null && boundsMax != null && !WorksiteBoundsGeometry.hasValidSize(boundsMin, boundsMax, getMaxBoundsWidth()))
			resetDefaultBounds(f_58858_, m_58900_());
	}

	/**
	 * The packet is built from this entity's update tag.
	 */
	@Nullable
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	/**
	 * Carries the bounds and limits but not the items, so clients can show the area and limits
	 * without the inventory.
	 */
	@Override
	public CompoundTag m_5995_() {
		CompoundTag tag = super.m_5995_();
		tag.m_128356_(MIN_TAG, getBoundsMin().m_121878_());
		tag.m_128356_(MAX_TAG, getBoundsMax().m_121878_());
		CompoundTag limitsTag = new CompoundTag();
		animalLimits.forEach((animalType, limit) -> limitsTag.m_128405_(animalType.toString(), Math.max(0, limit)));
		tag.m_128365_(ANIMAL_LIMITS_TAG, limitsTag);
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
	 * Any non-empty removal from an upgrade slot refreshes chunk loading, because the upgrades may
	 * have changed.
	 */
	@Override
	public ItemStack m_7407_(int slot, int amount) {
		ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
		if (!removed.m_41619_()) {
			m_6596_();
			if (slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT)
				refreshChunkLoading();
		}
		return removed;
	}

	@Override
	public ItemStack m_8016_(int slot) {
		ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
		if (!removed.m_41619_() && slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT)
			refreshChunkLoading();
		return removed;
	}

	/**
	 * The stored stack object itself is clamped to m_6893_(), so the caller's stack is shortened
	 * too.
	 */
	@Override
	public void m_6836_(int slot, ItemStack stack) {
		if (!isValidSlot(slot))
			return;
		items.set(slot, stack);
		if (!stack.m_41619_() && stack.m_41613_() > m_6893_())
			stack.m_41764_(m_6893_());
		m_6596_();
		if (slot >= UPGRADE_SLOT_START && slot < SLOT_COUNT)
			refreshChunkLoading();
	}

	/**
	 * 64.0 is a squared distance, so the player must be within 8 blocks of the block's center, and
	 * this block entity must still be the one at its position.
	 */
	@Override
	public boolean m_6542_(Player player) {
		return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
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
	public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
		return new AnimalFarmMenu(containerId, playerInventory, f_58858_);
	}

	/**
	 * The bounds and control menus are built from the position alone, like the main menu.
	 */
	public AbstractContainerMenu createBoundsMenu(int containerId, Inventory playerInventory) {
		return new AnimalFarmBoundsMenu(containerId, playerInventory, f_58858_);
	}

	public AbstractContainerMenu createControlMenu(int containerId, Inventory playerInventory) {
		return new AnimalFarmControlMenu(containerId, playerInventory, f_58858_);
	}

	@Override
	protected UpgradeSlots getUpgradeSlots() {
		return new UpgradeSlots(UPGRADE_SLOT_START, UPGRADE_SLOT_COUNT);
	}

	/**
	 * Output slots are where insertStack places results. Input slots are the food range, and
	 * special slots are the tool range.
	 */
	@Override
	protected boolean isOutputSlot(int slot) {
		return slot >= MAIN_SLOT_START && slot < MAIN_SLOT_START + MAIN_SLOT_COUNT;
	}

	@Override
	protected boolean isInputSlot(int slot) {
		return slot >= FOOD_SLOT_START && slot < FOOD_SLOT_START + FOOD_SLOT_COUNT;
	}

	@Override
	protected boolean isSpecialSlot(int slot) {
		return slot >= TOOL_SLOT_START && slot < TOOL_SLOT_START + TOOL_SLOT_COUNT;
	}

	private boolean isValidSlot(int slot) {
		return slot >= 0 && slot < SLOT_COUNT;
	}

	/**
	 * All supported types are vanilla ids in the minecraft namespace.
	 */
	private static ResourceLocation entityId(String path) {
		return new ResourceLocation("minecraft", path);
	}

	@Nullable
	@Override
	public Packet<ClientGamePacketListener> m_58483_() {
		return getUpdatePacket();
	}

	/**
	 * Tests a single tool-slot stack for findToolSlot.
	 */
	private interface StackPredicate {
		boolean test(ItemStack stack);
	}

	/**
	 * The two animals to breed and the food slot that both accept, found together so tryBreed
	 * needs no second search.
	 */
	private record BreedPair(Animal first, Animal second, int foodSlot) {
	}
}
