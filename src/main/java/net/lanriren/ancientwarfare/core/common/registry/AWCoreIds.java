/*
 * Holds the namespaced ids that the rest of the mod looks things up by. Each constant is a
 * ResourceLocation built by id() when the class initializes, under the MOD_ID namespace, so a path
 * here becomes "ancientwarfare:<path>". The class registers nothing itself, and
 * AWCoreRegistryAccess resolves ResourceLocation ids like these against the game registries. Some
 * constants share a path with another constant: the five *_MENU order ids match the order ids
 * further down, and TOWN_HALL_MENU matches TOWN_HALL. Those pairs compare equal, so within any one
 * registry a lookup with either gives the same result.
 */
package net.lanriren.ancientwarfare.core.common.registry;

import net.minecraft.resources.ResourceLocation;

public final class AWCoreIds {
	/**
	 * This is the namespace for every id in the class. A String literal makes it a compile-time
	 * constant, so the id() calls below see it wherever the field sits in declaration order. A
	 * non-constant initializer would have to stay above the first id() call, or id() would read
	 * null during class initialization.
	 */
	public static final String MOD_ID = "ancientwarfare";

	/**
	 * Each initializer runs once, during class initialization. ResourceLocation accepts only
	 * lowercase letters, digits and the symbols '_', '-', '.' and '/' in a path. Any other
	 * character makes the constructor throw, and that fails initialization of the whole class, not
	 * just the one field.
	 */
	public static final ResourceLocation INFO_TOOL = id("info_tool");
	public static final ResourceLocation MANUAL = id("manual");
	public static final ResourceLocation RESEARCH_BOOK = id("research_book");
	public static final ResourceLocation NPC_INVENTORY = id("npc_inventory");
	public static final ResourceLocation BARD_MUSIC = id("bard_music");
	/**
	 * From here the five *_MENU ids use the same paths as WORK_ORDER through COMBAT_ORDER further
	 * down. For example, WORK_ORDER_MENU and WORK_ORDER are both "ancientwarfare:work_order", and
	 * equals() between them is true. Changing one path without the other makes the pair diverge.
	 */
	public static final ResourceLocation WORK_ORDER_MENU = id("work_order");
	public static final ResourceLocation ROUTING_ORDER_MENU = id("routing_order");
	public static final ResourceLocation TRADE_ORDER_MENU = id("trade_order");
	public static final ResourceLocation UPKEEP_ORDER_MENU = id("upkeep_order");
	public static final ResourceLocation COMBAT_ORDER_MENU = id("combat_order");
	/**
	 * This shares the path "town_hall" with TOWN_HALL further down, so the two constants are equal
	 * values.
	 */
	public static final ResourceLocation TOWN_HALL_MENU = id("town_hall");
	public static final ResourceLocation RESEARCH_NOTE = id("research_note");
	public static final ResourceLocation BACKPACK = id("backpack");
	public static final ResourceLocation COIN = id("coin");
	public static final ResourceLocation BARD_INSTRUMENT = id("bard_instrument");
	public static final ResourceLocation WOODEN_SHIELD = id("wooden_shield");
	public static final ResourceLocation AMMO_BALLISTA_BOLT = id("ammo_ballista_bolt");
	public static final ResourceLocation AMMO_BALLISTA_BOLT_IRON = id("ammo_ballista_bolt_iron");
	public static final ResourceLocation AMMO_BALLISTA_BOLT_FLAME = id("ammo_ballista_bolt_flame");
	public static final ResourceLocation AMMO_BALLISTA_BOLT_EXPLOSIVE = id("ammo_ballista_bolt_explosive");
	public static final ResourceLocation AMMO_HWACHA_ROCKET = id("ammo_hwacha_rocket");
	public static final ResourceLocation AMMO_HWACHA_ROCKET_FLAME = id("ammo_hwacha_rocket_flame");
	public static final ResourceLocation AMMO_HWACHA_ROCKET_EXPLOSIVE = id("ammo_hwacha_rocket_explosive");
	public static final ResourceLocation AMMO_HWACHA_ROCKET_AIRBURST = id("ammo_hwacha_rocket_airburst");
	public static final ResourceLocation AMMO_IRON_SHOT_10 = id("ammo_iron_shot_10");
	public static final ResourceLocation AMMO_STONE_SHOT_10 = id("ammo_stone_shot_10");

