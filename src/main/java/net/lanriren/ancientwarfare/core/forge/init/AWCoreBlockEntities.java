/*
 * Declares the block entity types of the ancientwarfare namespace in one deferred register,
 * pairing each block entity constructor with the block or blocks allowed to host it. Each field is
 * a RegistryObject handle whose supplier runs only when the register fills the block entity type
 * registry, so the AWCoreBlocks lookups inside the suppliers happen after those blocks exist.
 * Other code reaches the finished types through each handle's get(), which works only once
 * registration has happened. Several types are shared by size or style variants of one machine, so
 * one constructor serves many blocks.
 */
package net.lanriren.ancientwarfare.core.forge.init;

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
 * All register calls run in this class's static initializer, in declaration order, so the class
 * must be loaded and REGISTER attached to the mod event bus before the registry event fires, or
 * the entries are never created.
 */
public final class AWCoreBlockEntities {

    /**
     * Private and empty because the class only holds static handles and is never instantiated.
     */
    private AWCoreBlockEntities() { }

    /**
     * The namespace string is prefixed to every name registered below, so "mailbox" becomes
     * ancientwarfare:mailbox; it has to match the mod id used by the blocks these types refer to.
     */
    public static final DeferredRegister<BlockEntityType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ancientwarfare");

    /**
     * The registry name becomes the id written with each saved block entity, so renaming an entry
     * leaves block entities already stored in worlds without a matching type. Each supplier hands
     * a constructor reference and the allowed blocks to m_155273_ and ends with m_58966_(null),
     * and every entry below repeats this pattern. The supplier calls AWCoreBlocks.MAILBOX.get(),
     * which only succeeds because blocks are registered before block entity types.
     */
    public static final RegistryObject<BlockEntityType<MailboxBlockEntity>> MAILBOX = REGISTER.register("mailbox",
            () -> BlockEntityType.Builder.m_155273_(MailboxBlockEntity::new, AWCoreBlocks.MAILBOX.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EngineeringStationBlockEntity>> ENGINEERING_STATION = REGISTER.register("engineering_station",
            () -> BlockEntityType.Builder.m_155273_(EngineeringStationBlockEntity::new, AWCoreBlocks.ENGINEERING_STATION.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ResearchStationBlockEntity>> RESEARCH_STATION = REGISTER.register("research_station",
            () -> BlockEntityType.Builder.m_155273_(ResearchStationBlockEntity::new, AWCoreBlocks.RESEARCH_STATION.get()).m_58966_(null));
    /**
     * The four farm types here and the quarry each accept exactly one block, so every work site
     * block has its own type and id.
     */
    public static final RegistryObject<BlockEntityType<CropFarmBlockEntity>> CROP_FARM = REGISTER.register("crop_farm",
            () -> BlockEntityType.Builder.m_155273_(CropFarmBlockEntity::new, AWCoreBlocks.CROP_FARM.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<AnimalFarmBlockEntity>> ANIMAL_FARM = REGISTER.register("animal_farm",
            () -> BlockEntityType.Builder.m_155273_(AnimalFarmBlockEntity::new, AWCoreBlocks.ANIMAL_FARM.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<TreeFarmBlockEntity>> TREE_FARM = REGISTER.register("tree_farm",
            () -> BlockEntityType.Builder.m_155273_(TreeFarmBlockEntity::new, AWCoreBlocks.TREE_FARM.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<FishFarmBlockEntity>> FISH_FARM = REGISTER.register("fish_farm",
            () -> BlockEntityType.Builder.m_155273_(FishFarmBlockEntity::new, AWCoreBlocks.FISH_FARM.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<FruitFarmBlockEntity>> FRUIT_FARM = REGISTER.register("fruit_farm",
            () -> BlockEntityType.Builder.m_155273_(FruitFarmBlockEntity::new, AWCoreBlocks.FRUIT_FARM.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<QuarryBlockEntity>> QUARRY = REGISTER.register("quarry",
            () -> BlockEntityType.Builder.m_155273_(QuarryBlockEntity::new, AWCoreBlocks.QUARRY.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<WarehouseControlBlockEntity>> WAREHOUSE_CONTROL = REGISTER.register("warehouse_control",
            () -> BlockEntityType.Builder.m_155273_(WarehouseControlBlockEntity::new, AWCoreBlocks.WAREHOUSE_CONTROL.get()).m_58966_(null));
    /**
     * One type serves the small, medium and large storage blocks, so the type alone does not tell
     * which size a given instance belongs to; adding a fourth size means listing its block here
     * too.
     */
    public static final RegistryObject<BlockEntityType<WarehouseStorageBlockEntity>> WAREHOUSE_STORAGE = REGISTER.register("warehouse_storage",
            () -> BlockEntityType.Builder.m_155273_(WarehouseStorageBlockEntity::new, AWCoreBlocks.WAREHOUSE_STORAGE_SMALL.get(),
                    AWCoreBlocks.WAREHOUSE_STORAGE_MEDIUM.get(), AWCoreBlocks.WAREHOUSE_STORAGE_LARGE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WarehouseInterfaceBlockEntity>> WAREHOUSE_INTERFACE = REGISTER.register("warehouse_interface",
            () -> BlockEntityType.Builder.m_155273_(WarehouseInterfaceBlockEntity::new, AWCoreBlocks.WAREHOUSE_INTERFACE.get()).m_58966_(null));
    /**
     * The registry name warehouse_crafting is shorter than the class name, and it is this string,
     * not the class, that ends up in saved data.
     */
    public static final RegistryObject<BlockEntityType<WarehouseCraftingStationBlockEntity>> WAREHOUSE_CRAFTING = REGISTER.register("warehouse_crafting",
            () -> BlockEntityType.Builder.m_155273_(WarehouseCraftingStationBlockEntity::new, AWCoreBlocks.WAREHOUSE_CRAFTING.get()).m_58966_(null));
    /**
     * Auto crafting is grouped with the warehouse entries but has its own block and type.
     */
    public static final RegistryObject<BlockEntityType<AutoCraftingBlockEntity>> AUTO_CRAFTING = REGISTER.register("auto_crafting",
            () -> BlockEntityType.Builder.m_155273_(AutoCraftingBlockEntity::new, AWCoreBlocks.AUTO_CRAFTING.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WarehouseStockViewerBlockEntity>> WAREHOUSE_STOCK_VIEWER = REGISTER.register("warehouse_stock_viewer",
            () -> BlockEntityType.Builder.m_155273_(WarehouseStockViewerBlockEntity::new, AWCoreBlocks.WAREHOUSE_STOCK_VIEWER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WarehouseStockLinkerBlockEntity>> WAREHOUSE_STOCK_LINKER = REGISTER.register("warehouse_stock_linker",
            () -> BlockEntityType.Builder.m_155273_(WarehouseStockLinkerBlockEntity::new, AWCoreBlocks.WAREHOUSE_STOCK_LINKER.get()).m_58966_(null));

    /**
     * Nine blocks share one transport type, covering shafts, junctions and distributors in light,
     * medium and heavy weights. A new transport variant that should use this block entity must be
     * added to this argument list as well.
     */
    public static final RegistryObject<BlockEntityType<TorqueTransportBlockEntity>> TORQUE_TRANSPORT = REGISTER.register("torque_transport",
            () -> BlockEntityType.Builder.m_155273_(TorqueTransportBlockEntity::new,
                    AWCoreBlocks.TORQUE_SHAFT_LIGHT.get(), AWCoreBlocks.TORQUE_SHAFT_MEDIUM.get(), AWCoreBlocks.TORQUE_SHAFT_HEAVY.get(),
                    AWCoreBlocks.TORQUE_JUNCTION_LIGHT.get(), AWCoreBlocks.TORQUE_JUNCTION_MEDIUM.get(), AWCoreBlocks.TORQUE_JUNCTION_HEAVY.get(),
                    AWCoreBlocks.TORQUE_DISTRIBUTOR_LIGHT.get(), AWCoreBlocks.TORQUE_DISTRIBUTOR_MEDIUM.get(),
                    AWCoreBlocks.TORQUE_DISTRIBUTOR_HEAVY.get()
            ).m_58966_(null));
    /**
     * The hand cranked generator gets a separate type rather than joining TORQUE_GENERATOR below,
     * so its saved id stays distinct from the other generators.
     */
    public static final RegistryObject<BlockEntityType<HandCrankedGeneratorBlockEntity>> HAND_CRANKED_GENERATOR = REGISTER.register("hand_cranked_generator",
            () -> BlockEntityType.Builder.m_155273_(HandCrankedGeneratorBlockEntity::new, AWCoreBlocks.HAND_CRANKED_GENERATOR.get()).m_58966_(null));
    /**
     * The stirling, waterwheel and windmill generators all build a TorqueGeneratorBlockEntity, so
     * one constructor is used for three different blocks.
     */
    public static final RegistryObject<BlockEntityType<TorqueGeneratorBlockEntity>> TORQUE_GENERATOR = REGISTER.register("torque_generator",
            () -> BlockEntityType.Builder.m_155273_(TorqueGeneratorBlockEntity::new,
                    AWCoreBlocks.STIRLING_GENERATOR.get(), AWCoreBlocks.WATERWHEEL_GENERATOR.get(), AWCoreBlocks.WINDMILL_GENERATOR.get()
            ).m_58966_(null));
    /**
     * Only the block held in WINDMILL_BLADE_RUNNING is accepted by this type; no other
     * AWCoreBlocks entry is listed for WindmillBladeBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<WindmillBladeBlockEntity>> WINDMILL_BLADE = REGISTER.register("windmill_blade",
            () -> BlockEntityType.Builder.m_155273_(WindmillBladeBlockEntity::new, AWCoreBlocks.WINDMILL_BLADE_RUNNING.get()).m_58966_(null));

    /**
     * The registry name carries a simple suffix while the class is plain ChunkLoaderBlockEntity;
     * this type accepts only the one block passed here.
     */
    public static final RegistryObject<BlockEntityType<ChunkLoaderBlockEntity>> CHUNK_LOADER_SIMPLE = REGISTER.register("chunk_loader_simple",
            () -> BlockEntityType.Builder.m_155273_(ChunkLoaderBlockEntity::new, AWCoreBlocks.CHUNK_LOADER_SIMPLE.get()).m_58966_(null));

    /**
     * The town hall has a single block and type.
     */
    public static final RegistryObject<BlockEntityType<TownHallBlockEntity>> TOWN_HALL = REGISTER.register("town_hall",
            () -> BlockEntityType.Builder.m_155273_(TownHallBlockEntity::new, AWCoreBlocks.TOWN_HALL.get()).m_58966_(null));

    /**
     * Controllers in the three weights share one type, kept apart from FLYWHEEL_STORAGE so that
     * controller and storage block entities use different classes and ids.
     */
    public static final RegistryObject<BlockEntityType<FlywheelControllerBlockEntity>> FLYWHEEL_CONTROLLER = REGISTER.register("flywheel_controller",
            () -> BlockEntityType.Builder.m_155273_(FlywheelControllerBlockEntity::new,
                    AWCoreBlocks.FLYWHEEL_CONTROLLER_LIGHT.get(), AWCoreBlocks.FLYWHEEL_CONTROLLER_MEDIUM.get(), AWCoreBlocks.FLYWHEEL_CONTROLLER_HEAVY.get()
            ).m_58966_(null));
    /**
     * Storage blocks in the three weights share one type, mirroring the controller entry above.
     */
    public static final RegistryObject<BlockEntityType<FlywheelStorageBlockEntity>> FLYWHEEL_STORAGE = REGISTER.register("flywheel_storage",
            () -> BlockEntityType.Builder.m_155273_(FlywheelStorageBlockEntity::new,
                    AWCoreBlocks.FLYWHEEL_STORAGE_LIGHT.get(), AWCoreBlocks.FLYWHEEL_STORAGE_MEDIUM.get(), AWCoreBlocks.FLYWHEEL_STORAGE_HEAVY.get()
            ).m_58966_(null));

    /**
     * The loot basket, urn and both coffins all create a StructureContainerBlockEntity, so the
     * four containers share one constructor and one saved id.
     */
    public static final RegistryObject<BlockEntityType<StructureContainerBlockEntity>> STRUCTURE_CONTAINER = REGISTER.register("structure_container",
            () -> BlockEntityType.Builder.m_155273_(StructureContainerBlockEntity::new,
                    AWCoreBlocks.LOOT_BASKET.get(), AWCoreBlocks.URN.get(), AWCoreBlocks.WOODEN_COFFIN.get(), AWCoreBlocks.STONE_COFFIN.get()
            ).m_58966_(null));

    /**
     * The advanced loot chest, advanced spawner, protection flag, gate proxy and drafting station
     * that follow each have one block and one type.
     */
    public static final RegistryObject<BlockEntityType<AdvancedLootChestBlockEntity>> ADVANCED_LOOT_CHEST = REGISTER.register("advanced_loot_chest",
            () -> BlockEntityType.Builder.m_155273_(AdvancedLootChestBlockEntity::new, AWCoreBlocks.ADVANCED_LOOT_CHEST.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<AdvancedSpawnerBlockEntity>> ADVANCED_SPAWNER = REGISTER.register("advanced_spawner",
            () -> BlockEntityType.Builder.m_155273_(AdvancedSpawnerBlockEntity::new, AWCoreBlocks.ADVANCED_SPAWNER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ProtectionFlagBlockEntity>> PROTECTION_FLAG = REGISTER.register("protection_flag",
            () -> BlockEntityType.Builder.m_155273_(ProtectionFlagBlockEntity::new, AWCoreBlocks.PROTECTION_FLAG.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<GateProxyBlockEntity>> GATE_PROXY = REGISTER.register("gate_proxy",
            () -> BlockEntityType.Builder.m_155273_(GateProxyBlockEntity::new, AWCoreBlocks.GATE_PROXY.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<DraftingStationBlockEntity>> DRAFTING_STATION = REGISTER.register("drafting_station",
            () -> BlockEntityType.Builder.m_155273_(DraftingStationBlockEntity::new, AWCoreBlocks.DRAFTING_STATION.get()).m_58966_(null));
    /**
     * The registry name structure_builder_ticked matches the block handle's name rather than the
     * SurvivalStructureBuilderBlockEntity class, so the saved id follows this string, not the
     * class.
     */
    public static final RegistryObject<BlockEntityType<SurvivalStructureBuilderBlockEntity>> STRUCTURE_BUILDER_TICKED = REGISTER.register("structure_builder_ticked",
            () -> BlockEntityType.Builder.m_155273_(SurvivalStructureBuilderBlockEntity::new, AWCoreBlocks.STRUCTURE_BUILDER_TICKED.get()).m_58966_(null));

}
