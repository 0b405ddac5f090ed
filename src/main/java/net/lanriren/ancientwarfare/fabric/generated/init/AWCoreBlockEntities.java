/*
 * Declares the mod's block entity types as deferred registry entries, each tying a block entity
 * constructor reference to the block or blocks from AWCoreBlocks that may carry it. Loading the
 * class runs the static initializers top to bottom, so REGISTER is created first and each field
 * then queues its id and builder lambda with it. No block entity type exists at that point. Each
 * lambda runs later, when Forge fires the block entity type registry event for REGISTER, and only
 * after that does get() on a field return the built type. Six fields bind several blocks to one
 * shared type, and the rest bind exactly one.
 */
package net.lanriren.ancientwarfare.fabric.generated.init;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.tile.AdvancedLootChestBlockEntity;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.AutoCraftingBlockEntity;
import net.lanriren.ancientwarfare.core.tile.ChunkLoaderBlockEntity;
import net.lanriren.ancientwarfare.core.tile.CropFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.DraftingStationBlockEntity;
import net.lanriren.ancientwarfare.core.tile.EngineeringStationBlockEntity;
import net.lanriren.ancientwarfare.core.tile.FishFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.FlywheelControllerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.FlywheelStorageBlockEntity;
import net.lanriren.ancientwarfare.core.tile.FruitFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.GateProxyBlockEntity;
import net.lanriren.ancientwarfare.core.tile.HandCrankedGeneratorBlockEntity;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;
import net.lanriren.ancientwarfare.core.tile.QuarryBlockEntity;
import net.lanriren.ancientwarfare.core.tile.ResearchStationBlockEntity;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.SurvivalStructureBuilderBlockEntity;
import net.lanriren.ancientwarfare.core.tile.TorqueGeneratorBlockEntity;
import net.lanriren.ancientwarfare.core.tile.TorqueTransportBlockEntity;
import net.lanriren.ancientwarfare.core.tile.TownHallBlockEntity;
import net.lanriren.ancientwarfare.core.tile.TreeFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseControlBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseCraftingStationBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseInterfaceBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockLinkerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockViewerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStorageBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WindmillBladeBlockEntity;

/**
 * Constant holder only. The private constructor keeps it from being instantiated.
 */
public final class AWCoreBlockEntities {
	private AWCoreBlockEntities() {
	}

	/**
	 * Every type below registers under the "ancientwarfare" namespace, so the "mailbox" entry is
	 * stored as "ancientwarfare:mailbox". These ids are written into saved chunk data, so renaming
	 * one orphans block entities already placed in existing worlds.
	 */
	public static final DeferredRegister<BlockEntityType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ancientwarfare");

	/**
	 * The lambda is a supplier that DeferredRegister runs only during the block entity type
	 * registry event. Blocks have already registered by then, so AWCoreBlocks.MAILBOX.get() is
	 * safe here. Calling it in a plain static field initializer would fail, because the block is
	 * not yet present.
	 */
	public static final RegistryObject<BlockEntityType<MailboxBlockEntity>> MAILBOX = REGISTER.register("mailbox", () -> BlockEntityType.Builder.m_155273_(MailboxBlockEntity::new, AWCoreBlocks.MAILBOX.get()).m_58966_((null)));

	/**
	 * This follows the same shape as MAILBOX: one id string, one constructor reference and one
	 * block. Only the id string identifies the type, so renaming the Java field alone changes no
	 * id.
	 */
	public static final RegistryObject<BlockEntityType<EngineeringStationBlockEntity>> ENGINEERING_STATION = REGISTER.register("engineering_station", () -> BlockEntityType.Builder.m_155273_(EngineeringStationBlockEntity::new, AWCoreBlocks.ENGINEERING_STATION.get()).m_58966_((null)));

	/**
	 * The block passed here is the only one this type accepts. A second research block would have
	 * to be added to this argument list or be given its own entry.
	 */
	public static final RegistryObject<BlockEntityType<ResearchStationBlockEntity>> RESEARCH_STATION = REGISTER.register("research_station", () -> BlockEntityType.Builder.m_155273_(ResearchStationBlockEntity::new, AWCoreBlocks.RESEARCH_STATION.get()).m_58966_((null)));

	/**
	 * Each farm kind gets its own id and type, unlike the warehouse storage sizes further down. A
	 * check against CROP_FARM.get() therefore matches crop farm entities and none of the other
	 * farms.
	 */
	public static final RegistryObject<BlockEntityType<CropFarmBlockEntity>> CROP_FARM = REGISTER.register("crop_farm", () -> BlockEntityType.Builder.m_155273_(CropFarmBlockEntity::new, AWCoreBlocks.CROP_FARM.get()).m_58966_((null)));