	public static final ResourceLocation CHEST_PUSHCART = id("chest_pushcart");
	public static final ResourceLocation BALLISTA_MOBILE = id("ballista_mobile");
	public static final ResourceLocation BALLISTA_BOAT = id("ballista_boat");
	public static final ResourceLocation BALLISTA_TURRET_STAND = id("ballista_turret_stand");
	public static final ResourceLocation BALLISTA_STAND_FIXED = id("ballista_stand_fixed");
	public static final ResourceLocation BALLISTA_BOLT = id("ballista_bolt");
	public static final ResourceLocation CATAPULT_MOBILE = id("catapult_mobile");
	public static final ResourceLocation CATAPULT_BOAT = id("catapult_boat");
	public static final ResourceLocation CATAPULT_TURRET_STAND = id("catapult_turret_stand");
	public static final ResourceLocation CATAPULT_SHOT = id("catapult_shot");
	public static final ResourceLocation CANNON_TURRET_STAND = id("cannon_turret_stand");
	public static final ResourceLocation CANNON_MOBILE = id("cannon_mobile");
	public static final ResourceLocation CANNON_SHOT = id("cannon_shot");
	public static final ResourceLocation BATTERING_RAM = id("battering_ram");
	public static final ResourceLocation HWACHA = id("hwacha");
	public static final ResourceLocation HWACHA_ROCKET = id("hwacha_rocket");
	public static final ResourceLocation TREBUCHET_MOBILE = id("trebuchet_mobile");
	public static final ResourceLocation TREBUCHET_FIXED = id("trebuchet_fixed");
	public static final ResourceLocation TREBUCHET_TURRET = id("trebuchet_turret");
	public static final ResourceLocation GIANT_TREBUCHET = id("giant_trebuchet");
	public static final ResourceLocation TRANSPORT_BOAT = id("transport_boat");
	public static final ResourceLocation MAILBOX = id("mailbox");
	public static final ResourceLocation STEEL_INGOT = id("steel_ingot");
	public static final ResourceLocation WOODEN_GEAR = id("wooden_gear");
	public static final ResourceLocation IRON_GEAR = id("iron_gear");
	public static final ResourceLocation STEEL_GEAR = id("steel_gear");
	public static final ResourceLocation WOODEN_SHAFT = id("wooden_shaft");
	public static final ResourceLocation IRON_SHAFT = id("iron_shaft");
	public static final ResourceLocation STEEL_SHAFT = id("steel_shaft");
	public static final ResourceLocation WOODEN_BEARINGS = id("wooden_bearings");
	public static final ResourceLocation IRON_BEARINGS = id("iron_bearings");
	public static final ResourceLocation STEEL_BEARINGS = id("steel_bearings");
	public static final ResourceLocation WOODEN_QUILL = id("wooden_quill");
	public static final ResourceLocation STONE_QUILL = id("stone_quill");
	public static final ResourceLocation IRON_QUILL = id("iron_quill");
	public static final ResourceLocation GOLD_QUILL = id("gold_quill");
	public static final ResourceLocation DIAMOND_QUILL = id("diamond_quill");
	public static final ResourceLocation WOODEN_HAMMER = id("wooden_hammer");
	public static final ResourceLocation STONE_HAMMER = id("stone_hammer");
	public static final ResourceLocation IRON_HAMMER = id("iron_hammer");
	public static final ResourceLocation GOLD_HAMMER = id("gold_hammer");
	public static final ResourceLocation DIAMOND_HAMMER = id("diamond_hammer");
	public static final ResourceLocation ENGINEERING_STATION = id("engineering_station");
	public static final ResourceLocation RESEARCH_STATION = id("research_station");
	public static final ResourceLocation CROP_FARM = id("crop_farm");
	public static final ResourceLocation CROP_FARM_BOUNDS = id("crop_farm_bounds");
	public static final ResourceLocation CROP_FARM_CONTROL = id("crop_farm_control");
	public static final ResourceLocation ANIMAL_FARM = id("animal_farm");
	public static final ResourceLocation ANIMAL_FARM_BOUNDS = id("animal_farm_bounds");
	public static final ResourceLocation ANIMAL_FARM_CONTROL = id("animal_farm_control");
	public static final ResourceLocation TREE_FARM = id("tree_farm");
	public static final ResourceLocation TREE_FARM_BOUNDS = id("tree_farm_bounds");
	public static final ResourceLocation FISH_FARM = id("fish_farm");
	public static final ResourceLocation FISH_FARM_BOUNDS = id("fish_farm_bounds");
	public static final ResourceLocation FISH_FARM_CONTROL = id("fish_farm_control");
	public static final ResourceLocation FRUIT_FARM = id("fruit_farm");
	public static final ResourceLocation FRUIT_FARM_BOUNDS = id("fruit_farm_bounds");
	public static final ResourceLocation QUARRY = id("quarry");
	public static final ResourceLocation QUARRY_BOUNDS = id("quarry_bounds");
	public static final ResourceLocation QUARRY_CONTROL = id("quarry_control");
	public static final ResourceLocation WAREHOUSE_CONTROL = id("warehouse_control");
	public static final ResourceLocation WAREHOUSE_STORAGE_SMALL = id("warehouse_storage_small");
	public static final ResourceLocation WAREHOUSE_STORAGE_MEDIUM = id("warehouse_storage_medium");
	public static final ResourceLocation WAREHOUSE_STORAGE_LARGE = id("warehouse_storage_large");
	public static final ResourceLocation WAREHOUSE_STORAGE = id("warehouse_storage");
	public static final ResourceLocation WAREHOUSE_INTERFACE = id("warehouse_interface");
	public static final ResourceLocation WAREHOUSE_CRAFTING = id("warehouse_crafting");
	public static final ResourceLocation AUTO_CRAFTING = id("auto_crafting");
	public static final ResourceLocation WAREHOUSE_STOCK_VIEWER = id("warehouse_stock_viewer");
	public static final ResourceLocation WAREHOUSE_STOCK_LINKER = id("warehouse_stock_linker");
	public static final ResourceLocation WAREHOUSE_BOUNDS = id("warehouse_bounds");
	public static final ResourceLocation WORKSITE_SIDE_CONFIG = id("worksite_side_config");
	public static final ResourceLocation CHUNK_LOADER_SIMPLE = id("chunk_loader_simple");
	public static final ResourceLocation TOWN_HALL = id("town_hall");
	public static final ResourceLocation STRUCTURE_CONTAINER = id("structure_container");
	public static final ResourceLocation LOOT_BASKET = id("loot_basket");
	public static final ResourceLocation URN = id("urn");
	public static final ResourceLocation WOODEN_COFFIN = id("wooden_coffin");
	public static final ResourceLocation STONE_COFFIN = id("stone_coffin");
	public static final ResourceLocation ADVANCED_LOOT_CHEST = id("advanced_loot_chest");
	public static final ResourceLocation ADVANCED_SPAWNER = id("advanced_spawner");
	public static final ResourceLocation LOOT_CHEST_PLACER = id("loot_chest_placer");
	public static final ResourceLocation PROTECTION_FLAG = id("protection_flag");
	public static final ResourceLocation STRUCTURE_SCANNER = id("structure_scanner");
	public static final ResourceLocation STRUCTURE_SCANNER_BLOCK = id("structure_scanner_block");
	public static final ResourceLocation DRAFTING_STATION = id("drafting_station");
	public static final ResourceLocation STRUCTURE_BUILDER_TICKED = id("structure_builder_ticked");
	public static final ResourceLocation GATE_VERTICAL_WOODEN = id("gate_vertical_wooden");
	public static final ResourceLocation GATE_VERTICAL_IRON = id("gate_vertical_iron");
	public static final ResourceLocation GATE_SINGLE_WOOD = id("gate_single_wood");
	public static final ResourceLocation GATE_SINGLE_IRON = id("gate_single_iron");
	public static final ResourceLocation GATE_DOUBLE_WOOD = id("gate_double_wood");
	public static final ResourceLocation GATE_DOUBLE_IRON = id("gate_double_iron");
	public static final ResourceLocation GATE_DRAWBRIDGE = id("gate_drawbridge");
	public static final ResourceLocation DYNAMIC_GATE = id("dynamic_gate");
	public static final ResourceLocation GATE_PROXY = id("gate_proxy");
	public static final ResourceLocation WINDMILL_BLADE = id("windmill_blade");
	public static final ResourceLocation WINDMILL_BLADE_RUNNING = id("windmill_blade_running");
	public static final ResourceLocation GATE_SPAWNER = id("gate_spawner");
	public static final ResourceLocation GATE_SPAWNER_IRON = id("gate_spawner_iron");
	/**
	 * From here most NPC ids come in pairs: a base path, and the same path with "_spawn_egg"
	 * appended. The pairing lives only in the names and paths; nothing in this class links one to
	 * the other.
	 */
	public static final ResourceLocation WORKER_NPC = id("worker_npc");
	public static final ResourceLocation WORKER_NPC_SPAWN_EGG = id("worker_npc_spawn_egg");
	public static final ResourceLocation COMBAT_NPC = id("combat_npc");
	public static final ResourceLocation COMBAT_NPC_SPAWN_EGG = id("combat_npc_spawn_egg");
	public static final ResourceLocation COURIER_NPC = id("courier_npc");
	public static final ResourceLocation COURIER_NPC_SPAWN_EGG = id("courier_npc_spawn_egg");
	public static final ResourceLocation TRADER_NPC = id("trader_npc");
	public static final ResourceLocation TRADER_NPC_SPAWN_EGG = id("trader_npc_spawn_egg");
	public static final ResourceLocation BARD_NPC = id("bard_npc");
	public static final ResourceLocation BARD_NPC_SPAWN_EGG = id("bard_npc_spawn_egg");
	public static final ResourceLocation PRIEST_NPC = id("priest_npc");
	public static final ResourceLocation PRIEST_NPC_SPAWN_EGG = id("priest_npc_spawn_egg");
	public static final ResourceLocation SIEGE_ENGINEER_NPC = id("siege_engineer_npc");
	public static final ResourceLocation SIEGE_ENGINEER_NPC_SPAWN_EGG = id("siege_engineer_npc_spawn_egg");
	public static final ResourceLocation MODERN_SOLDIER_NPC = id("modern_soldier_npc");
	public static final ResourceLocation MODERN_SOLDIER_NPC_SPAWN_EGG = id("modern_soldier_npc_spawn_egg");
	public static final ResourceLocation SHIP_CAPTAIN_NPC = id("ship_captain_npc");
	public static final ResourceLocation SHIP_CAPTAIN_NPC_SPAWN_EGG = id("ship_captain_npc_spawn_egg");
	public static final ResourceLocation FACTION_SOLDIER_NPC = id("faction_soldier_npc");
	public static final ResourceLocation FACTION_SOLDIER_NPC_SPAWN_EGG = id("faction_soldier_npc_spawn_egg");
	public static final ResourceLocation FACTION_SOLDIER_ELITE_NPC = id("faction_soldier_elite_npc");
	public static final ResourceLocation FACTION_SOLDIER_ELITE_NPC_SPAWN_EGG = id("faction_soldier_elite_npc_spawn_egg");
	public static final ResourceLocation FACTION_ARCHER_NPC = id("faction_archer_npc");
	public static final ResourceLocation FACTION_ARCHER_NPC_SPAWN_EGG = id("faction_archer_npc_spawn_egg");
	public static final ResourceLocation FACTION_ARCHER_ELITE_NPC = id("faction_archer_elite_npc");
	public static final ResourceLocation FACTION_ARCHER_ELITE_NPC_SPAWN_EGG = id("faction_archer_elite_npc_spawn_egg");
	public static final ResourceLocation FACTION_CAVALRY_NPC = id("faction_cavalry_npc");
	public static final ResourceLocation FACTION_MOUNTED_ARCHER_NPC = id("faction_mounted_archer_npc");
	public static final ResourceLocation FACTION_LEADER_NPC = id("faction_leader_npc");
	public static final ResourceLocation FACTION_LEADER_NPC_SPAWN_EGG = id("faction_leader_npc_spawn_egg");
	public static final ResourceLocation FACTION_LEADER_ELITE_NPC = id("faction_leader_elite_npc");
	public static final ResourceLocation FACTION_LEADER_ELITE_NPC_SPAWN_EGG = id("faction_leader_elite_npc_spawn_egg");
	public static final ResourceLocation FACTION_SIEGE_ENGINEER_NPC = id("faction_siege_engineer_npc");
	public static final ResourceLocation FACTION_CIVILIAN_MALE_NPC = id("faction_civilian_male_npc");
	public static final ResourceLocation FACTION_CIVILIAN_MALE_NPC_SPAWN_EGG = id("faction_civilian_male_npc_spawn_egg");
	public static final ResourceLocation FACTION_CIVILIAN_FEMALE_NPC = id("faction_civilian_female_npc");
	public static final ResourceLocation FACTION_CIVILIAN_FEMALE_NPC_SPAWN_EGG = id("faction_civilian_female_npc_spawn_egg");
	public static final ResourceLocation FACTION_PRIEST_NPC = id("faction_priest_npc");
	public static final ResourceLocation FACTION_PRIEST_NPC_SPAWN_EGG = id("faction_priest_npc_spawn_egg");
	public static final ResourceLocation FACTION_SPELLCASTER_NPC = id("faction_spellcaster_npc");
	public static final ResourceLocation FACTION_SPELLCASTER_NPC_SPAWN_EGG = id("faction_spellcaster_npc_spawn_egg");
	public static final ResourceLocation FACTION_BARD_NPC = id("faction_bard_npc");
	public static final ResourceLocation FACTION_TRADER_NPC = id("faction_trader_npc");
	/**
	 * The path is "faction_trade", with no "_menu" suffix, which matches the other menu ids in
	 * this class. Any lookup by path string must use "faction_trade".
	 */
	public static final ResourceLocation FACTION_TRADE_MENU = id("faction_trade");
	public static final ResourceLocation NPC_SPAWNER = id("npc_spawner");
	public static final ResourceLocation WOODEN_COMMAND_BATON = id("wooden_command_baton");
	public static final ResourceLocation STONE_COMMAND_BATON = id("stone_command_baton");
	public static final ResourceLocation IRON_COMMAND_BATON = id("iron_command_baton");
	public static final ResourceLocation GOLD_COMMAND_BATON = id("gold_command_baton");
	public static final ResourceLocation DIAMOND_COMMAND_BATON = id("diamond_command_baton");
	/**
	 * These five equal their *_MENU counterparts near the top. A map or set keyed by
	 * ResourceLocation therefore treats each pair as a single key.
	 */
	public static final ResourceLocation WORK_ORDER = id("work_order");
	public static final ResourceLocation ROUTING_ORDER = id("routing_order");
	public static final ResourceLocation TRADE_ORDER = id("trade_order");
	public static final ResourceLocation UPKEEP_ORDER = id("upkeep_order");
	public static final ResourceLocation COMBAT_ORDER = id("combat_order");
	public static final ResourceLocation FOOD_BUNDLE = id("food_bundle");

	/**
	 * The constructor is private and empty, so the class cannot be instantiated; all access goes
	 * through the static fields and id().
	 */
	private AWCoreIds() {
	}

	/**
	 * Builds an id in this mod's namespace. For example, id("quarry") gives namespace
	 * "ancientwarfare" and path "quarry", written "ancientwarfare:quarry". Each call creates a new
	 * instance, so two calls with the same path give equal but distinct objects; compare them with
	 * equals(), not ==. The ResourceLocation constructor validates the path and throws on
	 * characters it does not allow.
	 */
	public static ResourceLocation id(String path) {
		return new ResourceLocation(MOD_ID, path);
	}
}
