/*
 * Registers seven creative-menu tabs under the "ancientwarfare" namespace through one deferred
 * register, and fills each tab with entries when the game asks for its contents. Most entries are
 * string ids from the static arrays, resolved by registeredItem against the entries of
 * NeoForgeItems.REGISTER, so every listed id must match a registered item or building that tab's
 * contents throws IllegalStateException. Other entries are stacks built by item factories, enum
 * values, research goals, faction names and template indexes. Each contents lambda reads
 * NeoForgeItems and NeoForgeBlocks entries through get(), so it depends on those registers having
 * been filled first.
 */
package net.lanriren.ancientwarfare.core.neoforge.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.common.npc.BardInstrumentType;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.item.BackpackItem;
import net.lanriren.ancientwarfare.core.item.BallistaAmmoType;
import net.lanriren.ancientwarfare.core.item.BardInstrumentItem;
import net.lanriren.ancientwarfare.core.item.CannonAmmoType;
import net.lanriren.ancientwarfare.core.item.CatapultAmmoType;
import net.lanriren.ancientwarfare.core.item.CoinItem;
import net.lanriren.ancientwarfare.core.item.HwachaAmmoType;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.item.ProtectionFlagBlockItem;
import net.lanriren.ancientwarfare.core.item.ResearchNoteItem;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateBlockItem;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateIndex;
import net.lanriren.ancientwarfare.core.structure.AwtTemplateIndex;
import net.lanriren.ancientwarfare.core.structure.AwtTownBlockItem;

public final class NeoForgeCreativeTabs {
	/**
	 * Each tab below is only a RegistryObject handle until this register fires; the builder
	 * suppliers run then, and the contents lambdas later still.
	 */
	public static final DeferredRegister<CreativeModeTab> REGISTER =
			DeferredRegister.create(Registries.f_279569_, "ancientwarfare");

	/**
	 * Each base id expands to five items in acceptVehicleFamily, e.g. "hwacha" gives hwacha,
	 * hwacha_iron_band_1, hwacha_iron_band_2, hwacha_iron and hwacha_steel, so these 21 families
	 * add 105 entries and every variant id must be registered.
	 */
	private static final String[] VEHICLE_FAMILIES = {
			"chest_pushcart",
			"ballista_mobile",
			"ballista_mobile_fixed",
			"ballista_boat",
			"ballista_turret_stand",
			"ballista_stand_fixed",
			"catapult_mobile",
			"catapult_mobile_fixed",
			"trebuchet_mobile",
			"trebuchet_fixed",
			"trebuchet_turret",
			"giant_trebuchet",
			"catapult_turret_stand",
			"catapult_stand_fixed",
			"catapult_boat",
			"transport_boat",
			"cannon_turret_stand",
			"cannon_stand_fixed",
			"cannon_mobile",
			"battering_ram",
			"hwacha"
	};

	/**
	 * Added as single items after all vehicle families, in array order, which is also their order
	 * in the tab.
	 */
	private static final String[] VEHICLE_MISC_IDS = {
			"flame_charge",
			"explosive_charge",
			"rocket_charge",
			"cluster_charge",
			"napalm_charge",
			"clay_casing",
			"iron_casing",
			"mobility_unit",
			"turret_components",
			"torsion_unit",
			"counter_weight_unit",
			"powder_case",
			"equipment_bay",
			"rough_wood",
			"treated_wood",
			"ironshod_wood",
			"iron_core_wood",
			"rough_iron",
			"fine_iron",
			"tempered_iron",
			"minor_alloy",
			"major_alloy",
			"armor_stone",
			"armor_iron",
			"armor_obsidian",
			"vehicle_upgrade_speed",
			"vehicle_upgrade_aim",
			"vehicle_upgrade_reload",
			"vehicle_upgrade_power",
			"vehicle_upgrade_turret_pitch",
			"vehicle_upgrade_pitch_up",
			"vehicle_upgrade_pitch_down"
	};