	/**
	 * Which block an entity attaches to depends only on the block listed inside each lambda, not
	 * on the order of these fields.
	 */
	public static final RegistryObject<BlockEntityType<AnimalFarmBlockEntity>> ANIMAL_FARM = REGISTER.register("animal_farm", () -> BlockEntityType.Builder.m_155273_(AnimalFarmBlockEntity::new, AWCoreBlocks.ANIMAL_FARM.get()).m_58966_((null)));

	/**
	 * AWCoreBlocks.TREE_FARM is looked up only when this lambda runs. The field can therefore sit
	 * here even though the block lives in another class and is itself deferred.
	 */
	public static final RegistryObject<BlockEntityType<TreeFarmBlockEntity>> TREE_FARM = REGISTER.register("tree_farm", () -> BlockEntityType.Builder.m_155273_(TreeFarmBlockEntity::new, AWCoreBlocks.TREE_FARM.get()).m_58966_((null)));

	/**
	 * The id "fish_farm" must stay unique within REGISTER, because DeferredRegister rejects a
	 * second entry under a name it already holds.
	 */
	public static final RegistryObject<BlockEntityType<FishFarmBlockEntity>> FISH_FARM = REGISTER.register("fish_farm", () -> BlockEntityType.Builder.m_155273_(FishFarmBlockEntity::new, AWCoreBlocks.FISH_FARM.get()).m_58966_((null)));

	/**
	 * The fruit farm has one block and one type, like the other farms.
	 */
	public static final RegistryObject<BlockEntityType<FruitFarmBlockEntity>> FRUIT_FARM = REGISTER.register("fruit_farm", () -> BlockEntityType.Builder.m_155273_(FruitFarmBlockEntity::new, AWCoreBlocks.FRUIT_FARM.get()).m_58966_((null)));

	/**
	 * The quarry has its own type and is not grouped with the farms, although it sits among them
	 * in this list.
	 */
	public static final RegistryObject<BlockEntityType<QuarryBlockEntity>> QUARRY = REGISTER.register("quarry", () -> BlockEntityType.Builder.m_155273_(QuarryBlockEntity::new, AWCoreBlocks.QUARRY.get()).m_58966_((null)));

	/**
	 * The control block, interface, crafting station, stock viewer and stock linker each get a
	 * separate type. Only the storage sizes share one.
	 */
	public static final RegistryObject<BlockEntityType<WarehouseControlBlockEntity>> WAREHOUSE_CONTROL = REGISTER.register("warehouse_control", () -> BlockEntityType.Builder.m_155273_(WarehouseControlBlockEntity::new, AWCoreBlocks.WAREHOUSE_CONTROL.get()).m_58966_((null)));

	/**
	 * All three storage sizes share one entry and one BlockEntity class. A further size is added
	 * to this argument list; registering it separately would give it a second, distinct type.
	 */
	public static final RegistryObject<BlockEntityType<WarehouseStorageBlockEntity>> WAREHOUSE_STORAGE = REGISTER.register("warehouse_storage", () -> BlockEntityType.Builder.m_155273_(WarehouseStorageBlockEntity::new, AWCoreBlocks.WAREHOUSE_STORAGE_SMALL.get(), AWCoreBlocks.WAREHOUSE_STORAGE_MEDIUM.get(), AWCoreBlocks.WAREHOUSE_STORAGE_LARGE.get()).m_58966_((null)));

	/**
	 * Each id here is the lowercase form of its field name, and every entry in this class follows
	 * that convention.
	 */
	public static final RegistryObject<BlockEntityType<WarehouseInterfaceBlockEntity>> WAREHOUSE_INTERFACE = REGISTER.register("warehouse_interface", () -> BlockEntityType.Builder.m_155273_(WarehouseInterfaceBlockEntity::new, AWCoreBlocks.WAREHOUSE_INTERFACE.get()).m_58966_((null)));

	/**
	 * The field and id say warehouse_crafting while the class is
	 * WarehouseCraftingStationBlockEntity. The id, not the class name, is what identifies the
	 * type.
	 */
	public static final RegistryObject<BlockEntityType<WarehouseCraftingStationBlockEntity>> WAREHOUSE_CRAFTING = REGISTER.register("warehouse_crafting", () -> BlockEntityType.Builder.m_155273_(WarehouseCraftingStationBlockEntity::new, AWCoreBlocks.WAREHOUSE_CRAFTING.get()).m_58966_((null)));

	/**
	 * AUTO_CRAFTING is registered on its own, so no warehouse type covers it even though it sits
	 * among them.
	 */
	public static final RegistryObject<BlockEntityType<AutoCraftingBlockEntity>> AUTO_CRAFTING = REGISTER.register("auto_crafting", () -> BlockEntityType.Builder.m_155273_(AutoCraftingBlockEntity::new, AWCoreBlocks.AUTO_CRAFTING.get()).m_58966_((null)));

