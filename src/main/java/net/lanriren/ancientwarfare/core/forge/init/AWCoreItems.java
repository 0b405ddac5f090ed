/*
 * Collects the mod's item registrations in one deferred item register under the "ancientwarfare"
 * namespace, with one public static RegistryObject field per registered id. Each field is filled
 * during class initialization by pairing a registry name with a supplier. The item objects are
 * built only when Forge later runs those suppliers during item registration, so no item
 * constructor runs at class load. Three private helpers cut repetition for plain items, NPC
 * weapons and NPC shields, and all of them go through the same REGISTER field. Other code reads an
 * item by calling get() on its field after registration, and none of these entries exist unless
 * REGISTER is attached to the mod event bus.
 */
package net.lanriren.ancientwarfare.core.forge.init;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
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
import net.lanriren.ancientwarfare.core.item.OwnedNpcSpawnEggItem;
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
 * Static holder whose work is done by the initializers of the fields below. They run the first
 * time the class is touched, for example when REGISTER is read so it can be attached to the event
 * bus. Java runs static initializers in textual order, so the register calls happen in the order
 * written here, and that is also the order the entries are added to REGISTER.
 */
public final class AWCoreItems {
    /**
     * Must stay the first static field, because Java initializes statics top to bottom. A field
     * above this line that called REGISTER.register or a helper would read REGISTER as null, and
     * class initialization would fail with a NullPointerException. The second argument is the
     * namespace put in front of every name registered here, so "manual" becomes
     * ancientwarfare:manual. Names must be valid resource-location paths (lowercase letters,
     * digits, underscore, hyphen, dot, slash), or ResourceLocation rejects them at registration.
     */
    public static final DeferredRegister<Item> REGISTER = DeferredRegister.create(ForgeRegistries.ITEMS, "ancientwarfare");
    /**
     * Built by the simple helper, so this id maps to a bare Item with default properties and no
     * behaviour of its own; any special handling would have to come from code that checks for this
     * item. DeferredRegister throws on a repeated name during class initialization, so a new id
     * must not reuse any string already in this file.
     */
    public static final RegistryObject<Item> INFO_TOOL = simple("info_tool");
    /**
     * A constructor reference such as ManualItem::new works as the supplier only if the class has
     * an accessible no-argument constructor. The research book, research note, backpack, structure
     * scanner and loot chest placer below use the same form.
     */
    public static final RegistryObject<Item> MANUAL = REGISTER.register("manual", ManualItem::new);
    public static final RegistryObject<Item> RESEARCH_BOOK = REGISTER.register("research_book", ResearchBookItem::new);
    public static final RegistryObject<Item> RESEARCH_NOTE = REGISTER.register("research_note", ResearchNoteItem::new);
    public static final RegistryObject<Item> BACKPACK = REGISTER.register("backpack", BackpackItem::new);
    public static final RegistryObject<Item> STRUCTURE_SCANNER = REGISTER.register("structure_scanner", StructureScannerItem::new);
    public static final RegistryObject<Item> LOOT_CHEST_PLACER = REGISTER.register("loot_chest_placer", LootChestPlacerItem::new);
    /**
     * Steel ingot and the wooden, iron and steel gears, shafts and bearings that follow all come
     * from the simple helper. With INFO_TOOL that makes eleven ids built the same way, differing
     * only by name, so whatever tells them apart comes from data keyed on these ids and not from
     * code here.
     */
    public static final RegistryObject<Item> STEEL_INGOT = simple("steel_ingot");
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
     * The quill, hammer and command baton families each map the vanilla Tiers WOOD, STONE, IRON,
     * GOLD and DIAMOND to one id apiece. The tier object goes straight into the item constructor,
     * so any durability or speed the item reads from it follows vanilla tier values. None of these
     * families has a NETHERITE entry.
     */
    public static final RegistryObject<Item> WOODEN_QUILL = REGISTER.register("wooden_quill", () -> new QuillItem(Tiers.WOOD));
    public static final RegistryObject<Item> STONE_QUILL = REGISTER.register("stone_quill", () -> new QuillItem(Tiers.STONE));
    public static final RegistryObject<Item> IRON_QUILL = REGISTER.register("iron_quill", () -> new QuillItem(Tiers.IRON));
    public static final RegistryObject<Item> GOLD_QUILL = REGISTER.register("gold_quill", () -> new QuillItem(Tiers.GOLD));
    public static final RegistryObject<Item> DIAMOND_QUILL = REGISTER.register("diamond_quill", () -> new QuillItem(Tiers.DIAMOND));
    /**
     * Hammers repeat the quill pattern with the same five tiers. The ids use "gold", like the
     * quill, baton and shield ids, while the weapon families further down use "golden".
     */
    public static final RegistryObject<Item> WOODEN_HAMMER = REGISTER.register("wooden_hammer", () -> new HammerItem(Tiers.WOOD));
    public static final RegistryObject<Item> STONE_HAMMER = REGISTER.register("stone_hammer", () -> new HammerItem(Tiers.STONE));
    public static final RegistryObject<Item> IRON_HAMMER = REGISTER.register("iron_hammer", () -> new HammerItem(Tiers.IRON));
    public static final RegistryObject<Item> GOLD_HAMMER = REGISTER.register("gold_hammer", () -> new HammerItem(Tiers.GOLD));
    public static final RegistryObject<Item> DIAMOND_HAMMER = REGISTER.register("diamond_hammer", () -> new HammerItem(Tiers.DIAMOND));
    /**
     * Seven ammunition materials, from flame charge through iron casing, share the AMMO_MATERIAL
     * type, and the fifteen entries from mobility unit to major alloy share VEHICLE_COMPONENT. The
     * type is the only constructor input, so items within one group differ in this file only by
     * id.
     */
    public static final RegistryObject<Item> FLAME_CHARGE = REGISTER.register("flame_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
    public static final RegistryObject<Item> EXPLOSIVE_CHARGE = REGISTER.register("explosive_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
    public static final RegistryObject<Item> ROCKET_CHARGE = REGISTER.register("rocket_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
    public static final RegistryObject<Item> CLUSTER_CHARGE = REGISTER.register("cluster_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
    public static final RegistryObject<Item> NAPALM_CHARGE = REGISTER.register("napalm_charge", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
    /**
     * Casings are grouped with the charges under AMMO_MATERIAL rather than VEHICLE_COMPONENT.
     * Moving an id to the other group changes only the enum value handed to
     * VehicleCraftingMaterialItem.
     */
    public static final RegistryObject<Item> CLAY_CASING = REGISTER.register("clay_casing", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
    public static final RegistryObject<Item> IRON_CASING = REGISTER.register("iron_casing", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL));
    public static final RegistryObject<Item> MOBILITY_UNIT = REGISTER.register("mobility_unit", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
    public static final RegistryObject<Item> TURRET_COMPONENTS = REGISTER.register("turret_components", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
    public static final RegistryObject<Item> TORSION_UNIT = REGISTER.register("torsion_unit", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
    public static final RegistryObject<Item> COUNTER_WEIGHT_UNIT = REGISTER.register("counter_weight_unit", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
    public static final RegistryObject<Item> POWDER_CASE = REGISTER.register("powder_case", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
    public static final RegistryObject<Item> EQUIPMENT_BAY = REGISTER.register("equipment_bay", () -> new VehicleCraftingMaterialItem(VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT));
    /**
     * The wood grades run rough, treated, ironshod, iron-core and the iron grades rough, fine,
     * tempered. That order exists only as declaration order, because no grade value is passed to
     * the constructor.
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
     * Each vehicle armor id carries one VehicleArmorItem.Type constant: STONE, IRON or OBSIDIAN. A
     * new armor material therefore needs a new enum constant plus a new line here with an unused
     * id.
     */
    public static final RegistryObject<Item> ARMOR_STONE = REGISTER.register("armor_stone", () -> new VehicleArmorItem(VehicleArmorItem.Type.STONE));
    public static final RegistryObject<Item> ARMOR_IRON = REGISTER.register("armor_iron", () -> new VehicleArmorItem(VehicleArmorItem.Type.IRON));
    public static final RegistryObject<Item> ARMOR_OBSIDIAN = REGISTER.register("armor_obsidian", () -> new VehicleArmorItem(VehicleArmorItem.Type.OBSIDIAN));
    /**
     * VehicleUpgradeItem takes a string equal to its own registry name, so the two literals on
     * each of these seven lines have to be kept identical by hand. Renaming one without the other
     * leaves the string passed in different from the id the item is registered under.
     */
    public static final RegistryObject<Item> VEHICLE_UPGRADE_SPEED = REGISTER.register("vehicle_upgrade_speed", () -> new VehicleUpgradeItem("vehicle_upgrade_speed"));
    public static final RegistryObject<Item> VEHICLE_UPGRADE_AIM = REGISTER.register("vehicle_upgrade_aim", () -> new VehicleUpgradeItem("vehicle_upgrade_aim"));
    public static final RegistryObject<Item> VEHICLE_UPGRADE_RELOAD = REGISTER.register("vehicle_upgrade_reload", () -> new VehicleUpgradeItem("vehicle_upgrade_reload"));
    public static final RegistryObject<Item> VEHICLE_UPGRADE_POWER = REGISTER.register("vehicle_upgrade_power", () -> new VehicleUpgradeItem("vehicle_upgrade_power"));
    public static final RegistryObject<Item> VEHICLE_UPGRADE_TURRET_PITCH = REGISTER.register("vehicle_upgrade_turret_pitch", () -> new VehicleUpgradeItem("vehicle_upgrade_turret_pitch"));
    public static final RegistryObject<Item> VEHICLE_UPGRADE_PITCH_UP = REGISTER.register("vehicle_upgrade_pitch_up", () -> new VehicleUpgradeItem("vehicle_upgrade_pitch_up"));
    public static final RegistryObject<Item> VEHICLE_UPGRADE_PITCH_DOWN = REGISTER.register("vehicle_upgrade_pitch_down", () -> new VehicleUpgradeItem("vehicle_upgrade_pitch_down"));
    /**
     * From here through the hwacha, every vehicle family passes an int level that follows a fixed
     * naming scheme. No suffix is 0, _iron_band_1 is 1, _iron_band_2 is 2, _iron is 3 and _steel
     * is 4; for example, chest_pushcart_iron passes 3 and chest_pushcart_steel passes 4. Each
     * family has exactly these five ids.
     */
    public static final RegistryObject<Item> CHEST_PUSHCART = REGISTER.register("chest_pushcart", () -> new ChestPushcartItem(0));
    public static final RegistryObject<Item> CHEST_PUSHCART_IRON_BAND_1 = REGISTER.register("chest_pushcart_iron_band_1", () -> new ChestPushcartItem(1));
    public static final RegistryObject<Item> CHEST_PUSHCART_IRON_BAND_2 = REGISTER.register("chest_pushcart_iron_band_2", () -> new ChestPushcartItem(2));
    public static final RegistryObject<Item> CHEST_PUSHCART_IRON = REGISTER.register("chest_pushcart_iron", () -> new ChestPushcartItem(3));
    public static final RegistryObject<Item> CHEST_PUSHCART_STEEL = REGISTER.register("chest_pushcart_steel", () -> new ChestPushcartItem(4));
    /**
     * Ballista mobile ids use the one-argument constructor. The five fixed ids that follow reuse
     * BallistaMobileItem with true as a second argument, so "fixed" is a flag on the same class
     * rather than a separate class.
     */
    public static final RegistryObject<Item> BALLISTA_MOBILE = REGISTER.register("ballista_mobile", () -> new BallistaMobileItem(0));
    public static final RegistryObject<Item> BALLISTA_MOBILE_IRON_BAND_1 = REGISTER.register("ballista_mobile_iron_band_1", () -> new BallistaMobileItem(1));
    public static final RegistryObject<Item> BALLISTA_MOBILE_IRON_BAND_2 = REGISTER.register("ballista_mobile_iron_band_2", () -> new BallistaMobileItem(2));
    public static final RegistryObject<Item> BALLISTA_MOBILE_IRON = REGISTER.register("ballista_mobile_iron", () -> new BallistaMobileItem(3));
    public static final RegistryObject<Item> BALLISTA_MOBILE_STEEL = REGISTER.register("ballista_mobile_steel", () -> new BallistaMobileItem(4));
    /**
     * Same levels 0 to 4 as the unflagged ballista above, with true added; for example,
     * ballista_mobile_fixed_steel is BallistaMobileItem(4, true).
     */
    public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED = REGISTER.register("ballista_mobile_fixed", () -> new BallistaMobileItem(0, true));
    public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED_IRON_BAND_1 = REGISTER.register("ballista_mobile_fixed_iron_band_1", () -> new BallistaMobileItem(1, true));
    public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED_IRON_BAND_2 = REGISTER.register("ballista_mobile_fixed_iron_band_2", () -> new BallistaMobileItem(2, true));
    public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED_IRON = REGISTER.register("ballista_mobile_fixed_iron", () -> new BallistaMobileItem(3, true));
    public static final RegistryObject<Item> BALLISTA_MOBILE_FIXED_STEEL = REGISTER.register("ballista_mobile_fixed_steel", () -> new BallistaMobileItem(4, true));
    /**
     * Ballista boats have their own item class and no flagged variant; the level again runs 0 to 4
     * with the suffix.
     */
    public static final RegistryObject<Item> BALLISTA_BOAT = REGISTER.register("ballista_boat", () -> new BallistaBoatItem(0));
    public static final RegistryObject<Item> BALLISTA_BOAT_IRON_BAND_1 = REGISTER.register("ballista_boat_iron_band_1", () -> new BallistaBoatItem(1));
    public static final RegistryObject<Item> BALLISTA_BOAT_IRON_BAND_2 = REGISTER.register("ballista_boat_iron_band_2", () -> new BallistaBoatItem(2));
    public static final RegistryObject<Item> BALLISTA_BOAT_IRON = REGISTER.register("ballista_boat_iron", () -> new BallistaBoatItem(3));
    public static final RegistryObject<Item> BALLISTA_BOAT_STEEL = REGISTER.register("ballista_boat_steel", () -> new BallistaBoatItem(4));
    /**
     * Turret stands and fixed stands share BallistaTurretStandItem and differ only by the boolean,
     * but their ids have different shapes. The unflagged ones say turret_stand and the flagged
     * ones say stand_fixed, not turret_stand_fixed, so any lookup by id must use these exact
     * strings.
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
     * Catapult mobiles mirror the ballista mobiles, including a fixed set that passes true to the
     * same class with levels 0 to 4.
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
     * Trebuchets are split differently from ballista and catapult. The fixed variant is its own
     * TrebuchetFixedItem class that takes only the level, not a boolean on the mobile class, and
     * turrets have a third class, TrebuchetTurretItem.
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
    /**
     * The giant trebuchet has one class and no fixed or turret split; its levels run 0 to 4 as
     * elsewhere.
     */
    public static final RegistryObject<Item> GIANT_TREBUCHET = REGISTER.register("giant_trebuchet", () -> new GiantTrebuchetItem(0));
    public static final RegistryObject<Item> GIANT_TREBUCHET_IRON_BAND_1 = REGISTER.register("giant_trebuchet_iron_band_1", () -> new GiantTrebuchetItem(1));
    public static final RegistryObject<Item> GIANT_TREBUCHET_IRON_BAND_2 = REGISTER.register("giant_trebuchet_iron_band_2", () -> new GiantTrebuchetItem(2));
    public static final RegistryObject<Item> GIANT_TREBUCHET_IRON = REGISTER.register("giant_trebuchet_iron", () -> new GiantTrebuchetItem(3));
    public static final RegistryObject<Item> GIANT_TREBUCHET_STEEL = REGISTER.register("giant_trebuchet_steel", () -> new GiantTrebuchetItem(4));
    /**
     * Catapult stands follow the ballista stand pattern exactly: turret_stand ids are unflagged
     * and stand_fixed ids pass true.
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
     * Catapult boats match the ballista boats: one class, five levels, no flagged variant.
     */
    public static final RegistryObject<Item> CATAPULT_BOAT = REGISTER.register("catapult_boat", () -> new CatapultBoatItem(0));
    public static final RegistryObject<Item> CATAPULT_BOAT_IRON_BAND_1 = REGISTER.register("catapult_boat_iron_band_1", () -> new CatapultBoatItem(1));
    public static final RegistryObject<Item> CATAPULT_BOAT_IRON_BAND_2 = REGISTER.register("catapult_boat_iron_band_2", () -> new CatapultBoatItem(2));
    public static final RegistryObject<Item> CATAPULT_BOAT_IRON = REGISTER.register("catapult_boat_iron", () -> new CatapultBoatItem(3));
    public static final RegistryObject<Item> CATAPULT_BOAT_STEEL = REGISTER.register("catapult_boat_steel", () -> new CatapultBoatItem(4));
    /**
     * Transport boats use the same five-level ladder with their own class.
     */
    public static final RegistryObject<Item> TRANSPORT_BOAT = REGISTER.register("transport_boat", () -> new TransportBoatItem(0));
    public static final RegistryObject<Item> TRANSPORT_BOAT_IRON_BAND_1 = REGISTER.register("transport_boat_iron_band_1", () -> new TransportBoatItem(1));
    public static final RegistryObject<Item> TRANSPORT_BOAT_IRON_BAND_2 = REGISTER.register("transport_boat_iron_band_2", () -> new TransportBoatItem(2));
    public static final RegistryObject<Item> TRANSPORT_BOAT_IRON = REGISTER.register("transport_boat_iron", () -> new TransportBoatItem(3));
    public static final RegistryObject<Item> TRANSPORT_BOAT_STEEL = REGISTER.register("transport_boat_steel", () -> new TransportBoatItem(4));
    /**
     * Cannon stands repeat the turret_stand and stand_fixed split with the boolean on
     * CannonTurretStandItem. Unlike ballista and catapult, cannon has no boat family in this file.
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
     * Cannon mobiles exist only unflagged; no cannon_mobile_fixed id is registered.
     */
    public static final RegistryObject<Item> CANNON_MOBILE = REGISTER.register("cannon_mobile", () -> new CannonMobileItem(0));
    public static final RegistryObject<Item> CANNON_MOBILE_IRON_BAND_1 = REGISTER.register("cannon_mobile_iron_band_1", () -> new CannonMobileItem(1));
    public static final RegistryObject<Item> CANNON_MOBILE_IRON_BAND_2 = REGISTER.register("cannon_mobile_iron_band_2", () -> new CannonMobileItem(2));
    public static final RegistryObject<Item> CANNON_MOBILE_IRON = REGISTER.register("cannon_mobile_iron", () -> new CannonMobileItem(3));
    public static final RegistryObject<Item> CANNON_MOBILE_STEEL = REGISTER.register("cannon_mobile_steel", () -> new CannonMobileItem(4));
    /**
     * The battering ram and hwacha families close the vehicle block with levels 0 to 4 and one
     * class each.
     */
    public static final RegistryObject<Item> BATTERING_RAM = REGISTER.register("battering_ram", () -> new BatteringRamItem(0));
    public static final RegistryObject<Item> BATTERING_RAM_IRON_BAND_1 = REGISTER.register("battering_ram_iron_band_1", () -> new BatteringRamItem(1));
    public static final RegistryObject<Item> BATTERING_RAM_IRON_BAND_2 = REGISTER.register("battering_ram_iron_band_2", () -> new BatteringRamItem(2));
    public static final RegistryObject<Item> BATTERING_RAM_IRON = REGISTER.register("battering_ram_iron", () -> new BatteringRamItem(3));
    public static final RegistryObject<Item> BATTERING_RAM_STEEL = REGISTER.register("battering_ram_steel", () -> new BatteringRamItem(4));
    public static final RegistryObject<Item> HWACHA = REGISTER.register("hwacha", () -> new HwachaItem(0));
    public static final RegistryObject<Item> HWACHA_IRON_BAND_1 = REGISTER.register("hwacha_iron_band_1", () -> new HwachaItem(1));
    public static final RegistryObject<Item> HWACHA_IRON_BAND_2 = REGISTER.register("hwacha_iron_band_2", () -> new HwachaItem(2));
    public static final RegistryObject<Item> HWACHA_IRON = REGISTER.register("hwacha_iron", () -> new HwachaItem(3));
    public static final RegistryObject<Item> HWACHA_STEEL = REGISTER.register("hwacha_steel", () -> new HwachaItem(4));
    /**
     * Ballista bolts come in four types. The plain bolt id has no suffix but maps to WOOD, so ids
     * and enum constant names do not line up one-to-one here.
     */
    public static final RegistryObject<Item> AMMO_BALLISTA_BOLT = REGISTER.register("ammo_ballista_bolt", () -> new BallistaAmmoItem(BallistaAmmoType.WOOD));
    public static final RegistryObject<Item> AMMO_BALLISTA_BOLT_IRON = REGISTER.register("ammo_ballista_bolt_iron", () -> new BallistaAmmoItem(BallistaAmmoType.IRON));
    public static final RegistryObject<Item> AMMO_BALLISTA_BOLT_FLAME = REGISTER.register("ammo_ballista_bolt_flame", () -> new BallistaAmmoItem(BallistaAmmoType.FLAME));
    public static final RegistryObject<Item> AMMO_BALLISTA_BOLT_EXPLOSIVE = REGISTER.register("ammo_ballista_bolt_explosive", () -> new BallistaAmmoItem(BallistaAmmoType.EXPLOSIVE));
    /**
     * For hwacha rockets, the unsuffixed id maps to STANDARD, and FLAME, EXPLOSIVE and AIRBURST
     * each get a suffix that is the constant name in lowercase.
     */
    public static final RegistryObject<Item> AMMO_HWACHA_ROCKET = REGISTER.register("ammo_hwacha_rocket", () -> new HwachaAmmoItem(HwachaAmmoType.STANDARD));
    public static final RegistryObject<Item> AMMO_HWACHA_ROCKET_FLAME = REGISTER.register("ammo_hwacha_rocket_flame", () -> new HwachaAmmoItem(HwachaAmmoType.FLAME));
    public static final RegistryObject<Item> AMMO_HWACHA_ROCKET_EXPLOSIVE = REGISTER.register("ammo_hwacha_rocket_explosive", () -> new HwachaAmmoItem(HwachaAmmoType.EXPLOSIVE));
    public static final RegistryObject<Item> AMMO_HWACHA_ROCKET_AIRBURST = REGISTER.register("ammo_hwacha_rocket_airburst", () -> new HwachaAmmoItem(HwachaAmmoType.AIRBURST));
    /**
     * Cannon ammo is a grid of three shot kinds (iron, grape, canister) by four sizes (5, 10, 15,
     * 25), giving twelve ids. The numeric suffix of each id equals the number in its
     * CannonAmmoType constant; for example, ammo_grape_shot_15 maps to GRAPE_15.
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
     * Catapult ammo is a grid of seven kinds by four sizes (10, 15, 30, 45), twenty-eight ids in
     * all. The CatapultAmmoType constants are named kind_size in uppercase. The sizes differ from
     * the cannon set, which has 5 and 25 where this one has 30 and 45.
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
     * These field names do not match their ids: AMMO_HIGH_EXPLOSIVE_SHOT_10 registers as
     * ammo_explosive_shot_10_big, with the size placed before _big. The id string is what item
     * stacks store in saved worlds and what resource and data files refer to, so it must stay as
     * written even if the field is renamed.
     */
    public static final RegistryObject<Item> AMMO_HIGH_EXPLOSIVE_SHOT_10 = REGISTER.register("ammo_explosive_shot_10_big", () -> new CatapultAmmoItem(CatapultAmmoType.HIGH_EXPLOSIVE_10));
    public static final RegistryObject<Item> AMMO_HIGH_EXPLOSIVE_SHOT_15 = REGISTER.register("ammo_explosive_shot_15_big", () -> new CatapultAmmoItem(CatapultAmmoType.HIGH_EXPLOSIVE_15));
    public static final RegistryObject<Item> AMMO_HIGH_EXPLOSIVE_SHOT_30 = REGISTER.register("ammo_explosive_shot_30_big", () -> new CatapultAmmoItem(CatapultAmmoType.HIGH_EXPLOSIVE_30));
    public static final RegistryObject<Item> AMMO_HIGH_EXPLOSIVE_SHOT_45 = REGISTER.register("ammo_explosive_shot_45_big", () -> new CatapultAmmoItem(CatapultAmmoType.HIGH_EXPLOSIVE_45));
    /**
     * Napalm shots close the catapult grid. As with the other kinds, each size suffix maps to the
     * constant with the same number; for example, ammo_napalm_shot_30 maps to NAPALM_30.
     */
    public static final RegistryObject<Item> AMMO_NAPALM_SHOT_10 = REGISTER.register("ammo_napalm_shot_10", () -> new CatapultAmmoItem(CatapultAmmoType.NAPALM_10));
    public static final RegistryObject<Item> AMMO_NAPALM_SHOT_15 = REGISTER.register("ammo_napalm_shot_15", () -> new CatapultAmmoItem(CatapultAmmoType.NAPALM_15));
    public static final RegistryObject<Item> AMMO_NAPALM_SHOT_30 = REGISTER.register("ammo_napalm_shot_30", () -> new CatapultAmmoItem(CatapultAmmoType.NAPALM_30));
    public static final RegistryObject<Item> AMMO_NAPALM_SHOT_45 = REGISTER.register("ammo_napalm_shot_45", () -> new CatapultAmmoItem(CatapultAmmoType.NAPALM_45));
    /**
     * Each spawn egg takes its entity type as a supplier field from AWCoreEntityTypes, not as a
     * resolved EntityType. This lets the egg be constructed during item registration without the
     * entity type having to exist yet. The two ints are the background and highlight colours, in
     * ForgeSpawnEggItem's constructor order, and every egg gets its own new Item.Properties.
     */
    public static final RegistryObject<Item> WORKER_NPC_SPAWN_EGG = REGISTER.register("worker_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.WORKER_NPC, 8016432, 12165226, new Item.Properties()));
    public static final RegistryObject<Item> COMBAT_NPC_SPAWN_EGG = REGISTER.register("combat_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.COMBAT_NPC, 6241069, 12071466, new Item.Properties()));
    public static final RegistryObject<Item> COURIER_NPC_SPAWN_EGG = REGISTER.register("courier_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.COURIER_NPC, 5007941, 12884566, new Item.Properties()));
    public static final RegistryObject<Item> TRADER_NPC_SPAWN_EGG = REGISTER.register("trader_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.TRADER_NPC, 6966838, 14004589, new Item.Properties()));
    public static final RegistryObject<Item> BARD_NPC_SPAWN_EGG = REGISTER.register("bard_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.BARD_NPC, 7359626, 14073950, new Item.Properties()));
    /**
     * The priest egg and the faction priest egg below pass the same colour pair, 13157024 and
     * 7232059, so the two eggs look identical and only their ids and entity types tell them apart.
     */
    public static final RegistryObject<Item> PRIEST_NPC_SPAWN_EGG = REGISTER.register("priest_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.PRIEST_NPC, 13157024, 7232059, new Item.Properties()));
    public static final RegistryObject<Item> SIEGE_ENGINEER_NPC_SPAWN_EGG = REGISTER.register("siege_engineer_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.SIEGE_ENGINEER_NPC, 4868674, 13144378, new Item.Properties()));
    /**
     * The modern soldier and ship captain eggs use OwnedNpcSpawnEggItem instead of
     * ForgeSpawnEggItem, with the same argument shape: entity supplier, two colours, new
     * properties. Whatever sets these two eggs apart from the others is in that class.
     */
    public static final RegistryObject<Item> MODERN_SOLDIER_NPC_SPAWN_EGG = REGISTER.register("modern_soldier_npc_spawn_egg", () -> new OwnedNpcSpawnEggItem(AWCoreEntityTypes.MODERN_SOLDIER_NPC, 4868674, 8030100, new Item.Properties()));
    public static final RegistryObject<Item> SHIP_CAPTAIN_NPC_SPAWN_EGG = REGISTER.register("ship_captain_npc_spawn_egg", () -> new OwnedNpcSpawnEggItem(AWCoreEntityTypes.SHIP_CAPTAIN_NPC, 2504518, 13215307, new Item.Properties()));
    /**
     * Faction eggs go back to the plain ForgeSpawnEggItem. The elite soldier and elite archer eggs
     * share the highlight value 13666866 but have different backgrounds.
     */
    public static final RegistryObject<Item> FACTION_SOLDIER_NPC_SPAWN_EGG = REGISTER.register("faction_soldier_npc_spawn_egg", () -> new ForgeSpawnEggItem(AWCoreEntityTypes.FACTION_SOLDIER_NPC, 3877412, 11547947, new Item.Properties()));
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
     * NpcSpawnerItem is built from its no-argument constructor and is not a ForgeSpawnEggItem, so
     * it carries no entity supplier or colour pair here.
     */
    public static final RegistryObject<Item> NPC_SPAWNER = REGISTER.register("npc_spawner", NpcSpawnerItem::new);
    /**
     * Command batons follow the quill and hammer tier ladder, with one id per vanilla tier from
     * WOOD to DIAMOND.
     */
    public static final RegistryObject<Item> WOODEN_COMMAND_BATON = REGISTER.register("wooden_command_baton", () -> new CommandBatonItem(Tiers.WOOD));
    public static final RegistryObject<Item> STONE_COMMAND_BATON = REGISTER.register("stone_command_baton", () -> new CommandBatonItem(Tiers.STONE));
    public static final RegistryObject<Item> IRON_COMMAND_BATON = REGISTER.register("iron_command_baton", () -> new CommandBatonItem(Tiers.IRON));
    public static final RegistryObject<Item> GOLD_COMMAND_BATON = REGISTER.register("gold_command_baton", () -> new CommandBatonItem(Tiers.GOLD));
    public static final RegistryObject<Item> DIAMOND_COMMAND_BATON = REGISTER.register("diamond_command_baton", () -> new CommandBatonItem(Tiers.DIAMOND));
    /**
     * Each order item comes from a no-argument constructor, one per kind: work, routing, trade,
     * upkeep and combat. All five ids end in _order.
     */
    public static final RegistryObject<Item> WORK_ORDER = REGISTER.register("work_order", WorkOrderItem::new);
    public static final RegistryObject<Item> ROUTING_ORDER = REGISTER.register("routing_order", RoutingOrderItem::new);
    public static final RegistryObject<Item> TRADE_ORDER = REGISTER.register("trade_order", TradeOrderItem::new);
    public static final RegistryObject<Item> UPKEEP_ORDER = REGISTER.register("upkeep_order", UpkeepOrderItem::new);
    public static final RegistryObject<Item> COMBAT_ORDER = REGISTER.register("combat_order", CombatOrderItem::new);
    /**
     * Weapon families go through the five-argument npcWeapon helper, which supplies
     * NpcWeaponEffect.NONE. Within a family every entry passes the same three numbers, so only the
     * Tier differs. Every spear passes attackOffset 2.0, attackSpeed -3.0 and reach 4.2, and the D
     * and F suffixes match the helper's double and float parameters.
     */
    public static final RegistryObject<Item> WOODEN_SPEAR = npcWeapon("wooden_spear", Tiers.WOOD, 2.0D, -3.0D, 4.2F);
    public static final RegistryObject<Item> STONE_SPEAR = npcWeapon("stone_spear", Tiers.STONE, 2.0D, -3.0D, 4.2F);
    public static final RegistryObject<Item> IRON_SPEAR = npcWeapon("iron_spear", Tiers.IRON, 2.0D, -3.0D, 4.2F);
    public static final RegistryObject<Item> GOLDEN_SPEAR = npcWeapon("golden_spear", Tiers.GOLD, 2.0D, -3.0D, 4.2F);
    public static final RegistryObject<Item> DIAMOND_SPEAR = npcWeapon("diamond_spear", Tiers.DIAMOND, 2.0D, -3.0D, 4.2F);
    /**
     * The obsidian spear passes Tiers.DIAMOND and the same three numbers as diamond_spear, so in
     * this file the two differ only by id.
     */
    public static final RegistryObject<Item> OBSIDIAN_SPEAR = npcWeapon("obsidian_spear", Tiers.DIAMOND, 2.0D, -3.0D, 4.2F);
    /**
     * The ice spear is the first entry to use the six-argument helper, giving NpcWeaponEffect.ICE
     * in place of the NONE default. Its tier and numbers are those of diamond_spear.
     */
    public static final RegistryObject<Item> ICE_SPEAR = npcWeapon("ice_spear", Tiers.DIAMOND, 2.0D, -3.0D, 4.2F, NpcWeaponEffect.ICE);
    /**
     * Halberds pass offset 3.0, speed -3.2 and reach 4.5. Compared with spears, that is 1.0 more
     * offset, a speed value 0.2 lower and 0.3 more reach, at every tier.
     */
    public static final RegistryObject<Item> WOODEN_HALBERD = npcWeapon("wooden_halberd", Tiers.WOOD, 3.0D, -3.2D, 4.5F);
    public static final RegistryObject<Item> STONE_HALBERD = npcWeapon("stone_halberd", Tiers.STONE, 3.0D, -3.2D, 4.5F);
    public static final RegistryObject<Item> IRON_HALBERD = npcWeapon("iron_halberd", Tiers.IRON, 3.0D, -3.2D, 4.5F);
    public static final RegistryObject<Item> GOLDEN_HALBERD = npcWeapon("golden_halberd", Tiers.GOLD, 3.0D, -3.2D, 4.5F);
    public static final RegistryObject<Item> DIAMOND_HALBERD = npcWeapon("diamond_halberd", Tiers.DIAMOND, 3.0D, -3.2D, 4.5F);
    /**
     * Lances keep the halberd speed of -3.2 but have the largest reach in the file, 5.5, with an
     * offset of 2.5.
     */
    public static final RegistryObject<Item> WOODEN_LANCE = npcWeapon("wooden_lance", Tiers.WOOD, 2.5D, -3.2D, 5.5F);
    public static final RegistryObject<Item> STONE_LANCE = npcWeapon("stone_lance", Tiers.STONE, 2.5D, -3.2D, 5.5F);
    public static final RegistryObject<Item> IRON_LANCE = npcWeapon("iron_lance", Tiers.IRON, 2.5D, -3.2D, 5.5F);
    public static final RegistryObject<Item> GOLDEN_LANCE = npcWeapon("golden_lance", Tiers.GOLD, 2.5D, -3.2D, 5.5F);
    public static final RegistryObject<Item> DIAMOND_LANCE = npcWeapon("diamond_lance", Tiers.DIAMOND, 2.5D, -3.2D, 5.5F);
    /**
     * Among the tiered families, cleavers have the highest offset (3.5), the least negative speed
     * (-2.8) and the shortest reach (3.0).
     */
    public static final RegistryObject<Item> WOODEN_CLEAVER = npcWeapon("wooden_cleaver", Tiers.WOOD, 3.5D, -2.8D, 3.0F);
    public static final RegistryObject<Item> STONE_CLEAVER = npcWeapon("stone_cleaver", Tiers.STONE, 3.5D, -2.8D, 3.0F);
    public static final RegistryObject<Item> IRON_CLEAVER = npcWeapon("iron_cleaver", Tiers.IRON, 3.5D, -2.8D, 3.0F);
    public static final RegistryObject<Item> GOLDEN_CLEAVER = npcWeapon("golden_cleaver", Tiers.GOLD, 3.5D, -2.8D, 3.0F);
    public static final RegistryObject<Item> DIAMOND_CLEAVER = npcWeapon("diamond_cleaver", Tiers.DIAMOND, 3.5D, -2.8D, 3.0F);
    /**
     * The sickle, pitchfork and scythe share one profile: offset 0.0, speed -2.3 and reach 3.0 on
     * Tiers.IRON. These three ids therefore differ in this file only by name.
     */
    public static final RegistryObject<Item> SICKLE = npcWeapon("sickle", Tiers.IRON, 0.0D, -2.3D, 3.0F);
    public static final RegistryObject<Item> PITCHFORK = npcWeapon("pitchfork", Tiers.IRON, 0.0D, -2.3D, 3.0F);
    public static final RegistryObject<Item> SCYTHE = npcWeapon("scythe", Tiers.IRON, 0.0D, -2.3D, 3.0F);
    /**
     * The death scythe keeps the sickle profile but raises the tier to DIAMOND and adds
     * NpcWeaponEffect.WITHER.
     */
    public static final RegistryObject<Item> DEATH_SCYTHE = npcWeapon("death_scythe", Tiers.DIAMOND, 0.0D, -2.3D, 3.0F, NpcWeaponEffect.WITHER);
    /**
     * The giant club has the lowest speed value in the file, -3.6. It pairs offset 3.5 with reach
     * 4.2 and carries NpcWeaponEffect.CLUB_KNOCKBACK on Tiers.DIAMOND.
     */
    public static final RegistryObject<Item> GIANT_CLUB = npcWeapon("giant_club", Tiers.DIAMOND, 3.5D, -3.6D, 4.2F, NpcWeaponEffect.CLUB_KNOCKBACK);
    /**
     * The macuahuitl is a single iron entry with offset 3.0, speed -2.4, reach 3.0 and the default
     * NONE effect.
     */
    public static final RegistryObject<Item> MACUAHUITL = npcWeapon("macuahuitl", Tiers.IRON, 3.0D, -2.4D, 3.0F);
    /**
     * Shields pass an explicit durability next to the tier. The tiered shields grow by about half
     * again per step, from 336 to 506 to 759 to 1,138, while the gold shield at 64 sits far below
     * even wood. The underscore in 1_138 is only a Java digit separator.
     */
    public static final RegistryObject<Item> WOODEN_SHIELD = npcShield("wooden_shield", Tiers.WOOD, 336);
    public static final RegistryObject<Item> STONE_SHIELD = npcShield("stone_shield", Tiers.STONE, 506);
    public static final RegistryObject<Item> IRON_SHIELD = npcShield("iron_shield", Tiers.IRON, 759);
    public static final RegistryObject<Item> GOLD_SHIELD = npcShield("gold_shield", Tiers.GOLD, 64);
    public static final RegistryObject<Item> DIAMOND_SHIELD = npcShield("diamond_shield", Tiers.DIAMOND, 1_138);
    /**
     * The tribal, round and buffloka shields reuse the wooden shield's pair, WOOD and 336, so here
     * they differ from wooden_shield only by id.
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
     * Both witchbane shields copy the iron shield's pair, Tiers.IRON and 759.
     */
    public static final RegistryObject<Item> SHIELD_WITCHBANE_1 = npcShield("shield_witchbane_1", Tiers.IRON, 759);
    public static final RegistryObject<Item> SHIELD_WITCHBANE_2 = npcShield("shield_witchbane_2", Tiers.IRON, 759);
    public static final RegistryObject<Item> SHIELD_BUFFLOKA = npcShield("shield_buffloka", Tiers.WOOD, 336);
    /**
     * Coin follows the no-argument constructor pattern, so everything about it beyond its id is
     * set inside CoinItem.
     */
    public static final RegistryObject<Item> COIN = REGISTER.register("coin", CoinItem::new);
    /**
     * This is the only id built as a plain Item carrying food properties instead of a custom
     * class. The FoodProperties builder chain receives 15 and 1.0f plus two argument-free calls
     * before building, and the result is attached through the Properties call. Eating behaviour
     * therefore comes from the base Item class.
     */
    public static final RegistryObject<Item> FOOD_BUNDLE = REGISTER.register("food_bundle", () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(15).m_38758_(1.0f).m_38757_().m_38767_())));
    /**
     * BardInstrumentItem takes no constructor arguments, so any settings it has are fixed inside
     * that class.
     */
    public static final RegistryObject<Item> BARD_INSTRUMENT = REGISTER.register("bard_instrument", BardInstrumentItem::new);
    /**
     * Gate spawners use three constructor shapes. This no-argument form leaves material and
     * opening style to GateSpawnerItem's defaults, and the lines below pass a GateEntity.Material
     * and optionally a GateEntity.OpeningStyle.
     */
    public static final RegistryObject<Item> GATE_SPAWNER = REGISTER.register("gate_spawner", GateSpawnerItem::new);
    /**
     * gate_spawner_iron passes only a Material, so its opening style comes from GateSpawnerItem's
     * one-argument constructor.
     */
    public static final RegistryObject<Item> GATE_SPAWNER_IRON = REGISTER.register("gate_spawner_iron", () -> new GateSpawnerItem(GateEntity.Material.IRON));
    /**
     * Single and double sliding gates each have a wood and an iron id, four in all, with the
     * material named last in the id.
     */
    public static final RegistryObject<Item> GATE_SPAWNER_SINGLE_WOOD = REGISTER.register("gate_spawner_single_wood", () -> new GateSpawnerItem(GateEntity.Material.WOOD, GateEntity.OpeningStyle.SINGLE_SLIDING));
    public static final RegistryObject<Item> GATE_SPAWNER_SINGLE_IRON = REGISTER.register("gate_spawner_single_iron", () -> new GateSpawnerItem(GateEntity.Material.IRON, GateEntity.OpeningStyle.SINGLE_SLIDING));
    public static final RegistryObject<Item> GATE_SPAWNER_DOUBLE_WOOD = REGISTER.register("gate_spawner_double_wood", () -> new GateSpawnerItem(GateEntity.Material.WOOD, GateEntity.OpeningStyle.DOUBLE_SLIDING));
    public static final RegistryObject<Item> GATE_SPAWNER_DOUBLE_IRON = REGISTER.register("gate_spawner_double_iron", () -> new GateSpawnerItem(GateEntity.Material.IRON, GateEntity.OpeningStyle.DOUBLE_SLIDING));
    /**
     * The drawbridge exists only in wood; no iron drawbridge id is registered.
     */
    public static final RegistryObject<Item> GATE_SPAWNER_DRAWBRIDGE = REGISTER.register("gate_spawner_drawbridge", () -> new GateSpawnerItem(GateEntity.Material.WOOD, GateEntity.OpeningStyle.DRAWBRIDGE));
    /**
     * Each worksite upgrade item wraps one WorksiteUpgrade constant named after the id's suffix in
     * uppercase; for example, worksite_upgrade_quarry_large maps to QUARRY_LARGE. Eleven ids are
     * registered this way.
     */
    public static final RegistryObject<Item> WORKSITE_UPGRADE_SIZE_MEDIUM = REGISTER.register("worksite_upgrade_size_medium", () -> new WorksiteUpgradeItem(WorksiteUpgrade.SIZE_MEDIUM));
    public static final RegistryObject<Item> WORKSITE_UPGRADE_SIZE_LARGE = REGISTER.register("worksite_upgrade_size_large", () -> new WorksiteUpgradeItem(WorksiteUpgrade.SIZE_LARGE));
    public static final RegistryObject<Item> WORKSITE_UPGRADE_QUARRY_MEDIUM = REGISTER.register("worksite_upgrade_quarry_medium", () -> new WorksiteUpgradeItem(WorksiteUpgrade.QUARRY_MEDIUM));
    public static final RegistryObject<Item> WORKSITE_UPGRADE_QUARRY_LARGE = REGISTER.register("worksite_upgrade_quarry_large", () -> new WorksiteUpgradeItem(WorksiteUpgrade.QUARRY_LARGE));
    /**
     * Enchanted tools has two levels and tool quality has three. Each level is its own constant
     * and id, not a numeric argument as in the vehicle families.
     */
    public static final RegistryObject<Item> WORKSITE_UPGRADE_ENCHANTED_TOOLS_1 = REGISTER.register("worksite_upgrade_enchanted_tools_1", () -> new WorksiteUpgradeItem(WorksiteUpgrade.ENCHANTED_TOOLS_1));
    public static final RegistryObject<Item> WORKSITE_UPGRADE_ENCHANTED_TOOLS_2 = REGISTER.register("worksite_upgrade_enchanted_tools_2", () -> new WorksiteUpgradeItem(WorksiteUpgrade.ENCHANTED_TOOLS_2));
    public static final RegistryObject<Item> WORKSITE_UPGRADE_TOOL_QUALITY_1 = REGISTER.register("worksite_upgrade_tool_quality_1", () -> new WorksiteUpgradeItem(WorksiteUpgrade.TOOL_QUALITY_1));
    public static final RegistryObject<Item> WORKSITE_UPGRADE_TOOL_QUALITY_2 = REGISTER.register("worksite_upgrade_tool_quality_2", () -> new WorksiteUpgradeItem(WorksiteUpgrade.TOOL_QUALITY_2));
    public static final RegistryObject<Item> WORKSITE_UPGRADE_TOOL_QUALITY_3 = REGISTER.register("worksite_upgrade_tool_quality_3", () -> new WorksiteUpgradeItem(WorksiteUpgrade.TOOL_QUALITY_3));
    /**
     * The two chunk loader upgrades are separate constants, one basic and one for quarries, each
     * with its own id.
     */
    public static final RegistryObject<Item> WORKSITE_UPGRADE_BASIC_CHUNK_LOADER = REGISTER.register("worksite_upgrade_basic_chunk_loader", () -> new WorksiteUpgradeItem(WorksiteUpgrade.BASIC_CHUNK_LOADER));
    public static final RegistryObject<Item> WORKSITE_UPGRADE_QUARRY_CHUNK_LOADER = REGISTER.register("worksite_upgrade_quarry_chunk_loader", () -> new WorksiteUpgradeItem(WorksiteUpgrade.QUARRY_CHUNK_LOADER));

    /**
     * Private so no instance can be made; every member of the class is static.
     */
    private AWCoreItems() {}

    /**
     * Registers a name with a supplier that builds a bare Item from default Item.Properties,
     * giving an item with no custom behaviour. The eleven plain ids at the top of the class come
     * from here.
     */
    private static RegistryObject<Item> simple(String name) {
        // The lambda is stored, not run, so each Item is created only when Forge processes
        // REGISTER. Calling get() on the returned RegistryObject before then throws.
        return REGISTER.register(name, () -> new Item(new Item.Properties()));
    }

    /**
     * Overload for weapons without a special effect. It forwards every argument unchanged and
     * fills the sixth with NpcWeaponEffect.NONE, so the wooden_spear call is the same as passing
     * NONE explicitly.
     */
    private static RegistryObject<Item> npcWeapon(String name, Tier tier, double attackOffset, double attackSpeed, float reach) {
        return npcWeapon(name, tier, attackOffset, attackSpeed, reach, NpcWeaponEffect.NONE);
    }

    /**
     * Performs the registration for every weapon id. The lambda captures the tier, the three
     * numbers and the effect as they were at call time, and each NpcWeaponItem it builds gets its
     * own new Item.Properties, so no properties object is shared between weapons.
     */
    private static RegistryObject<Item> npcWeapon(String name, Tier tier, double attackOffset, double attackSpeed, float reach, NpcWeaponEffect effect) {
        return REGISTER.register(name, () -> new NpcWeaponItem(tier, attackOffset, attackSpeed, reach, effect, new Item.Properties()));
    }

    /**
     * Registers a shield whose supplier builds NpcShieldItem from the tier and an explicit
     * durability. Unlike npcWeapon, no Item.Properties is passed in, so NpcShieldItem builds its
     * own.
     */
    private static RegistryObject<Item> npcShield(String name, Tier tier, int durability) {
        return REGISTER.register(name, () -> new NpcShieldItem(tier, durability));
    }
}