	/**
	 * Placed first in the NPC tab, before coins, food, instruments and spawners; array order is
	 * tab order.
	 */
	private static final String[] NPC_IDS = {
			"wooden_command_baton",
			"stone_command_baton",
			"iron_command_baton",
			"gold_command_baton",
			"diamond_command_baton",
			"town_hall",
			"work_order",
			"routing_order",
			"trade_order",
			"upkeep_order",
			"combat_order",
			"wooden_spear",
			"stone_spear",
			"iron_spear",
			"golden_spear",
			"diamond_spear",
			"obsidian_spear",
			"ice_spear",
			"wooden_halberd",
			"stone_halberd",
			"iron_halberd",
			"golden_halberd",
			"diamond_halberd",
			"wooden_lance",
			"stone_lance",
			"iron_lance",
			"golden_lance",
			"diamond_lance",
			"wooden_cleaver",
			"stone_cleaver",
			"iron_cleaver",
			"golden_cleaver",
			"diamond_cleaver",
			"sickle",
			"pitchfork",
			"scythe",
			"death_scythe",
			"giant_club",
			"macuahuitl",
			"wooden_shield",
			"stone_shield",
			"iron_shield",
			"gold_shield",
			"diamond_shield",
			"shield_tribal_1",
			"shield_tribal_2",
			"shield_round_1",
			"shield_round_2",
			"shield_round_3",
			"shield_round_4",
			"shield_round_5",
			"shield_round_6",
			"shield_witchbane_1",
			"shield_witchbane_2",
			"shield_buffloka"
	};

	/**
	 * The whole contents of the automation tab, in this order.
	 */
	private static final String[] AUTOMATION_IDS = {
			"crop_farm",
			"animal_farm",
			"tree_farm",
			"fish_farm",
			"fruit_farm",
			"quarry",
			"warehouse_control",
			"warehouse_storage_small",
			"warehouse_storage_medium",
			"warehouse_storage_large",
			"warehouse_interface",
			"warehouse_crafting",
			"auto_crafting",
			"warehouse_stock_viewer",
			"warehouse_stock_linker",
			"torque_shaft_light",
			"torque_shaft_medium",
			"torque_shaft_heavy",
			"torque_junction_light",
			"torque_junction_medium",
			"torque_junction_heavy",
			"torque_distributor_light",
			"torque_distributor_medium",
			"torque_distributor_heavy",
			"hand_cranked_generator",
			"stirling_generator",
			"waterwheel_generator",
			"windmill_generator",
			"windmill_blade",
			"chunk_loader_simple",
			"worksite_upgrade_size_medium",
			"worksite_upgrade_size_large",
			"worksite_upgrade_quarry_medium",
			"worksite_upgrade_quarry_large",
			"worksite_upgrade_enchanted_tools_1",
			"worksite_upgrade_enchanted_tools_2",
			"worksite_upgrade_tool_quality_1",
			"worksite_upgrade_tool_quality_2",
			"worksite_upgrade_tool_quality_3",
			"worksite_upgrade_basic_chunk_loader",
			"worksite_upgrade_quarry_chunk_loader",
			"flywheel_controller_light",
			"flywheel_controller_medium",
			"flywheel_controller_heavy",
			"flywheel_storage_light",
			"flywheel_storage_medium",
			"flywheel_storage_heavy"
	};

	/**
	 * Split from STRUCTURE_SUFFIX_IDS so the coin stack entries land between the two lists in the
	 * structure tab.
	 */
	private static final String[] STRUCTURE_PREFIX_IDS = {
			"structure_scanner",
			"structure_scanner_block",
			"drafting_station",
			"structure_builder_ticked",
			"scissor_seat",
			"tribal_stool",
			"wooden_throne",
			"golden_idol",
			"golden_throne",
			"orc_totem_1",
			"orc_totem_2",
			"orc_totem_2_lit",
			"goblin_totem_1",
			"goblin_totem_2",
			"goblin_totem_2_lit",
			"iron_cage",
			"gibbet",
			"wooden_post",
			"stool",
			"table",
			"chair",
			"bench",
			"tribal_chair",
			"altar_lectern",
			"altar_sun",
			"fire_pit",
			"fire_pit_log",
			"fire_pit_square",
			"brazier_flame",
			"brazier_ember"
	};