	/**
	 * The stock viewer has one block and one type.
	 */
	public static final RegistryObject<BlockEntityType<WarehouseStockViewerBlockEntity>> WAREHOUSE_STOCK_VIEWER = REGISTER.register("warehouse_stock_viewer", () -> BlockEntityType.Builder.m_155273_(WarehouseStockViewerBlockEntity::new, AWCoreBlocks.WAREHOUSE_STOCK_VIEWER.get()).m_58966_((null)));

	/**
	 * The stock linker has its own type, separate from the stock viewer above, so a check against
	 * one never matches the other.
	 */
	public static final RegistryObject<BlockEntityType<WarehouseStockLinkerBlockEntity>> WAREHOUSE_STOCK_LINKER = REGISTER.register("warehouse_stock_linker", () -> BlockEntityType.Builder.m_155273_(WarehouseStockLinkerBlockEntity::new, AWCoreBlocks.WAREHOUSE_STOCK_LINKER.get()).m_58966_((null)));

	/**
	 * Nine shaft, junction and distributor variants share the single TorqueTransportBlockEntity
	 * type. Code that tells them apart has to read the block, not the type.
	 */
	public static final RegistryObject<BlockEntityType<TorqueTransportBlockEntity>> TORQUE_TRANSPORT = REGISTER.register("torque_transport", () -> BlockEntityType.Builder.m_155273_(TorqueTransportBlockEntity::new, AWCoreBlocks.TORQUE_SHAFT_LIGHT.get(),
			AWCoreBlocks.TORQUE_SHAFT_MEDIUM.get(),
			AWCoreBlocks.TORQUE_SHAFT_HEAVY.get(),
			AWCoreBlocks.TORQUE_JUNCTION_LIGHT.get(),
			AWCoreBlocks.TORQUE_JUNCTION_MEDIUM.get(),
			AWCoreBlocks.TORQUE_JUNCTION_HEAVY.get(),
			AWCoreBlocks.TORQUE_DISTRIBUTOR_LIGHT.get(),
			AWCoreBlocks.TORQUE_DISTRIBUTOR_MEDIUM.get(),
			AWCoreBlocks.TORQUE_DISTRIBUTOR_HEAVY.get()).m_58966_((null)));

	/**
	 * The hand-cranked generator is kept out of TORQUE_GENERATOR below. It therefore has a
	 * distinct type and does not match checks against that shared one.
	 */
	public static final RegistryObject<BlockEntityType<HandCrankedGeneratorBlockEntity>> HAND_CRANKED_GENERATOR = REGISTER.register("hand_cranked_generator", () -> BlockEntityType.Builder.m_155273_(HandCrankedGeneratorBlockEntity::new, AWCoreBlocks.HAND_CRANKED_GENERATOR.get()).m_58966_((null)));

	/**
	 * Stirling, waterwheel and windmill generators share one type, so only the block distinguishes
	 * them.
	 */
	public static final RegistryObject<BlockEntityType<TorqueGeneratorBlockEntity>> TORQUE_GENERATOR = REGISTER.register("torque_generator", () -> BlockEntityType.Builder.m_155273_(TorqueGeneratorBlockEntity::new, AWCoreBlocks.STIRLING_GENERATOR.get(),
			AWCoreBlocks.WATERWHEEL_GENERATOR.get(),
			AWCoreBlocks.WINDMILL_GENERATOR.get()).m_58966_((null)));

	/**
	 * Only the running blade block is listed, so only that block is tied to this type.
	 */
	public static final RegistryObject<BlockEntityType<WindmillBladeBlockEntity>> WINDMILL_BLADE = REGISTER.register("windmill_blade", () -> BlockEntityType.Builder.m_155273_(WindmillBladeBlockEntity::new, AWCoreBlocks.WINDMILL_BLADE_RUNNING.get()).m_58966_((null)));

	/**
	 * Only the simple chunk loader block is bound, and the id names that one variant.
	 */
	public static final RegistryObject<BlockEntityType<ChunkLoaderBlockEntity>> CHUNK_LOADER_SIMPLE = REGISTER.register("chunk_loader_simple", () -> BlockEntityType.Builder.m_155273_(ChunkLoaderBlockEntity::new, AWCoreBlocks.CHUNK_LOADER_SIMPLE.get()).m_58966_((null)));

	/**
	 * TownHallBlockEntity is constructed for the TOWN_HALL block alone.
	 */
	public static final RegistryObject<BlockEntityType<TownHallBlockEntity>> TOWN_HALL = REGISTER.register("town_hall", () -> BlockEntityType.Builder.m_155273_(TownHallBlockEntity::new, AWCoreBlocks.TOWN_HALL.get()).m_58966_((null)));

