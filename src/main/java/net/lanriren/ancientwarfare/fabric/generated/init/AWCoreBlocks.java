/*
 * Registers this mod's blocks in a Forge DeferredRegister under the ancientwarfare namespace and
 * queues a matching item for most of them in AWCoreItems.REGISTER. Every field is a RegistryObject
 * whose supplier builds its block only when Forge fills the block registry, so no block is
 * constructed when the class loads. Block settings come from small helper methods that return a
 * new BlockBehaviour.Properties chain on each call, and decorative blocks go through decor, which
 * hands the registry name to StructureDecorBlockFactory. The static block runs after all fields
 * are set and registers the items, whose suppliers read their block's RegistryObject and so rely
 * on blocks being registered before items. The rest of the file holds helpers that return
 * per-direction VoxelShape maps and single shapes.
 */
package net.lanriren.ancientwarfare.fabric.generated.init;

import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.block.AdvancedSpawnerBlock;
import net.lanriren.ancientwarfare.core.block.AutomationWorksiteBlock;
import net.lanriren.ancientwarfare.core.block.AwtTownMarkerBlock;
import net.lanriren.ancientwarfare.core.block.ChunkLoaderBlock;
import net.lanriren.ancientwarfare.core.block.DraftingStationBlock;
import net.lanriren.ancientwarfare.core.block.EngineeringStationBlock;
import net.lanriren.ancientwarfare.core.block.FlywheelControllerBlock;
import net.lanriren.ancientwarfare.core.block.FlywheelStorageBlock;
import net.lanriren.ancientwarfare.core.block.GateProxyBlock;
import net.lanriren.ancientwarfare.core.block.HandCrankedGeneratorBlock;
import net.lanriren.ancientwarfare.core.block.MailboxBlock;
import net.lanriren.ancientwarfare.core.block.ProtectionFlagBlock;
import net.lanriren.ancientwarfare.core.block.ResearchStationBlock;
import net.lanriren.ancientwarfare.core.block.StaticGateBlock;
import net.lanriren.ancientwarfare.core.block.StructureContainerBlock;
import net.lanriren.ancientwarfare.core.block.StructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.StructureScannerBlock;
import net.lanriren.ancientwarfare.core.block.SurvivalStructureBuilderBlock;
import net.lanriren.ancientwarfare.core.block.TorqueGeneratorBlock;
import net.lanriren.ancientwarfare.core.block.TorqueTransportBlock;
import net.lanriren.ancientwarfare.core.block.TownHallBlock;
import net.lanriren.ancientwarfare.core.block.UndeadCemeterySkullMarkerBlock;
import net.lanriren.ancientwarfare.core.block.WarehouseBlock;
import net.lanriren.ancientwarfare.core.block.WarehouseStockLinkerBlock;
import net.lanriren.ancientwarfare.core.block.WindmillBladeBlock;
import net.lanriren.ancientwarfare.core.block.WindmillBladeRunningBlock;
import net.lanriren.ancientwarfare.core.common.registry.StructureDecorBlockFactory;
import net.lanriren.ancientwarfare.core.common.torque.TorqueGeneratorKind;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTransportKind;
import net.lanriren.ancientwarfare.core.item.AdvancedLootChestBlockItem;
import net.lanriren.ancientwarfare.core.item.CoinStackBlockItem;
import net.lanriren.ancientwarfare.core.item.ProtectionFlagBlockItem;
import net.lanriren.ancientwarfare.core.item.RestoredAutomationBlockItem;
import net.lanriren.ancientwarfare.core.item.RestoredCoffinBlockItem;
import net.lanriren.ancientwarfare.core.item.SurvivalStructureBuilderItem;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateBlockItem;
import net.lanriren.ancientwarfare.core.structure.AwtTownBlockItem;
import net.lanriren.ancientwarfare.core.tile.AdvancedLootChestBlockEntity;
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.AutoCraftingBlockEntity;
import net.lanriren.ancientwarfare.core.tile.CropFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.FishFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.FruitFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.QuarryBlockEntity;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.TreeFarmBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseControlBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseCraftingStationBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseInterfaceBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockLinkerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockViewerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStorageBlockEntity;

/**
 * Holds only static members. The first reference to any of them, such as REGISTER, runs every
 * field initialiser and then the static block, and that static block is what adds the item
 * entries. So this class has to be touched before the item registry is filled, or those items are
 * never queued.
 */