	/**
	 * Added after the coin stacks and before the faction protection flags and gate spawners.
	 */
	private static final String[] STRUCTURE_SUFFIX_IDS = {
			"stretching_rack",
			"gravestone_1",
			"gravestone_2",
			"gravestone_3",
			"gravestone_4",
			"gravestone_5",
			"gravestone_6",
			"gravestone_7",
			"gravestone_8",
			"altar_short_cloth",
			"altar_long_cloth",
			"altar_candle",
			"stake",
			"totem_part_base",
			"totem_part_mid",
			"totem_part_mid_alt",
			"totem_part_top",
			"totem_part_wings",
			"totem_part_irminsul_base",
			"totem_part_irminsul_mid",
			"totem_part_irminsul_top",
			"totem_part_irminsul_side",
			"totem_part_elephant_body",
			"totem_part_elephant_left",
			"totem_part_elephant_right",
			"xoltec_idol_body_left",
			"xoltec_idol_body_right",
			"xoltec_idol_head_left",
			"xoltec_idol_head_right",
			"loot_basket",
			"urn",
			"wooden_coffin",
			"stone_coffin",
			"advanced_loot_chest",
			"advanced_spawner"
	};

	/**
	 * The icon supplier looks the manual up by id only when the icon is first needed, so a missing
	 * "manual" item fails at that point, not at registration.
	 */
	public static final RegistryObject<CreativeModeTab> CORE = REGISTER.register("core", () -> CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.ancientwarfare.core"))
			.m_257737_(() -> registeredItem("manual").m_7968_())
			.m_257501_((parameters, output) -> {
				acceptIds(output, "manual", "info_tool", "research_book");
				// One research note per goal, in the order ResearchRegistry.all() returns them; an
				// empty registry adds no notes.
				for (ResearchGoal goal : ResearchRegistry.all()) {
					output.m_246342_(ResearchNoteItem.create(goal.id()));
				}
				// Levels 0 through 3 inclusive, so four backpack stacks.
				for (int level = 0; level <= 3; level++) {
					output.m_246342_(BackpackItem.create(level));
				}
				acceptIds(output, "steel_ingot", "wooden_quill", "stone_quill",
						"iron_quill", "gold_quill", "diamond_quill",
						"wooden_hammer", "stone_hammer", "iron_hammer",
						"gold_hammer", "diamond_hammer", "engineering_station",
						"mailbox", "research_station", "wooden_gear",
						"iron_gear", "steel_gear", "wooden_shaft",
						"iron_shaft", "steel_shaft", "wooden_bearings",
						"iron_bearings", "steel_bearings");
			})
			.m_257652_());

	/**
	 * Contents order: every vehicle family with its variants, then parts and upgrades, then ammo
	 * grouped by weapon type.
	 */
	public static final RegistryObject<CreativeModeTab> VEHICLES = REGISTER.register("vehicles", () -> CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.ancientwarfare.vehicles"))
			.m_257737_(() -> registeredItem("chest_pushcart").m_7968_())
			.m_257501_((parameters, output) -> {
				for (String family : VEHICLE_FAMILIES) {
					acceptVehicleFamily(output, family);
				}
				acceptIds(output, VEHICLE_MISC_IDS);
				// Each ammo enum constant's id() must name a registered item; one entry per
				// constant, in declaration order.
				for (CatapultAmmoType type : CatapultAmmoType.values()) {
					output.m_246326_(registeredItem(type.id()));
				}
				for (BallistaAmmoType type : BallistaAmmoType.values()) {
					output.m_246326_(registeredItem(type.id()));
				}
				for (HwachaAmmoType type : HwachaAmmoType.values()) {
					output.m_246326_(registeredItem(type.id()));
				}
				for (CannonAmmoType type : CannonAmmoType.values()) {
					output.m_246326_(registeredItem(type.id()));
				}
			})
			.m_257652_());

