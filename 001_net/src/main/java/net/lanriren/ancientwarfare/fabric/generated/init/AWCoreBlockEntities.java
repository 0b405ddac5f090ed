package net.lanriren.ancientwarfare.fabric.generated.init;

import net.minecraft.class_2591;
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
	public static final DeferredRegister<class_2591<?>> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ancientwarfare");

	/**
	 * The lambda is a supplier that DeferredRegister runs only during the block entity type
	 * registry event. Blocks have already registered by then, so AWCoreBlocks.MAILBOX.get() is
	 * safe here. Calling it in a plain static field initializer would fail, because the block is
	 * not yet present.
	 */
	public static final RegistryObject<class_2591<MailboxBlockEntity>> MAILBOX = REGISTER.register("mailbox", () -> class_2591.class_2592.method_20528(MailboxBlockEntity::new, AWCoreBlocks.MAILBOX.get()).method_11034((null)));

	public static final RegistryObject<class_2591<EngineeringStationBlockEntity>> ENGINEERING_STATION = REGISTER.register("engineering_station", () -> class_2591.class_2592.method_20528(EngineeringStationBlockEntity::new, AWCoreBlocks.ENGINEERING_STATION.get()).method_11034((null)));

	public static final RegistryObject<class_2591<ResearchStationBlockEntity>> RESEARCH_STATION = REGISTER.register("research_station", () -> class_2591.class_2592.method_20528(ResearchStationBlockEntity::new, AWCoreBlocks.RESEARCH_STATION.get()).method_11034((null)));

	public static final RegistryObject<class_2591<CropFarmBlockEntity>> CROP_FARM = REGISTER.register("crop_farm", () -> class_2591.class_2592.method_20528(CropFarmBlockEntity::new, AWCoreBlocks.CROP_FARM.get()).method_11034((null)));

	public static final RegistryObject<class_2591<AnimalFarmBlockEntity>> ANIMAL_FARM = REGISTER.register("animal_farm", () -> class_2591.class_2592.method_20528(AnimalFarmBlockEntity::new, AWCoreBlocks.ANIMAL_FARM.get()).method_11034((null)));

	public static final RegistryObject<class_2591<TreeFarmBlockEntity>> TREE_FARM = REGISTER.register("tree_farm", () -> class_2591.class_2592.method_20528(TreeFarmBlockEntity::new, AWCoreBlocks.TREE_FARM.get()).method_11034((null)));

	public static final RegistryObject<class_2591<FishFarmBlockEntity>> FISH_FARM = REGISTER.register("fish_farm", () -> class_2591.class_2592.method_20528(FishFarmBlockEntity::new, AWCoreBlocks.FISH_FARM.get()).method_11034((null)));

	public static final RegistryObject<class_2591<FruitFarmBlockEntity>> FRUIT_FARM = REGISTER.register("fruit_farm", () -> class_2591.class_2592.method_20528(FruitFarmBlockEntity::new, AWCoreBlocks.FRUIT_FARM.get()).method_11034((null)));

	public static final RegistryObject<class_2591<QuarryBlockEntity>> QUARRY = REGISTER.register("quarry", () -> class_2591.class_2592.method_20528(QuarryBlockEntity::new, AWCoreBlocks.QUARRY.get()).method_11034((null)));

	public static final RegistryObject<class_2591<WarehouseControlBlockEntity>> WAREHOUSE_CONTROL = REGISTER.register("warehouse_control", () -> class_2591.class_2592.method_20528(WarehouseControlBlockEntity::new, AWCoreBlocks.WAREHOUSE_CONTROL.get()).method_11034((null)));

	/**
	 * All three storage sizes share one entry and one BlockEntity class. A further size is added
	 * to this argument list; registering it separately would give it a second, distinct type.
	 */
	public static final RegistryObject<class_2591<WarehouseStorageBlockEntity>> WAREHOUSE_STORAGE = REGISTER.register("warehouse_storage", () -> class_2591.class_2592.method_20528(WarehouseStorageBlockEntity::new, AWCoreBlocks.WAREHOUSE_STORAGE_SMALL.get(), AWCoreBlocks.WAREHOUSE_STORAGE_MEDIUM.get(), AWCoreBlocks.WAREHOUSE_STORAGE_LARGE.get()).method_11034((null)));

	public static final RegistryObject<class_2591<WarehouseInterfaceBlockEntity>> WAREHOUSE_INTERFACE = REGISTER.register("warehouse_interface", () -> class_2591.class_2592.method_20528(WarehouseInterfaceBlockEntity::new, AWCoreBlocks.WAREHOUSE_INTERFACE.get()).method_11034((null)));

	public static final RegistryObject<class_2591<WarehouseCraftingStationBlockEntity>> WAREHOUSE_CRAFTING = REGISTER.register("warehouse_crafting", () -> class_2591.class_2592.method_20528(WarehouseCraftingStationBlockEntity::new, AWCoreBlocks.WAREHOUSE_CRAFTING.get()).method_11034((null)));

	public static final RegistryObject<class_2591<AutoCraftingBlockEntity>> AUTO_CRAFTING = REGISTER.register("auto_crafting", () -> class_2591.class_2592.method_20528(AutoCraftingBlockEntity::new, AWCoreBlocks.AUTO_CRAFTING.get()).method_11034((null)));

	public static final RegistryObject<class_2591<WarehouseStockViewerBlockEntity>> WAREHOUSE_STOCK_VIEWER = REGISTER.register("warehouse_stock_viewer", () -> class_2591.class_2592.method_20528(WarehouseStockViewerBlockEntity::new, AWCoreBlocks.WAREHOUSE_STOCK_VIEWER.get()).method_11034((null)));

	public static final RegistryObject<class_2591<WarehouseStockLinkerBlockEntity>> WAREHOUSE_STOCK_LINKER = REGISTER.register("warehouse_stock_linker", () -> class_2591.class_2592.method_20528(WarehouseStockLinkerBlockEntity::new, AWCoreBlocks.WAREHOUSE_STOCK_LINKER.get()).method_11034((null)));

	/**
	 * Nine shaft, junction and distributor variants share the single TorqueTransportBlockEntity
	 * type. Code that tells them apart has to read the block, not the type.
	 */
	public static final RegistryObject<class_2591<TorqueTransportBlockEntity>> TORQUE_TRANSPORT = REGISTER.register("torque_transport", () -> class_2591.class_2592.method_20528(TorqueTransportBlockEntity::new, AWCoreBlocks.TORQUE_SHAFT_LIGHT.get(),
			AWCoreBlocks.TORQUE_SHAFT_MEDIUM.get(),
			AWCoreBlocks.TORQUE_SHAFT_HEAVY.get(),
			AWCoreBlocks.TORQUE_JUNCTION_LIGHT.get(),
			AWCoreBlocks.TORQUE_JUNCTION_MEDIUM.get(),
			AWCoreBlocks.TORQUE_JUNCTION_HEAVY.get(),
			AWCoreBlocks.TORQUE_DISTRIBUTOR_LIGHT.get(),
			AWCoreBlocks.TORQUE_DISTRIBUTOR_MEDIUM.get(),
			AWCoreBlocks.TORQUE_DISTRIBUTOR_HEAVY.get()).method_11034((null)));

	public static final RegistryObject<class_2591<HandCrankedGeneratorBlockEntity>> HAND_CRANKED_GENERATOR = REGISTER.register("hand_cranked_generator", () -> class_2591.class_2592.method_20528(HandCrankedGeneratorBlockEntity::new, AWCoreBlocks.HAND_CRANKED_GENERATOR.get()).method_11034((null)));

	/**
	 * Stirling, waterwheel and windmill generators share one type, so only the block distinguishes
	 * them.
	 */
	public static final RegistryObject<class_2591<TorqueGeneratorBlockEntity>> TORQUE_GENERATOR = REGISTER.register("torque_generator", () -> class_2591.class_2592.method_20528(TorqueGeneratorBlockEntity::new, AWCoreBlocks.STIRLING_GENERATOR.get(),
			AWCoreBlocks.WATERWHEEL_GENERATOR.get(),
			AWCoreBlocks.WINDMILL_GENERATOR.get()).method_11034((null)));

	/**
	 * Only the running blade block is listed, so only that block is tied to this type.
	 */
	public static final RegistryObject<class_2591<WindmillBladeBlockEntity>> WINDMILL_BLADE = REGISTER.register("windmill_blade", () -> class_2591.class_2592.method_20528(WindmillBladeBlockEntity::new, AWCoreBlocks.WINDMILL_BLADE_RUNNING.get()).method_11034((null)));

	public static final RegistryObject<class_2591<ChunkLoaderBlockEntity>> CHUNK_LOADER_SIMPLE = REGISTER.register("chunk_loader_simple", () -> class_2591.class_2592.method_20528(ChunkLoaderBlockEntity::new, AWCoreBlocks.CHUNK_LOADER_SIMPLE.get()).method_11034((null)));

	public static final RegistryObject<class_2591<TownHallBlockEntity>> TOWN_HALL = REGISTER.register("town_hall", () -> class_2591.class_2592.method_20528(TownHallBlockEntity::new, AWCoreBlocks.TOWN_HALL.get()).method_11034((null)));

	/**
	 * Controller weights share one type, and the storage weights below follow the same pattern
	 * with their own type.
	 */
	public static final RegistryObject<class_2591<FlywheelControllerBlockEntity>> FLYWHEEL_CONTROLLER = REGISTER.register("flywheel_controller", () -> class_2591.class_2592.method_20528(FlywheelControllerBlockEntity::new, AWCoreBlocks.FLYWHEEL_CONTROLLER_LIGHT.get(),
			AWCoreBlocks.FLYWHEEL_CONTROLLER_MEDIUM.get(),
			AWCoreBlocks.FLYWHEEL_CONTROLLER_HEAVY.get()).method_11034((null)));

	public static final RegistryObject<class_2591<FlywheelStorageBlockEntity>> FLYWHEEL_STORAGE = REGISTER.register("flywheel_storage", () -> class_2591.class_2592.method_20528(FlywheelStorageBlockEntity::new, AWCoreBlocks.FLYWHEEL_STORAGE_LIGHT.get(),
			AWCoreBlocks.FLYWHEEL_STORAGE_MEDIUM.get(),
			AWCoreBlocks.FLYWHEEL_STORAGE_HEAVY.get()).method_11034((null)));

	/**
	 * Four unrelated container blocks share StructureContainerBlockEntity under the single id
	 * "structure_container".
	 */
	public static final RegistryObject<class_2591<StructureContainerBlockEntity>> STRUCTURE_CONTAINER = REGISTER.register("structure_container", () -> class_2591.class_2592.method_20528(StructureContainerBlockEntity::new, AWCoreBlocks.LOOT_BASKET.get(),
			AWCoreBlocks.URN.get(),
			AWCoreBlocks.WOODEN_COFFIN.get(),
			AWCoreBlocks.STONE_COFFIN.get()).method_11034((null)));

	public static final RegistryObject<class_2591<AdvancedLootChestBlockEntity>> ADVANCED_LOOT_CHEST = REGISTER.register("advanced_loot_chest", () -> class_2591.class_2592.method_20528(AdvancedLootChestBlockEntity::new, AWCoreBlocks.ADVANCED_LOOT_CHEST.get()).method_11034((null)));

	public static final RegistryObject<class_2591<AdvancedSpawnerBlockEntity>> ADVANCED_SPAWNER = REGISTER.register("advanced_spawner", () -> class_2591.class_2592.method_20528(AdvancedSpawnerBlockEntity::new, AWCoreBlocks.ADVANCED_SPAWNER.get()).method_11034((null)));

	public static final RegistryObject<class_2591<ProtectionFlagBlockEntity>> PROTECTION_FLAG = REGISTER.register("protection_flag", () -> class_2591.class_2592.method_20528(ProtectionFlagBlockEntity::new, AWCoreBlocks.PROTECTION_FLAG.get()).method_11034((null)));

	public static final RegistryObject<class_2591<GateProxyBlockEntity>> GATE_PROXY = REGISTER.register("gate_proxy", () -> class_2591.class_2592.method_20528(GateProxyBlockEntity::new, AWCoreBlocks.GATE_PROXY.get()).method_11034((null)));

	public static final RegistryObject<class_2591<DraftingStationBlockEntity>> DRAFTING_STATION = REGISTER.register("drafting_station", () -> class_2591.class_2592.method_20528(DraftingStationBlockEntity::new, AWCoreBlocks.DRAFTING_STATION.get()).method_11034((null)));

	public static final RegistryObject<class_2591<SurvivalStructureBuilderBlockEntity>> STRUCTURE_BUILDER_TICKED = REGISTER.register("structure_builder_ticked", () -> class_2591.class_2592.method_20528(SurvivalStructureBuilderBlockEntity::new, AWCoreBlocks.STRUCTURE_BUILDER_TICKED.get()).method_11034((null)));
}