public final class AWCoreBlocks {
    /**
     * Every block in this class goes into this one register. DeferredRegister rejects a second
     * registration under a name it already holds, so each string passed to register or decor must
     * be unique across the whole class.
     */
    public static final DeferredRegister<Block> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCKS, "ancientwarfare");

    /**
     * The mailbox builds its settings inline. The chain matches worksiteProperties step for step,
     * except that m_60978_ gets 2.0F instead of 2.5F.
     */
    public static final RegistryObject<Block> MAILBOX = REGISTER.register("mailbox", () -> new MailboxBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.0F).m_60918_(SoundType.f_56736_).m_60999_()));

    public static final RegistryObject<Block> ENGINEERING_STATION = REGISTER.register("engineering_station", () -> new EngineeringStationBlock(stationProperties()));
    public static final RegistryObject<Block> RESEARCH_STATION = REGISTER.register("research_station", () -> new ResearchStationBlock(stationProperties()));
    /**
     * The six farm and quarry worksites share one block class, AutomationWorksiteBlock, and differ
     * only in the block-entity constructor passed as the second argument. These constructor
     * references fit the same (pos, state) factory shape that the storage lambdas below write out
     * by hand.
     */
    public static final RegistryObject<Block> CROP_FARM = REGISTER.register("crop_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), CropFarmBlockEntity::new));
    public static final RegistryObject<Block> ANIMAL_FARM = REGISTER.register("animal_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), AnimalFarmBlockEntity::new));
    public static final RegistryObject<Block> TREE_FARM = REGISTER.register("tree_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), TreeFarmBlockEntity::new));
    public static final RegistryObject<Block> FISH_FARM = REGISTER.register("fish_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), FishFarmBlockEntity::new));
    public static final RegistryObject<Block> FRUIT_FARM = REGISTER.register("fruit_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), FruitFarmBlockEntity::new));
    public static final RegistryObject<Block> QUARRY = REGISTER.register("quarry", () -> new AutomationWorksiteBlock(worksiteProperties(), QuarryBlockEntity::new));
    /**
     * Warehouse blocks repeat the worksite pattern with WarehouseBlock and the same settings
     * helper. Apart from the registry name, the block-entity factory is the only thing that tells
     * these blocks apart.
     */
    public static final RegistryObject<Block> WAREHOUSE_CONTROL = REGISTER.register("warehouse_control", () -> new WarehouseBlock(worksiteProperties(), WarehouseControlBlockEntity::new));
    /**
     * WarehouseStorageBlockEntity takes a third constructor argument, so the three storage sizes
     * use lambdas that fix it: 27 for small, 45 for medium and 54 for large. Each value is written
     * into its lambda and passed on every call of the factory.
     */
    public static final RegistryObject<Block> WAREHOUSE_STORAGE_SMALL = REGISTER.register("warehouse_storage_small", () -> new WarehouseBlock(worksiteProperties(), (pos, state) -> new WarehouseStorageBlockEntity(pos, state, 27)));
    public static final RegistryObject<Block> WAREHOUSE_STORAGE_MEDIUM = REGISTER.register("warehouse_storage_medium", () -> new WarehouseBlock(worksiteProperties(), (pos, state) -> new WarehouseStorageBlockEntity(pos, state, 45)));
    public static final RegistryObject<Block> WAREHOUSE_STORAGE_LARGE = REGISTER.register("warehouse_storage_large", () -> new WarehouseBlock(worksiteProperties(), (pos, state) -> new WarehouseStorageBlockEntity(pos, state, 54)));
    public static final RegistryObject<Block> WAREHOUSE_INTERFACE = REGISTER.register("warehouse_interface", () -> new WarehouseBlock(worksiteProperties(), WarehouseInterfaceBlockEntity::new));
    public static final RegistryObject<Block> WAREHOUSE_CRAFTING = REGISTER.register("warehouse_crafting", () -> new WarehouseBlock(worksiteProperties(), WarehouseCraftingStationBlockEntity::new));
    /**
     * auto_crafting uses WarehouseBlock as well, so it shares the warehouse blocks' class and
     * settings while supplying its own AutoCraftingBlockEntity.
     */
    public static final RegistryObject<Block> AUTO_CRAFTING = REGISTER.register("auto_crafting", () -> new WarehouseBlock(worksiteProperties(), AutoCraftingBlockEntity::new));
    public static final RegistryObject<Block> WAREHOUSE_STOCK_VIEWER = REGISTER.register("warehouse_stock_viewer", () -> new WarehouseBlock(worksiteProperties(), WarehouseStockViewerBlockEntity::new));
    /**
     * The stock linker is the one block in this warehouse group with its own block class,
     * WarehouseStockLinkerBlock, though it takes the same two kinds of argument as WarehouseBlock.
     */
    public static final RegistryObject<Block> WAREHOUSE_STOCK_LINKER = REGISTER.register("warehouse_stock_linker", () -> new WarehouseStockLinkerBlock(worksiteProperties(), WarehouseStockLinkerBlockEntity::new));

    /**
     * The nine transport blocks form a three-by-three grid: TorqueTransportKind SHAFT, JUNCTION or
     * DISTRIBUTOR crossed with TorqueTier LIGHT, MEDIUM or HEAVY, all on torqueProperties. Adding
     * a tier means adding one field per kind here and one item line per new block in the static
     * block.
     */
    public static final RegistryObject<Block> TORQUE_SHAFT_LIGHT = REGISTER.register("torque_shaft_light", () -> new TorqueTransportBlock(torqueProperties(), TorqueTransportKind.SHAFT, TorqueTier.LIGHT));
    public static final RegistryObject<Block> TORQUE_SHAFT_MEDIUM = REGISTER.register("torque_shaft_medium", () -> new TorqueTransportBlock(torqueProperties(), TorqueTransportKind.SHAFT, TorqueTier.MEDIUM));
    public static final RegistryObject<Block> TORQUE_SHAFT_HEAVY = REGISTER.register("torque_shaft_heavy", () -> new TorqueTransportBlock(torqueProperties(), TorqueTransportKind.SHAFT, TorqueTier.HEAVY));
    public static final RegistryObject<Block> TORQUE_JUNCTION_LIGHT = REGISTER.register("torque_junction_light", () -> new TorqueTransportBlock(torqueProperties(), TorqueTransportKind.JUNCTION, TorqueTier.LIGHT));
    public static final RegistryObject<Block> TORQUE_JUNCTION_MEDIUM = REGISTER.register("torque_junction_medium", () -> new TorqueTransportBlock(torqueProperties(), TorqueTransportKind.JUNCTION, TorqueTier.MEDIUM));
    public static final RegistryObject<Block> TORQUE_JUNCTION_HEAVY = REGISTER.register("torque_junction_heavy", () -> new TorqueTransportBlock(torqueProperties(), TorqueTransportKind.JUNCTION, TorqueTier.HEAVY));
    public static final RegistryObject<Block> TORQUE_DISTRIBUTOR_LIGHT = REGISTER.register("torque_distributor_light", () -> new TorqueTransportBlock(torqueProperties(), TorqueTransportKind.DISTRIBUTOR, TorqueTier.LIGHT));
    public static final RegistryObject<Block> TORQUE_DISTRIBUTOR_MEDIUM = REGISTER.register("torque_distributor_medium", () -> new TorqueTransportBlock(torqueProperties(), TorqueTransportKind.DISTRIBUTOR, TorqueTier.MEDIUM));
    public static final RegistryObject<Block> TORQUE_DISTRIBUTOR_HEAVY = REGISTER.register("torque_distributor_heavy", () -> new TorqueTransportBlock(torqueProperties(), TorqueTransportKind.DISTRIBUTOR, TorqueTier.HEAVY));
    /**
     * The hand-cranked generator has its own block class and takes only settings. The three
     * generators below instead share TorqueGeneratorBlock and pick their kind through a
     * TorqueGeneratorKind argument.
     */
    public static final RegistryObject<Block> HAND_CRANKED_GENERATOR = REGISTER.register("hand_cranked_generator", () -> new HandCrankedGeneratorBlock(torqueProperties()));

    public static final RegistryObject<Block> STIRLING_GENERATOR = REGISTER.register("stirling_generator", () -> new TorqueGeneratorBlock(torqueProperties(), TorqueGeneratorKind.STIRLING));
    public static final RegistryObject<Block> WATERWHEEL_GENERATOR = REGISTER.register("waterwheel_generator", () -> new TorqueGeneratorBlock(torqueProperties(), TorqueGeneratorKind.WATERWHEEL));
    public static final RegistryObject<Block> WINDMILL_GENERATOR = REGISTER.register("windmill_generator", () -> new TorqueGeneratorBlock(torqueProperties(), TorqueGeneratorKind.WINDMILL));
    public static final RegistryObject<Block> WINDMILL_BLADE = REGISTER.register("windmill_blade", () -> new WindmillBladeBlock(torqueProperties()));
    /**
     * windmill_blade_running and gate_proxy are the only blocks here with no entry in the static
     * block below. Both also end their settings with m_222994_().
     */
    public static final RegistryObject<Block> WINDMILL_BLADE_RUNNING = REGISTER.register("windmill_blade_running", () -> new WindmillBladeRunningBlock(torqueProperties().m_222994_()));
    /**
     * The chunk loader takes worksiteProperties but, unlike the worksite and warehouse blocks,
     * passes no block-entity factory to its constructor.
     */
    public static final RegistryObject<Block> CHUNK_LOADER_SIMPLE = REGISTER.register("chunk_loader_simple", () -> new ChunkLoaderBlock(worksiteProperties()));
    public static final RegistryObject<Block> TOWN_HALL = REGISTER.register("town_hall", () -> new TownHallBlock(stationProperties()));
    /**
     * Flywheel controllers and storage blocks take a TorqueTier like the transport blocks, three
     * tiers of each, and have no kind argument.
     */
    public static final RegistryObject<Block> FLYWHEEL_CONTROLLER_LIGHT = REGISTER.register("flywheel_controller_light", () -> new FlywheelControllerBlock(torqueProperties(), TorqueTier.LIGHT));
    public static final RegistryObject<Block> FLYWHEEL_CONTROLLER_MEDIUM = REGISTER.register("flywheel_controller_medium", () -> new FlywheelControllerBlock(torqueProperties(), TorqueTier.MEDIUM));
    public static final RegistryObject<Block> FLYWHEEL_CONTROLLER_HEAVY = REGISTER.register("flywheel_controller_heavy", () -> new FlywheelControllerBlock(torqueProperties(), TorqueTier.HEAVY));
    public static final RegistryObject<Block> FLYWHEEL_STORAGE_LIGHT = REGISTER.register("flywheel_storage_light", () -> new FlywheelStorageBlock(torqueProperties(), TorqueTier.LIGHT));
    public static final RegistryObject<Block> FLYWHEEL_STORAGE_MEDIUM = REGISTER.register("flywheel_storage_medium", () -> new FlywheelStorageBlock(torqueProperties(), TorqueTier.MEDIUM));
    public static final RegistryObject<Block> FLYWHEEL_STORAGE_HEAVY = REGISTER.register("flywheel_storage_heavy", () -> new FlywheelStorageBlock(torqueProperties(), TorqueTier.HEAVY));
    /**
     * From here down to XOLTEC_IDOL_HEAD_RIGHT every block comes from decor, so each registry name
     * is also the key that StructureDecorBlockFactory builds from. Renaming one of these changes
     * what the factory is asked to build, not only the registry name.
     */
    public static final RegistryObject<Block> SCISSOR_SEAT = decor("scissor_seat");
    public static final RegistryObject<Block> TRIBAL_STOOL = decor("tribal_stool");
    public static final RegistryObject<Block> WOODEN_THRONE = decor("wooden_throne");
    public static final RegistryObject<Block> GOLDEN_IDOL = decor("golden_idol");
    public static final RegistryObject<Block> GOLDEN_THRONE = decor("golden_throne");
    public static final RegistryObject<Block> ORC_TOTEM_1 = decor("orc_totem_1");
    public static final RegistryObject<Block> ORC_TOTEM_2 = decor("orc_totem_2");
    /**
     * The _lit variants are separate registrations with their own names. The factory receives
     * orc_totem_2_lit rather than orc_totem_2, and each variant gets its own item in the static
     * block.
     */
    public static final RegistryObject<Block> ORC_TOTEM_2_LIT = decor("orc_totem_2_lit");
    public static final RegistryObject<Block> GOBLIN_TOTEM_1 = decor("goblin_totem_1");
    public static final RegistryObject<Block> GOBLIN_TOTEM_2 = decor("goblin_totem_2");
    public static final RegistryObject<Block> GOBLIN_TOTEM_2_LIT = decor("goblin_totem_2_lit");
    public static final RegistryObject<Block> IRON_CAGE = decor("iron_cage");
    public static final RegistryObject<Block> GIBBET = decor("gibbet");
    public static final RegistryObject<Block> WOODEN_POST = decor("wooden_post");
    public static final RegistryObject<Block> STOOL = decor("stool");
    public static final RegistryObject<Block> TABLE = decor("table");
    public static final RegistryObject<Block> CHAIR = decor("chair");
    public static final RegistryObject<Block> BENCH = decor("bench");
    public static final RegistryObject<Block> TRIBAL_CHAIR = decor("tribal_chair");
    public static final RegistryObject<Block> ALTAR_LECTERN = decor("altar_lectern");
    public static final RegistryObject<Block> ALTAR_SUN = decor("altar_sun");
    public static final RegistryObject<Block> FIRE_PIT = decor("fire_pit");
    public static final RegistryObject<Block> FIRE_PIT_LOG = decor("fire_pit_log");
    public static final RegistryObject<Block> FIRE_PIT_SQUARE = decor("fire_pit_square");
    public static final RegistryObject<Block> BRAZIER_FLAME = decor("brazier_flame");
    public static final RegistryObject<Block> BRAZIER_EMBER = decor("brazier_ember");
    /**
     * The coin stacks are ordinary decor registrations. Only their items differ from the other
     * decor blocks: the static block routes them through coinStackItem.
     */
    public static final RegistryObject<Block> COIN_STACK_COPPER = decor("coin_stack_copper");
    public static final RegistryObject<Block> COIN_STACK_SILVER = decor("coin_stack_silver");
    public static final RegistryObject<Block> COIN_STACK_GOLD = decor("coin_stack_gold");
    public static final RegistryObject<Block> COIN_STACK_ANCIENT = decor("coin_stack_ancient");
    public static final RegistryObject<Block> STRETCHING_RACK = decor("stretching_rack");
    public static final RegistryObject<Block> GRAVESTONE_1 = decor("gravestone_1");
    public static final RegistryObject<Block> GRAVESTONE_2 = decor("gravestone_2");
    public static final RegistryObject<Block> GRAVESTONE_3 = decor("gravestone_3");
    public static final RegistryObject<Block> GRAVESTONE_4 = decor("gravestone_4");
    public static final RegistryObject<Block> GRAVESTONE_5 = decor("gravestone_5");
    public static final RegistryObject<Block> GRAVESTONE_6 = decor("gravestone_6");
    public static final RegistryObject<Block> GRAVESTONE_7 = decor("gravestone_7");
    public static final RegistryObject<Block> GRAVESTONE_8 = decor("gravestone_8");
    public static final RegistryObject<Block> ALTAR_SHORT_CLOTH = decor("altar_short_cloth");
    public static final RegistryObject<Block> ALTAR_LONG_CLOTH = decor("altar_long_cloth");
    public static final RegistryObject<Block> ALTAR_CANDLE = decor("altar_candle");
    public static final RegistryObject<Block> STAKE = decor("stake");
    public static final RegistryObject<Block> TOTEM_PART_BASE = decor("totem_part_base");
    public static final RegistryObject<Block> TOTEM_PART_MID = decor("totem_part_mid");
    public static final RegistryObject<Block> TOTEM_PART_MID_ALT = decor("totem_part_mid_alt");
    public static final RegistryObject<Block> TOTEM_PART_TOP = decor("totem_part_top");
    public static final RegistryObject<Block> TOTEM_PART_WINGS = decor("totem_part_wings");
    public static final RegistryObject<Block> TOTEM_PART_IRMINSUL_BASE = decor("totem_part_irminsul_base");
    public static final RegistryObject<Block> TOTEM_PART_IRMINSUL_MID = decor("totem_part_irminsul_mid");
    public static final RegistryObject<Block> TOTEM_PART_IRMINSUL_TOP = decor("totem_part_irminsul_top");
    public static final RegistryObject<Block> TOTEM_PART_IRMINSUL_SIDE = decor("totem_part_irminsul_side");
    public static final RegistryObject<Block> TOTEM_PART_ELEPHANT_BODY = decor("totem_part_elephant_body");
    public static final RegistryObject<Block> TOTEM_PART_ELEPHANT_LEFT = decor("totem_part_elephant_left");
    public static final RegistryObject<Block> TOTEM_PART_ELEPHANT_RIGHT = decor("totem_part_elephant_right");
    public static final RegistryObject<Block> XOLTEC_IDOL_BODY_LEFT = decor("xoltec_idol_body_left");
    public static final RegistryObject<Block> XOLTEC_IDOL_BODY_RIGHT = decor("xoltec_idol_body_right");
    public static final RegistryObject<Block> XOLTEC_IDOL_HEAD_LEFT = decor("xoltec_idol_head_left");
    public static final RegistryObject<Block> XOLTEC_IDOL_HEAD_RIGHT = decor("xoltec_idol_head_right");

    /**
     * Structure containers take settings, a shape from m_49796_ and a block-entity factory. All
     * four here pass 27 as the third StructureContainerBlockEntity argument, so they need the
     * lambda form for the same reason as the warehouse storage blocks.
     */
    public static final RegistryObject<Block> LOOT_BASKET = REGISTER.register("loot_basket", () -> new StructureContainerBlock(structureWoodProperties(), Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 10.0D, 15.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
    /**
     * The urn builds its settings inline, with its own MapColor, an m_60978_ value of 0.4F and its
     * own SoundType. It then appends m_60955_(), the same way structureWoodProperties ends.
     */
    public static final RegistryObject<Block> URN = REGISTER.register("urn", () -> new StructureContainerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283774_).m_60978_(0.4F).m_60918_(SoundType.f_271215_).m_60955_(), Block.m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 15.0D, 14.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
    /**
     * The wooden and stone coffins pass the same six numbers to m_49796_, (1, 0, 2, 15, 8, 14).
     * Both also get RestoredCoffinBlockItem in the static block, so they differ only in their
     * settings chain.
     */
    public static final RegistryObject<Block> WOODEN_COFFIN = REGISTER.register("wooden_coffin", () -> new StructureContainerBlock(structureWoodProperties(), Block.m_49796_(1.0D, 0.0D, 2.0D, 15.0D, 8.0D, 14.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
    /**
     * Stone-based containers append m_60955_() themselves because structureStoneProperties
     * leaves it out. The wooden helper already includes it.
     */
    public static final RegistryObject<Block> STONE_COFFIN = REGISTER.register("stone_coffin", () -> new StructureContainerBlock(structureStoneProperties().m_60955_(), Block.m_49796_(1.0D, 0.0D, 2.0D, 15.0D, 8.0D, 14.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
    /**
     * The block-entity type is wrapped in a supplier, so AWCoreBlockEntities.ADVANCED_LOOT_CHEST
     * is read only when the block calls it, not while this block is being constructed. The cast
     * narrows whatever get() returns to BlockEntityType<AdvancedLootChestBlockEntity>, the type
     * the block expects.
     */
    public static final RegistryObject<Block> ADVANCED_LOOT_CHEST = REGISTER.register("advanced_loot_chest", () -> new AdvancedLootChestBlock(structureWoodProperties(), () -> (BlockEntityType<AdvancedLootChestBlockEntity>) AWCoreBlockEntities.ADVANCED_LOOT_CHEST.get()));
    /**
     * The spawner uses structureStoneProperties with m_60955_() appended, the same chain the skull
     * marker and the town marker use below.
     */
    public static final RegistryObject<Block> ADVANCED_SPAWNER = REGISTER.register("advanced_spawner", () -> new AdvancedSpawnerBlock(structureStoneProperties().m_60955_()));
    /**
     * m_60953_ returns 13 for every state, so the value never varies with the flag's state. The
     * m_60913_ values are chained on for this block only.
     */
    public static final RegistryObject<Block> PROTECTION_FLAG = REGISTER.register("protection_flag", () -> new ProtectionFlagBlock(structureWoodProperties().m_60953_(state -> 13).m_60913_(2.0F, 3_600_000.0F)));
    /**
     * The boolean follows the material. It is true for the three iron gates, built on
     * structureMetalProperties with 5.0F, and false for the wooden gates and the drawbridge, built
     * with 3.0F. These values are chained after the helper's own m_60978_ call and apply to
     * this block only.
     */
    public static final RegistryObject<Block> GATE_VERTICAL_WOODEN = REGISTER.register("gate_vertical_wooden", () -> new StaticGateBlock(structureWoodProperties().m_60978_(3.0F), false));
    public static final RegistryObject<Block> GATE_VERTICAL_IRON = REGISTER.register("gate_vertical_iron", () -> new StaticGateBlock(structureMetalProperties().m_60978_(5.0F), true));
    public static final RegistryObject<Block> GATE_SINGLE_WOOD = REGISTER.register("gate_single_wood", () -> new StaticGateBlock(structureWoodProperties().m_60978_(3.0F), false));
    public static final RegistryObject<Block> GATE_SINGLE_IRON = REGISTER.register("gate_single_iron", () -> new StaticGateBlock(structureMetalProperties().m_60978_(5.0F), true));
    public static final RegistryObject<Block> GATE_DOUBLE_WOOD = REGISTER.register("gate_double_wood", () -> new StaticGateBlock(structureWoodProperties().m_60978_(3.0F), false));
    public static final RegistryObject<Block> GATE_DOUBLE_IRON = REGISTER.register("gate_double_iron", () -> new StaticGateBlock(structureMetalProperties().m_60978_(5.0F), true));
    public static final RegistryObject<Block> GATE_DRAWBRIDGE = REGISTER.register("gate_drawbridge", () -> new StaticGateBlock(structureWoodProperties().m_60978_(3.0F), false));
    /**
     * gate_proxy builds its settings inline instead of from a helper. Its second m_60913_
     * value, 3_600_000.0F, matches the protection flag's.
     */
    public static final RegistryObject<Block> GATE_PROXY = REGISTER.register("gate_proxy", () -> new GateProxyBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283808_).m_60913_(-1.0F, 3_600_000.0F).m_60955_().m_222994_()));
    /**
     * Both of these marker blocks get a special item class in the static block,
     * AwsTemplateBlockItem and AwtTownBlockItem, rather than a plain BlockItem.
     */
    public static final RegistryObject<Block> UNDEAD_CEMETERY_FILL_SKULL_1 = REGISTER.register("undead_cemetery_fill_skull_1", () -> new UndeadCemeterySkullMarkerBlock(structureStoneProperties().m_60955_()));
    public static final RegistryObject<Block> AWT_TOWN_MARKER = REGISTER.register("awt_town_marker", () -> new AwtTownMarkerBlock(structureStoneProperties().m_60955_()));
    /**
     * The scanner uses structureWoodProperties unchanged and takes no further constructor
     * argument.
     */
    public static final RegistryObject<Block> STRUCTURE_SCANNER_BLOCK = REGISTER.register("structure_scanner_block", () -> new StructureScannerBlock(structureWoodProperties()));
    public static final RegistryObject<Block> DRAFTING_STATION = REGISTER.register("drafting_station", () -> new DraftingStationBlock(stationProperties()));
    /**
     * Unlike the other stone-based blocks above, the survival builder does not append
     * m_60955_().
     */
    public static final RegistryObject<Block> STRUCTURE_BUILDER_TICKED = REGISTER.register("structure_builder_ticked", () -> new SurvivalStructureBuilderBlock(structureStoneProperties()));

    static {
        // Static initialisers run in textual order, so every RegistryObject field above is already
        // set when this block runs. Each call only queues a supplier; the block.get() inside it
        // runs later, when the item registry is filled after the blocks exist. Each item is
        // registered under the same name as its block.
        blockItem("mailbox", MAILBOX);
        blockItem("engineering_station", ENGINEERING_STATION);
        blockItem("research_station", RESEARCH_STATION);
        blockItem("crop_farm", CROP_FARM);
        blockItem("animal_farm", ANIMAL_FARM);
        blockItem("tree_farm", TREE_FARM);
        blockItem("fish_farm", FISH_FARM);
        blockItem("fruit_farm", FRUIT_FARM);
        blockItem("quarry", QUARRY);
        blockItem("warehouse_control", WAREHOUSE_CONTROL);
        blockItem("warehouse_storage_small", WAREHOUSE_STORAGE_SMALL);
        blockItem("warehouse_storage_medium", WAREHOUSE_STORAGE_MEDIUM);
        blockItem("warehouse_storage_large", WAREHOUSE_STORAGE_LARGE);
        blockItem("warehouse_interface", WAREHOUSE_INTERFACE);
        blockItem("warehouse_crafting", WAREHOUSE_CRAFTING);
        blockItem("auto_crafting", AUTO_CRAFTING);
        blockItem("warehouse_stock_viewer", WAREHOUSE_STOCK_VIEWER);
        blockItem("warehouse_stock_linker", WAREHOUSE_STOCK_LINKER);
        blockItem("torque_shaft_light", TORQUE_SHAFT_LIGHT);
        blockItem("torque_shaft_medium", TORQUE_SHAFT_MEDIUM);
        blockItem("torque_shaft_heavy", TORQUE_SHAFT_HEAVY);
        blockItem("torque_junction_light", TORQUE_JUNCTION_LIGHT);
        blockItem("torque_junction_medium", TORQUE_JUNCTION_MEDIUM);
        blockItem("torque_junction_heavy", TORQUE_JUNCTION_HEAVY);
        blockItem("torque_distributor_light", TORQUE_DISTRIBUTOR_LIGHT);
        blockItem("torque_distributor_medium", TORQUE_DISTRIBUTOR_MEDIUM);
        blockItem("torque_distributor_heavy", TORQUE_DISTRIBUTOR_HEAVY);
        blockItem("hand_cranked_generator", HAND_CRANKED_GENERATOR);
        blockItem("stirling_generator", STIRLING_GENERATOR);
        // Of the three TorqueGeneratorBlock generators, only the waterwheel gets a
        // RestoredAutomationBlockItem. The stirling generator above and the windmill generator
        // below get a plain BlockItem.
        restoredAutomationBlockItem("waterwheel_generator", WATERWHEEL_GENERATOR);
        blockItem("windmill_generator", WINDMILL_GENERATOR);
        blockItem("windmill_blade", WINDMILL_BLADE);
        blockItem("chunk_loader_simple", CHUNK_LOADER_SIMPLE);
        blockItem("town_hall", TOWN_HALL);
        // All six flywheel blocks get RestoredAutomationBlockItem, the same item class as the
        // waterwheel generator.
        restoredAutomationBlockItem("flywheel_controller_light", FLYWHEEL_CONTROLLER_LIGHT);
        restoredAutomationBlockItem("flywheel_controller_medium", FLYWHEEL_CONTROLLER_MEDIUM);
        restoredAutomationBlockItem("flywheel_controller_heavy", FLYWHEEL_CONTROLLER_HEAVY);
        restoredAutomationBlockItem("flywheel_storage_light", FLYWHEEL_STORAGE_LIGHT);
        restoredAutomationBlockItem("flywheel_storage_medium", FLYWHEEL_STORAGE_MEDIUM);
        restoredAutomationBlockItem("flywheel_storage_heavy", FLYWHEEL_STORAGE_HEAVY);
        blockItem("scissor_seat", SCISSOR_SEAT);
        blockItem("tribal_stool", TRIBAL_STOOL);
        blockItem("wooden_throne", WOODEN_THRONE);
        blockItem("golden_idol", GOLDEN_IDOL);
        blockItem("golden_throne", GOLDEN_THRONE);
        blockItem("orc_totem_1", ORC_TOTEM_1);
        blockItem("orc_totem_2", ORC_TOTEM_2);
        blockItem("orc_totem_2_lit", ORC_TOTEM_2_LIT);
        blockItem("goblin_totem_1", GOBLIN_TOTEM_1);
        blockItem("goblin_totem_2", GOBLIN_TOTEM_2);
        blockItem("goblin_totem_2_lit", GOBLIN_TOTEM_2_LIT);
        blockItem("iron_cage", IRON_CAGE);
        blockItem("gibbet", GIBBET);
        blockItem("wooden_post", WOODEN_POST);
        blockItem("stool", STOOL);
        blockItem("table", TABLE);
        blockItem("chair", CHAIR);
        blockItem("bench", BENCH);
        blockItem("tribal_chair", TRIBAL_CHAIR);
        blockItem("altar_lectern", ALTAR_LECTERN);
        blockItem("altar_sun", ALTAR_SUN);
        blockItem("fire_pit", FIRE_PIT);
        blockItem("fire_pit_log", FIRE_PIT_LOG);
        blockItem("fire_pit_square", FIRE_PIT_SQUARE);
        blockItem("brazier_flame", BRAZIER_FLAME);
        blockItem("brazier_ember", BRAZIER_EMBER);
        coinStackItem("coin_stack_copper", COIN_STACK_COPPER);
        coinStackItem("coin_stack_silver", COIN_STACK_SILVER);
        coinStackItem("coin_stack_gold", COIN_STACK_GOLD);
        coinStackItem("coin_stack_ancient", COIN_STACK_ANCIENT);
        blockItem("stretching_rack", STRETCHING_RACK);
        blockItem("gravestone_1", GRAVESTONE_1);
        blockItem("gravestone_2", GRAVESTONE_2);
        blockItem("gravestone_3", GRAVESTONE_3);
        blockItem("gravestone_4", GRAVESTONE_4);
        blockItem("gravestone_5", GRAVESTONE_5);
        blockItem("gravestone_6", GRAVESTONE_6);
        blockItem("gravestone_7", GRAVESTONE_7);
        blockItem("gravestone_8", GRAVESTONE_8);
        blockItem("altar_short_cloth", ALTAR_SHORT_CLOTH);
        blockItem("altar_long_cloth", ALTAR_LONG_CLOTH);
        blockItem("altar_candle", ALTAR_CANDLE);
        blockItem("stake", STAKE);
        blockItem("totem_part_base", TOTEM_PART_BASE);
        blockItem("totem_part_mid", TOTEM_PART_MID);
        blockItem("totem_part_mid_alt", TOTEM_PART_MID_ALT);
        blockItem("totem_part_top", TOTEM_PART_TOP);
        blockItem("totem_part_wings", TOTEM_PART_WINGS);
        blockItem("totem_part_irminsul_base", TOTEM_PART_IRMINSUL_BASE);
        blockItem("totem_part_irminsul_mid", TOTEM_PART_IRMINSUL_MID);
        blockItem("totem_part_irminsul_top", TOTEM_PART_IRMINSUL_TOP);
        blockItem("totem_part_irminsul_side", TOTEM_PART_IRMINSUL_SIDE);
        blockItem("totem_part_elephant_body", TOTEM_PART_ELEPHANT_BODY);
        blockItem("totem_part_elephant_left", TOTEM_PART_ELEPHANT_LEFT);
        blockItem("totem_part_elephant_right", TOTEM_PART_ELEPHANT_RIGHT);
        blockItem("xoltec_idol_body_left", XOLTEC_IDOL_BODY_LEFT);
        blockItem("xoltec_idol_body_right", XOLTEC_IDOL_BODY_RIGHT);
        blockItem("xoltec_idol_head_left", XOLTEC_IDOL_HEAD_LEFT);
        blockItem("xoltec_idol_head_right", XOLTEC_IDOL_HEAD_RIGHT);

        blockItem("loot_basket", LOOT_BASKET);
        blockItem("urn", URN);
        // The two coffins are registered inline because their item class, RestoredCoffinBlockItem,
        // has no helper like blockItem. The block is still read inside the supplier, for the same
        // ordering reason as in blockItem.
        AWCoreItems.REGISTER.register("wooden_coffin", () -> new RestoredCoffinBlockItem(WOODEN_COFFIN.get(), new Item.Properties()));
        AWCoreItems.REGISTER.register("stone_coffin", () -> new RestoredCoffinBlockItem(STONE_COFFIN.get(), new Item.Properties()));
        // The loot chest item, and the protection flag item two lines down, follow the same inline
        // pattern, each with its own item class and a fresh, empty Item.Properties.
        AWCoreItems.REGISTER.register("advanced_loot_chest", () -> new AdvancedLootChestBlockItem(ADVANCED_LOOT_CHEST.get(), new Item.Properties()));
        blockItem("advanced_spawner", ADVANCED_SPAWNER);
        AWCoreItems.REGISTER.register("protection_flag", () -> new ProtectionFlagBlockItem(PROTECTION_FLAG.get(), new Item.Properties()));
        blockItem("gate_vertical_wooden", GATE_VERTICAL_WOODEN);
        blockItem("gate_vertical_iron", GATE_VERTICAL_IRON);
        blockItem("gate_single_wood", GATE_SINGLE_WOOD);
        blockItem("gate_single_iron", GATE_SINGLE_IRON);
        blockItem("gate_double_wood", GATE_DOUBLE_WOOD);
        blockItem("gate_double_iron", GATE_DOUBLE_IRON);
        blockItem("gate_drawbridge", GATE_DRAWBRIDGE);
        AWCoreItems.REGISTER.register("undead_cemetery_fill_skull_1", () -> new AwsTemplateBlockItem(UNDEAD_CEMETERY_FILL_SKULL_1.get(), new Item.Properties()));
        AWCoreItems.REGISTER.register("awt_town_marker", () -> new AwtTownBlockItem(AWT_TOWN_MARKER.get(), new Item.Properties()));
        blockItem("structure_scanner_block", STRUCTURE_SCANNER_BLOCK);
        blockItem("drafting_station", DRAFTING_STATION);
        // The survival builder's item is SurvivalStructureBuilderItem, registered inline like the
        // other special items.
        AWCoreItems.REGISTER.register("structure_builder_ticked", () -> new SurvivalStructureBuilderItem(STRUCTURE_BUILDER_TICKED.get(), new Item.Properties()));
    }

    /**
     * The private constructor keeps the class from being instantiated, since everything in it is
     * static.
     */
    private AWCoreBlocks() {
    }

    /**
     * Identical to worksiteProperties apart from a trailing m_60955_(). The stations and the
     * town hall use this one, while farms, warehouses and the chunk loader use the other. This and
     * the other helpers are methods rather than shared constants, so each block starts from its
     * own m_284310_() chain, and any settings a caller appends stay with that block.
     */
    private static BlockBehaviour.Properties stationProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_60999_().m_60955_();
    }

    /**
     * The farm, warehouse and chunk loader blocks all pass this result straight through without
     * chaining anything further onto it.
     */
    private static BlockBehaviour.Properties worksiteProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_60999_();
    }

    /**
     * All torque blocks use this: transports, generators, both windmill blades and the flywheels.
     * It matches worksiteProperties in its 2.5F, but differs in MapColor and SoundType and ends
     * with m_60955_() instead of m_60999_().
     */
    private static BlockBehaviour.Properties torqueProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60978_(2.5F).m_60918_(SoundType.f_56743_).m_60955_();
    }

    /**
     * Used by the loot basket, wooden coffin, loot chest, protection flag, scanner and the wooden
     * gates. It shares MapColor and SoundType with stationProperties, but passes 1.5F to m_60978_
     * and has no m_60999_() step.
     */
    private static BlockBehaviour.Properties structureWoodProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(1.5F).m_60918_(SoundType.f_56736_).m_60955_();
    }

    /**
     * Only the three iron gates use this helper, each chaining m_60978_(5.0F) after it. It shares
     * its SoundType with torqueProperties.
     */
    private static BlockBehaviour.Properties structureMetalProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_).m_60978_(2.0F).m_60918_(SoundType.f_56743_).m_60955_();
    }

    /**
     * This is the one helper without m_60955_(), so most callers append it themselves.
     */
    private static BlockBehaviour.Properties structureStoneProperties() {
        // Apart from the missing m_60955_(), this chain differs from structureMetalProperties only
        // in MapColor and SoundType; both pass 2.0F to m_60978_.
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(2.0F).m_60918_(SoundType.f_56742_);
    }

    /**
     * Puts one shared VoxelShape under the four horizontal directions. Map.of gives an
     * unmodifiable map, and a lookup for UP or DOWN returns null because only these four keys
     * exist.
     */
    private static Map<Direction, VoxelShape> fullBlockShapes() {
        VoxelShape shape = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
    }

    /**
     * Builds a new shape on each call, using the same six numbers as fullBlockShapes and
     * coinStackShape, (0, 0, 0, 16, 16, 16).
     */
    private static VoxelShape fullBlockShape() {
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    }

    /**
     * Same four-key pattern as fullBlockShapes. The first and third values are 3 and the fourth
     * and sixth are 13, and 3 = 16 - 13, so the numbers are symmetric about the middle of the 0 to
     * 16 range.
     */
    private static Map<Direction, VoxelShape> totemShapes() {
        VoxelShape shape = Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 16.0D, 13.0D);
        return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
    }

    /**
     * NORTH and SOUTH share zAxis, and EAST and WEST share xAxis. xAxis is zAxis with the first
     * and third values swapped and the fourth and sixth swapped: (0, 1) becomes (1, 0) and (16,
     * 15) becomes (15, 16).
     */
    private static Map<Direction, VoxelShape> tribalStoolShapes() {
        VoxelShape zAxis = Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 10.0D, 15.0D);
        VoxelShape xAxis = Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 10.0D, 16.0D);
        return Map.of(Direction.NORTH, zAxis, Direction.SOUTH, zAxis, Direction.EAST, xAxis, Direction.WEST, xAxis);
    }

    /**
     * Each direction passes four boxes to StructureDecorBlock.shape. SOUTH mirrors NORTH by taking
     * 16 minus each third and sixth value and swapping them. NORTH's first box spans 3 to 12
     * there, so SOUTH's spans 16 - 12 = 4 to 16 - 3 = 13. WEST mirrors EAST the same way on the
     * first and fourth values, with 4 to 13 becoming 3 to 12.
     */
    private static Map<Direction, VoxelShape> scissorSeatShapes() {
        return Map.of(
                Direction.NORTH, StructureDecorBlock.shape(
                        Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 8.0D, 12.0D),
                        Block.m_49796_(1.5D, 11.0D, 12.5D, 14.5D, 15.5D, 13.5D),
                        Block.m_49796_(2.0D, 8.0D, 2.0D, 3.0D, 11.0D, 13.0D),
                        Block.m_49796_(13.0D, 8.0D, 2.0D, 14.0D, 11.0D, 13.0D)
                ),
                Direction.SOUTH, StructureDecorBlock.shape(
                        Block.m_49796_(3.0D, 0.0D, 4.0D, 13.0D, 8.0D, 13.0D),
                        Block.m_49796_(1.5D, 11.0D, 2.5D, 14.5D, 15.5D, 3.5D),
                        Block.m_49796_(2.0D, 8.0D, 3.0D, 3.0D, 11.0D, 14.0D),
                        Block.m_49796_(13.0D, 8.0D, 3.0D, 14.0D, 11.0D, 14.0D)
                ),
                Direction.EAST, StructureDecorBlock.shape(
                        Block.m_49796_(4.0D, 0.0D, 3.0D, 13.0D, 8.0D, 13.0D),
                        Block.m_49796_(2.5D, 11.0D, 1.5D, 3.5D, 15.5D, 14.5D),
                        Block.m_49796_(3.0D, 8.0D, 2.0D, 14.0D, 11.0D, 3.0D),
                        Block.m_49796_(3.0D, 8.0D, 13.0D, 14.0D, 11.0D, 14.0D)
                ),
                Direction.WEST, StructureDecorBlock.shape(
                        Block.m_49796_(3.0D, 0.0D, 3.0D, 12.0D, 8.0D, 13.0D),
                        Block.m_49796_(12.5D, 11.0D, 1.5D, 13.5D, 15.5D, 14.5D),
                        Block.m_49796_(2.0D, 8.0D, 2.0D, 13.0D, 11.0D, 3.0D),
                        Block.m_49796_(2.0D, 8.0D, 13.0D, 13.0D, 11.0D, 14.0D)
                )
        );
    }

    /**
     * Uses one shape for all four directions, with the same 3-to-13 numbers as totemShapes but 9
     * rather than 16 as the fifth value.
     */
    private static Map<Direction, VoxelShape> stoolShapes() {
        VoxelShape shape = Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 9.0D, 13.0D);
        return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
    }

    /**
     * The fire pit, brazier flame and brazier ember helpers differ only in the fifth value they
     * pass to m_49796_: 4, 10 and 14 respectively.
     */
    private static VoxelShape firePitShape() {
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 16.0D);
    }

    private static VoxelShape brazierFlameShape() {
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 10.0D, 16.0D);
    }

    private static VoxelShape brazierEmberShape() {
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 14.0D, 16.0D);
    }

    /**
     * Uses the same six numbers as fullBlockShape but builds its own shape object on each call.
     */
    private static VoxelShape coinStackShape() {
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    }

    /**
     * NORTH and SOUTH mirror each other on the third and sixth values, (0, 15) against (1, 16).
     * EAST and WEST mirror on the first and fourth values, (1, 16) against (0, 15).
     */
    private static Map<Direction, VoxelShape> chairShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 15.0D),
                Direction.SOUTH, Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 16.0D, 16.0D),
                Direction.EAST, Block.m_49796_(1.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
                Direction.WEST, Block.m_49796_(0.0D, 0.0D, 1.0D, 15.0D, 16.0D, 15.0D)
        );
    }

    /**
     * Two shapes again split by axis. zAxis spans 6 to 10 on its third and sixth values, a width
     * of 4, and xAxis moves that same span onto the first and fourth values.
     */
    private static Map<Direction, VoxelShape> gravestoneShapes() {
        VoxelShape zAxis = Block.m_49796_(0.0D, 0.0D, 6.0D, 16.0D, 19.0D, 10.0D);
        VoxelShape xAxis = Block.m_49796_(6.0D, 0.0D, 0.0D, 10.0D, 19.0D, 16.0D);
        return Map.of(Direction.NORTH, zAxis, Direction.SOUTH, zAxis, Direction.EAST, xAxis, Direction.WEST, xAxis);
    }

    /**
     * Each direction trims one side by 1. NORTH's third value starts at 1, SOUTH's sixth ends at
     * 15, EAST's fourth ends at 15 and WEST's first starts at 1. The trimmed side is always
     * opposite the end where the matching upper shape sits.
     */
    private static Map<Direction, VoxelShape> woodenThroneLowerShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 16.0D),
                Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 15.0D),
                Direction.EAST, Block.m_49796_(0.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D),
                Direction.WEST, Block.m_49796_(1.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D)
        );
    }

    /**
     * The upper shapes are slabs 3 deep: 13 to 16 for NORTH and WEST, and 0 to 3 for SOUTH and
     * EAST, on the same axis that each direction trims in the lower map.
     */
    private static Map<Direction, VoxelShape> woodenThroneUpperShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D),
                Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 3.0D),
                Direction.EAST, Block.m_49796_(0.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D),
                Direction.WEST, Block.m_49796_(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D)
        );
    }

    /**
     * Unlike the wooden throne, opposite directions share their numbers here. NORTH and SOUTH both
     * span 1 to 15 on the third and sixth values, and EAST and WEST both span 1 to 15 on the first
     * and fourth.
     */
    private static Map<Direction, VoxelShape> goldenThroneLowerShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
                Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
                Direction.EAST, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D),
                Direction.WEST, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D)
        );
    }

    /**
     * Each upper slab is 2 deep and stays inside the lower map's 1-to-15 span: 13 to 15 for NORTH
     * and WEST, and 1 to 3 for SOUTH and EAST.
     */
    private static Map<Direction, VoxelShape> goldenThroneUpperShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 15.0D),
                Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 3.0D),
                Direction.EAST, Block.m_49796_(1.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D),
                Direction.WEST, Block.m_49796_(13.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D)
        );
    }

    /**
     * Returns, direction by direction, exactly the numbers of chairShapes, built as separate shape
     * objects.
     */
    private static Map<Direction, VoxelShape> tribalChairLowerShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 15.0D),
                Direction.SOUTH, Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 16.0D, 16.0D),
                Direction.EAST, Block.m_49796_(1.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
                Direction.WEST, Block.m_49796_(0.0D, 0.0D, 1.0D, 15.0D, 16.0D, 15.0D)
        );
    }

    /**
     * The upper part stops at 14 on the fifth value instead of 16. Its slab is 4 deep, sitting at
     * 12 to 16 for NORTH and WEST and at 0 to 4 for SOUTH and EAST.
     */
    private static Map<Direction, VoxelShape> tribalChairUpperShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(1.0D, 0.0D, 12.0D, 15.0D, 14.0D, 16.0D),
                Direction.SOUTH, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 14.0D, 4.0D),
                Direction.EAST, Block.m_49796_(0.0D, 0.0D, 1.0D, 4.0D, 14.0D, 15.0D),
                Direction.WEST, Block.m_49796_(12.0D, 0.0D, 1.0D, 16.0D, 14.0D, 15.0D)
        );
    }

    /**
     * Captures name in the supplier, so StructureDecorBlockFactory.create receives the registry
     * name itself when Forge builds the block. What the factory returns for a given name is
     * decided there, not here.
     */
    private static RegistryObject<Block> decor(String name) {
        return REGISTER.register(name, () -> StructureDecorBlockFactory.create(name));
    }

    /**
     * block.get() sits inside the supplier because the block exists only once the block registry
     * has been filled, and calling it during class initialisation would fail. Each call creates a
     * fresh Item.Properties with no settings, and registers the item under the name passed in.
     */
    private static void blockItem(String name, RegistryObject<Block> block) {
        AWCoreItems.REGISTER.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Uses the same deferral as blockItem, wrapping the block in a CoinStackBlockItem instead of a
     * plain BlockItem.
     */
    private static void coinStackItem(String name, RegistryObject<Block> block) {
        AWCoreItems.REGISTER.register(name, () -> new CoinStackBlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Uses the same deferral as blockItem, wrapping the block in a RestoredAutomationBlockItem
     * instead of a plain BlockItem.
     */
    private static void restoredAutomationBlockItem(String name, RegistryObject<Block> block) {
        AWCoreItems.REGISTER.register(name, () -> new RestoredAutomationBlockItem(block.get(), new Item.Properties()));
    }
}
