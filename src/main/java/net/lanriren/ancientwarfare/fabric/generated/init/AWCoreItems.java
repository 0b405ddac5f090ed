/*
 * Declares every item of the "ancientwarfare" namespace as a public static RegistryObject handle,
 * queued on one shared DeferredRegister while the class initializes. Each entry pairs a registry
 * id string with a supplier; the supplier builds the item only when Forge fills the item registry,
 * and the handle resolves to that item afterwards. Most entries call REGISTER.register directly,
 * and three private helpers build the repetitive plain, NPC weapon and NPC shield rows. Static
 * fields initialize top to bottom, so REGISTER must exist before every other field, and the field
 * order sets the order in which ids are queued.
 */
package net.lanriren.ancientwarfare.fabric.generated.init;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.npc.NpcWeaponEffect;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteUpgrade;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.item.BackpackItem;
import net.lanriren.ancientwarfare.core.item.BallistaAmmoItem;
import net.lanriren.ancientwarfare.core.item.BallistaAmmoType;
import net.lanriren.ancientwarfare.core.item.BallistaBoatItem;
import net.lanriren.ancientwarfare.core.item.BallistaMobileItem;
import net.lanriren.ancientwarfare.core.item.BallistaTurretStandItem;
import net.lanriren.ancientwarfare.core.item.BardInstrumentItem;
import net.lanriren.ancientwarfare.core.item.BatteringRamItem;
import net.lanriren.ancientwarfare.core.item.CannonAmmoItem;
import net.lanriren.ancientwarfare.core.item.CannonAmmoType;
import net.lanriren.ancientwarfare.core.item.CannonMobileItem;
import net.lanriren.ancientwarfare.core.item.CannonTurretStandItem;
import net.lanriren.ancientwarfare.core.item.CatapultAmmoItem;
import net.lanriren.ancientwarfare.core.item.CatapultAmmoType;
import net.lanriren.ancientwarfare.core.item.CatapultBoatItem;
import net.lanriren.ancientwarfare.core.item.CatapultMobileItem;
import net.lanriren.ancientwarfare.core.item.CatapultTurretStandItem;
import net.lanriren.ancientwarfare.core.item.ChestPushcartItem;
import net.lanriren.ancientwarfare.core.item.CoinItem;
import net.lanriren.ancientwarfare.core.item.CombatOrderItem;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.item.GateSpawnerItem;
import net.lanriren.ancientwarfare.core.item.GiantTrebuchetItem;
import net.lanriren.ancientwarfare.core.item.HammerItem;
import net.lanriren.ancientwarfare.core.item.HwachaAmmoItem;
import net.lanriren.ancientwarfare.core.item.HwachaAmmoType;
import net.lanriren.ancientwarfare.core.item.HwachaItem;
import net.lanriren.ancientwarfare.core.item.LootChestPlacerItem;
import net.lanriren.ancientwarfare.core.item.ManualItem;
import net.lanriren.ancientwarfare.core.item.NpcShieldItem;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.item.NpcWeaponItem;
import net.lanriren.ancientwarfare.core.item.QuillItem;
import net.lanriren.ancientwarfare.core.item.ResearchBookItem;
import net.lanriren.ancientwarfare.core.item.ResearchNoteItem;
import net.lanriren.ancientwarfare.core.item.RoutingOrderItem;
import net.lanriren.ancientwarfare.core.item.StructureScannerItem;
import net.lanriren.ancientwarfare.core.item.TradeOrderItem;
import net.lanriren.ancientwarfare.core.item.TransportBoatItem;
import net.lanriren.ancientwarfare.core.item.TrebuchetFixedItem;
import net.lanriren.ancientwarfare.core.item.TrebuchetMobileItem;
import net.lanriren.ancientwarfare.core.item.TrebuchetTurretItem;
import net.lanriren.ancientwarfare.core.item.UpkeepOrderItem;
import net.lanriren.ancientwarfare.core.item.VehicleArmorItem;
import net.lanriren.ancientwarfare.core.item.VehicleCraftingMaterialItem;
import net.lanriren.ancientwarfare.core.item.VehicleUpgradeItem;
import net.lanriren.ancientwarfare.core.item.WorkOrderItem;
import net.lanriren.ancientwarfare.core.item.WorksiteUpgradeItem;

/**
 * Item registration; items are reached through their {@link RegistryObject}s.
 */
public final class AWCoreItems {
	/**
	 * Declared first because static initializers run in textual order. Every field below calls
	 * register on it, directly or through a helper, so if this line moved lower those calls would
	 * meet a null REGISTER and class initialization would fail. DeferredRegister hands its queued
	 * suppliers to the game only once it is attached to a mod event bus through
	 * register(IEventBus), and until then each RegistryObject here is empty. Queuing the same id
	 * twice on it throws IllegalArgumentException, so every id string in this class has to be
	 * distinct.
	 */
	public static final DeferredRegister<Item> REGISTER = DeferredRegister.create(ForgeRegistries.ITEMS, "ancientwarfare");

