/*
 * Creates one deferred register for block entity types under the ancientwarfare namespace and adds
 * every core type to it as a static field, each pairing a constructor reference with the block
 * handles that may host it. The fields fill in during class initialisation, in declaration order,
 * by calling register, which only adds a supplier; the type itself is built later, when Forge
 * fires the block entity type registry event for this register. Several types serve families of
 * blocks, such as one storage type for three warehouse sizes and one transport type for nine
 * torque blocks.
 */
package net.lanriren.ancientwarfare.core.neoforge.init;

import java.util.Arrays;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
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
 * Block entity types of the core module, each bound to its NeoForgeBlocks entries. The blocks are
 * resolved only when the registry event for block entity types fires, after blocks exist.
 */
public final class NeoForgeBlockEntities {
    /**
     * Declared before every field that calls register, because static fields initialise top to
     * bottom: placed below them, register would read a null REGISTER and class initialisation
     * would fail. Names become paths under ancientwarfare, so each name below must be distinct,
     * since the DeferredRegister refuses a second entry with the same name.
     */
    public static final DeferredRegister<BlockEntityType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ancientwarfare");

    /**
     * The name gives the registry id, here ancientwarfare:mailbox, and the single block argument
     * is the only valid host for this type.
     */
    public static final RegistryObject<BlockEntityType<MailboxBlockEntity>> MAILBOX = register("mailbox", MailboxBlockEntity::new, NeoForgeBlocks.MAILBOX);
    public static final RegistryObject<BlockEntityType<EngineeringStationBlockEntity>> ENGINEERING_STATION = register("engineering_station", EngineeringStationBlockEntity::new, NeoForgeBlocks.ENGINEERING_STATION);
    public static final RegistryObject<BlockEntityType<ResearchStationBlockEntity>> RESEARCH_STATION = register("research_station", ResearchStationBlockEntity::new, NeoForgeBlocks.RESEARCH_STATION);
    public static final RegistryObject<BlockEntityType<CropFarmBlockEntity>> CROP_FARM = register("crop_farm", CropFarmBlockEntity::new, NeoForgeBlocks.CROP_FARM);
    public static final RegistryObject<BlockEntityType<AnimalFarmBlockEntity>> ANIMAL_FARM = register("animal_farm", AnimalFarmBlockEntity::new, NeoForgeBlocks.ANIMAL_FARM);
    public static final RegistryObject<BlockEntityType<TreeFarmBlockEntity>> TREE_FARM = register("tree_farm", TreeFarmBlockEntity::new, NeoForgeBlocks.TREE_FARM);
    public static final RegistryObject<BlockEntityType<FishFarmBlockEntity>> FISH_FARM = register("fish_farm", FishFarmBlockEntity::new, NeoForgeBlocks.FISH_FARM);
    public static final RegistryObject<BlockEntityType<FruitFarmBlockEntity>> FRUIT_FARM = register("fruit_farm", FruitFarmBlockEntity::new, NeoForgeBlocks.FRUIT_FARM);
    public static final RegistryObject<BlockEntityType<QuarryBlockEntity>> QUARRY = register("quarry", QuarryBlockEntity::new, NeoForgeBlocks.QUARRY);
    public static final RegistryObject<BlockEntityType<WarehouseControlBlockEntity>> WAREHOUSE_CONTROL = register("warehouse_control", WarehouseControlBlockEntity::new, NeoForgeBlocks.WAREHOUSE_CONTROL);
    /**
     * Three blocks share one type, so a WarehouseStorageBlockEntity can sit in the small, medium
     * or large storage block and a check for this type matches all three.
     */
    public static final RegistryObject<BlockEntityType<WarehouseStorageBlockEntity>> WAREHOUSE_STORAGE = register("warehouse_storage", WarehouseStorageBlockEntity::new,
            NeoForgeBlocks.WAREHOUSE_STORAGE_SMALL, NeoForgeBlocks.WAREHOUSE_STORAGE_MEDIUM, NeoForgeBlocks.WAREHOUSE_STORAGE_LARGE);
    public static final RegistryObject<BlockEntityType<WarehouseInterfaceBlockEntity>> WAREHOUSE_INTERFACE = register("warehouse_interface", WarehouseInterfaceBlockEntity::new, NeoForgeBlocks.WAREHOUSE_INTERFACE);
    public static final RegistryObject<BlockEntityType<WarehouseCraftingStationBlockEntity>> WAREHOUSE_CRAFTING = register("warehouse_crafting", WarehouseCraftingStationBlockEntity::new, NeoForgeBlocks.WAREHOUSE_CRAFTING);
    public static final RegistryObject<BlockEntityType<AutoCraftingBlockEntity>> AUTO_CRAFTING = register("auto_crafting", AutoCraftingBlockEntity::new, NeoForgeBlocks.AUTO_CRAFTING);
    public static final RegistryObject<BlockEntityType<WarehouseStockViewerBlockEntity>> WAREHOUSE_STOCK_VIEWER = register("warehouse_stock_viewer", WarehouseStockViewerBlockEntity::new, NeoForgeBlocks.WAREHOUSE_STOCK_VIEWER);
    public static final RegistryObject<BlockEntityType<WarehouseStockLinkerBlockEntity>> WAREHOUSE_STOCK_LINKER = register("warehouse_stock_linker", WarehouseStockLinkerBlockEntity::new, NeoForgeBlocks.WAREHOUSE_STOCK_LINKER);
    /**
     * Nine blocks, the shaft, junction and distributor each in light, medium and heavy weights,
     * share this type; a new torque transport block must be appended here to host the entity.
     */
    public static final RegistryObject<BlockEntityType<TorqueTransportBlockEntity>> TORQUE_TRANSPORT = register("torque_transport", TorqueTransportBlockEntity::new,
            NeoForgeBlocks.TORQUE_SHAFT_LIGHT, NeoForgeBlocks.TORQUE_SHAFT_MEDIUM, NeoForgeBlocks.TORQUE_SHAFT_HEAVY,
            NeoForgeBlocks.TORQUE_JUNCTION_LIGHT, NeoForgeBlocks.TORQUE_JUNCTION_MEDIUM, NeoForgeBlocks.TORQUE_JUNCTION_HEAVY,
            NeoForgeBlocks.TORQUE_DISTRIBUTOR_LIGHT, NeoForgeBlocks.TORQUE_DISTRIBUTOR_MEDIUM, NeoForgeBlocks.TORQUE_DISTRIBUTOR_HEAVY);
    public static final RegistryObject<BlockEntityType<HandCrankedGeneratorBlockEntity>> HAND_CRANKED_GENERATOR = register("hand_cranked_generator", HandCrankedGeneratorBlockEntity::new, NeoForgeBlocks.HAND_CRANKED_GENERATOR);
    /**
     * The stirling, waterwheel and windmill generators share one type backed by
     * TorqueGeneratorBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<TorqueGeneratorBlockEntity>> TORQUE_GENERATOR = register("torque_generator", TorqueGeneratorBlockEntity::new,
            NeoForgeBlocks.STIRLING_GENERATOR, NeoForgeBlocks.WATERWHEEL_GENERATOR, NeoForgeBlocks.WINDMILL_GENERATOR);
    /**
     * Only NeoForgeBlocks.WINDMILL_BLADE_RUNNING is listed, so no other block is a valid host for
     * this type.
     */
    public static final RegistryObject<BlockEntityType<WindmillBladeBlockEntity>> WINDMILL_BLADE = register("windmill_blade", WindmillBladeBlockEntity::new, NeoForgeBlocks.WINDMILL_BLADE_RUNNING);
    public static final RegistryObject<BlockEntityType<ChunkLoaderBlockEntity>> CHUNK_LOADER_SIMPLE = register("chunk_loader_simple", ChunkLoaderBlockEntity::new, NeoForgeBlocks.CHUNK_LOADER_SIMPLE);
    public static final RegistryObject<BlockEntityType<TownHallBlockEntity>> TOWN_HALL = register("town_hall", TownHallBlockEntity::new, NeoForgeBlocks.TOWN_HALL);
    /**
     * Controller blocks of all three weights share this type, and the storage type below is laid
     * out the same way.
     */
    public static final RegistryObject<BlockEntityType<FlywheelControllerBlockEntity>> FLYWHEEL_CONTROLLER = register("flywheel_controller", FlywheelControllerBlockEntity::new,
            NeoForgeBlocks.FLYWHEEL_CONTROLLER_LIGHT, NeoForgeBlocks.FLYWHEEL_CONTROLLER_MEDIUM, NeoForgeBlocks.FLYWHEEL_CONTROLLER_HEAVY);
    public static final RegistryObject<BlockEntityType<FlywheelStorageBlockEntity>> FLYWHEEL_STORAGE = register("flywheel_storage", FlywheelStorageBlockEntity::new,
            NeoForgeBlocks.FLYWHEEL_STORAGE_LIGHT, NeoForgeBlocks.FLYWHEEL_STORAGE_MEDIUM, NeoForgeBlocks.FLYWHEEL_STORAGE_HEAVY);
    /**
     * The loot basket, urn and both coffins share one StructureContainerBlockEntity type, so the
     * wooden and stone coffins differ in their block, not in their entity type.
     */
    public static final RegistryObject<BlockEntityType<StructureContainerBlockEntity>> STRUCTURE_CONTAINER = register("structure_container", StructureContainerBlockEntity::new,
            NeoForgeBlocks.LOOT_BASKET, NeoForgeBlocks.URN, NeoForgeBlocks.WOODEN_COFFIN, NeoForgeBlocks.STONE_COFFIN);
    /**
     * Single-block types list just their own block; another block that should host the same entity
     * goes into these varargs rather than under a new name.
     */
    public static final RegistryObject<BlockEntityType<AdvancedLootChestBlockEntity>> ADVANCED_LOOT_CHEST = register("advanced_loot_chest", AdvancedLootChestBlockEntity::new, NeoForgeBlocks.ADVANCED_LOOT_CHEST);
    public static final RegistryObject<BlockEntityType<AdvancedSpawnerBlockEntity>> ADVANCED_SPAWNER = register("advanced_spawner", AdvancedSpawnerBlockEntity::new, NeoForgeBlocks.ADVANCED_SPAWNER);
    public static final RegistryObject<BlockEntityType<ProtectionFlagBlockEntity>> PROTECTION_FLAG = register("protection_flag", ProtectionFlagBlockEntity::new, NeoForgeBlocks.PROTECTION_FLAG);
    public static final RegistryObject<BlockEntityType<GateProxyBlockEntity>> GATE_PROXY = register("gate_proxy", GateProxyBlockEntity::new, NeoForgeBlocks.GATE_PROXY);
    public static final RegistryObject<BlockEntityType<DraftingStationBlockEntity>> DRAFTING_STATION = register("drafting_station", DraftingStationBlockEntity::new, NeoForgeBlocks.DRAFTING_STATION);
    /**
     * The registry path structure_builder_ticked follows the field and block names, not the class
     * SurvivalStructureBuilderBlockEntity, and lookups by id use this path.
     */
    public static final RegistryObject<BlockEntityType<SurvivalStructureBuilderBlockEntity>> STRUCTURE_BUILDER_TICKED = register("structure_builder_ticked", SurvivalStructureBuilderBlockEntity::new, NeoForgeBlocks.STRUCTURE_BUILDER_TICKED);

    /**
     * Not meant to be instantiated; the class only holds static registrations.
     */
    private NeoForgeBlockEntities() {
    }

    /**
     * SafeVarargs is allowed because the method is private and static, and the generic array of
     * RegistryObject handles is only read through Arrays.stream, never stored or written.
     */
    @SafeVarargs
    private static <T extends BlockEntity> RegistryObject<BlockEntityType<T>> register(String name,
            BlockEntityType.BlockEntitySupplier<T> factory, RegistryObject<Block>... blocks) {
        // The lambda runs when the registry event fires, not now, so each block's
        // RegistryObject.get() is called only then and fails for a block not yet registered,
        // leaving the type unbuilt. The handles become a new Block[] in argument order, three
        // blocks for WAREHOUSE_STORAGE for example, and m_58966_ is given null for its one
        // argument.
        return REGISTER.register(name, () -> BlockEntityType.Builder.<T>m_155273_(factory,
                Arrays.stream(blocks).map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));
    }
}