	/**
	 * The icon is a freshly built worker spawner stack rather than a registry lookup by id.
	 */
	public static final RegistryObject<CreativeModeTab> NPC = REGISTER.register("npc", () -> CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.ancientwarfare.npc"))
			.m_257737_(NpcSpawnerItem::createWorker)
			.m_257501_((parameters, output) -> {
				acceptIds(output, NPC_IDS);
				// One coin stack per CoinMetal constant, built by CoinItem.create rather than
				// looked up by id.
				for (CoinMetal metal : CoinMetal.values()) {
					output.m_246342_(CoinItem.create(metal));
				}
				output.m_246326_(registeredItem("food_bundle"));
				for (BardInstrumentType type : BardInstrumentType.values()) {
					output.m_246342_(BardInstrumentItem.create(type));
				}
				// The seven role spawners go in this fixed order, followed by whatever stacks the
				// faction factory returns.
				output.m_246342_(NpcSpawnerItem.createWorker());
				output.m_246342_(NpcSpawnerItem.createCombat());
				output.m_246342_(NpcSpawnerItem.createCourier());
				output.m_246342_(NpcSpawnerItem.createTrader());
				output.m_246342_(NpcSpawnerItem.createBard());
				output.m_246342_(NpcSpawnerItem.createPriest());
				output.m_246342_(NpcSpawnerItem.createSiegeEngineer());
				// Every stack from the returned collection is added in its iteration order; an
				// empty collection adds nothing.
				NpcSpawnerItem.createFactionCreativeStacks().forEach(output::m_246342_);
			})
			.m_257652_());

	/**
	 * Contents come from AUTOMATION_IDS alone, with the crop farm as icon.
	 */
	public static final RegistryObject<CreativeModeTab> AUTOMATION = REGISTER.register("automation", () -> CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.ancientwarfare.automation"))
			.m_257737_(() -> registeredItem("crop_farm").m_7968_())
			.m_257501_((parameters, output) -> acceptIds(output, AUTOMATION_IDS))
			.m_257652_());

	/**
	 * Contents order: prefix ids, coin stacks, suffix ids, one flag per faction, then gate
	 * spawners.
	 */
	public static final RegistryObject<CreativeModeTab> STRUCTURE = REGISTER.register("structure", () -> CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.ancientwarfare.structure"))
			.m_257737_(() -> registeredItem("scissor_seat").m_7968_())
			.m_257501_((parameters, output) -> {
				acceptIds(output, STRUCTURE_PREFIX_IDS);
				// size takes 8, 16, 24, ..., 64, eight values, and four metals each gives 32
				// stacks interleaved by size: copper 8, silver 8, gold 8, ancient 8, then copper
				// 16, and so on.
				for (int size = 8; size <= 64; size += 8) {
					// The cast requires each coin stack block to be a CoinStackBlock; any other
					// block type here throws ClassCastException while the tab is built.
					output.m_246342_(((CoinStackBlock) NeoForgeBlocks.COIN_STACK_COPPER.get()).stackItem(size));
					output.m_246342_(((CoinStackBlock) NeoForgeBlocks.COIN_STACK_SILVER.get()).stackItem(size));
					output.m_246342_(((CoinStackBlock) NeoForgeBlocks.COIN_STACK_GOLD.get()).stackItem(size));
					output.m_246342_(((CoinStackBlock) NeoForgeBlocks.COIN_STACK_ANCIENT.get()).stackItem(size));
				}
				acceptIds(output, STRUCTURE_SUFFIX_IDS);
				// Sorting the names keeps the flags in alphabetical order whatever order
				// factionNames() returns; each flag stack is built on the single PROTECTION_FLAG
				// block with the faction name.
				FactionRegistry.factionNames().stream().sorted().forEach(faction -> output.m_246342_(ProtectionFlagBlockItem.create(
						NeoForgeBlocks.PROTECTION_FLAG.get(), faction)));
				// Gate spawner items close the structure tab, in this fixed order.
				acceptIds(output, "gate_spawner", "gate_spawner_iron", "gate_spawner_single_wood", "gate_spawner_single_iron",
						"gate_spawner_double_wood", "gate_spawner_double_iron", "gate_spawner_drawbridge");
			})
			.m_257652_());