	/**
	 * Controller weights share one type, and the storage weights below follow the same pattern
	 * with their own type.
	 */
	public static final RegistryObject<BlockEntityType<FlywheelControllerBlockEntity>> FLYWHEEL_CONTROLLER = REGISTER.register("flywheel_controller", () -> BlockEntityType.Builder.m_155273_(FlywheelControllerBlockEntity::new, AWCoreBlocks.FLYWHEEL_CONTROLLER_LIGHT.get(),
			AWCoreBlocks.FLYWHEEL_CONTROLLER_MEDIUM.get(),
			AWCoreBlocks.FLYWHEEL_CONTROLLER_HEAVY.get()).m_58966_((null)));

	/**
	 * These are the same three weights as the controller, but with a separate type and class. A
	 * controller block and a storage block of equal weight therefore never share a type.
	 */
	public static final RegistryObject<BlockEntityType<FlywheelStorageBlockEntity>> FLYWHEEL_STORAGE = REGISTER.register("flywheel_storage", () -> BlockEntityType.Builder.m_155273_(FlywheelStorageBlockEntity::new, AWCoreBlocks.FLYWHEEL_STORAGE_LIGHT.get(),
			AWCoreBlocks.FLYWHEEL_STORAGE_MEDIUM.get(),
			AWCoreBlocks.FLYWHEEL_STORAGE_HEAVY.get()).m_58966_((null)));

	/**
	 * Four unrelated container blocks share StructureContainerBlockEntity under the single id
	 * "structure_container".
	 */
	public static final RegistryObject<BlockEntityType<StructureContainerBlockEntity>> STRUCTURE_CONTAINER = REGISTER.register("structure_container", () -> BlockEntityType.Builder.m_155273_(StructureContainerBlockEntity::new, AWCoreBlocks.LOOT_BASKET.get(),
			AWCoreBlocks.URN.get(),
			AWCoreBlocks.WOODEN_COFFIN.get(),
			AWCoreBlocks.STONE_COFFIN.get()).m_58966_((null)));

	/**
	 * The advanced loot chest is listed apart from STRUCTURE_CONTAINER, so it has its own type and
	 * class instead of the shared container one.
	 */
	public static final RegistryObject<BlockEntityType<AdvancedLootChestBlockEntity>> ADVANCED_LOOT_CHEST = REGISTER.register("advanced_loot_chest", () -> BlockEntityType.Builder.m_155273_(AdvancedLootChestBlockEntity::new, AWCoreBlocks.ADVANCED_LOOT_CHEST.get()).m_58966_((null)));

	/**
	 * The advanced spawner has one block and one type.
	 */
	public static final RegistryObject<BlockEntityType<AdvancedSpawnerBlockEntity>> ADVANCED_SPAWNER = REGISTER.register("advanced_spawner", () -> BlockEntityType.Builder.m_155273_(AdvancedSpawnerBlockEntity::new, AWCoreBlocks.ADVANCED_SPAWNER.get()).m_58966_((null)));

	/**
	 * The protection flag is bound to its single block.
	 */
	public static final RegistryObject<BlockEntityType<ProtectionFlagBlockEntity>> PROTECTION_FLAG = REGISTER.register("protection_flag", () -> BlockEntityType.Builder.m_155273_(ProtectionFlagBlockEntity::new, AWCoreBlocks.PROTECTION_FLAG.get()).m_58966_((null)));

	/**
	 * GateProxyBlockEntity is created only for the GATE_PROXY block.
	 */
	public static final RegistryObject<BlockEntityType<GateProxyBlockEntity>> GATE_PROXY = REGISTER.register("gate_proxy", () -> BlockEntityType.Builder.m_155273_(GateProxyBlockEntity::new, AWCoreBlocks.GATE_PROXY.get()).m_58966_((null)));

	/**
	 * The drafting station has its own type, separate from the engineering and research stations
	 * above.
	 */
	public static final RegistryObject<BlockEntityType<DraftingStationBlockEntity>> DRAFTING_STATION = REGISTER.register("drafting_station", () -> BlockEntityType.Builder.m_155273_(DraftingStationBlockEntity::new, AWCoreBlocks.DRAFTING_STATION.get()).m_58966_((null)));

	/**
	 * The id and field say structure_builder_ticked while the class is
	 * SurvivalStructureBuilderBlockEntity. A new type goes in as another field of this form. It
	 * must come after REGISTER, because static initializers run in textual order.
	 */
	public static final RegistryObject<BlockEntityType<SurvivalStructureBuilderBlockEntity>> STRUCTURE_BUILDER_TICKED = REGISTER.register("structure_builder_ticked", () -> BlockEntityType.Builder.m_155273_(SurvivalStructureBuilderBlockEntity::new, AWCoreBlocks.STRUCTURE_BUILDER_TICKED.get()).m_58966_((null)));
}