	/**
	 * Plain items made by simple() have default Item.Properties properties and no class of
	 * their own. Each field holds a RegistryObject handle, not an item. No item exists until the
	 * register runs its suppliers, so nothing here may call get() during class initialization.
	 */
	public static final RegistryObject<Item> INFO_TOOL = simple("info_tool");
	/**
	 * A method reference such as ManualItem::new needs a no-argument constructor on the item
	 * class, and that class must be an Item subtype for the supplier to fit the
	 * RegistryObject<Item> field. The id string, not the field name, is what the registry and
	 * saved item stacks refer to, so renaming the field is harmless while changing the string
	 * breaks existing items.
	 */
	public static final RegistryObject<Item> MANUAL = REGISTER.register("manual", ManualItem::new);
	public static final RegistryObject<Item> RESEARCH_BOOK = REGISTER.register("research_book", ResearchBookItem::new);
	public static final RegistryObject<Item> RESEARCH_NOTE = REGISTER.register("research_note", ResearchNoteItem::new);
	/**
	 * Backpack, scanner and loot chest placer follow the same no-argument pattern as the manual
	 * and research items: no tier, level or type is passed from this class.
	 */
	public static final RegistryObject<Item> BACKPACK = REGISTER.register("backpack", BackpackItem::new);
	public static final RegistryObject<Item> STRUCTURE_SCANNER = REGISTER.register("structure_scanner", StructureScannerItem::new);
	public static final RegistryObject<Item> LOOT_CHEST_PLACER = REGISTER.register("loot_chest_placer", LootChestPlacerItem::new);
	/**
	 * The ingot, gears, shafts and bearings all go through simple(), so each is a bare Item.
	 * Giving one of them behaviour means swapping its simple() call for a REGISTER.register call
	 * that supplies a subclass, while keeping the id string unchanged.
	 */
	public static final RegistryObject<Item> STEEL_INGOT = simple("steel_ingot");
	/**
	 * Gears, shafts and bearings each come in wooden, iron and steel rows. Nothing in the code
	 * links the rows, so adding a material means adding one line per part by hand.
	 */
	public static final RegistryObject<Item> WOODEN_GEAR = simple("wooden_gear");
	public static final RegistryObject<Item> IRON_GEAR = simple("iron_gear");
	public static final RegistryObject<Item> STEEL_GEAR = simple("steel_gear");
	public static final RegistryObject<Item> WOODEN_SHAFT = simple("wooden_shaft");
	public static final RegistryObject<Item> IRON_SHAFT = simple("iron_shaft");
	public static final RegistryObject<Item> STEEL_SHAFT = simple("steel_shaft");
	public static final RegistryObject<Item> WOODEN_BEARINGS = simple("wooden_bearings");
	public static final RegistryObject<Item> IRON_BEARINGS = simple("iron_bearings");
	public static final RegistryObject<Item> STEEL_BEARINGS = simple("steel_bearings");
	/**
	 * The quill, hammer and command baton of one prefix always get the same Tiers constant.
	 * Wooden uses WOOD, stone STONE, iron IRON, gold GOLD and diamond
	 * DIAMOND. Keep the three lists matched when adding or changing a prefix.
	 */
	public static final RegistryObject<Item> WOODEN_QUILL = REGISTER.register("wooden_quill", () -> new QuillItem(Tiers.WOOD));
	public static final RegistryObject<Item> STONE_QUILL = REGISTER.register("stone_quill", () -> new QuillItem(Tiers.STONE));
	public static final RegistryObject<Item> IRON_QUILL = REGISTER.register("iron_quill", () -> new QuillItem(Tiers.IRON));
	public static final RegistryObject<Item> GOLD_QUILL = REGISTER.register("gold_quill", () -> new QuillItem(Tiers.GOLD));
	public static final RegistryObject<Item> DIAMOND_QUILL = REGISTER.register("diamond_quill", () -> new QuillItem(Tiers.DIAMOND));
	/**
	 * The hammer rows repeat the quill rows with HammerItem in place of QuillItem: five ids and
	 * five Tiers constants in the same WOOD, STONE, IRON, GOLD, DIAMOND order. Each lambda
	 * captures no local state, so every call of it would build a new hammer with the same
	 * constant.
	 */
	public static final RegistryObject<Item> WOODEN_HAMMER = REGISTER.register("wooden_hammer", () -> new HammerItem(Tiers.WOOD));
	public static final RegistryObject<Item> STONE_HAMMER = REGISTER.register("stone_hammer", () -> new HammerItem(Tiers.STONE));
	public static final RegistryObject<Item> IRON_HAMMER = REGISTER.register("iron_hammer", () -> new HammerItem(Tiers.IRON));
	public static final RegistryObject<Item> GOLD_HAMMER = REGISTER.register("gold_hammer", () -> new HammerItem(Tiers.GOLD));
	public static final RegistryObject<Item> DIAMOND_HAMMER = REGISTER.register("diamond_hammer", () -> new HammerItem(Tiers.DIAMOND));
	/**
	 * FLAME_CHARGE through IRON_CASING, seven items in all, pass MaterialType.AMMO_MATERIAL. Both
	 * groups in this block use the same VehicleCraftingMaterialItem class, so the enum value is
	 * the only thing in this file that separates them.
	 */
	public static final RegistryObject<Item> FLAME_CHARGE = REGISTER.register("flame_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
	public static final RegistryObject<Item> EXPLOSIVE_CHARGE = REGISTER.register("explosive_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
	public static final RegistryObject<Item> ROCKET_CHARGE = REGISTER.register("rocket_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
	public static final RegistryObject<Item> CLUSTER_CHARGE = REGISTER.register("cluster_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
	public static final RegistryObject<Item> NAPALM_CHARGE = REGISTER.register("napalm_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
	public static final RegistryObject<Item> CLAY_CASING = REGISTER.register("clay_casing", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
	public static final RegistryObject<Item> IRON_CASING = REGISTER.register("iron_casing", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
	/**
	 * From here to MAJOR_ALLOY, fifteen ids pass VEHICLE_COMPONENT. Moving an item from one group
	 * to the other means changing only its MaterialType argument, never its id.
	 */
	public static final RegistryObject<Item> MOBILITY_UNIT = REGISTER.register("mobility_unit", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> TURRET_COMPONENTS = REGISTER.register("turret_components", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> TORSION_UNIT = REGISTER.register("torsion_unit", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> COUNTER_WEIGHT_UNIT = REGISTER.register("counter_weight_unit", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> POWDER_CASE = REGISTER.register("powder_case", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> EQUIPMENT_BAY = REGISTER.register("equipment_bay", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	/**
	 * The wood rows run rough, treated, ironshod and iron_core, and the iron rows run rough, fine
	 * and tempered. The order here is only the order of registration; no rank or level is passed
	 * to the constructor.
	 */
	public static final RegistryObject<Item> ROUGH_WOOD = REGISTER.register("rough_wood", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> TREATED_WOOD = REGISTER.register("treated_wood", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> IRONSHOD_WOOD = REGISTER.register("ironshod_wood", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> IRON_CORE_WOOD = REGISTER.register("iron_core_wood", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> ROUGH_IRON = REGISTER.register("rough_iron", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> FINE_IRON = REGISTER.register("fine_iron", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> TEMPERED_IRON = REGISTER.register("tempered_iron", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> MINOR_ALLOY = REGISTER.register("minor_alloy", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	public static final RegistryObject<Item> MAJOR_ALLOY = REGISTER.register("major_alloy", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
	/**
	 * Vehicle armor takes its own VehicleArmorItem.Type enum rather than the Tiers constants used
	 * by the tools, and its third value, OBSIDIAN, has no Tiers counterpart in this file.
	 */
	public static final RegistryObject<Item> ARMOR_STONE = REGISTER.register("armor_stone", () -> new VehicleArmorItem(VehicleArmorItem.Type.STONE));
	public static final RegistryObject<Item> ARMOR_IRON = REGISTER.register("armor_iron", () -> new VehicleArmorItem(VehicleArmorItem.Type.IRON));
	public static final RegistryObject<Item> ARMOR_OBSIDIAN = REGISTER.register("armor_obsidian", () -> new VehicleArmorItem(VehicleArmorItem.Type.OBSIDIAN));
	/**
	 * Each upgrade item receives a string equal to its own registry id. The two literals are
	 * written out separately on the same line, so renaming an id means editing both to keep them
	 * equal.
	 */
	public static final RegistryObject<Item> VEHICLE_UPGRADE_SPEED = REGISTER.register("vehicle_upgrade_speed", () -> new VehicleUpgradeItem("vehicle_upgrade_speed"));
	public static final RegistryObject<Item> VEHICLE_UPGRADE_AIM = REGISTER.register("vehicle_upgrade_aim", () -> new VehicleUpgradeItem("vehicle_upgrade_aim"));
	public static final RegistryObject<Item> VEHICLE_UPGRADE_RELOAD = REGISTER.register("vehicle_upgrade_reload", () -> new VehicleUpgradeItem("vehicle_upgrade_reload"));
	public static final RegistryObject<Item> VEHICLE_UPGRADE_POWER = REGISTER.register("vehicle_upgrade_power", () -> new VehicleUpgradeItem("vehicle_upgrade_power"));
	public static final RegistryObject<Item> VEHICLE_UPGRADE_TURRET_PITCH = REGISTER.register("vehicle_upgrade_turret_pitch", () -> new VehicleUpgradeItem("vehicle_upgrade_turret_pitch"));
	public static final RegistryObject<Item> VEHICLE_UPGRADE_PITCH_UP = REGISTER.register("vehicle_upgrade_pitch_up", () -> new VehicleUpgradeItem("vehicle_upgrade_pitch_up"));
	public static final RegistryObject<Item> VEHICLE_UPGRADE_PITCH_DOWN = REGISTER.register("vehicle_upgrade_pitch_down", () -> new VehicleUpgradeItem("vehicle_upgrade_pitch_down"));
	/**
	 * The five pushcart rows pass 0 to 4 in the same order as the id suffixes: none, iron_band_1,
	 * iron_band_2, iron, steel. Every vehicle block below repeats this mapping, for example
	 * ballista_mobile_iron gets 3 and ballista_boat_steel gets 4, so a new suffix needs a new
	 * number in every block.
	 */
	public static final RegistryObject<Item> CHEST_PUSHCART = REGISTER.register("chest_pushcart", () -> new ChestPushcartItem(0));
	public static final RegistryObject<Item> CHEST_PUSHCART_IRON_BAND_1 = REGISTER.register("chest_pushcart_iron_band_1", () -> new ChestPushcartItem(1));
	public static final RegistryObject<Item> CHEST_PUSHCART_IRON_BAND_2 = REGISTER.register("chest_pushcart_iron_band_2", () -> new ChestPushcartItem(2));
	public static final RegistryObject<Item> CHEST_PUSHCART_IRON = REGISTER.register("chest_pushcart_iron", () -> new ChestPushcartItem(3));
	public static final RegistryObject<Item> CHEST_PUSHCART_STEEL = REGISTER.register("chest_pushcart_steel", () -> new ChestPushcartItem(4));
	/**
	 * Ballista mobile items use the one-int constructor. The _fixed rows that follow pass the same
	 * level plus true, so one class covers both forms.
	 */
	public static final RegistryObject<Item> BALLISTA_MOBILE = REGISTER.register("ballista_mobile", () -> new BallistaMobileItem(0));
	public static final RegistryObject<Item> BALLISTA_MOBILE_IRON_BAND_1 = REGISTER.register("ballista_mobile_iron_band_1", () -> new BallistaMobileItem(1));
	public static final RegistryObject<Item> BALLISTA_MOBILE_IRON_BAND_2 = REGISTER.register("ballista_mobile_iron_band_2", () -> new BallistaMobileItem(2));
	public static final RegistryObject<Item> BALLISTA_MOBILE_IRON = REGISTER.register("ballista_mobile_iron", () -> new BallistaMobileItem(3));
	public static final RegistryObject<Item> BALLISTA_MOBILE_STEEL = REGISTER.register("ballista_mobile_steel", () -> new BallistaMobileItem(4));
	/**
	 * The fixed rows mirror the five above, level for level, with true added:
	 * ballista_mobile_fixed_iron_band_2 gets 2, just as ballista_mobile_iron_band_2 does.
	 */
	public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED = REGISTER.register("ballista_mobile_fixed", () -> new BallistaMobileItem(0, true));
	public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED_IRON_BAND_1 = REGISTER.register("ballista_mobile_fixed_iron_band_1", () -> new BallistaMobileItem(1, true));
	public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED_IRON_BAND_2 = REGISTER.register("ballista_mobile_fixed_iron_band_2", () -> new BallistaMobileItem(2, true));
	public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED_IRON = REGISTER.register("ballista_mobile_fixed_iron", () -> new BallistaMobileItem(3, true));
	public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED_STEEL = REGISTER.register("ballista_mobile_fixed_steel", () -> new BallistaMobileItem(4, true));
	/**
	 * Ballista boats take the level alone and have no fixed form in this register.
	 */
	public static final RegistryObject<Item> BALLISTA_BOAT = REGISTER.register("ballista_boat", () -> new BallistaBoatItem(0));
	public static final RegistryObject<Item> BALLISTA_BOAT_IRON_BAND_1 = REGISTER.register("ballista_boat_iron_band_1", () -> new BallistaBoatItem(1));
	public static final RegistryObject<Item> BALLISTA_BOAT_IRON_BAND_2 = REGISTER.register("ballista_boat_iron_band_2", () -> new BallistaBoatItem(2));
	public static final RegistryObject<Item> BALLISTA_BOAT_IRON = REGISTER.register("ballista_boat_iron", () -> new BallistaBoatItem(3));
	public static final RegistryObject<Item> BALLISTA_BOAT_STEEL = REGISTER.register("ballista_boat_steel", () -> new BallistaBoatItem(4));
	/**
	 * Turret stands follow the mobile pattern of five rows with the level and five with the level
	 * plus true. The fixed ids drop the word turret, reading ballista_stand_fixed rather than
	 * ballista_turret_stand_fixed, while the class stays BallistaTurretStandItem.
	 */
	public static final RegistryObject<Item> BALLISTA_TURRET_STAND = REGISTER.register("ballista_turret_stand", () -> new BallistaTurretStandItem(0));
	public static final RegistryObject<Item> BALLISTA_TURRET_STAND_IRON_BAND_1 = REGISTER.register("ballista_turret_stand_iron_band_1", () -> new BallistaTurretStandItem(1));
	public static final RegistryObject<Item> BALLISTA_TURRET_STAND_IRON_BAND_2 = REGISTER.register("ballista_turret_stand_iron_band_2", () -> new BallistaTurretStandItem(2));
	public static final RegistryObject<Item> BALLISTA_TURRET_STAND_IRON = REGISTER.register("ballista_turret_stand_iron", () -> new BallistaTurretStandItem(3));
	public static final RegistryObject<Item> BALLISTA_TURRET_STAND_STEEL = REGISTER.register("ballista_turret_stand_steel", () -> new BallistaTurretStandItem(4));
	public static final RegistryObject<Item> BALLISTA_STAND_FIXED = REGISTER.register("ballista_stand_fixed", () -> new BallistaTurretStandItem(0, true));
	public static final RegistryObject<Item> BALLISTA_STAND_FIXED_IRON_BAND_1 = REGISTER.register("ballista_stand_fixed_iron_band_1", () -> new BallistaTurretStandItem(1, true));
	public static final RegistryObject<Item> BALLISTA_STAND_FIXED_IRON_BAND_2 = REGISTER.register("ballista_stand_fixed_iron_band_2", () -> new BallistaTurretStandItem(2, true));
	public static final RegistryObject<Item> BALLISTA_STAND_FIXED_IRON = REGISTER.register("ballista_stand_fixed_iron", () -> new BallistaTurretStandItem(3, true));
	public static final RegistryObject<Item> BALLISTA_STAND_FIXED_STEEL = REGISTER.register("ballista_stand_fixed_steel", () -> new BallistaTurretStandItem(4, true));
	/**
	 * Catapult mobile rows repeat the ballista mobile layout exactly, including the _fixed rows
	 * that pass true as a second argument.
	 */
	public static final RegistryObject<Item> CATAPULT_MOBILE = REGISTER.register("catapult_mobile", () -> new CatapultMobileItem(0));
	public static final RegistryObject<Item> CATAPULT_MOBILE_IRON_BAND_1 = REGISTER.register("catapult_mobile_iron_band_1", () -> new CatapultMobileItem(1));
	public static final RegistryObject<Item> CATAPULT_MOBILE_IRON_BAND_2 = REGISTER.register("catapult_mobile_iron_band_2", () -> new CatapultMobileItem(2));
	public static final RegistryObject<Item> CATAPULT_MOBILE_IRON = REGISTER.register("catapult_mobile_iron", () -> new CatapultMobileItem(3));
	public static final RegistryObject<Item> CATAPULT_MOBILE_STEEL = REGISTER.register("catapult_mobile_steel", () -> new CatapultMobileItem(4));
	public static final RegistryObject<Item> CATAPULT_MOBILE_FIXED = REGISTER.register("catapult_mobile_fixed", () -> new CatapultMobileItem(0, true));
	public static final RegistryObject<Item> CATAPULT_MOBILE_FIXED_IRON_BAND_1 = REGISTER.register("catapult_mobile_fixed_iron_band_1", () -> new CatapultMobileItem(1, true));
	public static final RegistryObject<Item> CATAPULT_MOBILE_FIXED_IRON_BAND_2 = REGISTER.register("catapult_mobile_fixed_iron_band_2", () -> new CatapultMobileItem(2, true));
	public static final RegistryObject<Item> CATAPULT_MOBILE_FIXED_IRON = REGISTER.register("catapult_mobile_fixed_iron", () -> new CatapultMobileItem(3, true));
	public static final RegistryObject<Item> CATAPULT_MOBILE_FIXED_STEEL = REGISTER.register("catapult_mobile_fixed_steel", () -> new CatapultMobileItem(4, true));
	/**
	 * Trebuchets do not use the boolean form. Mobile, fixed and turret versions each have their
	 * own item class, all taking the level alone, and the giant trebuchet below has a fourth
	 * class.
	 */
	public static final RegistryObject<Item> TREBUCHET_MOBILE = REGISTER.register("trebuchet_mobile", () -> new TrebuchetMobileItem(0));
	public static final RegistryObject<Item> TREBUCHET_MOBILE_IRON_BAND_1 = REGISTER.register("trebuchet_mobile_iron_band_1", () -> new TrebuchetMobileItem(1));
	public static final RegistryObject<Item> TREBUCHET_MOBILE_IRON_BAND_2 = REGISTER.register("trebuchet_mobile_iron_band_2", () -> new TrebuchetMobileItem(2));
	public static final RegistryObject<Item> TREBUCHET_MOBILE_IRON = REGISTER.register("trebuchet_mobile_iron", () -> new TrebuchetMobileItem(3));
	public static final RegistryObject<Item> TREBUCHET_MOBILE_STEEL = REGISTER.register("trebuchet_mobile_steel", () -> new TrebuchetMobileItem(4));
	public static final RegistryObject<Item> TREBUCHET_FIXED = REGISTER.register("trebuchet_fixed", () -> new TrebuchetFixedItem(0));
	public static final RegistryObject<Item> TREBUCHET_FIXED_IRON_BAND_1 = REGISTER.register("trebuchet_fixed_iron_band_1", () -> new TrebuchetFixedItem(1));
	public static final RegistryObject<Item> TREBUCHET_FIXED_IRON_BAND_2 = REGISTER.register("trebuchet_fixed_iron_band_2", () -> new TrebuchetFixedItem(2));
	public static final RegistryObject<Item> TREBUCHET_FIXED_IRON = REGISTER.register("trebuchet_fixed_iron", () -> new TrebuchetFixedItem(3));
	public static final RegistryObject<Item> TREBUCHET_FIXED_STEEL = REGISTER.register("trebuchet_fixed_steel", () -> new TrebuchetFixedItem(4));
	public static final RegistryObject<Item> TREBUCHET_TURRET = REGISTER.register("trebuchet_turret", () -> new TrebuchetTurretItem(0));
	public static final RegistryObject<Item> TREBUCHET_TURRET_IRON_BAND_1 = REGISTER.register("trebuchet_turret_iron_band_1", () -> new TrebuchetTurretItem(1));
	public static final RegistryObject<Item> TREBUCHET_TURRET_IRON_BAND_2 = REGISTER.register("trebuchet_turret_iron_band_2", () -> new TrebuchetTurretItem(2));
	public static final RegistryObject<Item> TREBUCHET_TURRET_IRON = REGISTER.register("trebuchet_turret_iron", () -> new TrebuchetTurretItem(3));
	public static final RegistryObject<Item> TREBUCHET_TURRET_STEEL = REGISTER.register("trebuchet_turret_steel", () -> new TrebuchetTurretItem(4));
	public static final RegistryObject<Item> GIANT_TREBUCHET = REGISTER.register("giant_trebuchet", () -> new GiantTrebuchetItem(0));
	public static final RegistryObject<Item> GIANT_TREBUCHET_IRON_BAND_1 = REGISTER.register("giant_trebuchet_iron_band_1", () -> new GiantTrebuchetItem(1));
	public static final RegistryObject<Item> GIANT_TREBUCHET_IRON_BAND_2 = REGISTER.register("giant_trebuchet_iron_band_2", () -> new GiantTrebuchetItem(2));
	public static final RegistryObject<Item> GIANT_TREBUCHET_IRON = REGISTER.register("giant_trebuchet_iron", () -> new GiantTrebuchetItem(3));
	public static final RegistryObject<Item> GIANT_TREBUCHET_STEEL = REGISTER.register("giant_trebuchet_steel", () -> new GiantTrebuchetItem(4));
	/**
	 * Catapult turret stands copy the ballista stand layout, so their fixed ids also read
	 * catapult_stand_fixed with the level and true.
	 */
	public static final RegistryObject<Item> CATAPULT_TURRET_STAND = REGISTER.register("catapult_turret_stand", () -> new CatapultTurretStandItem(0));
	public static final RegistryObject<Item> CATAPULT_TURRET_STAND_IRON_BAND_1 = REGISTER.register("catapult_turret_stand_iron_band_1", () -> new CatapultTurretStandItem(1));
	public static final RegistryObject<Item> CATAPULT_TURRET_STAND_IRON_BAND_2 = REGISTER.register("catapult_turret_stand_iron_band_2", () -> new CatapultTurretStandItem(2));
	public static final RegistryObject<Item> CATAPULT_TURRET_STAND_IRON = REGISTER.register("catapult_turret_stand_iron", () -> new CatapultTurretStandItem(3));
	public static final RegistryObject<Item> CATAPULT_TURRET_STAND_STEEL = REGISTER.register("catapult_turret_stand_steel", () -> new CatapultTurretStandItem(4));
	public static final RegistryObject<Item> CATAPULT_STAND_FIXED = REGISTER.register("catapult_stand_fixed", () -> new CatapultTurretStandItem(0, true));
	public static final RegistryObject<Item> CATAPULT_STAND_FIXED_IRON_BAND_1 = REGISTER.register("catapult_stand_fixed_iron_band_1", () -> new CatapultTurretStandItem(1, true));
	public static final RegistryObject<Item> CATAPULT_STAND_FIXED_IRON_BAND_2 = REGISTER.register("catapult_stand_fixed_iron_band_2", () -> new CatapultTurretStandItem(2, true));
	public static final RegistryObject<Item> CATAPULT_STAND_FIXED_IRON = REGISTER.register("catapult_stand_fixed_iron", () -> new CatapultTurretStandItem(3, true));
	public static final RegistryObject<Item> CATAPULT_STAND_FIXED_STEEL = REGISTER.register("catapult_stand_fixed_steel", () -> new CatapultTurretStandItem(4, true));
	/**
	 * Catapult boats match ballista boats: the level alone and no fixed variant.
	 */
	public static final RegistryObject<Item> CATAPULT_BOAT = REGISTER.register("catapult_boat", () -> new CatapultBoatItem(0));
	public static final RegistryObject<Item> CATAPULT_BOAT_IRON_BAND_1 = REGISTER.register("catapult_boat_iron_band_1", () -> new CatapultBoatItem(1));
	public static final RegistryObject<Item> CATAPULT_BOAT_IRON_BAND_2 = REGISTER.register("catapult_boat_iron_band_2", () -> new CatapultBoatItem(2));
	public static final RegistryObject<Item> CATAPULT_BOAT_IRON = REGISTER.register("catapult_boat_iron", () -> new CatapultBoatItem(3));
	public static final RegistryObject<Item> CATAPULT_BOAT_STEEL = REGISTER.register("catapult_boat_steel", () -> new CatapultBoatItem(4));
	/**
	 * The transport boat takes the same 0 to 4 levels as the armed boats.
	 */
	public static final RegistryObject<Item> TRANSPORT_BOAT = REGISTER.register("transport_boat", () -> new TransportBoatItem(0));
	public static final RegistryObject<Item> TRANSPORT_BOAT_IRON_BAND_1 = REGISTER.register("transport_boat_iron_band_1", () -> new TransportBoatItem(1));
	public static final RegistryObject<Item> TRANSPORT_BOAT_IRON_BAND_2 = REGISTER.register("transport_boat_iron_band_2", () -> new TransportBoatItem(2));
	public static final RegistryObject<Item> TRANSPORT_BOAT_IRON = REGISTER.register("transport_boat_iron", () -> new TransportBoatItem(3));
	public static final RegistryObject<Item> TRANSPORT_BOAT_STEEL = REGISTER.register("transport_boat_steel", () -> new TransportBoatItem(4));
	/**
	 * Cannon turret stands have fixed variants through true, like the ballista and catapult
	 * stands.
	 */
	public static final RegistryObject<Item> CANNON_TURRET_STAND = REGISTER.register("cannon_turret_stand", () -> new CannonTurretStandItem(0));
	public static final RegistryObject<Item> CANNON_TURRET_STAND_IRON_BAND_1 = REGISTER.register("cannon_turret_stand_iron_band_1", () -> new CannonTurretStandItem(1));
	public static final RegistryObject<Item> CANNON_TURRET_STAND_IRON_BAND_2 = REGISTER.register("cannon_turret_stand_iron_band_2", () -> new CannonTurretStandItem(2));
	public static final RegistryObject<Item> CANNON_TURRET_STAND_IRON = REGISTER.register("cannon_turret_stand_iron", () -> new CannonTurretStandItem(3));
	public static final RegistryObject<Item> CANNON_TURRET_STAND_STEEL = REGISTER.register("cannon_turret_stand_steel", () -> new CannonTurretStandItem(4));
	public static final RegistryObject<Item> CANNON_STAND_FIXED = REGISTER.register("cannon_stand_fixed", () -> new CannonTurretStandItem(0, true));
	public static final RegistryObject<Item> CANNON_STAND_FIXED_IRON_BAND_1 = REGISTER.register("cannon_stand_fixed_iron_band_1", () -> new CannonTurretStandItem(1, true));
	public static final RegistryObject<Item> CANNON_STAND_FIXED_IRON_BAND_2 = REGISTER.register("cannon_stand_fixed_iron_band_2", () -> new CannonTurretStandItem(2, true));
	public static final RegistryObject<Item> CANNON_STAND_FIXED_IRON = REGISTER.register("cannon_stand_fixed_iron", () -> new CannonTurretStandItem(3, true));
	public static final RegistryObject<Item> CANNON_STAND_FIXED_STEEL = REGISTER.register("cannon_stand_fixed_steel", () -> new CannonTurretStandItem(4, true));
	/**
	 * Unlike the ballista and catapult mobiles, cannon mobile items are built with the level
	 * alone, so no fixed cannon mobile id is registered here.
	 */
	public static final RegistryObject<Item> CANNON_MOBILE = REGISTER.register("cannon_mobile", () -> new CannonMobileItem(0));
	public static final RegistryObject<Item> CANNON_MOBILE_IRON_BAND_1 = REGISTER.register("cannon_mobile_iron_band_1", () -> new CannonMobileItem(1));
	public static final RegistryObject<Item> CANNON_MOBILE_IRON_BAND_2 = REGISTER.register("cannon_mobile_iron_band_2", () -> new CannonMobileItem(2));
	public static final RegistryObject<Item> CANNON_MOBILE_IRON = REGISTER.register("cannon_mobile_iron", () -> new CannonMobileItem(3));
	public static final RegistryObject<Item> CANNON_MOBILE_STEEL = REGISTER.register("cannon_mobile_steel", () -> new CannonMobileItem(4));
	/**
	 * The battering ram uses the plain five-level pattern with no second argument.
	 */
	public static final RegistryObject<Item> BATTERING_RAM = REGISTER.register("battering_ram", () -> new BatteringRamItem(0));
	public static final RegistryObject<Item> BATTERING_RAM_IRON_BAND_1 = REGISTER.register("battering_ram_iron_band_1", () -> new BatteringRamItem(1));
	public static final RegistryObject<Item> BATTERING_RAM_IRON_BAND_2 = REGISTER.register("battering_ram_iron_band_2", () -> new BatteringRamItem(2));
	public static final RegistryObject<Item> BATTERING_RAM_IRON = REGISTER.register("battering_ram_iron", () -> new BatteringRamItem(3));
	public static final RegistryObject<Item> BATTERING_RAM_STEEL = REGISTER.register("battering_ram_steel", () -> new BatteringRamItem(4));
	/**
	 * The hwacha also uses the plain five-level pattern, built only with the int level.
	 */
	public static final RegistryObject<Item> HWACHA = REGISTER.register("hwacha", () -> new HwachaItem(0));
	public static final RegistryObject<Item> HWACHA_IRON_BAND_1 = REGISTER.register("hwacha_iron_band_1", () -> new HwachaItem(1));
	public static final RegistryObject<Item> HWACHA_IRON_BAND_2 = REGISTER.register("hwacha_iron_band_2", () -> new HwachaItem(2));
	public static final RegistryObject<Item> HWACHA_IRON = REGISTER.register("hwacha_iron", () -> new HwachaItem(3));
	public static final RegistryObject<Item> HWACHA_STEEL = REGISTER.register("hwacha_steel", () -> new HwachaItem(4));
	/**
	 * Each ammo row wraps one constant of its type enum. The id and the constant are written
	 * separately, and only the naming pattern ties them, so a new row needs both edited together.
	 * The plain ballista bolt takes BallistaAmmoType.WOOD although its id carries no material
	 * suffix.
	 */
	public static final RegistryObject<Item> AMMO_BALLISTA_BOLT = REGISTER.register("ammo_ballista_bolt", () -> new BallistaAmmoItem(BallistaAmmoType.WOOD));
	public static final RegistryObject<Item> AMMO_BALLISTA_BOLT_IRON = REGISTER.register("ammo_ballista_bolt_iron", () -> new BallistaAmmoItem(BallistaAmmoType.IRON));
	public static final RegistryObject<Item> AMMO_BALLISTA_BOLT_FLAME = REGISTER.register("ammo_ballista_bolt_flame", () -> new BallistaAmmoItem(BallistaAmmoType.FLAME));
	public static final RegistryObject<Item> AMMO_BALLISTA_BOLT_EXPLOSIVE = REGISTER.register("ammo_ballista_bolt_explosive", () -> new BallistaAmmoItem(BallistaAmmoType.EXPLOSIVE));
	/**
	 * The plain hwacha rocket maps to HwachaAmmoType.STANDARD, while the other three ids end with
	 * the lowercase name of their constant.
	 */
	public static final RegistryObject<Item> AMMO_HWACHA_ROCKET = REGISTER.register("ammo_hwacha_rocket", () -> new HwachaAmmoItem(HwachaAmmoType.STANDARD));
	public static final RegistryObject<Item> AMMO_HWACHA_ROCKET_FLAME = REGISTER.register("ammo_hwacha_rocket_flame", () -> new HwachaAmmoItem(HwachaAmmoType.FLAME));
	public static final RegistryObject<Item> AMMO_HWACHA_ROCKET_EXPLOSIVE = REGISTER.register("ammo_hwacha_rocket_explosive", () -> new HwachaAmmoItem(HwachaAmmoType.EXPLOSIVE));
	public static final RegistryObject<Item> AMMO_HWACHA_ROCKET_AIRBURST = REGISTER.register("ammo_hwacha_rocket_airburst", () -> new HwachaAmmoItem(HwachaAmmoType.AIRBURST));
	/**
	 * Cannon ammo has three kinds, iron, grape and canister, each in sizes 5, 10, 15 and 25,
	 * giving twelve rows. The number in each id matches the number in its CannonAmmoType constant,
	 * so ammo_grape_shot_15 takes GRAPE_15.
	 */
	public static final RegistryObject<Item> AMMO_IRON_SHOT_5 = REGISTER.register("ammo_iron_shot_5", () -> new CannonAmmoItem(CannonAmmoType.IRON_5));
	public static final RegistryObject<Item> AMMO_IRON_SHOT_10 = REGISTER.register("ammo_iron_shot_10", () -> new CannonAmmoItem(CannonAmmoType.IRON_10));
	public static final RegistryObject<Item> AMMO_IRON_SHOT_15 = REGISTER.register("ammo_iron_shot_15", () -> new CannonAmmoItem(CannonAmmoType.IRON_15));
	public static final RegistryObject<Item> AMMO_IRON_SHOT_25 = REGISTER.register("ammo_iron_shot_25", () -> new CannonAmmoItem(CannonAmmoType.IRON_25));
	public static final RegistryObject<Item> AMMO_GRAPE_SHOT_5 = REGISTER.register("ammo_grape_shot_5", () -> new CannonAmmoItem(CannonAmmoType.GRAPE_5));
	public static final RegistryObject<Item> AMMO_GRAPE_SHOT_10 = REGISTER.register("ammo_grape_shot_10", () -> new CannonAmmoItem(CannonAmmoType.GRAPE_10));
	public static final RegistryObject<Item> AMMO_GRAPE_SHOT_15 = REGISTER.register("ammo_grape_shot_15", () -> new CannonAmmoItem(CannonAmmoType.GRAPE_15));
	public static final RegistryObject<Item> AMMO_GRAPE_SHOT_25 = REGISTER.register("ammo_grape_shot_25", () -> new CannonAmmoItem(CannonAmmoType.GRAPE_25));
	public static final RegistryObject<Item> AMMO_CANISTER_SHOT_5 = REGISTER.register("ammo_canister_shot_5", () -> new CannonAmmoItem(CannonAmmoType.CANISTER_5));
	public static final RegistryObject<Item> AMMO_CANISTER_SHOT_10 = REGISTER.register("ammo_canister_shot_10", () -> new CannonAmmoItem(CannonAmmoType.CANISTER_10));
	public static final RegistryObject<Item> AMMO_CANISTER_SHOT_15 = REGISTER.register("ammo_canister_shot_15", () -> new CannonAmmoItem(CannonAmmoType.CANISTER_15));
	public static final RegistryObject<Item> AMMO_CANISTER_SHOT_25 = REGISTER.register("ammo_canister_shot_25", () -> new CannonAmmoItem(CannonAmmoType.CANISTER_25));
	/**
	 * Catapult ammo uses sizes 10, 15, 30 and 45 instead of the cannon's 5, 10, 15 and 25, across
	 * seven kinds for twenty-eight rows. Adding a size means one row per kind, seven in all, plus
	 * the matching enum constants.
	 */
	public static final RegistryObject<Item> AMMO_STONE_SHOT_10 = REGISTER.register("ammo_stone_shot_10", () -> new CatapultAmmoItem(CatapultAmmoType.STONE_10));
	public static final RegistryObject<Item> AMMO_STONE_SHOT_15 = REGISTER.register("ammo_stone_shot_15", () -> new CatapultAmmoItem(CatapultAmmoType.STONE_15));
	public static final RegistryObject<Item> AMMO_STONE_SHOT_30 = REGISTER.register("ammo_stone_shot_30", () -> new CatapultAmmoItem(CatapultAmmoType.STONE_30));
	public static final RegistryObject<Item> AMMO_STONE_SHOT_45 = REGISTER.register("ammo_stone_shot_45", () -> new CatapultAmmoItem(CatapultAmmoType.STONE_45));
	public static final RegistryObject<Item> AMMO_FLAME_SHOT_10 = REGISTER.register("ammo_flame_shot_10", () -> new CatapultAmmoItem(CatapultAmmoType.FLAME_10));
	public static final RegistryObject<Item> AMMO_FLAME_SHOT_15 = REGISTER.register("ammo_flame_shot_15", () -> new CatapultAmmoItem(CatapultAmmoType.FLAME_15));
	public static final RegistryObject<Item> AMMO_FLAME_SHOT_30 = REGISTER.register("ammo_flame_shot_30", () -> new CatapultAmmoItem(CatapultAmmoType.FLAME_30));
	public static final RegistryObject<Item> AMMO_FLAME_SHOT_45 = REGISTER.register("ammo_flame_shot_45", () -> new CatapultAmmoItem(CatapultAmmoType.FLAME_45));
	public static final RegistryObject<Item> AMMO_PEBBLE_SHOT_10 = REGISTER.register("ammo_pebble_shot_10", () -> new CatapultAmmoItem(CatapultAmmoType.PEBBLE_10));
	public static final RegistryObject<Item> AMMO_PEBBLE_SHOT_15 = REGISTER.register("ammo_pebble_shot_15", () -> new CatapultAmmoItem(CatapultAmmoType.PEBBLE_15));
	public static final RegistryObject<Item> AMMO_PEBBLE_SHOT_30 = REGISTER.register("ammo_pebble_shot_30", () -> new CatapultAmmoItem(CatapultAmmoType.PEBBLE_30));
	public static final RegistryObject<Item> AMMO_PEBBLE_SHOT_45 = REGISTER.register("ammo_pebble_shot_45", () -> new CatapultAmmoItem(CatapultAmmoType.PEBBLE_45));
	public static final RegistryObject<Item> AMMO_CLUSTER_SHOT_10 = REGISTER.register("ammo_cluster_shot_10", () -> new CatapultAmmoItem(CatapultAmmoType.CLUSTER_10));
	public static final RegistryObject<Item> AMMO_CLUSTER_SHOT_15 = REGISTER.register("ammo_cluster_shot_15", () -> new CatapultAmmoItem(CatapultAmmoType.CLUSTER_15));
	public static final RegistryObject<Item> AMMO_CLUSTER_SHOT_30 = REGISTER.register("ammo_cluster_shot_30", () -> new CatapultAmmoItem(CatapultAmmoType.CLUSTER_30));
	public static final RegistryObject<Item> AMMO_CLUSTER_SHOT_45 = REGISTER.register("ammo_cluster_shot_45", () -> new CatapultAmmoItem(CatapultAmmoType.CLUSTER_45));
	public static final RegistryObject<Item> AMMO_EXPLOSIVE_SHOT_10 = REGISTER.register("ammo_explosive_shot_10", () -> new CatapultAmmoItem(CatapultAmmoType.EXPLOSIVE_10));
	public static final RegistryObject<Item> AMMO_EXPLOSIVE_SHOT_15 = REGISTER.register("ammo_explosive_shot_15", () -> new CatapultAmmoItem(CatapultAmmoType.EXPLOSIVE_15));
	public static final RegistryObject<Item> AMMO_EXPLOSIVE_SHOT_30 = REGISTER.register("ammo_explosive_shot_30", () -> new CatapultAmmoItem(CatapultAmmoType.EXPLOSIVE_30));
	public static final RegistryObject<Item> AMMO_EXPLOSIVE_SHOT_45 = REGISTER.register("ammo_explosive_shot_45", () -> new CatapultAmmoItem(CatapultAmmoType.EXPLOSIVE_45));
	/**
	 * The field and enum names say HIGH_EXPLOSIVE, but the id is ammo_explosive_shot_N_big. The id
	 * must stay as written even if the field is renamed, and ammo_explosive_shot_10 and
	 * ammo_explosive_shot_10_big remain two distinct items.
	 */
	public static final RegistryObject<Item> AMMO_HIGH_EXPLOSIVE_SHOT_10 = REGISTER.register("ammo_explosive_shot_10_big", () -> new CatapultAmmoItem(CatapultAmmoType.HIGH_EXPLOSIVE_10));
	public static final RegistryObject<Item> AMMO_HIGH_EXPLOSIVE_SHOT_15 = REGISTER.register("ammo_explosive_shot_15_big", () -> new CatapultAmmoItem(CatapultAmmoType.HIGH_EXPLOSIVE_15));
	public static final RegistryObject<Item> AMMO_HIGH_EXPLOSIVE_SHOT_30 = REGISTER.register("ammo_explosive_shot_30_big", () -> new CatapultAmmoItem(CatapultAmmoType.HIGH_EXPLOSIVE_30));
	public static final RegistryObject<Item> AMMO_HIGH_EXPLOSIVE_SHOT_45 = REGISTER.register("ammo_explosive_shot_45_big", () -> new CatapultAmmoItem(CatapultAmmoType.HIGH_EXPLOSIVE_45));
	/**
	 * The napalm rows close the catapult ammo block with the same four sizes as every other
	 * catapult kind.
	 */
	public static final RegistryObject<Item> AMMO_NAPALM_SHOT_10 = REGISTER.register("ammo_napalm_shot_10", () -> new CatapultAmmoItem(CatapultAmmoType.NAPALM_10));
	public static final RegistryObject<Item> AMMO_NAPALM_SHOT_15 = REGISTER.register("ammo_napalm_shot_15", () -> new CatapultAmmoItem(CatapultAmmoType.NAPALM_15));
	public static final RegistryObject<Item> AMMO_NAPALM_SHOT_30 = REGISTER.register("ammo_napalm_shot_30", () -> new CatapultAmmoItem(CatapultAmmoType.NAPALM_30));
	public static final RegistryObject<Item> AMMO_NAPALM_SHOT_45 = REGISTER.register("ammo_napalm_shot_45", () -> new CatapultAmmoItem(CatapultAmmoType.NAPALM_45));
	/**
	 * ForgeSpawnEggItem takes the entity type as a supplier, so the RegistryObject from
	 * AWCoreEntityTypes is not resolved here. The two ints are the egg's two colours as packed RGB
	 * values written in decimal. Each egg gets its own fresh Item.Properties.
	 */
	public static final RegistryObject<Item> WORKER_NPC_SPAWN_EGG = REGISTER.register("worker_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.WORKER_NPC, 8016432, 12165226, new Item.Properties()));
	/**
	 * AWCoreEntityTypes needs no import because it sits in the same package. Each lambda reads its
	 * field only when it runs, so this class can initialize before AWCoreEntityTypes does.
	 */
	public static final RegistryObject<Item> COMBAT_NPC_SPAWN_EGG = REGISTER.register("combat_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.COMBAT_NPC, 6241069, 12071466, new Item.Properties()));
	public static final RegistryObject<Item> COURIER_NPC_SPAWN_EGG = REGISTER.register("courier_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.COURIER_NPC, 5007941, 12884566, new Item.Properties()));
	public static final RegistryObject<Item> TRADER_NPC_SPAWN_EGG = REGISTER.register("trader_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.TRADER_NPC, 6966838, 14004589, new Item.Properties()));
	public static final RegistryObject<Item> BARD_NPC_SPAWN_EGG = REGISTER.register("bard_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.BARD_NPC, 7359626, 14073950, new Item.Properties()));
	/**
	 * The priest egg and the faction priest egg further down pass the identical pair of colour
	 * values, so the two eggs are tinted alike in the inventory.
	 */
	public static final RegistryObject<Item> PRIEST_NPC_SPAWN_EGG = REGISTER.register("priest_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.PRIEST_NPC, 13157024, 7232059, new Item.Properties()));
	public static final RegistryObject<Item> SIEGE_ENGINEER_NPC_SPAWN_EGG = REGISTER.register("siege_engineer_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.SIEGE_ENGINEER_NPC, 4868674, 13144378, new Item.Properties()));
	public static final RegistryObject<Item> FACTION_SOLDIER_NPC_SPAWN_EGG = REGISTER.register("faction_soldier_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_SOLDIER_NPC, 3877412, 11547947, new Item.Properties()));
	/**
	 * The elite soldier and elite archer eggs share their second colour value, as do the bard and
	 * faction leader eggs, so only the first value tells those eggs apart.
	 */
	public static final RegistryObject<Item> FACTION_SOLDIER_ELITE_NPC_SPAWN_EGG = REGISTER.register("faction_soldier_elite_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_SOLDIER_ELITE_NPC, 2760475, 13666866, new Item.Properties()));
	public static final RegistryObject<Item> FACTION_ARCHER_NPC_SPAWN_EGG = REGISTER.register("faction_archer_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_ARCHER_NPC, 2962213, 9067058, new Item.Properties()));
	public static final RegistryObject<Item> FACTION_ARCHER_ELITE_NPC_SPAWN_EGG = REGISTER.register("faction_archer_elite_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_ARCHER_ELITE_NPC, 1975323, 13666866, new Item.Properties()));
	public static final RegistryObject<Item> FACTION_LEADER_NPC_SPAWN_EGG = REGISTER.register("faction_leader_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_LEADER_NPC, 3810869, 14073950, new Item.Properties()));
	public static final RegistryObject<Item> FACTION_LEADER_ELITE_NPC_SPAWN_EGG = REGISTER.register("faction_leader_elite_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_LEADER_ELITE_NPC, 2431275, 15779678, new Item.Properties()));
	public static final RegistryObject<Item> FACTION_CIVILIAN_MALE_NPC_SPAWN_EGG = REGISTER.register("faction_civilian_male_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_CIVILIAN_MALE_NPC, 6965812, 11897698, new Item.Properties()));
	public static final RegistryObject<Item> FACTION_CIVILIAN_FEMALE_NPC_SPAWN_EGG = REGISTER.register("faction_civilian_female_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_CIVILIAN_FEMALE_NPC, 6176050, 12021112, new Item.Properties()));
	public static final RegistryObject<Item> FACTION_PRIEST_NPC_SPAWN_EGG = REGISTER.register("faction_priest_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_PRIEST_NPC, 13157024, 7232059, new Item.Properties()));
	public static final RegistryObject<Item> FACTION_SPELLCASTER_NPC_SPAWN_EGG = REGISTER.register("faction_spellcaster_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_SPELLCASTER_NPC, 3088966, 9228543, new Item.Properties()));
	/**
	 * The NPC spawner is its own class with a no-argument constructor. It sits beside the spawn
	 * eggs but is not built through ForgeSpawnEggItem and takes no entity type or colours from
	 * here.
	 */
	public static final RegistryObject<Item> NPC_SPAWNER = REGISTER.register("npc_spawner", NpcSpawnerItem::new);
	/**
	 * The command batons reuse the Tiers constant pairing of the quills and hammers.
	 */
	public static final RegistryObject<Item> WOODEN_COMMAND_BATON = REGISTER.register("wooden_command_baton", () -> new CommandBatonItem(Tiers.WOOD));
	/**
	 * The baton rows keep the WOOD, STONE, IRON, GOLD, DIAMOND order of the quill and hammer
	 * blocks. Their ids use gold_, while the weapon ids further down use golden_ for the same
	 * constant.
	 */
	public static final RegistryObject<Item> STONE_COMMAND_BATON = REGISTER.register("stone_command_baton", () -> new CommandBatonItem(Tiers.STONE));
	public static final RegistryObject<Item> IRON_COMMAND_BATON = REGISTER.register("iron_command_baton", () -> new CommandBatonItem(Tiers.IRON));
	public static final RegistryObject<Item> GOLD_COMMAND_BATON = REGISTER.register("gold_command_baton", () -> new CommandBatonItem(Tiers.GOLD));
	public static final RegistryObject<Item> DIAMOND_COMMAND_BATON = REGISTER.register("diamond_command_baton", () -> new CommandBatonItem(Tiers.DIAMOND));
	/**
	 * Each of the five order items is its own class with a no-argument constructor, and nothing
	 * here passes them a tier or type.
	 */
	public static final RegistryObject<Item> WORK_ORDER = REGISTER.register("work_order", WorkOrderItem::new);
	public static final RegistryObject<Item> ROUTING_ORDER = REGISTER.register("routing_order", RoutingOrderItem::new);
	public static final RegistryObject<Item> TRADE_ORDER = REGISTER.register("trade_order", TradeOrderItem::new);
	public static final RegistryObject<Item> UPKEEP_ORDER = REGISTER.register("upkeep_order", UpkeepOrderItem::new);
	public static final RegistryObject<Item> COMBAT_ORDER = REGISTER.register("combat_order", CombatOrderItem::new);
	/**
	 * Every spear shares dmg 2.0, spd -3.0 and reach 4.2f, so within a weapon family only the
	 * Tiers constant and the effect vary. To change one family's numbers, change every row of
	 * that family.
	 */
	public static final RegistryObject<Item> WOODEN_SPEAR = npcWeapon("wooden_spear", Tiers.WOOD, 2.0, -3.0, 4.2f);
	/**
	 * STONE_SPEAR and the other plain weapons call npcWeapon with five arguments, so they resolve
	 * to the overload that fills in NpcWeaponEffect.NONE.
	 */
	public static final RegistryObject<Item> STONE_SPEAR = npcWeapon("stone_spear", Tiers.STONE, 2.0, -3.0, 4.2f);
	public static final RegistryObject<Item> IRON_SPEAR = npcWeapon("iron_spear", Tiers.IRON, 2.0, -3.0, 4.2f);
	public static final RegistryObject<Item> GOLDEN_SPEAR = npcWeapon("golden_spear", Tiers.GOLD, 2.0, -3.0, 4.2f);
	public static final RegistryObject<Item> DIAMOND_SPEAR = npcWeapon("diamond_spear", Tiers.DIAMOND, 2.0, -3.0, 4.2f);
	/**
	 * OBSIDIAN_SPEAR has the same Tiers constant and the same three numbers as DIAMOND_SPEAR.
	 * The two items differ only by id.
	 */
	public static final RegistryObject<Item> OBSIDIAN_SPEAR = npcWeapon("obsidian_spear", Tiers.DIAMOND, 2.0, -3.0, 4.2f);
	/**
	 * ICE_SPEAR is the spear that uses the sixth argument: the same three numbers and the DIAMOND
	 * constant, with NpcWeaponEffect.ICE in place of NONE.
	 */
	public static final RegistryObject<Item> ICE_SPEAR = npcWeapon("ice_spear", Tiers.DIAMOND, 2.0, -3.0, 4.2f, NpcWeaponEffect.ICE);
	/**
	 * Halberds pass dmg 3.0, spd -3.2 and reach 4.5f, so against a spear of the same tier they
	 * differ by +1.0 dmg, -0.2 spd and +0.3 reach.
	 */
	public static final RegistryObject<Item> WOODEN_HALBERD = npcWeapon("wooden_halberd", Tiers.WOOD, 3.0, -3.2, 4.5f);
	public static final RegistryObject<Item> STONE_HALBERD = npcWeapon("stone_halberd", Tiers.STONE, 3.0, -3.2, 4.5f);
	public static final RegistryObject<Item> IRON_HALBERD = npcWeapon("iron_halberd", Tiers.IRON, 3.0, -3.2, 4.5f);
	public static final RegistryObject<Item> GOLDEN_HALBERD = npcWeapon("golden_halberd", Tiers.GOLD, 3.0, -3.2, 4.5f);
	public static final RegistryObject<Item> DIAMOND_HALBERD = npcWeapon("diamond_halberd", Tiers.DIAMOND, 3.0, -3.2, 4.5f);
	/**
	 * Lances share the halberd's spd of -3.2 but take dmg 2.5 and the longest reach of any row
	 * here, 5.5f.
	 */
	public static final RegistryObject<Item> WOODEN_LANCE = npcWeapon("wooden_lance", Tiers.WOOD, 2.5, -3.2, 5.5f);
	public static final RegistryObject<Item> STONE_LANCE = npcWeapon("stone_lance", Tiers.STONE, 2.5, -3.2, 5.5f);
	public static final RegistryObject<Item> IRON_LANCE = npcWeapon("iron_lance", Tiers.IRON, 2.5, -3.2, 5.5f);
	public static final RegistryObject<Item> GOLDEN_LANCE = npcWeapon("golden_lance", Tiers.GOLD, 2.5, -3.2, 5.5f);
	public static final RegistryObject<Item> DIAMOND_LANCE = npcWeapon("diamond_lance", Tiers.DIAMOND, 2.5, -3.2, 5.5f);
	/**
	 * Cleavers have the highest dmg of the tiered families, 3.5, with spd -2.8 and their shortest
	 * reach, 3.0f.
	 */
	public static final RegistryObject<Item> WOODEN_CLEAVER = npcWeapon("wooden_cleaver", Tiers.WOOD, 3.5, -2.8, 3.0f);
	public static final RegistryObject<Item> STONE_CLEAVER = npcWeapon("stone_cleaver", Tiers.STONE, 3.5, -2.8, 3.0f);
	public static final RegistryObject<Item> IRON_CLEAVER = npcWeapon("iron_cleaver", Tiers.IRON, 3.5, -2.8, 3.0f);
	public static final RegistryObject<Item> GOLDEN_CLEAVER = npcWeapon("golden_cleaver", Tiers.GOLD, 3.5, -2.8, 3.0f);
	public static final RegistryObject<Item> DIAMOND_CLEAVER = npcWeapon("diamond_cleaver", Tiers.DIAMOND, 3.5, -2.8, 3.0f);
	/**
	 * Sickle, pitchfork and scythe all take IRON with dmg 0.0, spd -2.3 and reach 3.0f, so in this
	 * file only their ids separate them.
	 */
	public static final RegistryObject<Item> SICKLE = npcWeapon("sickle", Tiers.IRON, 0.0, -2.3, 3.0f);
	public static final RegistryObject<Item> PITCHFORK = npcWeapon("pitchfork", Tiers.IRON, 0.0, -2.3, 3.0f);
	public static final RegistryObject<Item> SCYTHE = npcWeapon("scythe", Tiers.IRON, 0.0, -2.3, 3.0f);
	/**
	 * DEATH_SCYTHE keeps the scythe's numbers but uses the DIAMOND constant and
	 * NpcWeaponEffect.WITHER.
	 */
	public static final RegistryObject<Item> DEATH_SCYTHE = npcWeapon("death_scythe", Tiers.DIAMOND, 0.0, -2.3, 3.0f, NpcWeaponEffect.WITHER);
	/**
	 * GIANT_CLUB has the lowest spd of all rows, -3.6. It is one of three rows whose effect is not
	 * NONE, alongside ICE_SPEAR and DEATH_SCYTHE.
	 */
	public static final RegistryObject<Item> GIANT_CLUB = npcWeapon("giant_club", Tiers.DIAMOND, 3.5, -3.6, 4.2f, NpcWeaponEffect.CLUB_KNOCKBACK);
	/**
	 * MACUAHUITL matches the halberd's dmg of 3.0 but takes spd -2.4 and the cleaver's 3.0f reach,
	 * with IRON and no effect.
	 */
	public static final RegistryObject<Item> MACUAHUITL = npcWeapon("macuahuitl", Tiers.IRON, 3.0, -2.4, 3.0f);
	/**
	 * The plain shields pair each Tiers constant with its own durability: WOOD 336, STONE 506,
	 * IRON 759, GOLD 64 and DIAMOND 1138. GOLD has the lowest value of the five.
	 */
	public static final RegistryObject<Item> WOODEN_SHIELD = npcShield("wooden_shield", Tiers.WOOD, 336);
	public static final RegistryObject<Item> STONE_SHIELD = npcShield("stone_shield", Tiers.STONE, 506);
	public static final RegistryObject<Item> IRON_SHIELD = npcShield("iron_shield", Tiers.IRON, 759);
	public static final RegistryObject<Item> GOLD_SHIELD = npcShield("gold_shield", Tiers.GOLD, 64);
	public static final RegistryObject<Item> DIAMOND_SHIELD = npcShield("diamond_shield", Tiers.DIAMOND, 1138);
	/**
	 * The tribal, round and buffloka shields, nine rows in all, repeat the wooden shield's WOOD
	 * and 336 as literals. Changing the wooden shield's durability leaves those rows unchanged, so
	 * each must be edited on its own.
	 */
	public static final RegistryObject<Item> SHIELD_TRIBAL_1 = npcShield("shield_tribal_1", Tiers.WOOD, 336);
	public static final RegistryObject<Item> SHIELD_TRIBAL_2 = npcShield("shield_tribal_2", Tiers.WOOD, 336);
	public static final RegistryObject<Item> SHIELD_ROUND_1 = npcShield("shield_round_1", Tiers.WOOD, 336);
	public static final RegistryObject<Item> SHIELD_ROUND_2 = npcShield("shield_round_2", Tiers.WOOD, 336);
	public static final RegistryObject<Item> SHIELD_ROUND_3 = npcShield("shield_round_3", Tiers.WOOD, 336);
	public static final RegistryObject<Item> SHIELD_ROUND_4 = npcShield("shield_round_4", Tiers.WOOD, 336);
	public static final RegistryObject<Item> SHIELD_ROUND_5 = npcShield("shield_round_5", Tiers.WOOD, 336);
	public static final RegistryObject<Item> SHIELD_ROUND_6 = npcShield("shield_round_6", Tiers.WOOD, 336);
	/**
	 * The two witchbane shields repeat IRON and 759 from iron_shield.
	 */
	public static final RegistryObject<Item> SHIELD_WITCHBANE_1 = npcShield("shield_witchbane_1", Tiers.IRON, 759);
	public static final RegistryObject<Item> SHIELD_WITCHBANE_2 = npcShield("shield_witchbane_2", Tiers.IRON, 759);
	public static final RegistryObject<Item> SHIELD_BUFFLOKA = npcShield("shield_buffloka", Tiers.WOOD, 336);
	/**
	 * The coin is its own class, built with a no-argument constructor.
	 */
	public static final RegistryObject<Item> COIN = REGISTER.register("coin", CoinItem::new);
	/**
	 * This item has no class of its own. It is built inline rather than through simple() because
	 * its Item.Properties carries a FoodProperties value. That value comes from the chained
	 * FoodProperties.Builder calls, which end in m_38767_.
	 */
	public static final RegistryObject<Item> FOOD_BUNDLE = REGISTER.register("food_bundle",
			() -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(15).m_38758_(1.0f).m_38757_().m_38767_())));

	/**
	 * The bard instrument is built through its no-argument constructor, like the other
	 * single-class items above.
	 */
	public static final RegistryObject<Item> BARD_INSTRUMENT = REGISTER.register("bard_instrument", BardInstrumentItem::new);
	/**
	 * The base gate spawner is built with no arguments, so its material and opening style come
	 * from GateSpawnerItem itself. The six rows after it name them explicitly.
	 */
	public static final RegistryObject<Item> GATE_SPAWNER = REGISTER.register("gate_spawner", GateSpawnerItem::new);
	/**
	 * gate_spawner_iron passes only a Material, which makes it a third constructor shape beside
	 * the no-argument and two-argument ones.
	 */
	public static final RegistryObject<Item> GATE_SPAWNER_IRON = REGISTER.register("gate_spawner_iron", () -> new GateSpawnerItem(GateEntity.Material.IRON));
	public static final RegistryObject<Item> GATE_SPAWNER_SINGLE_WOOD = REGISTER.register("gate_spawner_single_wood", () -> new GateSpawnerItem(GateEntity.Material.WOOD, GateEntity.OpeningStyle.SINGLE_SLIDING));
	public static final RegistryObject<Item> GATE_SPAWNER_SINGLE_IRON = REGISTER.register("gate_spawner_single_iron", () -> new GateSpawnerItem(GateEntity.Material.IRON, GateEntity.OpeningStyle.SINGLE_SLIDING));
	public static final RegistryObject<Item> GATE_SPAWNER_DOUBLE_WOOD = REGISTER.register("gate_spawner_double_wood", () -> new GateSpawnerItem(GateEntity.Material.WOOD, GateEntity.OpeningStyle.DOUBLE_SLIDING));
	public static final RegistryObject<Item> GATE_SPAWNER_DOUBLE_IRON = REGISTER.register("gate_spawner_double_iron", () -> new GateSpawnerItem(GateEntity.Material.IRON, GateEntity.OpeningStyle.DOUBLE_SLIDING));
	/**
	 * The drawbridge is registered only with WOOD; no iron drawbridge id exists in this register.
	 */
	public static final RegistryObject<Item> GATE_SPAWNER_DRAWBRIDGE = REGISTER.register("gate_spawner_drawbridge", () -> new GateSpawnerItem(GateEntity.Material.WOOD, GateEntity.OpeningStyle.DRAWBRIDGE));
	/**
	 * Each worksite upgrade id is worksite_upgrade_ followed by the lowercase name of the
	 * WorksiteUpgrade constant it wraps, so TOOL_QUALITY_3 gives worksite_upgrade_tool_quality_3.
	 */
	public static final RegistryObject<Item> WORKSITE_UPGRADE_SIZE_MEDIUM = REGISTER.register("worksite_upgrade_size_medium", () -> new WorksiteUpgradeItem(WorksiteUpgrade.SIZE_MEDIUM));
	public static final RegistryObject<Item> WORKSITE_UPGRADE_SIZE_LARGE = REGISTER.register("worksite_upgrade_size_large", () -> new WorksiteUpgradeItem(WorksiteUpgrade.SIZE_LARGE));
	public static final RegistryObject<Item> WORKSITE_UPGRADE_QUARRY_MEDIUM = REGISTER.register("worksite_upgrade_quarry_medium", () -> new WorksiteUpgradeItem(WorksiteUpgrade.QUARRY_MEDIUM));
	public static final RegistryObject<Item> WORKSITE_UPGRADE_QUARRY_LARGE = REGISTER.register("worksite_upgrade_quarry_large", () -> new WorksiteUpgradeItem(WorksiteUpgrade.QUARRY_LARGE));
	public static final RegistryObject<Item> WORKSITE_UPGRADE_ENCHANTED_TOOLS_1 = REGISTER.register("worksite_upgrade_enchanted_tools_1", () -> new WorksiteUpgradeItem(WorksiteUpgrade.ENCHANTED_TOOLS_1));
	public static final RegistryObject<Item> WORKSITE_UPGRADE_ENCHANTED_TOOLS_2 = REGISTER.register("worksite_upgrade_enchanted_tools_2", () -> new WorksiteUpgradeItem(WorksiteUpgrade.ENCHANTED_TOOLS_2));
	public static final RegistryObject<Item> WORKSITE_UPGRADE_TOOL_QUALITY_1 = REGISTER.register("worksite_upgrade_tool_quality_1", () -> new WorksiteUpgradeItem(WorksiteUpgrade.TOOL_QUALITY_1));
	public static final RegistryObject<Item> WORKSITE_UPGRADE_TOOL_QUALITY_2 = REGISTER.register("worksite_upgrade_tool_quality_2", () -> new WorksiteUpgradeItem(WorksiteUpgrade.TOOL_QUALITY_2));
	public static final RegistryObject<Item> WORKSITE_UPGRADE_TOOL_QUALITY_3 = REGISTER.register("worksite_upgrade_tool_quality_3", () -> new WorksiteUpgradeItem(WorksiteUpgrade.TOOL_QUALITY_3));
	/**
	 * The two chunk loader upgrades follow the same naming rule and are the last items queued on
	 * REGISTER.
	 */
	public static final RegistryObject<Item> WORKSITE_UPGRADE_BASIC_CHUNK_LOADER = REGISTER.register("worksite_upgrade_basic_chunk_loader", () -> new WorksiteUpgradeItem(WorksiteUpgrade.BASIC_CHUNK_LOADER));
	public static final RegistryObject<Item> WORKSITE_UPGRADE_QUARRY_CHUNK_LOADER = REGISTER.register("worksite_upgrade_quarry_chunk_loader", () -> new WorksiteUpgradeItem(WorksiteUpgrade.QUARRY_CHUNK_LOADER));

	/**
	 * The private constructor together with the final class keeps AWCoreItems a holder of static
	 * handles; all of its work happens in the static field initializers.
	 */
	private AWCoreItems() {}

	/**
	 * Registers an item with default Item.Properties and no subclass. The properties object
	 * is created inside the supplier, so it is made at registration time, once per supplier call.
	 */
	private static RegistryObject<Item> simple(String name) {
		// Returns the handle straight from REGISTER.register, and the new Item is made only when
		// the register invokes the lambda. The name must be a valid resource path, lowercase with
		// no spaces, or the register call throws while this class is still initializing.
		return REGISTER.register(name, () -> new Item(new Item.Properties()));
	}

	/**
	 * Five-argument overload used by every weapon without a special effect. It forwards to the
	 * six-argument form with NpcWeaponEffect.NONE, so both paths register the same way.
	 */
	private static RegistryObject<Item> npcWeapon(String name, Tier tier, double dmg, double spd, float reach) {
		return npcWeapon(name, tier, dmg, spd, reach, NpcWeaponEffect.NONE);
	}

	/**
	 * The lambda captures the arguments and builds the NpcWeaponItem only when the register runs
	 * the supplier. Each weapon gets its own Item.Properties from the new call inside the
	 * lambda.
	 */
	private static RegistryObject<Item> npcWeapon(String name, Tier tier, double dmg, double spd, float reach, NpcWeaponEffect effect) {
		// The parameters are effectively final, which is what lets the lambda capture them. dmg
		// and spd are double while reach is float, so call sites must write reach with an f
		// suffix, as in 4.2f, because a double literal does not narrow to float implicitly.
		return REGISTER.register(name, () -> new NpcWeaponItem(tier, dmg, spd, reach, effect, new Item.Properties()));
	}

	/**
	 * Durability is passed alongside the tier and is never derived from it. The same Tiers
	 * constant can therefore appear with different durabilities, and different constants with the
	 * same durability.
	 */
	private static RegistryObject<Item> npcShield(String name, Tier tier, int durability) {
		// Unlike npcWeapon, no Item.Properties is passed from here; NpcShieldItem receives only
		// the tier and the durability.
		return REGISTER.register(name, () -> new NpcShieldItem(tier, durability));
	}
}
