/*
 * Declares the blocks of the "ancientwarfare" namespace on one Forge DeferredRegister and, in a
 * static initializer, queues an item for most of them on AWCoreItems.REGISTER. Each block is built
 * inside a supplier, so nothing is constructed until Forge fires the block registry event for this
 * register. The RegistryObject fields are only handles and resolve after that event. Shared
 * property chains come from private helpers, and decorative blocks come from
 * StructureDecorBlockFactory keyed by their registry name. Other private helpers build shape
 * values, most of them maps keyed by the four horizontal directions. Class loading runs the field
 * initializers and then the static block in source order, so every block handle exists before any
 * item supplier captures it.
 */
package net.lanriren.ancientwarfare.core.forge.init;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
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
import net.lanriren.ancientwarfare.core.forge.item.ForgeAdvancedLootChestBlockItem;
import net.lanriren.ancientwarfare.core.forge.item.ForgeProtectionFlagBlockItem;
import net.lanriren.ancientwarfare.core.forge.item.ForgeRestoredAutomationBlockItem;
import net.lanriren.ancientwarfare.core.forge.item.ForgeRestoredCoffinBlockItem;
import net.lanriren.ancientwarfare.core.item.CoinStackBlockItem;
import net.lanriren.ancientwarfare.core.item.SurvivalStructureBuilderItem;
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