	/**
	 * The icon is a template stack built on the skull block from
	 * AwsTemplateIndex.defaultTemplate(), not a plain item.
	 */
	public static final RegistryObject<CreativeModeTab> AWS_TEMPLATES = REGISTER.register("aws_templates", () -> CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.ancientwarfare.aws_templates"))
			.m_257737_(() -> AwsTemplateBlockItem.create(NeoForgeBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get(), AwsTemplateIndex.defaultTemplate()))
			.m_257501_((parameters, output) -> {
				// With no templates loaded the tab falls back to the bare block item so it is
				// never empty; otherwise it holds one stack per template and the bare item is not
				// listed.
				if (AwsTemplateIndex.allTemplates().isEmpty()) {
					output.m_246326_(registeredItem("undead_cemetery_fill_skull_1"));
				} else {
					AwsTemplateIndex.allTemplates().forEach(template -> output.m_246342_(AwsTemplateBlockItem.create(NeoForgeBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get(), template)));
				}
			})
			.m_257652_());

	/**
	 * Same layout as the AWS tab, but built on the town marker block with AwtTemplateIndex.
	 */
	public static final RegistryObject<CreativeModeTab> AWT_TOWNS = REGISTER.register("awt_towns", () -> CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.ancientwarfare.awt_towns"))
			.m_257737_(() -> AwtTownBlockItem.create(NeoForgeBlocks.AWT_TOWN_MARKER.get(), AwtTemplateIndex.defaultTemplate()))
			.m_257501_((parameters, output) -> {
				// An empty index adds only the plain awt_town_marker item; otherwise one marker
				// stack per town template, in the index's iteration order.
				if (AwtTemplateIndex.allTemplates().isEmpty()) {
					output.m_246326_(registeredItem("awt_town_marker"));
				} else {
					AwtTemplateIndex.allTemplates().forEach(template -> output.m_246342_(AwtTownBlockItem.create(NeoForgeBlocks.AWT_TOWN_MARKER.get(), template)));
				}
			})
			.m_257652_());

	private NeoForgeCreativeTabs() {
	}

	/**
	 * Adds the base id and its four variant ids in fixed order: base, _iron_band_1, _iron_band_2,
	 * _iron, _steel.
	 */
	private static void acceptVehicleFamily(CreativeModeTab.Output output, String baseId) {
		acceptIds(output, baseId, baseId + "_iron_band_1", baseId + "_iron_band_2", baseId + "_iron", baseId + "_steel");
	}

	/**
	 * Resolves and adds each id in argument order; any unknown id stops the loop with the
	 * exception from registeredItem, so later ids are not added.
	 */
	private static void acceptIds(CreativeModeTab.Output output, String... ids) {
		for (String id : ids) {
			output.m_246326_(registeredItem(id));
		}
	}

	/**
	 * Scans every entry of NeoForgeItems.REGISTER on each call and compares only the path part of
	 * its id, ignoring the namespace; the first match wins, and no match throws
	 * IllegalStateException naming the id.
	 */
	private static Item registeredItem(String id) {
		return NeoForgeItems.REGISTER.getEntries().stream()
				.filter(entry -> entry.getId().m_135815_().equals(id))
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("Missing registered item: " + id))
				.get();
	}
}
