/*
 * Declares every block of the mod on one DeferredRegister under the "ancientwarfare" namespace.
 * All but two of them also get a matching block item on NeoForgeItems.REGISTER under the same
 * name. The static fields are initialised top to bottom when the class loads, and each one goes
 * through a small helper. The helper queues a lazy block supplier, then an item supplier that
 * reaches the block through its RegistryObject. Private property builders and shape builders
 * supply the constructor arguments, so groups of blocks share one material chain and one
 * per-facing outline map. Every constructor call sits inside a supplier, so no block is built at
 * class load; they are built later, when the game's registries fire, and blocks are registered
 * before items.
 */
package net.lanriren.ancientwarfare.core.neoforge.init;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.block.AdvancedSpawnerBlock;
import net.lanriren.ancientwarfare.core.block.AutomationWorksiteBlock;
import net.lanriren.ancientwarfare.core.block.AwtTownMarkerBlock;
import net.lanriren.ancientwarfare.core.block.BenchStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.ChunkLoaderBlock;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.block.DraftingStationBlock;
import net.lanriren.ancientwarfare.core.block.EngineeringStationBlock;
import net.lanriren.ancientwarfare.core.block.FlywheelControllerBlock;
import net.lanriren.ancientwarfare.core.block.FlywheelStorageBlock;
import net.lanriren.ancientwarfare.core.block.FourPartStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.GateProxyBlock;
import net.lanriren.ancientwarfare.core.block.HandCrankedGeneratorBlock;
import net.lanriren.ancientwarfare.core.block.HorizontalFourPartStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.LitStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.MailboxBlock;
import net.lanriren.ancientwarfare.core.block.ProtectionFlagBlock;
import net.lanriren.ancientwarfare.core.block.ResearchStationBlock;
import net.lanriren.ancientwarfare.core.block.StaticGateBlock;
import net.lanriren.ancientwarfare.core.block.StructureContainerBlock;
import net.lanriren.ancientwarfare.core.block.StructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.StructureScannerBlock;
import net.lanriren.ancientwarfare.core.block.SurvivalStructureBuilderBlock;
import net.lanriren.ancientwarfare.core.block.TableStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.TallStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.ThreePartStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.TorqueGeneratorBlock;
import net.lanriren.ancientwarfare.core.block.TorqueTransportBlock;
import net.lanriren.ancientwarfare.core.block.TownHallBlock;
import net.lanriren.ancientwarfare.core.block.UndeadCemeterySkullMarkerBlock;
import net.lanriren.ancientwarfare.core.block.WarehouseBlock;
import net.lanriren.ancientwarfare.core.block.WarehouseStockLinkerBlock;
import net.lanriren.ancientwarfare.core.block.WindmillBladeBlock;
import net.lanriren.ancientwarfare.core.block.WindmillBladeRunningBlock;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.lanriren.ancientwarfare.core.common.torque.TorqueGeneratorKind;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTransportKind;
import net.lanriren.ancientwarfare.core.item.CoinStackBlockItem;
import net.lanriren.ancientwarfare.core.item.SurvivalStructureBuilderItem;
import net.lanriren.ancientwarfare.core.neoforge.item.NeoForgeAdvancedLootChestBlockItem;
import net.lanriren.ancientwarfare.core.neoforge.item.NeoForgeProtectionFlagBlockItem;
import net.lanriren.ancientwarfare.core.neoforge.item.NeoForgeRestoredAutomationBlockItem;
import net.lanriren.ancientwarfare.core.neoforge.item.NeoForgeRestoredCoffinBlockItem;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateBlockItem;
import net.lanriren.ancientwarfare.core.structure.AwtTownBlockItem;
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
 * Static holder of registration handles; callers read a field and call get() once registration has
 * run.
 */
public final class NeoForgeBlocks {

    /**
     * The private constructor stops anyone from creating an instance; all state is static.
     */
    private NeoForgeBlocks() {
    }