public final class AWCoreBlocks {
	/**
	 * The namespace string prefixes every id below, so "mailbox" becomes ancientwarfare:mailbox. A
	 * DeferredRegister rejects a second registration under the same name, so each field needs a
	 * distinct string.
	 */
	public static final DeferredRegister<Block> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCKS, "ancientwarfare");

	/**
	 * The property chain is written inline. It matches worksiteProperties() except that m_60978_
	 * receives 2.0F instead of 2.5F.
	 */
	public static final RegistryObject<Block> MAILBOX = REGISTER.register("mailbox", () -> new MailboxBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.0F).m_60918_(SoundType.f_56736_).m_60999_()));
	/**
	 * stationProperties() is called inside the supplier, so the chain is built when the registry
	 * event constructs this block, not when the class loads.
	 */
	public static final RegistryObject<Block> ENGINEERING_STATION = REGISTER.register("engineering_station", () -> new EngineeringStationBlock(stationProperties()));
	public static final RegistryObject<Block> RESEARCH_STATION = REGISTER.register("research_station", () -> new ResearchStationBlock(stationProperties()));
	/**
	 * The six farm and quarry worksites share AutomationWorksiteBlock and the same properties. The
	 * block-entity constructor reference passed second, uncalled, is the only argument that
	 * differs among them.
	 */
	public static final RegistryObject<Block> CROP_FARM = REGISTER.register("crop_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), CropFarmBlockEntity::new));
	public static final RegistryObject<Block> ANIMAL_FARM = REGISTER.register("animal_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), AnimalFarmBlockEntity::new));
	public static final RegistryObject<Block> TREE_FARM = REGISTER.register("tree_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), TreeFarmBlockEntity::new));
	public static final RegistryObject<Block> FISH_FARM = REGISTER.register("fish_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), FishFarmBlockEntity::new));
	public static final RegistryObject<Block> FRUIT_FARM = REGISTER.register("fruit_farm", () -> new AutomationWorksiteBlock(worksiteProperties(), FruitFarmBlockEntity::new));
	public static final RegistryObject<Block> QUARRY = REGISTER.register("quarry", () -> new AutomationWorksiteBlock(worksiteProperties(), QuarryBlockEntity::new));
	/**
	 * Warehouse blocks reuse worksiteProperties() and one WarehouseBlock class. As with the farms,
	 * only the block-entity factory differs from field to field.
	 */
	public static final RegistryObject<Block> WAREHOUSE_CONTROL = REGISTER.register("warehouse_control", () -> new WarehouseBlock(worksiteProperties(), WarehouseControlBlockEntity::new));
	/**
	 * The lambda adapts the three-argument WarehouseStorageBlockEntity constructor to the
	 * two-argument (pos, state) factory shape. The third value is 27 here, 45 for medium and 54
	 * for large, and that number is the only difference among the three storage blocks.
	 */
	public static final RegistryObject<Block> WAREHOUSE_STORAGE_SMALL = REGISTER.register("warehouse_storage_small", () -> new WarehouseBlock(worksiteProperties(), (pos, state) -> new WarehouseStorageBlockEntity(pos, state, 27)));
	public static final RegistryObject<Block> WAREHOUSE_STORAGE_MEDIUM = REGISTER.register("warehouse_storage_medium", () -> new WarehouseBlock(worksiteProperties(), (pos, state) -> new WarehouseStorageBlockEntity(pos, state, 45)));
	public static final RegistryObject<Block> WAREHOUSE_STORAGE_LARGE = REGISTER.register("warehouse_storage_large", () -> new WarehouseBlock(worksiteProperties(), (pos, state) -> new WarehouseStorageBlockEntity(pos, state, 54)));
	public static final RegistryObject<Block> WAREHOUSE_INTERFACE = REGISTER.register("warehouse_interface", () -> new WarehouseBlock(worksiteProperties(), WarehouseInterfaceBlockEntity::new));
	public static final RegistryObject<Block> WAREHOUSE_CRAFTING = REGISTER.register("warehouse_crafting", () -> new WarehouseBlock(worksiteProperties(), WarehouseCraftingStationBlockEntity::new));
	public static final RegistryObject<Block> AUTO_CRAFTING = REGISTER.register("auto_crafting", () -> new WarehouseBlock(worksiteProperties(), AutoCraftingBlockEntity::new));
	public static final RegistryObject<Block> WAREHOUSE_STOCK_VIEWER = REGISTER.register("warehouse_stock_viewer", () -> new WarehouseBlock(worksiteProperties(), WarehouseStockViewerBlockEntity::new));
	/**
	 * This is the one warehouse entry with its own block class, WarehouseStockLinkerBlock. It
	 * still takes the shared worksite chain and a block-entity factory.
	 */
	public static final RegistryObject<Block> WAREHOUSE_STOCK_LINKER = REGISTER.register("warehouse_stock_linker", () -> new WarehouseStockLinkerBlock(worksiteProperties(), WarehouseStockLinkerBlockEntity::new));
	/**
	 * The nine transport blocks are the cross product of three TorqueTransportKind values (SHAFT,
	 * JUNCTION, DISTRIBUTOR) and three TorqueTier values (LIGHT, MEDIUM, HEAVY). The registry name
	 * reads kind then tier, so SHAFT with HEAVY is "torque_shaft_heavy".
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
	 * This generator takes no kind argument. The three generators below share TorqueGeneratorBlock
	 * and are told apart only by their TorqueGeneratorKind.
	 */
	public static final RegistryObject<Block> HAND_CRANKED_GENERATOR = REGISTER.register("hand_cranked_generator", () -> new HandCrankedGeneratorBlock(torqueProperties()));
	public static final RegistryObject<Block> STIRLING_GENERATOR = REGISTER.register("stirling_generator", () -> new TorqueGeneratorBlock(torqueProperties(), TorqueGeneratorKind.STIRLING));
	public static final RegistryObject<Block> WATERWHEEL_GENERATOR = REGISTER.register("waterwheel_generator", () -> new TorqueGeneratorBlock(torqueProperties(), TorqueGeneratorKind.WATERWHEEL));
	public static final RegistryObject<Block> WINDMILL_GENERATOR = REGISTER.register("windmill_generator", () -> new TorqueGeneratorBlock(torqueProperties(), TorqueGeneratorKind.WINDMILL));
	public static final RegistryObject<Block> WINDMILL_BLADE = REGISTER.register("windmill_blade", () -> new WindmillBladeBlock(torqueProperties()));
	/**
	 * m_222994_() is appended to the torque chain for this block only. No item is queued for it in
	 * the static initializer, unlike WINDMILL_BLADE.
	 */
	public static final RegistryObject<Block> WINDMILL_BLADE_RUNNING = REGISTER.register("windmill_blade_running", () -> new WindmillBladeRunningBlock(torqueProperties().m_222994_()));
	/**
	 * The chunk loader takes the worksite chain, while the town hall below takes the station
	 * chain.
	 */
	public static final RegistryObject<Block> CHUNK_LOADER_SIMPLE = REGISTER.register("chunk_loader_simple", () -> new ChunkLoaderBlock(worksiteProperties()));
	public static final RegistryObject<Block> TOWN_HALL = REGISTER.register("town_hall", () -> new TownHallBlock(stationProperties()));
	/**
	 * Flywheel controllers and flywheel storage each come in the three TorqueTier values. Their
	 * items go through restoredAutomationBlockItem rather than a plain BlockItem.
	 */
	public static final RegistryObject<Block> FLYWHEEL_CONTROLLER_LIGHT = REGISTER.register("flywheel_controller_light", () -> new FlywheelControllerBlock(torqueProperties(), TorqueTier.LIGHT));
	public static final RegistryObject<Block> FLYWHEEL_CONTROLLER_MEDIUM = REGISTER.register("flywheel_controller_medium", () -> new FlywheelControllerBlock(torqueProperties(), TorqueTier.MEDIUM));
	public static final RegistryObject<Block> FLYWHEEL_CONTROLLER_HEAVY = REGISTER.register("flywheel_controller_heavy", () -> new FlywheelControllerBlock(torqueProperties(), TorqueTier.HEAVY));
	public static final RegistryObject<Block> FLYWHEEL_STORAGE_LIGHT = REGISTER.register("flywheel_storage_light", () -> new FlywheelStorageBlock(torqueProperties(), TorqueTier.LIGHT));
	public static final RegistryObject<Block> FLYWHEEL_STORAGE_MEDIUM = REGISTER.register("flywheel_storage_medium", () -> new FlywheelStorageBlock(torqueProperties(), TorqueTier.MEDIUM));
	public static final RegistryObject<Block> FLYWHEEL_STORAGE_HEAVY = REGISTER.register("flywheel_storage_heavy", () -> new FlywheelStorageBlock(torqueProperties(), TorqueTier.HEAVY));
	/**
	 * Every field from here to the xoltec idol heads goes through decor(). The field's string is
	 * therefore both the registry id and the key StructureDecorBlockFactory.create receives, so
	 * renaming one renames the other.
	 */
	public static final RegistryObject<Block> SCISSOR_SEAT = decor("scissor_seat");
	public static final RegistryObject<Block> TRIBAL_STOOL = decor("tribal_stool");
	public static final RegistryObject<Block> WOODEN_THRONE = decor("wooden_throne");
	public static final RegistryObject<Block> GOLDEN_IDOL = decor("golden_idol");
	public static final RegistryObject<Block> GOLDEN_THRONE = decor("golden_throne");
	public static final RegistryObject<Block> ORC_TOTEM_1 = decor("orc_totem_1");
	public static final RegistryObject<Block> ORC_TOTEM_2 = decor("orc_totem_2");
	/**
	 * The lit totem variants are registered as their own entries under separate names.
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
	 * The four coin stacks are ordinary decor registrations as blocks. Only their items differ,
	 * being built by coinStackItem.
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
	 * Each container takes a property chain, a shape from Block.m_49796_ with six arguments, and a
	 * block-entity factory. All four containers pass 27 as the factory's third argument.
	 */
	public static final RegistryObject<Block> LOOT_BASKET = REGISTER.register("loot_basket", () -> new StructureContainerBlock(structureWoodProperties(), Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 10.0D, 15.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
	/**
	 * The inline chain has its own map color, the value 0.4F and its own sound, and ends with
	 * m_60955_ like the station chain.
	 */
	public static final RegistryObject<Block> URN = REGISTER.register("urn", () -> new StructureContainerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283774_).m_60978_(0.4F).m_60918_(SoundType.f_271215_).m_60955_(), Block.m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 15.0D, 14.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
	/**
	 * Both coffins pass identical shape arguments (1, 0, 2, 15, 8, 14). They differ in the
	 * property chain: the stone coffin appends m_60955_ to structureStoneProperties().
	 */
	public static final RegistryObject<Block> WOODEN_COFFIN = REGISTER.register("wooden_coffin", () -> new StructureContainerBlock(structureWoodProperties(), Block.m_49796_(1.0D, 0.0D, 2.0D, 15.0D, 8.0D, 14.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
	public static final RegistryObject<Block> STONE_COFFIN = REGISTER.register("stone_coffin", () -> new StructureContainerBlock(structureStoneProperties().m_60955_(), Block.m_49796_(1.0D, 0.0D, 2.0D, 15.0D, 8.0D, 14.0D), (pos, state) -> new StructureContainerBlockEntity(pos, state, 27)));
	/**
	 * The block-entity type is passed as a supplier, so
	 * AWCoreBlockEntities.ADVANCED_LOOT_CHEST.get() is not evaluated while this block is
	 * constructed. A RegistryObject's get() fails if its entry is not yet present, so the lookup
	 * is left until the block calls the supplier.
	 */
	public static final RegistryObject<Block> ADVANCED_LOOT_CHEST = REGISTER.register("advanced_loot_chest", () -> new AdvancedLootChestBlock(structureWoodProperties(), () -> AWCoreBlockEntities.ADVANCED_LOOT_CHEST.get()));
	public static final RegistryObject<Block> ADVANCED_SPAWNER = REGISTER.register("advanced_spawner", () -> new AdvancedSpawnerBlock(structureStoneProperties().m_60955_()));
	/**
	 * After the wood chain, m_60953_ receives a function that returns 13 for every state, and
	 * m_60913_ receives 2.0F and 3600000.0F.
	 */
	public static final RegistryObject<Block> PROTECTION_FLAG = REGISTER.register("protection_flag", () -> new ProtectionFlagBlock(structureWoodProperties().m_60953_(state -> 13).m_60913_(2.0F, 3600000.0F)));
	/**
	 * All seven gates use StaticGateBlock. Wooden gates chain m_60978_(3.0F) after the wood
	 * chain's own 1.5F call and pass false; iron gates chain m_60978_(5.0F) after the metal chain
	 * and pass true.
	 */
	public static final RegistryObject<Block> GATE_VERTICAL_WOODEN = REGISTER.register("gate_vertical_wooden", () -> new StaticGateBlock(structureWoodProperties().m_60978_(3.0F), false));
	public static final RegistryObject<Block> GATE_VERTICAL_IRON = REGISTER.register("gate_vertical_iron", () -> new StaticGateBlock(structureMetalProperties().m_60978_(5.0F), true));
	public static final RegistryObject<Block> GATE_SINGLE_WOOD = REGISTER.register("gate_single_wood", () -> new StaticGateBlock(structureWoodProperties().m_60978_(3.0F), false));
	public static final RegistryObject<Block> GATE_SINGLE_IRON = REGISTER.register("gate_single_iron", () -> new StaticGateBlock(structureMetalProperties().m_60978_(5.0F), true));
	public static final RegistryObject<Block> GATE_DOUBLE_WOOD = REGISTER.register("gate_double_wood", () -> new StaticGateBlock(structureWoodProperties().m_60978_(3.0F), false));
	public static final RegistryObject<Block> GATE_DOUBLE_IRON = REGISTER.register("gate_double_iron", () -> new StaticGateBlock(structureMetalProperties().m_60978_(5.0F), true));
	/**
	 * The drawbridge follows the wooden gate pattern: wood chain, 3.0F and false.
	 */
	public static final RegistryObject<Block> GATE_DRAWBRIDGE = REGISTER.register("gate_drawbridge", () -> new StaticGateBlock(structureWoodProperties().m_60978_(3.0F), false));
	/**
	 * The proxy chain passes -1.0F and 3600000.0F to m_60913_ and adds both m_60955_ and
	 * m_222994_. No item is queued for this block in the static initializer.
	 */
	public static final RegistryObject<Block> GATE_PROXY = REGISTER.register("gate_proxy", () -> new GateProxyBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283808_).m_60913_(-1.0F, 3600000.0F).m_60955_().m_222994_()));
	/**
	 * Both marker blocks reuse the stone chain plus m_60955_. Their items are AwsTemplateBlockItem
	 * and AwtTownBlockItem respectively.
	 */
	public static final RegistryObject<Block> UNDEAD_CEMETERY_FILL_SKULL_1 = REGISTER.register("undead_cemetery_fill_skull_1", () -> new UndeadCemeterySkullMarkerBlock(structureStoneProperties().m_60955_()));
	public static final RegistryObject<Block> AWT_TOWN_MARKER = REGISTER.register("awt_town_marker", () -> new AwtTownMarkerBlock(structureStoneProperties().m_60955_()));
	public static final RegistryObject<Block> STRUCTURE_SCANNER_BLOCK = REGISTER.register("structure_scanner_block", () -> new StructureScannerBlock(structureWoodProperties()));
	public static final RegistryObject<Block> DRAFTING_STATION = REGISTER.register("drafting_station", () -> new DraftingStationBlock(stationProperties()));
	/**
	 * This block uses the stone chain without m_60955_, unlike the other stone-based structure
	 * blocks above. Its item is SurvivalStructureBuilderItem.
	 */
	public static final RegistryObject<Block> STRUCTURE_BUILDER_TICKED = REGISTER.register("structure_builder_ticked", () -> new SurvivalStructureBuilderBlock(structureStoneProperties()));

	/**
	 * The private constructor keeps this all-static holder from being instantiated.
	 */
	private AWCoreBlocks() {
	}

	/**
	 * The station chain is the worksite chain plus a trailing m_60955_. Each helper reruns its
	 * whole chain from m_284310_() on every call, so when a caller appends more calls, as several
	 * fields do, only the chain built for that one block changes.
	 */
	private static BlockBehaviour.Properties stationProperties() {
		return BlockBehaviour.Properties.m_284310_()
				.m_284180_(MapColor.f_283825_)
				.m_60978_(2.5F)
				.m_60918_(SoundType.f_56736_)
				.m_60999_()
				.m_60955_();
	}

	/**
	 * This is the station chain minus m_60955_. The farms, the warehouse blocks and the chunk
	 * loader use it.
	 */
	private static BlockBehaviour.Properties worksiteProperties() {
		return BlockBehaviour.Properties.m_284310_()
				.m_284180_(MapColor.f_283825_)
				.m_60978_(2.5F)
				.m_60918_(SoundType.f_56736_)
				.m_60999_();
	}

	/**
	 * The torque chain keeps the worksite's 2.5F and m_60999_ but swaps in f_283906_ and f_56743_,
	 * and ends with m_60955_.
	 */
	private static BlockBehaviour.Properties torqueProperties() {
		return BlockBehaviour.Properties.m_284310_()
				.m_284180_(MapColor.f_283906_)
				.m_60978_(2.5F)
				.m_60918_(SoundType.f_56743_)
				.m_60999_()
				.m_60955_();
	}

	/**
	 * The wood chain has a lower 1.5F value and no m_60999_ call, unlike the machine chains. Gate
	 * fields chain a second m_60978_ call after this one.
	 */
	private static BlockBehaviour.Properties structureWoodProperties() {
		return BlockBehaviour.Properties.m_284310_()
				.m_284180_(MapColor.f_283825_)
				.m_60978_(1.5F)
				.m_60918_(SoundType.f_56736_)
				.m_60955_();
	}

	/**
	 * The metal chain shares the torque sound f_56743_ but has its own color and 2.0F. Only the
	 * iron gates use it here.
	 */
	private static BlockBehaviour.Properties structureMetalProperties() {
		return BlockBehaviour.Properties.m_284310_()
				.m_284180_(MapColor.f_283757_)
				.m_60978_(2.0F)
				.m_60918_(SoundType.f_56743_)
				.m_60955_();
	}

	/**
	 * This is the only helper with neither m_60999_ nor m_60955_. Callers that want m_60955_
	 * append it themselves.
	 */
	private static BlockBehaviour.Properties structureStoneProperties() {
		return BlockBehaviour.Properties.m_284310_()
				.m_284180_(MapColor.f_283947_)
				.m_60978_(2.0F)
				.m_60918_(SoundType.f_56742_);
	}

	/**
	 * One shape instance is built and reused for all four horizontal keys. Map.of returns an
	 * immutable map holding only NORTH, SOUTH, EAST and WEST, so get(UP) or get(DOWN) returns
	 * null. Map.of also throws if a key is repeated.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> fullBlockShapes() {
		net.minecraft.world.phys.shapes.VoxelShape shape = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
		return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
	}

	/**
	 * Takes the same six arguments as fullBlockShapes but returns the shape directly, without a
	 * direction map.
	 */
	private static net.minecraft.world.phys.shapes.VoxelShape fullBlockShape() {
		return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
	}

	/**
	 * The shape spans 3 to 13 on both the first/fourth and third/sixth argument pairs, versus 0 to
	 * 16 for the full shape. Because both spans are centred, one instance serves all four facings.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> totemShapes() {
		net.minecraft.world.phys.shapes.VoxelShape shape = Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 16.0D, 13.0D);
		return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
	}

	/**
	 * NORTH and SOUTH share one box and EAST and WEST share another. The second box swaps the
	 * first/fourth and third/sixth pairs of the first, turning (0..16, 1..15) into (1..15, 0..16).
	 * Both spans are centred on 8, so opposite facings can share.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> tribalStoolShapes() {
		net.minecraft.world.phys.shapes.VoxelShape zAxis = Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 10.0D, 15.0D);
		net.minecraft.world.phys.shapes.VoxelShape xAxis = Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 10.0D, 16.0D);
		return Map.of(Direction.NORTH, zAxis, Direction.SOUTH, zAxis, Direction.EAST, xAxis, Direction.WEST, xAxis);
	}

	/**
	 * Each facing passes four boxes to StructureDecorBlock.shape, with NORTH as the reference.
	 * SOUTH mirrors NORTH's third/sixth span as 16 minus each value, so 3..12 becomes 4..13. EAST
	 * puts that mirrored span into the first/fourth slots and moves NORTH's first/fourth span into
	 * the third/sixth slots. WEST makes the same swap without mirroring, so 3..12 stays 3..12.
	 * Editing one facing means recomputing the other three this way.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> scissorSeatShapes() {
		return Map.of(
				Direction.NORTH,
				StructureDecorBlock.shape(
						Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 8.0D, 12.0D),
						Block.m_49796_(1.5D, 11.0D, 12.5D, 14.5D, 15.5D, 13.5D),
						Block.m_49796_(2.0D, 8.0D, 2.0D, 3.0D, 11.0D, 13.0D),
						Block.m_49796_(13.0D, 8.0D, 2.0D, 14.0D, 11.0D, 13.0D)
				),
				Direction.SOUTH,
				StructureDecorBlock.shape(
						Block.m_49796_(3.0D, 0.0D, 4.0D, 13.0D, 8.0D, 13.0D),
						Block.m_49796_(1.5D, 11.0D, 2.5D, 14.5D, 15.5D, 3.5D),
						Block.m_49796_(2.0D, 8.0D, 3.0D, 3.0D, 11.0D, 14.0D),
						Block.m_49796_(13.0D, 8.0D, 3.0D, 14.0D, 11.0D, 14.0D)
				),
				Direction.EAST,
				StructureDecorBlock.shape(
						Block.m_49796_(4.0D, 0.0D, 3.0D, 13.0D, 8.0D, 13.0D),
						Block.m_49796_(2.5D, 11.0D, 1.5D, 3.5D, 15.5D, 14.5D),
						Block.m_49796_(3.0D, 8.0D, 2.0D, 14.0D, 11.0D, 3.0D),
						Block.m_49796_(3.0D, 8.0D, 13.0D, 14.0D, 11.0D, 14.0D)
				),
				Direction.WEST,
				StructureDecorBlock.shape(
						Block.m_49796_(3.0D, 0.0D, 3.0D, 12.0D, 8.0D, 13.0D),
						Block.m_49796_(12.5D, 11.0D, 1.5D, 13.5D, 15.5D, 14.5D),
						Block.m_49796_(2.0D, 8.0D, 2.0D, 13.0D, 11.0D, 3.0D),
						Block.m_49796_(2.0D, 8.0D, 13.0D, 13.0D, 11.0D, 14.0D)
				)
		);
	}

	/**
	 * One box spans 3 to 13 on both horizontal pairs with 9 as the fifth argument. Like
	 * totemShapes, it is shared by every facing.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> stoolShapes() {
		net.minecraft.world.phys.shapes.VoxelShape shape = Block.m_49796_(3.0D, 0.0D, 3.0D, 13.0D, 9.0D, 13.0D);
		return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
	}

	/**
	 * Fire pit and brazier shapes are single values, not direction maps. Each differs from the
	 * full shape only in the fifth argument: 4 for the fire pit, 10 for the flame brazier and 14
	 * for the ember brazier.
	 */
	private static net.minecraft.world.phys.shapes.VoxelShape firePitShape() {
		return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 16.0D);
	}

	private static net.minecraft.world.phys.shapes.VoxelShape brazierFlameShape() {
		return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 10.0D, 16.0D);
	}

	private static net.minecraft.world.phys.shapes.VoxelShape brazierEmberShape() {
		return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 14.0D, 16.0D);
	}

	/**
	 * The arguments are identical to fullBlockShape()'s, built as a separate instance on each
	 * call.
	 */
	private static net.minecraft.world.phys.shapes.VoxelShape coinStackShape() {
		return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
	}

	/**
	 * Each facing sits 1 in from three sides and is flush with the fourth. NORTH reaches 0 on the
	 * third argument, SOUTH reaches 16 on the sixth, EAST reaches 16 on the fourth and WEST
	 * reaches 0 on the first.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> chairShapes() {
		return Map.of(
				Direction.NORTH,
				Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 15.0D),
				Direction.SOUTH,
				Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 16.0D, 16.0D),
				Direction.EAST,
				Block.m_49796_(1.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
				Direction.WEST,
				Block.m_49796_(0.0D, 0.0D, 1.0D, 15.0D, 16.0D, 15.0D)
		);
	}

	/**
	 * The slab is 4 wide (6 to 10) across one horizontal pair and takes 19 as the fifth argument.
	 * NORTH/SOUTH and EAST/WEST each share a box, the second being the first with its horizontal
	 * pairs swapped.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> gravestoneShapes() {
		net.minecraft.world.phys.shapes.VoxelShape zAxis = Block.m_49796_(0.0D, 0.0D, 6.0D, 16.0D, 19.0D, 10.0D);
		net.minecraft.world.phys.shapes.VoxelShape xAxis = Block.m_49796_(6.0D, 0.0D, 0.0D, 10.0D, 19.0D, 16.0D);
		return Map.of(Direction.NORTH, zAxis, Direction.SOUTH, zAxis, Direction.EAST, xAxis, Direction.WEST, xAxis);
	}

	/**
	 * The lower throne box is full except for a 1-unit cut on one side per facing. NORTH starts
	 * the third pair at 1, SOUTH ends it at 15, EAST ends the first pair at 15 and WEST starts it
	 * at 1.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> woodenThroneLowerShapes() {
		return Map.of(
				Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 16.0D),
				Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 15.0D),
				Direction.EAST, Block.m_49796_(0.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D),
				Direction.WEST, Block.m_49796_(1.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D)
		);
	}

	/**
	 * The upper part is a 3-unit slab: NORTH spans 13..16 on the third pair, SOUTH 0..3, EAST 0..3
	 * on the first pair and WEST 13..16. Each slab sits on the side opposite the matching lower
	 * box's 1-unit cut.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> woodenThroneUpperShapes() {
		return Map.of(
				Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D),
				Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 3.0D),
				Direction.EAST, Block.m_49796_(0.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D),
				Direction.WEST, Block.m_49796_(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D)
		);
	}

	/**
	 * Unlike the wooden throne, opposite facings share values here. NORTH and SOUTH both span
	 * 1..15 on the third pair; EAST and WEST both span 1..15 on the first.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> goldenThroneLowerShapes() {
		return Map.of(
				Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
				Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
				Direction.EAST, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D),
				Direction.WEST, Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D)
		);
	}

	/**
	 * The upper slab is 2 units thick and stays inside the lower box's 1..15 span: NORTH 13..15,
	 * SOUTH 1..3, EAST 1..3 and WEST 13..15 on that facing's pair.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> goldenThroneUpperShapes() {
		return Map.of(
				Direction.NORTH, Block.m_49796_(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 15.0D),
				Direction.SOUTH, Block.m_49796_(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 3.0D),
				Direction.EAST, Block.m_49796_(1.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D),
				Direction.WEST, Block.m_49796_(13.0D, 0.0D, 0.0D, 15.0D, 16.0D, 16.0D)
		);
	}

	/**
	 * The values equal chairShapes() facing for facing.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> tribalChairLowerShapes() {
		return Map.of(
				Direction.NORTH,
				Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 16.0D, 15.0D),
				Direction.SOUTH,
				Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 16.0D, 16.0D),
				Direction.EAST,
				Block.m_49796_(1.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
				Direction.WEST,
				Block.m_49796_(0.0D, 0.0D, 1.0D, 15.0D, 16.0D, 15.0D)
		);
	}

	/**
	 * The upper back is 4 units deep with 14 as the fifth argument: NORTH 12..16 on the third
	 * pair, SOUTH 0..4, EAST 0..4 on the first pair, WEST 12..16. Each spans 1..15 on the other
	 * horizontal pair.
	 */
	private static Map<Direction, net.minecraft.world.phys.shapes.VoxelShape> tribalChairUpperShapes() {
		return Map.of(
				Direction.NORTH,
				Block.m_49796_(1.0D, 0.0D, 12.0D, 15.0D, 14.0D, 16.0D),
				Direction.SOUTH,
				Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 14.0D, 4.0D),
				Direction.EAST,
				Block.m_49796_(0.0D, 0.0D, 1.0D, 4.0D, 14.0D, 15.0D),
				Direction.WEST,
				Block.m_49796_(12.0D, 0.0D, 1.0D, 16.0D, 14.0D, 15.0D)
		);
	}

	/**
	 * The name is captured by the supplier and reaches StructureDecorBlockFactory.create only when
	 * the block registry event builds the block, not at class loading.
	 */
	private static RegistryObject<Block> decor(String name) {
		return REGISTER.register(name, () -> StructureDecorBlockFactory.create(name));
	}

	static {
		// This block runs after every block field because static initializers execute in source
		// order. Moved above the field declarations, these reads would be illegal forward
		// references. The first call touches AWCoreItems.REGISTER, which initializes that class if
		// needed. Each item name repeats its block's name, so item and block ids match.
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
		// The waterwheel is the one generator given a ForgeRestoredAutomationBlockItem; the other
		// generators get a plain BlockItem.
		restoredAutomationBlockItem("waterwheel_generator", WATERWHEEL_GENERATOR);
		blockItem("windmill_generator", WINDMILL_GENERATOR);
		// WINDMILL_BLADE gets an item here; WINDMILL_BLADE_RUNNING is not listed.
		blockItem("windmill_blade", WINDMILL_BLADE);
		blockItem("chunk_loader_simple", CHUNK_LOADER_SIMPLE);
		blockItem("town_hall", TOWN_HALL);
		restoredAutomationBlockItem("flywheel_controller_light", FLYWHEEL_CONTROLLER_LIGHT);
		restoredAutomationBlockItem("flywheel_controller_medium", FLYWHEEL_CONTROLLER_MEDIUM);
		restoredAutomationBlockItem("flywheel_controller_heavy", FLYWHEEL_CONTROLLER_HEAVY);
		restoredAutomationBlockItem("flywheel_storage_light", FLYWHEEL_STORAGE_LIGHT);
		restoredAutomationBlockItem("flywheel_storage_medium", FLYWHEEL_STORAGE_MEDIUM);
		restoredAutomationBlockItem("flywheel_storage_heavy", FLYWHEEL_STORAGE_HEAVY);
		// Every decor block gets a plain BlockItem except the four coin stacks.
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
		// The coin stacks use CoinStackBlockItem through coinStackItem.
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
		// The loot basket and urn get plain items, while the coffins below get
		// ForgeRestoredCoffinBlockItem.
		blockItem("loot_basket", LOOT_BASKET);
		blockItem("urn", URN);
		// These registrations are inline because their item classes have no helper in this class.
		// block.get() still stays inside the supplier, as it does in the helpers.
		AWCoreItems.REGISTER.register("wooden_coffin", () -> new ForgeRestoredCoffinBlockItem(WOODEN_COFFIN.get(), new Item.Properties()));
		AWCoreItems.REGISTER.register("stone_coffin", () -> new ForgeRestoredCoffinBlockItem(STONE_COFFIN.get(), new Item.Properties()));
		AWCoreItems.REGISTER.register("advanced_loot_chest", () -> new ForgeAdvancedLootChestBlockItem(ADVANCED_LOOT_CHEST.get(), new Item.Properties()));
		blockItem("advanced_spawner", ADVANCED_SPAWNER);
		AWCoreItems.REGISTER.register("protection_flag", () -> new ForgeProtectionFlagBlockItem(PROTECTION_FLAG.get(), new Item.Properties()));
		// All seven gates get plain BlockItems; GATE_PROXY is not listed.
		blockItem("gate_vertical_wooden", GATE_VERTICAL_WOODEN);
		blockItem("gate_vertical_iron", GATE_VERTICAL_IRON);
		blockItem("gate_single_wood", GATE_SINGLE_WOOD);
		blockItem("gate_single_iron", GATE_SINGLE_IRON);
		blockItem("gate_double_wood", GATE_DOUBLE_WOOD);
		blockItem("gate_double_iron", GATE_DOUBLE_IRON);
		blockItem("gate_drawbridge", GATE_DRAWBRIDGE);
		// The marker blocks' items take the resolved block plus default Item.Properties, with
		// get() deferred inside the supplier.
		AWCoreItems.REGISTER.register("undead_cemetery_fill_skull_1", () -> new AwsTemplateBlockItem(UNDEAD_CEMETERY_FILL_SKULL_1.get(), new Item.Properties()));
		AWCoreItems.REGISTER.register("awt_town_marker", () -> new AwtTownBlockItem(AWT_TOWN_MARKER.get(), new Item.Properties()));
		blockItem("structure_scanner_block", STRUCTURE_SCANNER_BLOCK);
		blockItem("drafting_station", DRAFTING_STATION);
		// The builder block's item is SurvivalStructureBuilderItem, registered under the same name
		// as the block.
		AWCoreItems.REGISTER.register("structure_builder_ticked", () -> new SurvivalStructureBuilderItem(STRUCTURE_BUILDER_TICKED.get(), new Item.Properties()));
	}

	/**
	 * Captures the RegistryObject rather than the Block and calls get() only inside the supplier,
	 * because the handle has no value while the static initializer runs. A new Item.Properties is
	 * created for each item.
	 */
	private static void blockItem(String name, RegistryObject<Block> block) {
		AWCoreItems.REGISTER.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
	}

	/**
	 * Same deferral as blockItem, but builds a CoinStackBlockItem.
	 */
	private static void coinStackItem(String name, RegistryObject<Block> block) {
		AWCoreItems.REGISTER.register(name, () -> new CoinStackBlockItem(block.get(), new Item.Properties()));
	}

	/**
	 * Same deferral, but builds a ForgeRestoredAutomationBlockItem. It is used for the waterwheel
	 * generator and all six flywheel blocks.
	 */
	private static void restoredAutomationBlockItem(String name, RegistryObject<Block> block) {
		AWCoreItems.REGISTER.register(name, () -> new ForgeRestoredAutomationBlockItem(block.get(), new Item.Properties()));
	}
}