    /**
     * This must stay above every field that calls a register helper. Static initialisers run in
     * textual order, so a field placed above it would find REGISTER null and fail class
     * initialisation with a NullPointerException. Each name below must be unique within this
     * register, and the same name is reused for the item.
     */
    public static final DeferredRegister<Block> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCKS, "ancientwarfare");

    /**
     * The seat passes a map from facing to outline, so the block can pick a different outline for
     * each of the four horizontal facings.
     */
    public static final RegistryObject<Block> SCISSOR_SEAT = register("scissor_seat", () -> new StructureDecorBlock(structureWoodProperties(), scissorSeatShapes()));
    public static final RegistryObject<Block> TRIBAL_STOOL = register("tribal_stool", () -> new StructureDecorBlock(structureWoodProperties(), tribalStoolShapes()));
    /**
     * The tall variant takes two outline maps, one for the lower half and one for the upper half.
     */
    public static final RegistryObject<Block> WOODEN_THRONE = register("wooden_throne", () -> new TallStructureDecorBlock(structureWoodProperties(), woodenThroneLowerShapes(), woodenThroneUpperShapes()));
    /**
     * The idol passes fullBlockShapes twice, so both halves share the same full outline.
     */
    public static final RegistryObject<Block> GOLDEN_IDOL = register("golden_idol", () -> new TallStructureDecorBlock(structureMetalProperties(), fullBlockShapes(), fullBlockShapes()));
    /**
     * The golden throne is the only TallStructureDecorBlock here built with a fourth argument,
     * true; the wooden throne, the idol and the tribal chair use the three-argument form.
     */
    public static final RegistryObject<Block> GOLDEN_THRONE = register("golden_throne", () -> new TallStructureDecorBlock(structureMetalProperties(), goldenThroneLowerShapes(), goldenThroneUpperShapes(), true));
    public static final RegistryObject<Block> ORC_TOTEM_1 = register("orc_totem_1", () -> new StructureDecorBlock(structureStoneProperties(), fullBlockShapes()));
    public static final RegistryObject<Block> ORC_TOTEM_2 = register("orc_totem_2", () -> new StructureDecorBlock(structureStoneProperties(), fullBlockShapes()));
    /**
     * The lit totems differ from their unlit twins only by the extra m_60953_ call. Its lambda
     * ignores the state and always returns 14, so the value is fixed per block.
     */
    public static final RegistryObject<Block> ORC_TOTEM_2_LIT = register("orc_totem_2_lit", () -> new StructureDecorBlock(structureStoneProperties().m_60953_(state -> 14), fullBlockShapes()));
    public static final RegistryObject<Block> GOBLIN_TOTEM_1 = register("goblin_totem_1", () -> new StructureDecorBlock(structureStoneProperties(), fullBlockShapes()));
    public static final RegistryObject<Block> GOBLIN_TOTEM_2 = register("goblin_totem_2", () -> new StructureDecorBlock(structureStoneProperties(), fullBlockShapes()));
    public static final RegistryObject<Block> GOBLIN_TOTEM_2_LIT = register("goblin_totem_2_lit", () -> new StructureDecorBlock(structureStoneProperties().m_60953_(state -> 14), fullBlockShapes()));
    /**
     * The four-part blocks receive only properties; no outline map is passed from this class.
     */
    public static final RegistryObject<Block> IRON_CAGE = register("iron_cage", () -> new FourPartStructureDecorBlock(structureMetalProperties()));
    public static final RegistryObject<Block> GIBBET = register("gibbet", () -> new FourPartStructureDecorBlock(structureWoodProperties()));
    public static final RegistryObject<Block> WOODEN_POST = register("wooden_post", () -> new FourPartStructureDecorBlock(structureWoodProperties()));
    public static final RegistryObject<Block> STOOL = register("stool", () -> new StructureDecorBlock(structureWoodProperties(), stoolShapes()));
    /**
     * The table, like the bench below, passes only properties and no outline.
     */
    public static final RegistryObject<Block> TABLE = register("table", () -> new TableStructureDecorBlock(structureWoodProperties()));
    public static final RegistryObject<Block> CHAIR = register("chair", () -> new StructureDecorBlock(structureWoodProperties(), chairShapes()));
    public static final RegistryObject<Block> BENCH = register("bench", () -> new BenchStructureDecorBlock(structureWoodProperties()));
    public static final RegistryObject<Block> TRIBAL_CHAIR = register("tribal_chair", () -> new TallStructureDecorBlock(structureWoodProperties(), tribalChairLowerShapes(), tribalChairUpperShapes()));
    public static final RegistryObject<Block> ALTAR_LECTERN = register("altar_lectern", () -> new StructureDecorBlock(structureWoodProperties(), fullBlockShapes()));
    /**
     * Stone properties lack the trailing m_60955_ that the wood and metal builders include, so
     * stone blocks that need it append it at the call site. The orc and goblin totems do not
     * append it.
     */
    public static final RegistryObject<Block> ALTAR_SUN = register("altar_sun", () -> new StructureDecorBlock(structureStoneProperties().m_60955_(), fullBlockShapes()));
    /**
     * Fire pits use a single VoxelShape rather than a facing map. The stone versions append
     * m_60955_ themselves; the log version gets it from structureWoodProperties. Each passes a
     * constant 15 to m_60953_.
     */
    public static final RegistryObject<Block> FIRE_PIT = register("fire_pit", () -> new LitStructureDecorBlock(structureStoneProperties().m_60955_().m_60953_(state -> 15), firePitShape()));
    public static final RegistryObject<Block> FIRE_PIT_LOG = register("fire_pit_log", () -> new LitStructureDecorBlock(structureWoodProperties().m_60953_(state -> 15), firePitShape()));
    public static final RegistryObject<Block> FIRE_PIT_SQUARE = register("fire_pit_square", () -> new LitStructureDecorBlock(structureStoneProperties().m_60955_().m_60953_(state -> 15), firePitShape()));
    public static final RegistryObject<Block> BRAZIER_FLAME = register("brazier_flame", () -> new LitStructureDecorBlock(structureStoneProperties().m_60955_().m_60953_(state -> 15), brazierFlameShape()));
    /**
     * The ember brazier passes 6 where the flame brazier passes 15, and it uses its own outline
     * builder.
     */
    public static final RegistryObject<Block> BRAZIER_EMBER = register("brazier_ember", () -> new LitStructureDecorBlock(structureStoneProperties().m_60955_().m_60953_(state -> 6), brazierEmberShape()));
    /**
     * Coin stacks use a dedicated helper that builds the block from the metal value and registers
     * a CoinStackBlockItem instead of a plain BlockItem.
     */
    public static final RegistryObject<Block> COIN_STACK_COPPER = registerCoinStack("coin_stack_copper", CoinMetal.COPPER);
    public static final RegistryObject<Block> COIN_STACK_SILVER = registerCoinStack("coin_stack_silver", CoinMetal.SILVER);
    public static final RegistryObject<Block> COIN_STACK_GOLD = registerCoinStack("coin_stack_gold", CoinMetal.GOLD);
    public static final RegistryObject<Block> COIN_STACK_ANCIENT = registerCoinStack("coin_stack_ancient", CoinMetal.ANCIENT);
    /**
     * The horizontal four-part block, like the other multi-part blocks, gets only wood properties
     * from here.
     */
    public static final RegistryObject<Block> STRETCHING_RACK = register("stretching_rack", () -> new HorizontalFourPartStructureDecorBlock(structureWoodProperties()));
    /**
     * Eight gravestones share one helper, so they differ only in registry name.
     */
    public static final RegistryObject<Block> GRAVESTONE_1 = gravestone("gravestone_1");
    public static final RegistryObject<Block> GRAVESTONE_2 = gravestone("gravestone_2");
    public static final RegistryObject<Block> GRAVESTONE_3 = gravestone("gravestone_3");
    public static final RegistryObject<Block> GRAVESTONE_4 = gravestone("gravestone_4");
    public static final RegistryObject<Block> GRAVESTONE_5 = gravestone("gravestone_5");
    public static final RegistryObject<Block> GRAVESTONE_6 = gravestone("gravestone_6");
    public static final RegistryObject<Block> GRAVESTONE_7 = gravestone("gravestone_7");
    public static final RegistryObject<Block> GRAVESTONE_8 = gravestone("gravestone_8");
    /**
     * The two altar cloths use LitStructureDecorBlock but, unlike the other lit blocks, make no
     * m_60953_ call.
     */
    public static final RegistryObject<Block> ALTAR_SHORT_CLOTH = register("altar_short_cloth", () -> new LitStructureDecorBlock(structureWoodProperties(), fullBlockShape()));
    public static final RegistryObject<Block> ALTAR_LONG_CLOTH = register("altar_long_cloth", () -> new LitStructureDecorBlock(structureWoodProperties(), fullBlockShape()));
    /**
     * The candle's box runs 6 to 10 on its first and third ranges, centred on 8 within the 0 to 16
     * span used by the full shapes.
     */
    public static final RegistryObject<Block> ALTAR_CANDLE = register("altar_candle", () -> new LitStructureDecorBlock(structureMetalProperties().m_60953_(state -> 12), Block.m_49796_(6.0D, 0.0D, 6.0D, 10.0D, 10.0D, 10.0D)));
    /**
     * The three-part stake, like the other multi-part blocks, receives only properties.
     */
    public static final RegistryObject<Block> STAKE = register("stake", () -> new ThreePartStructureDecorBlock(structureWoodProperties()));
    /**
     * The boolean picks the outline in totem(). Six parts pass true and get the inset totemShapes;
     * the wings, the irminsul top and side, and the three elephant parts pass false and get full
     * outlines.
     */
    public static final RegistryObject<Block> TOTEM_PART_BASE = totem("totem_part_base", true);
    public static final RegistryObject<Block> TOTEM_PART_MID = totem("totem_part_mid", true);
    public static final RegistryObject<Block> TOTEM_PART_MID_ALT = totem("totem_part_mid_alt", true);
    public static final RegistryObject<Block> TOTEM_PART_TOP = totem("totem_part_top", true);
    public static final RegistryObject<Block> TOTEM_PART_WINGS = totem("totem_part_wings", false);
    public static final RegistryObject<Block> TOTEM_PART_IRMINSUL_BASE = totem("totem_part_irminsul_base", true);
    public static final RegistryObject<Block> TOTEM_PART_IRMINSUL_MID = totem("totem_part_irminsul_mid", true);
    public static final RegistryObject<Block> TOTEM_PART_IRMINSUL_TOP = totem("totem_part_irminsul_top", false);
    public static final RegistryObject<Block> TOTEM_PART_IRMINSUL_SIDE = totem("totem_part_irminsul_side", false);
    public static final RegistryObject<Block> TOTEM_PART_ELEPHANT_BODY = totem("totem_part_elephant_body", false);
    public static final RegistryObject<Block> TOTEM_PART_ELEPHANT_LEFT = totem("totem_part_elephant_left", false);
    public static final RegistryObject<Block> TOTEM_PART_ELEPHANT_RIGHT = totem("totem_part_elephant_right", false);
    /**
     * The four idol quarters go through stoneIdol, so all of them get stone properties plus
     * m_60955_ and full outlines.
     */
    public static final RegistryObject<Block> XOLTEC_IDOL_BODY_LEFT = stoneIdol("xoltec_idol_body_left");
    public static final RegistryObject<Block> XOLTEC_IDOL_BODY_RIGHT = stoneIdol("xoltec_idol_body_right");
    public static final RegistryObject<Block> XOLTEC_IDOL_HEAD_LEFT = stoneIdol("xoltec_idol_head_left");
    public static final RegistryObject<Block> XOLTEC_IDOL_HEAD_RIGHT = stoneIdol("xoltec_idol_head_right");
    /**
     * Seven gates are built by two helpers: four wooden ones through woodenGate and three iron
     * ones through ironGate. The two groups differ in material chain, in the m_60978_ value and in
     * the boolean passed to StaticGateBlock.
     */
    public static final RegistryObject<Block> GATE_VERTICAL_WOODEN = woodenGate("gate_vertical_wooden");
    public static final RegistryObject<Block> GATE_VERTICAL_IRON = ironGate("gate_vertical_iron");
    public static final RegistryObject<Block> GATE_SINGLE_WOOD = woodenGate("gate_single_wood");
    public static final RegistryObject<Block> GATE_SINGLE_IRON = ironGate("gate_single_iron");
    public static final RegistryObject<Block> GATE_DOUBLE_WOOD = woodenGate("gate_double_wood");
    public static final RegistryObject<Block> GATE_DOUBLE_IRON = ironGate("gate_double_iron");
    public static final RegistryObject<Block> GATE_DRAWBRIDGE = woodenGate("gate_drawbridge");
    // Unbreakable, drop-less helper block; registered without an item.
    public static final RegistryObject<Block> GATE_PROXY = REGISTER.register("gate_proxy", () -> new GateProxyBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283808_).m_60913_(-1.0F, 3600000.0F).m_60955_().m_222994_()));
    /**
     * Nine transport blocks cover every pairing of the three transport kinds with the three tiers.
     * They all share torqueProperties and a plain BlockItem.
     */
    public static final RegistryObject<Block> TORQUE_SHAFT_LIGHT = torqueTransport("torque_shaft_light", TorqueTransportKind.SHAFT, TorqueTier.LIGHT);
    public static final RegistryObject<Block> TORQUE_SHAFT_MEDIUM = torqueTransport("torque_shaft_medium", TorqueTransportKind.SHAFT, TorqueTier.MEDIUM);
    public static final RegistryObject<Block> TORQUE_SHAFT_HEAVY = torqueTransport("torque_shaft_heavy", TorqueTransportKind.SHAFT, TorqueTier.HEAVY);
    public static final RegistryObject<Block> TORQUE_JUNCTION_LIGHT = torqueTransport("torque_junction_light", TorqueTransportKind.JUNCTION, TorqueTier.LIGHT);
    public static final RegistryObject<Block> TORQUE_JUNCTION_MEDIUM = torqueTransport("torque_junction_medium", TorqueTransportKind.JUNCTION, TorqueTier.MEDIUM);
    public static final RegistryObject<Block> TORQUE_JUNCTION_HEAVY = torqueTransport("torque_junction_heavy", TorqueTransportKind.JUNCTION, TorqueTier.HEAVY);
    public static final RegistryObject<Block> TORQUE_DISTRIBUTOR_LIGHT = torqueTransport("torque_distributor_light", TorqueTransportKind.DISTRIBUTOR, TorqueTier.LIGHT);
    public static final RegistryObject<Block> TORQUE_DISTRIBUTOR_MEDIUM = torqueTransport("torque_distributor_medium", TorqueTransportKind.DISTRIBUTOR, TorqueTier.MEDIUM);
    public static final RegistryObject<Block> TORQUE_DISTRIBUTOR_HEAVY = torqueTransport("torque_distributor_heavy", TorqueTransportKind.DISTRIBUTOR, TorqueTier.HEAVY);
    /**
     * The hand-cranked generator has its own class and takes only properties; the other generators
     * share TorqueGeneratorBlock and differ by kind.
     */
    public static final RegistryObject<Block> HAND_CRANKED_GENERATOR = register("hand_cranked_generator", () -> new HandCrankedGeneratorBlock(torqueProperties()));
    public static final RegistryObject<Block> STIRLING_GENERATOR = register("stirling_generator", () -> new TorqueGeneratorBlock(torqueProperties(), TorqueGeneratorKind.STIRLING));
    /**
     * The waterwheel goes through registerRestoredAutomation, so its item is a
     * NeoForgeRestoredAutomationBlockItem, while the stirling and windmill generators get a plain
     * BlockItem.
     */
    public static final RegistryObject<Block> WATERWHEEL_GENERATOR = registerRestoredAutomation("waterwheel_generator", () -> new TorqueGeneratorBlock(torqueProperties(), TorqueGeneratorKind.WATERWHEEL));
    public static final RegistryObject<Block> WINDMILL_GENERATOR = register("windmill_generator", () -> new TorqueGeneratorBlock(torqueProperties(), TorqueGeneratorKind.WINDMILL));
    public static final RegistryObject<Block> WINDMILL_BLADE = register("windmill_blade", () -> new WindmillBladeBlock(torqueProperties()));
    /**
     * The running blade is queued straight on REGISTER, as GATE_PROXY is, so no item is registered
     * for it. It also appends m_222994_ to the torque chain.
     */
    public static final RegistryObject<Block> WINDMILL_BLADE_RUNNING = REGISTER.register("windmill_blade_running", () -> new WindmillBladeRunningBlock(torqueProperties().m_222994_()));
    /**
     * Flywheel controllers and storage blocks, three tiers each, all go through
     * registerRestoredAutomation via their helpers.
     */
    public static final RegistryObject<Block> FLYWHEEL_CONTROLLER_LIGHT = flywheelController("flywheel_controller_light", TorqueTier.LIGHT);
    public static final RegistryObject<Block> FLYWHEEL_CONTROLLER_MEDIUM = flywheelController("flywheel_controller_medium", TorqueTier.MEDIUM);
    public static final RegistryObject<Block> FLYWHEEL_CONTROLLER_HEAVY = flywheelController("flywheel_controller_heavy", TorqueTier.HEAVY);
    public static final RegistryObject<Block> FLYWHEEL_STORAGE_LIGHT = flywheelStorage("flywheel_storage_light", TorqueTier.LIGHT);
    public static final RegistryObject<Block> FLYWHEEL_STORAGE_MEDIUM = flywheelStorage("flywheel_storage_medium", TorqueTier.MEDIUM);
    public static final RegistryObject<Block> FLYWHEEL_STORAGE_HEAVY = flywheelStorage("flywheel_storage_heavy", TorqueTier.HEAVY);
    /**
     * The chunk loader shares the worksite property chain with the farms and warehouse blocks.
     */
    public static final RegistryObject<Block> CHUNK_LOADER_SIMPLE = register("chunk_loader_simple", () -> new ChunkLoaderBlock(worksiteProperties()));
    /**
     * All four stations use stationProperties, which is the worksite chain plus m_60955_.
     */
    public static final RegistryObject<Block> TOWN_HALL = register("town_hall", () -> new TownHallBlock(stationProperties()));
    public static final RegistryObject<Block> ENGINEERING_STATION = register("engineering_station", () -> new EngineeringStationBlock(stationProperties()));
    public static final RegistryObject<Block> RESEARCH_STATION = register("research_station", () -> new ResearchStationBlock(stationProperties()));
    public static final RegistryObject<Block> DRAFTING_STATION = register("drafting_station", () -> new DraftingStationBlock(stationProperties()));
    /**
     * The mailbox builds its chain inline. It matches worksiteProperties except that it passes
     * 2.0F to m_60978_ instead of 2.5F.
     */
    public static final RegistryObject<Block> MAILBOX = register("mailbox", () -> new MailboxBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.0F).m_60918_(SoundType.f_56736_).m_60999_()));
    /**
     * Every farm and the quarry share AutomationWorksiteBlock and differ only by the block entity
     * constructor reference passed in.
     */
    public static final RegistryObject<Block> CROP_FARM = register("crop_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), CropFarmBlockEntity::new));
    public static final RegistryObject<Block> ANIMAL_FARM = register("animal_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), AnimalFarmBlockEntity::new));
    public static final RegistryObject<Block> TREE_FARM = register("tree_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), TreeFarmBlockEntity::new));
    public static final RegistryObject<Block> FISH_FARM = register("fish_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), FishFarmBlockEntity::new));
    public static final RegistryObject<Block> FRUIT_FARM = register("fruit_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), FruitFarmBlockEntity::new));
    public static final RegistryObject<Block> QUARRY = register("quarry", () -> new AutomationWorksiteBlock(worksiteProperties(), QuarryBlockEntity::new));
    /**
     * The warehouse parts share WarehouseBlock and worksite properties; the constructor reference
     * decides which block entity each one creates.
     */
    public static final RegistryObject<Block> WAREHOUSE_CONTROL = register("warehouse_control", () -> new WarehouseBlock(worksiteProperties(), WarehouseControlBlockEntity::new));
    /**
     * Each lambda adapts the two-argument (pos, state) factory to a three-argument constructor by
     * fixing the last value. For example, the medium block creates new
     * WarehouseStorageBlockEntity(pos, state, 45). The small, medium and large blocks use 27, 45
     * and 54.
     */
    public static final RegistryObject<Block> WAREHOUSE_STORAGE_SMALL = register("warehouse_storage_small", () -> new WarehouseBlock(worksiteProperties(), (pos, state) -> new WarehouseStorageBlockEntity(pos, state, 27)));
    public static final RegistryObject<Block> WAREHOUSE_STORAGE_MEDIUM = register("warehouse_storage_medium", () -> new WarehouseBlock(worksiteProperties(), (pos, state) -> new WarehouseStorageBlockEntity(pos, state, 45)));
    public static final RegistryObject<Block> WAREHOUSE_STORAGE_LARGE = register("warehouse_storage_large", () -> new WarehouseBlock(worksiteProperties(), (pos, state) -> new WarehouseStorageBlockEntity(pos, state, 54)));
    public static final RegistryObject<Block> WAREHOUSE_INTERFACE = register("warehouse_interface", () -> new WarehouseBlock(worksiteProperties(), WarehouseInterfaceBlockEntity::new));
    public static final RegistryObject<Block> WAREHOUSE_CRAFTING = register("warehouse_crafting", () -> new WarehouseBlock(worksiteProperties(), WarehouseCraftingStationBlockEntity::new));
    public static final RegistryObject<Block> AUTO_CRAFTING = register("auto_crafting", () -> new WarehouseBlock(worksiteProperties(), AutoCraftingBlockEntity::new));
    public static final RegistryObject<Block> WAREHOUSE_STOCK_VIEWER = register("warehouse_stock_viewer", () -> new WarehouseBlock(worksiteProperties(), WarehouseStockViewerBlockEntity::new));
    /**
     * The stock linker is the only warehouse part with its own block class.
     */
    public static final RegistryObject<Block> WAREHOUSE_STOCK_LINKER = register("warehouse_stock_linker", () -> new WarehouseStockLinkerBlock(worksiteProperties(), WarehouseStockLinkerBlockEntity::new));
    /**
     * Every structure container here passes 27 to StructureContainerBlockEntity; they differ in
     * outline box and property chain.
     */
    public static final RegistryObject<Block> LOOT_BASKET = register("loot_basket", () -> new StructureContainerBlock(structureWoodProperties(), Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 10.0D, 15.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
    /**
     * The urn builds its own inline chain with a different map colour and sound, and passes 0.4F
     * to m_60978_.
     */
    public static final RegistryObject<Block> URN = register("urn", () -> new StructureContainerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283774_).m_60978_(0.4F).m_60918_(SoundType.f_271215_).m_60955_(), Block.m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 15.0D, 14.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
    /**
     * Both coffins share one outline box and registerCoffin. The wooden one gets m_60955_ from the
     * wood chain; the stone one appends it explicitly.
     */
    public static final RegistryObject<Block> WOODEN_COFFIN = registerCoffin("wooden_coffin", () -> new StructureContainerBlock(structureWoodProperties(), Block.m_49796_(1.0D, 0.0D, 2.0D, 15.0D, 8.0D, 14.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
    public static final RegistryObject<Block> STONE_COFFIN = registerCoffin("stone_coffin", () -> new StructureContainerBlock(structureStoneProperties().m_60955_(), Block.m_49796_(1.0D, 0.0D, 2.0D, 15.0D, 8.0D, 14.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
    /**
     * The inner supplier delays the read of NeoForgeBlockEntities.ADVANCED_LOOT_CHEST until the
     * block asks for it. A direct get() inside this block supplier would run during block
     * registration, before block entity types are registered, and the read would fail.
     */
    public static final RegistryObject<Block> ADVANCED_LOOT_CHEST = registerAdvancedLootChest("advanced_loot_chest", () -> new AdvancedLootChestBlock(structureWoodProperties(), () -> NeoForgeBlockEntities.ADVANCED_LOOT_CHEST.get()));
    /**
     * The spawner uses stone properties with m_60955_ appended and gets a plain BlockItem.
     */
    public static final RegistryObject<Block> ADVANCED_SPAWNER = register("advanced_spawner", () -> new AdvancedSpawnerBlock(structureStoneProperties().m_60955_()));
    /**
     * The flag appends a constant 13 to m_60953_ and calls m_60913_ with 3600000.0F as its second
     * value, the same second value the gate proxy uses with -1.0F as its first.
     */
    public static final RegistryObject<Block> PROTECTION_FLAG = registerProtectionFlag("protection_flag", () -> new ProtectionFlagBlock(structureWoodProperties().m_60953_(state -> 13).m_60913_(2.0F, 3600000.0F)));
    /**
     * The skull marker's item is an AwsTemplateBlockItem, set by registerAwsMarker.
     */
    public static final RegistryObject<Block> UNDEAD_CEMETERY_FILL_SKULL_1 = registerAwsMarker("undead_cemetery_fill_skull_1", () -> new UndeadCemeterySkullMarkerBlock(structureStoneProperties().m_60955_()));
    /**
     * The town marker's item is an AwtTownBlockItem, set by registerAwtMarker.
     */
    public static final RegistryObject<Block> AWT_TOWN_MARKER = registerAwtMarker("awt_town_marker", () -> new AwtTownMarkerBlock(structureStoneProperties().m_60955_()));
    /**
     * The builder block pairs with a SurvivalStructureBuilderItem rather than a plain BlockItem.
     */
    public static final RegistryObject<Block> STRUCTURE_BUILDER_TICKED = registerStructureBuilder("structure_builder_ticked", () -> new SurvivalStructureBuilderBlock(structureStoneProperties()));
    /**
     * The scanner block uses wood properties and a plain BlockItem.
     */
    public static final RegistryObject<Block> STRUCTURE_SCANNER_BLOCK = register("structure_scanner_block", () -> new StructureScannerBlock(structureWoodProperties()));

    /**
     * The empty body is enough: calling any static method makes the JVM initialise the class,
     * which runs every field initialiser above and queues all registrations. That has to happen
     * before the block and item registries fire, or the entries are never queued.
     */
    public static void bootstrap() {
    }

    /**
     * The default path for most blocks: one block entry and one plain BlockItem entry, both under
     * the same name.
     */
    private static RegistryObject<Block> register(String name, Supplier<Block> factory) {
        // Only the supplier is stored here; the block is created when the block registry fires.
        RegistryObject<Block> block = REGISTER.register(name, factory);
        // The item supplier captures the RegistryObject and calls get() only when the item
        // registry fires. By then blocks are already registered, so the handle resolves. Referring
        // to NeoForgeItems.REGISTER here also initialises NeoForgeItems if it has not yet loaded.
        NeoForgeItems.REGISTER.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        // Only the block handle is returned and stored in the field; the item is reached through
        // the item registry by the shared name.
        return block;
    }

    /**
     * Unlike the other helpers, this one builds the block supplier itself. It captures the metal
     * value and appends m_60978_(0.3F) to the metal chain. Every coin stack gets a
     * CoinStackBlockItem.
     */
    private static RegistryObject<Block> registerCoinStack(String name, CoinMetal metal) {
        RegistryObject<Block> block = REGISTER.register(name, () -> new CoinStackBlock(structureMetalProperties().m_60978_(0.3F), metal));
        NeoForgeItems.REGISTER.register(name, () -> new CoinStackBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * The same as register except that the item is a NeoForgeRestoredAutomationBlockItem; the
     * waterwheel and all six flywheel blocks use it.
     */
    private static RegistryObject<Block> registerRestoredAutomation(String name, Supplier<Block> factory) {
        RegistryObject<Block> block = REGISTER.register(name, factory);
        NeoForgeItems.REGISTER.register(name, () -> new NeoForgeRestoredAutomationBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Pairs the block with a NeoForgeRestoredCoffinBlockItem; both coffins come through here.
     */
    private static RegistryObject<Block> registerCoffin(String name, Supplier<Block> factory) {
        RegistryObject<Block> block = REGISTER.register(name, factory);
        NeoForgeItems.REGISTER.register(name, () -> new NeoForgeRestoredCoffinBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Pairs the block with a NeoForgeAdvancedLootChestBlockItem.
     */
    private static RegistryObject<Block> registerAdvancedLootChest(String name, Supplier<Block> factory) {
        RegistryObject<Block> block = REGISTER.register(name, factory);
        NeoForgeItems.REGISTER.register(name, () -> new NeoForgeAdvancedLootChestBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Pairs the block with a NeoForgeProtectionFlagBlockItem.
     */
    private static RegistryObject<Block> registerProtectionFlag(String name, Supplier<Block> factory) {
        RegistryObject<Block> block = REGISTER.register(name, factory);
        NeoForgeItems.REGISTER.register(name, () -> new NeoForgeProtectionFlagBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Pairs the block with an AwsTemplateBlockItem.
     */
    private static RegistryObject<Block> registerAwsMarker(String name, Supplier<Block> factory) {
        RegistryObject<Block> block = REGISTER.register(name, factory);
        NeoForgeItems.REGISTER.register(name, () -> new AwsTemplateBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Pairs the block with an AwtTownBlockItem.
     */
    private static RegistryObject<Block> registerAwtMarker(String name, Supplier<Block> factory) {
        RegistryObject<Block> block = REGISTER.register(name, factory);
        NeoForgeItems.REGISTER.register(name, () -> new AwtTownBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Pairs the block with a SurvivalStructureBuilderItem.
     */
    private static RegistryObject<Block> registerStructureBuilder(String name, Supplier<Block> factory) {
        RegistryObject<Block> block = REGISTER.register(name, factory);
        NeoForgeItems.REGISTER.register(name, () -> new SurvivalStructureBuilderItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * The tier is captured by the lambda, so each controller is built with the tier of its own
     * field when its supplier runs.
     */
    private static RegistryObject<Block> flywheelController(String name, TorqueTier tier) {
        return registerRestoredAutomation(name, () -> new FlywheelControllerBlock(torqueProperties(), tier));
    }

    /**
     * Works the same way as flywheelController but builds storage blocks.
     */
    private static RegistryObject<Block> flywheelStorage(String name, TorqueTier tier) {
        return registerRestoredAutomation(name, () -> new FlywheelStorageBlock(torqueProperties(), tier));
    }

    /**
     * Every gravestone gets stone properties with m_60955_ and the gravestone outline map.
     */
    private static RegistryObject<Block> gravestone(String name) {
        return register(name, () -> new StructureDecorBlock(structureStoneProperties().m_60955_(), gravestoneShapes()));
    }

    /**
     * narrow chooses the outline map. For example, totem("totem_part_base", true) gets
     * totemShapes, inset from 3 to 13, while totem("totem_part_wings", false) gets the full 0 to
     * 16 outline.
     */
    private static RegistryObject<Block> totem(String name, boolean narrow) {
        return register(name, () -> new StructureDecorBlock(structureWoodProperties(), narrow ? totemShapes() : fullBlockShapes()));
    }

    /**
     * Gives each idol part stone properties with m_60955_ and full outlines.
     */
    private static RegistryObject<Block> stoneIdol(String name) {
        return register(name, () -> new StructureDecorBlock(structureStoneProperties().m_60955_(), fullBlockShapes()));
    }

    /**
     * Wooden gates pass 3.0F to m_60978_ and false to StaticGateBlock.
     */
    private static RegistryObject<Block> woodenGate(String name) {
        return register(name, () -> new StaticGateBlock(structureWoodProperties().m_60978_(3.0F), false));
    }

    /**
     * Iron gates use the metal chain, pass 5.0F to m_60978_ and pass true to StaticGateBlock.
     */
    private static RegistryObject<Block> ironGate(String name) {
        return register(name, () -> new StaticGateBlock(structureMetalProperties().m_60978_(5.0F), true));
    }

    /**
     * The kind and tier are captured and passed through unchanged to TorqueTransportBlock.
     */
    private static RegistryObject<Block> torqueTransport(String name, TorqueTransportKind kind, TorqueTier tier) {
        return register(name, () -> new TorqueTransportBlock(torqueProperties(), kind, tier));
    }

    /**
     * Shared by transports, generators, blades and flywheels. It ends with m_60955_, and callers
     * may append more calls, as the running blade does.
     */
    private static BlockBehaviour.Properties torqueProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60978_(2.5F).m_60918_(SoundType.f_56743_).m_60955_();
    }

    /**
     * Ends with m_60999_ and has no m_60955_; stationProperties is this chain plus m_60955_.
     */
    private static BlockBehaviour.Properties worksiteProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_60999_();
    }

    /**
     * Matches worksiteProperties step for step, with m_60955_ appended at the end.
     */
    private static BlockBehaviour.Properties stationProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_60999_().m_60955_();
    }

    /**
     * Each call builds a fresh chain, so calls appended at one site, such as m_60953_ on the flag
     * or the fire pit log, stay with that block. It passes 1.5F to m_60978_ and already ends with
     * m_60955_.
     */
    private static BlockBehaviour.Properties structureWoodProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(1.5F).m_60918_(SoundType.f_56736_).m_60955_();
    }

    /**
     * Passes 2.0F to m_60978_ and ends with m_60955_. Coin stacks then add m_60978_(0.3F) and iron
     * gates add m_60978_(5.0F).
     */
    private static BlockBehaviour.Properties structureMetalProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_).m_60978_(2.0F).m_60918_(SoundType.f_56743_).m_60955_();
    }

    /**
     * Unlike the wood and metal chains, this one omits m_60955_, so each stone block decides at
     * its call site whether to append it.
     */
    private static BlockBehaviour.Properties structureStoneProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(2.0F).m_60918_(SoundType.f_56742_);
    }

    /**
     * One VoxelShape instance is reused for all four horizontal facings. The map has no UP or DOWN
     * key, so a lookup with either returns null.
     */
    private static Map<Direction, VoxelShape> fullBlockShapes() {
        // The maps come from Map.of, so they are immutable, and a repeated key would throw
        // IllegalArgumentException when the map is built.
        VoxelShape shape = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
    }

    /**
     * Returns the same 0 to 16 box as fullBlockShapes, but as a single shape for constructors that
     * take one VoxelShape instead of a facing map.
     */
    private static VoxelShape fullBlockShape() {
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    }

    /**
     * The first and third ranges run 3 to 13, an inset of 3 on each side, while the second range
     * spans the full 0 to 16. The same box is used for every facing.
     */
    private static Map<Direction, VoxelShape> totemShapes() {
        VoxelShape shape = Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 16.0D, 13.0D);
        return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
    }

    /**
     * The two boxes are the same with the first and third ranges swapped: 0–16 and 1–15 for NORTH
     * and SOUTH, 1–15 and 0–16 for EAST and WEST. Opposite facings therefore share a box.
     */
    private static Map<Direction, VoxelShape> tribalStoolShapes() {
        VoxelShape zAxis = Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 10.0D, 15.0D);
        VoxelShape xAxis = Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 10.0D, 16.0D);
        return Map.of(Direction.NORTH, zAxis, Direction.SOUTH, zAxis, Direction.EAST, xAxis, Direction.WEST, xAxis);
    }

    /**
     * Each facing passes four boxes to StructureDecorBlock.shape. Opposite facings mirror each
     * other about 8. For example, the thin box spans 12.5–13.5 on the third range for NORTH and
     * 2.5–3.5 for SOUTH, since 16 − 13.5 = 2.5.
     */
    private static Map<Direction, VoxelShape> scissorSeatShapes() {
        return Map.of(
                Direction.NORTH, StructureDecorBlock.shape(
                        Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 8.0D, 12.0D),
                        Block.m_49796_(1.5D, 11.0D, 12.5D, 14.5D, 15.5D, 13.5D),
                        Block.m_49796_(2.0D, 8.0D, 2.0D, 3.0D, 11.0D, 13.0D),
                        Block.m_49796_(13.0D, 8.0D, 2.0D, 14.0D, 11.0D, 13.0D)),
                Direction.SOUTH, StructureDecorBlock.shape(
                        Block.m_49796_(3.0D, 0.0D, 4.0D, 13.0D, 8.0D, 13.0D),
                        Block.m_49796_(1.5D, 11.0D, 2.5D, 14.5D, 15.5D, 3.5D),
                        Block.m_49796_(2.0D, 8.0D, 3.0D, 3.0D, 11.0D, 14.0D),
                        Block.m_49796_(13.0D, 8.0D, 3.0D, 14.0D, 11.0D, 14.0D)),
                Direction.EAST, StructureDecorBlock.shape(
                        Block.m_49796_(4.0D, 0.0D, 3.0D, 13.0D, 8.0D, 13.0D),
                        Block.m_49796_(2.5D, 11.0D, 1.5D, 3.5D, 15.5D, 14.5D),
                        Block.m_49796_(3.0D, 8.0D, 2.0D, 14.0D, 11.0D, 3.0D),
                        Block.m_49796_(3.0D, 8.0D, 13.0D, 14.0D, 11.0D, 14.0D)),
                Direction.WEST, StructureDecorBlock.shape(
                        Block.m_49796_(3.0D, 0.0D, 3.0D, 12.0D, 8.0D, 13.0D),
                        Block.m_49796_(12.5D, 11.0D, 1.5D, 13.5D, 15.5D, 14.5D),
                        Block.m_49796_(2.0D, 8.0D, 2.0D, 13.0D, 11.0D, 3.0D),
                        Block.m_49796_(2.0D, 8.0D, 13.0D, 13.0D, 11.0D, 14.0D)));
    }

    /**
     * A single box, 3 to 13 on the first and third ranges and 0 to 9 on the second, is reused for
     * every facing.
     */
    private static Map<Direction, VoxelShape> stoolShapes() {
        VoxelShape shape = Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 9.0D, 13.0D);
        return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
    }

    /**
     * Each facing trims one unit from three sides and leaves one side flush. NORTH spans 0–15 on
     * the third range and SOUTH spans 1–16, so each is the mirror of the other about 8.
     */
    private static Map<Direction, VoxelShape> chairShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 15.0D),
                Direction.SOUTH, Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 16.0D, 16.0D),
                Direction.EAST, Block.m_49796_(1.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
                Direction.WEST, Block.m_49796_(0.0D, 0.0D, 1.0D, 15.0D, 16.0D, 15.0D));
    }

    /**
     * The box is 4 units thick, from 6 to 10, on the range that differs by orientation. NORTH and
     * SOUTH use it on the third range; EAST and WEST use it on the first.
     */
    private static Map<Direction, VoxelShape> gravestoneShapes() {
        VoxelShape zAxis = Block.m_49796_(0.0D, 0.0D, 6.0D, 16.0D, 19.0D, 10.0D);
        VoxelShape xAxis = Block.m_49796_(6.0D, 0.0D, 0.0D, 10.0D, 19.0D, 16.0D);
        return Map.of(Direction.NORTH, zAxis, Direction.SOUTH, zAxis, Direction.EAST, xAxis, Direction.WEST, xAxis);
    }

    /**
     * One side is trimmed by a unit depending on facing. NORTH spans 1–16 and SOUTH 0–15 on the
     * third range; EAST spans 0–15 and WEST 1–16 on the first.
     */
    private static Map<Direction, VoxelShape> woodenThroneLowerShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 16.0D),
                Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 15.0D),
                Direction.EAST, Block.m_49796_(0.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D),
                Direction.WEST, Block.m_49796_(1.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D));
    }

    /**
     * A 3-unit slab placed at the side opposite the trimmed lower side. NORTH spans 13–16 on the
     * third range and SOUTH spans 0–3, since 16 − 13 = 3; EAST and WEST repeat this on the first
     * range.
     */
    private static Map<Direction, VoxelShape> woodenThroneUpperShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D),
                Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 3.0D),
                Direction.EAST, Block.m_49796_(0.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D),
                Direction.WEST, Block.m_49796_(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D));
    }

    /**
     * Unlike the wooden throne, opposite facings here are identical. Both NORTH and SOUTH span
     * 1–15 on the third range, so only the axis matters.
     */
    private static Map<Direction, VoxelShape> goldenThroneLowerShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
                Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
                Direction.EAST, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D),
                Direction.WEST, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D));
    }

    /**
     * The same 2-unit backing as the wooden throne's upper half but kept within the 1–15 inset.
     * NORTH spans 13–15 and SOUTH 1–3, since 16 − 15 = 1.
     */
    private static Map<Direction, VoxelShape> goldenThroneUpperShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 15.0D),
                Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 3.0D),
                Direction.EAST, Block.m_49796_(1.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D),
                Direction.WEST, Block.m_49796_(13.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D));
    }

    /**
     * The numbers match chairShapes exactly, facing by facing.
     */
    private static Map<Direction, VoxelShape> tribalChairLowerShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 15.0D),
                Direction.SOUTH, Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 16.0D, 16.0D),
                Direction.EAST, Block.m_49796_(1.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
                Direction.WEST, Block.m_49796_(0.0D, 0.0D, 1.0D, 15.0D, 16.0D, 15.0D));
    }

    /**
     * The upper half stops at 14 on the second range and keeps a 4-unit slab: NORTH spans 12–16
     * and SOUTH 0–4 on the third range; EAST and WEST place it on the first range.
     */
    private static Map<Direction, VoxelShape> tribalChairUpperShapes() {
        return Map.of(
                Direction.NORTH, Block.m_49796_(1.0D, 0.0D, 12.0D, 15.0D, 14.0D, 16.0D),
                Direction.SOUTH, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 14.0D, 4.0D),
                Direction.EAST, Block.m_49796_(0.0D, 0.0D, 1.0D, 4.0D, 14.0D, 15.0D),
                Direction.WEST, Block.m_49796_(12.0D, 0.0D, 1.0D, 16.0D, 14.0D, 15.0D));
    }

    /**
     * Covers the full first and third ranges and runs only 0 to 4 on the second; all three fire
     * pits use it.
     */
    private static VoxelShape firePitShape() {
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 16.0D);
    }

    /**
     * Spans the full first and third ranges and runs 0 to 10 on the second.
     */
    private static VoxelShape brazierFlameShape() {
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 10.0D, 16.0D);
    }

    /**
     * Spans the full first and third ranges and runs 0 to 14 on the second.
     */
    private static VoxelShape brazierEmberShape() {
        return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 14.0D, 16.0D);
    }
}
