/*
 * Creates the item entries of the "ancientwarfare" namespace by queuing one supplier per registry
 * name on a shared Forge DeferredRegister. The static initializer calls a fixed sequence of group
 * methods, and each group goes through small helpers that pair a name with a lambda building the
 * matching item class. No item object is built while the entries are queued. DeferredRegister
 * keeps the suppliers and calls them later, when the item registry is filled, so the item
 * constructors run at that point rather than at class load. Vehicles, NPC weapon sets and
 * ammunition are expanded from loops over suffixes, tiers or enum values instead of being listed
 * one by one.
 */
package net.lanriren.ancientwarfare.core.neoforge.init;

import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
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
 * Holds only static state; the register is the single shared output, and every helper below writes
 * into it.
 */
public final class NeoForgeItems {

    /**
     * Declared before the static block, so it already exists when the block's methods call
     * register on it. Static initialization runs in textual order, so moving this field below the
     * block would leave it null during those calls.
     */
    public static final DeferredRegister<Item> REGISTER = DeferredRegister.create(ForgeRegistries.ITEMS, "ancientwarfare");

    static {
        // Runs once, when this class is first initialized, for example on the first read of
        // REGISTER. A registry name may appear only once across all groups, because
        // DeferredRegister rejects a duplicate name. The call order here sets the order in which
        // entries are queued.
        registerSimpleItems();
        registerQuills();
        registerHammers();
        registerVehicleComponents();
        registerVehicles();
        registerDynamicGates();
        registerSiegeAmmunition();
        registerNpcEquipment();
        registerNpcItems();
        registerUtilityItems();
        registerWorksiteUpgrades();
    }

    /**
     * Private so the class is never instantiated; all access goes through the static register.
     */
    private NeoForgeItems() {
    }

    /**
     * Each name becomes a plain Item with default properties and no custom behaviour.
     */
    private static void registerSimpleItems() {
        simple("info_tool");
        simple("steel_ingot");
        simple("wooden_gear");
        simple("iron_gear");
        simple("steel_gear");
        simple("wooden_shaft");
        simple("iron_shaft");
        simple("steel_shaft");
        simple("wooden_bearings");
        simple("iron_bearings");
        simple("steel_bearings");
    }

    /**
     * One quill per vanilla tool tier; the tier object is handed to QuillItem unchanged.
     */
    private static void registerQuills() {
        quill("wooden_quill", Tiers.WOOD);
        quill("stone_quill", Tiers.STONE);
        quill("iron_quill", Tiers.IRON);
        quill("gold_quill", Tiers.GOLD);
        quill("diamond_quill", Tiers.DIAMOND);
    }

    /**
     * Ammo materials and vehicle components share VehicleCraftingMaterialItem and differ only by
     * MaterialType, while armor and upgrades use their own classes. The loop variable of each
     * enhanced for is a fresh effectively final variable per iteration, so each lambda captures
     * its own name.
     */
    private static void registerVehicleComponents() {
        for (String name : new String[] {"flame_charge", "explosive_charge", "rocket_charge", "cluster_charge", "napalm_charge", "clay_casing",
                "iron_casing"}) {
            vehicleMaterial(name, VehicleCraftingMaterialItem.MaterialType.AMMO_MATERIAL);
        }
        for (String name : new String[] {"mobility_unit", "turret_components", "torsion_unit", "counter_weight_unit", "powder_case",
                "equipment_bay", "rough_wood", "treated_wood", "ironshod_wood", "iron_core_wood", "rough_iron", "fine_iron",
                "tempered_iron", "minor_alloy", "major_alloy"}) {
            vehicleMaterial(name, VehicleCraftingMaterialItem.MaterialType.VEHICLE_COMPONENT);
        }

        REGISTER.register("armor_stone", () -> new VehicleArmorItem(VehicleArmorItem.Type.STONE));
        REGISTER.register("armor_iron", () -> new VehicleArmorItem(VehicleArmorItem.Type.IRON));
        REGISTER.register("armor_obsidian", () -> new VehicleArmorItem(VehicleArmorItem.Type.OBSIDIAN));

        for (String name : new String[] {"vehicle_upgrade_speed", "vehicle_upgrade_aim", "vehicle_upgrade_reload", "vehicle_upgrade_power",
                "vehicle_upgrade_turret_pitch", "vehicle_upgrade_pitch_up", "vehicle_upgrade_pitch_down"}) {
            // VehicleUpgradeItem receives the same string that is used as its registry name, so
            // renaming an entry here also changes what that constructor gets.
            REGISTER.register(name, () -> new VehicleUpgradeItem(name));
        }
    }

    /**
     * Each call expands to five registry names, one per material tier, so the 21 calls here queue
     * 105 items. A base name may not repeat, since its five derived names would clash.
     */
    private static void registerVehicles() {
        vehicleTiers("chest_pushcart", ChestPushcartItem::new);
        vehicleTiers("ballista_mobile", BallistaMobileItem::new);
        vehicleTiers("ballista_boat", BallistaBoatItem::new);
        vehicleTiers("ballista_turret_stand", BallistaTurretStandItem::new);
        // Fixed variants build the same item classes as their non-fixed siblings, passing true as
        // a second constructor argument next to the tier.
        fixedVehicleTiers("ballista_stand_fixed", tier -> new BallistaTurretStandItem(tier, true));
        fixedVehicleTiers("ballista_mobile_fixed", tier -> new BallistaMobileItem(tier, true));
        vehicleTiers("catapult_mobile", CatapultMobileItem::new);
        fixedVehicleTiers("catapult_mobile_fixed", tier -> new CatapultMobileItem(tier, true));
        vehicleTiers("catapult_turret_stand", CatapultTurretStandItem::new);
        fixedVehicleTiers("catapult_stand_fixed", tier -> new CatapultTurretStandItem(tier, true));
        vehicleTiers("catapult_boat", CatapultBoatItem::new);
        vehicleTiers("trebuchet_mobile", TrebuchetMobileItem::new);
        vehicleTiers("trebuchet_fixed", TrebuchetFixedItem::new);
        vehicleTiers("trebuchet_turret", TrebuchetTurretItem::new);
        vehicleTiers("giant_trebuchet", GiantTrebuchetItem::new);
        vehicleTiers("transport_boat", TransportBoatItem::new);
        vehicleTiers("cannon_turret_stand", CannonTurretStandItem::new);
        fixedVehicleTiers("cannon_stand_fixed", tier -> new CannonTurretStandItem(tier, true));
        vehicleTiers("cannon_mobile", CannonMobileItem::new);
        vehicleTiers("battering_ram", BatteringRamItem::new);
        vehicleTiers("hwacha", HwachaItem::new);
    }

    /**
     * Seven gate spawners. The plain "gate_spawner" uses GateSpawnerItem's no-argument
     * constructor, and the others pass either a material alone or a material plus an opening
     * style.
     */
    private static void registerDynamicGates() {
        REGISTER.register("gate_spawner", GateSpawnerItem::new);
        REGISTER.register("gate_spawner_iron", () -> new GateSpawnerItem(GateEntity.Material.IRON));
        REGISTER.register("gate_spawner_single_wood", () -> new GateSpawnerItem(GateEntity.Material.WOOD, GateEntity.OpeningStyle.SINGLE_SLIDING));
        REGISTER.register("gate_spawner_single_iron", () -> new GateSpawnerItem(GateEntity.Material.IRON, GateEntity.OpeningStyle.SINGLE_SLIDING));
        REGISTER.register("gate_spawner_double_wood", () -> new GateSpawnerItem(GateEntity.Material.WOOD, GateEntity.OpeningStyle.DOUBLE_SLIDING));
        REGISTER.register("gate_spawner_double_iron", () -> new GateSpawnerItem(GateEntity.Material.IRON, GateEntity.OpeningStyle.DOUBLE_SLIDING));
        REGISTER.register("gate_spawner_drawbridge", () -> new GateSpawnerItem(GateEntity.Material.WOOD, GateEntity.OpeningStyle.DRAWBRIDGE));
    }

    /**
     * This and fixedVehicleTiers forward the same arguments to registerVehicleTierNames, so both
     * produce the same five-suffix naming and tier indices.
     */
    private static void vehicleTiers(String baseName, IntFunction<? extends Item> factory) {
        registerVehicleTierNames(baseName, factory);
    }

    private static void fixedVehicleTiers(String baseName, IntFunction<? extends Item> factory) {
        registerVehicleTierNames(baseName, factory);
    }

    // Registers one item per vehicle material tier, the tier index being passed to the factory.
    private static void registerVehicleTierNames(String baseName, IntFunction<? extends Item> factory) {
        // The index into this array is the tier number handed to the factory. For baseName
        // "catapult_boat", tier 0 yields "catapult_boat" with factory.apply(0), tier 3 yields
        // "catapult_boat_iron" with apply(3), and tier 4 yields "catapult_boat_steel" with
        // apply(4). Adding a suffix adds a new tier index that every vehicle factory will receive.
        String[] suffixes = {"", "_iron_band_1", "_iron_band_2", "_iron", "_steel"};
        for (int tier = 0; tier < suffixes.length; tier++) {
            // Copies the loop counter into an effectively final local, because a lambda may
            // capture only such variables. The supplier runs later, after the loop has finished.
            int vehicleTier = tier;
            // The cast gives the supplier a plain Item result, whatever subtype the factory
            // declares.
            REGISTER.register(baseName + suffixes[tier], () -> (Item) factory.apply(vehicleTier));
        }
    }

    /**
     * Hammers follow the same five vanilla tiers as quills, with "gold_" as the prefix of the gold
     * entry.
     */
    private static void registerHammers() {
        hammer("wooden_hammer", Tiers.WOOD);
        hammer("stone_hammer", Tiers.STONE);
        hammer("iron_hammer", Tiers.IRON);
        hammer("gold_hammer", Tiers.GOLD);
        hammer("diamond_hammer", Tiers.DIAMOND);
    }

    /**
     * The numeric arguments are attack offset, attack speed and reach, forwarded unchanged to
     * NpcWeaponItem. A set expands to five tiered items with no effect. A single entry picks one
     * tier and may carry an NpcWeaponEffect such as ICE, WITHER or CLUB_KNOCKBACK.
     */
    private static void registerNpcEquipment() {
        npcWeaponSet("spear", 2.0D, -3.0D, 4.2F);
        npcWeapon("obsidian_spear", Tiers.DIAMOND, 2.0D, -3.0D, 4.2F, NpcWeaponEffect.NONE);
        npcWeapon("ice_spear", Tiers.DIAMOND, 2.0D, -3.0D, 4.2F, NpcWeaponEffect.ICE);
        npcWeaponSet("halberd", 3.0D, -3.2D, 4.5F);
        npcWeaponSet("lance", 2.5D, -3.2D, 5.5F);
        npcWeaponSet("cleaver", 3.5D, -2.8D, 3.0F);
        npcWeapon("sickle", Tiers.IRON, 0.0D, -2.3D, 3.0F, NpcWeaponEffect.NONE);
        npcWeapon("pitchfork", Tiers.IRON, 0.0D, -2.3D, 3.0F, NpcWeaponEffect.NONE);
        npcWeapon("scythe", Tiers.IRON, 0.0D, -2.3D, 3.0F, NpcWeaponEffect.NONE);
        npcWeapon("death_scythe", Tiers.DIAMOND, 0.0D, -2.3D, 3.0F, NpcWeaponEffect.WITHER);
        npcWeapon("giant_club", Tiers.DIAMOND, 3.5D, -3.6D, 4.2F, NpcWeaponEffect.CLUB_KNOCKBACK);
        npcWeapon("macuahuitl", Tiers.IRON, 3.0D, -2.4D, 3.0F, NpcWeaponEffect.NONE);

        // Durability is passed explicitly rather than taken from the tier, so the gold shield's 64
        // is set here alongside Tiers.GOLD.
        npcShield("wooden_shield", Tiers.WOOD, 336);
        npcShield("stone_shield", Tiers.STONE, 506);
        npcShield("iron_shield", Tiers.IRON, 759);
        npcShield("gold_shield", Tiers.GOLD, 64);
        npcShield("diamond_shield", Tiers.DIAMOND, 1138);
        // The decorative variants all reuse the wooden shield's tier and its durability of 336.
        for (String name : new String[] {"shield_tribal_1", "shield_tribal_2", "shield_round_1", "shield_round_2",
                "shield_round_3", "shield_round_4", "shield_round_5", "shield_round_6", "shield_buffloka"}) {
            npcShield(name, Tiers.WOOD, 336);
        }
        npcShield("shield_witchbane_1", Tiers.IRON, 759);
        npcShield("shield_witchbane_2", Tiers.IRON, 759);
    }

    /**
     * Spawn eggs pair an entity type supplier with two colours. Two entries repeat the same colour
     * pair, which is allowed because only the registry names must be unique.
     */
    private static void registerNpcItems() {
        spawnEgg("worker_npc_spawn_egg", NeoForgeEntityTypes.WORKER_NPC, 8016432, 12165226);
        spawnEgg("combat_npc_spawn_egg", NeoForgeEntityTypes.COMBAT_NPC, 6241069, 12071466);
        spawnEgg("courier_npc_spawn_egg", NeoForgeEntityTypes.COURIER_NPC, 5007941, 12884566);
        spawnEgg("trader_npc_spawn_egg", NeoForgeEntityTypes.TRADER_NPC, 6966838, 14004589);
        spawnEgg("bard_npc_spawn_egg", NeoForgeEntityTypes.BARD_NPC, 7359626, 14073950);
        spawnEgg("priest_npc_spawn_egg", NeoForgeEntityTypes.PRIEST_NPC, 13157024, 7232059);
        spawnEgg("siege_engineer_npc_spawn_egg", NeoForgeEntityTypes.SIEGE_ENGINEER_NPC, 4868674, 13144378);
        spawnEgg("faction_soldier_npc_spawn_egg", NeoForgeEntityTypes.FACTION_SOLDIER_NPC, 3877412, 11547947);
        spawnEgg("faction_soldier_elite_npc_spawn_egg", NeoForgeEntityTypes.FACTION_SOLDIER_ELITE_NPC, 2760475, 13666866);
        spawnEgg("faction_archer_npc_spawn_egg", NeoForgeEntityTypes.FACTION_ARCHER_NPC, 2962213, 9067058);
        spawnEgg("faction_archer_elite_npc_spawn_egg", NeoForgeEntityTypes.FACTION_ARCHER_ELITE_NPC, 1975323, 13666866);
        spawnEgg("faction_leader_npc_spawn_egg", NeoForgeEntityTypes.FACTION_LEADER_NPC, 3810869, 14073950);
        spawnEgg("faction_leader_elite_npc_spawn_egg", NeoForgeEntityTypes.FACTION_LEADER_ELITE_NPC, 2431275, 15779678);
        spawnEgg("faction_civilian_male_npc_spawn_egg", NeoForgeEntityTypes.FACTION_CIVILIAN_MALE_NPC, 6965812, 11897698);
        spawnEgg("faction_civilian_female_npc_spawn_egg", NeoForgeEntityTypes.FACTION_CIVILIAN_FEMALE_NPC, 6176050, 12021112);
        spawnEgg("faction_priest_npc_spawn_egg", NeoForgeEntityTypes.FACTION_PRIEST_NPC, 13157024, 7232059);
        spawnEgg("faction_spellcaster_npc_spawn_egg", NeoForgeEntityTypes.FACTION_SPELLCASTER_NPC, 3088966, 9228543);

        REGISTER.register("npc_spawner", NpcSpawnerItem::new);

        REGISTER.register("wooden_command_baton", () -> new CommandBatonItem(Tiers.WOOD));
        REGISTER.register("stone_command_baton", () -> new CommandBatonItem(Tiers.STONE));
        REGISTER.register("iron_command_baton", () -> new CommandBatonItem(Tiers.IRON));
        REGISTER.register("gold_command_baton", () -> new CommandBatonItem(Tiers.GOLD));
        REGISTER.register("diamond_command_baton", () -> new CommandBatonItem(Tiers.DIAMOND));
    }

    /**
     * The entity type stays a supplier all the way into ForgeSpawnEggItem, so it is not resolved
     * while these entries are queued. The two ints are the egg's primary and secondary colours, as
     * packed RGB values.
     */
    private static void spawnEgg(String name, Supplier<? extends EntityType<? extends Mob>> entityType,
            int primaryColor, int secondaryColor) {
        REGISTER.register(name, () -> new ForgeSpawnEggItem(entityType, primaryColor, secondaryColor, new Item.Properties()));
    }

    /**
     * One item is queued per enum constant of each ammo type, named by its id(), in values()
     * order. Ids must not clash with each other or with any other name in this register. Adding an
     * enum constant adds an item without any change to this method.
     */
    private static void registerSiegeAmmunition() {
        for (BallistaAmmoType type : BallistaAmmoType.values()) {
            REGISTER.register(type.id(), () -> new BallistaAmmoItem(type));
        }
        for (HwachaAmmoType type : HwachaAmmoType.values()) {
            REGISTER.register(type.id(), () -> new HwachaAmmoItem(type));
        }
        for (CannonAmmoType type : CannonAmmoType.values()) {
            REGISTER.register(type.id(), () -> new CannonAmmoItem(type));
        }
        for (CatapultAmmoType type : CatapultAmmoType.values()) {
            REGISTER.register(type.id(), () -> new CatapultAmmoItem(type));
        }
    }

    /**
     * Most entries use no-argument constructors through method references; food_bundle is a plain
     * Item given food properties.
     */
    private static void registerUtilityItems() {
        REGISTER.register("manual", ManualItem::new);
        REGISTER.register("coin", CoinItem::new);
        // The food properties and their builder are created inside the supplier, so they are built
        // only when the supplier runs, not while the entry is queued.
        REGISTER.register("food_bundle", () -> new Item(new Item.Properties()
                .m_41489_(new FoodProperties.Builder().m_38760_(15).m_38758_(1.0F).m_38757_().m_38767_())));
        REGISTER.register("bard_instrument", BardInstrumentItem::new);
        REGISTER.register("research_book", ResearchBookItem::new);
        REGISTER.register("research_note", ResearchNoteItem::new);
        REGISTER.register("backpack", BackpackItem::new);
        REGISTER.register("structure_scanner", StructureScannerItem::new);
        REGISTER.register("loot_chest_placer", LootChestPlacerItem::new);
        REGISTER.register("work_order", WorkOrderItem::new);
        REGISTER.register("routing_order", RoutingOrderItem::new);
        REGISTER.register("trade_order", TradeOrderItem::new);
        REGISTER.register("upkeep_order", UpkeepOrderItem::new);
        REGISTER.register("combat_order", CombatOrderItem::new);
    }

    /**
     * Each item wraps one WorksiteUpgrade constant. The name and the constant are paired by hand
     * here, not derived from each other, so both must be changed together.
     */
    private static void registerWorksiteUpgrades() {
        worksiteUpgrade("worksite_upgrade_size_medium", WorksiteUpgrade.SIZE_MEDIUM);
        worksiteUpgrade("worksite_upgrade_size_large", WorksiteUpgrade.SIZE_LARGE);
        worksiteUpgrade("worksite_upgrade_quarry_medium", WorksiteUpgrade.QUARRY_MEDIUM);
        worksiteUpgrade("worksite_upgrade_quarry_large", WorksiteUpgrade.QUARRY_LARGE);
        worksiteUpgrade("worksite_upgrade_enchanted_tools_1", WorksiteUpgrade.ENCHANTED_TOOLS_1);
        worksiteUpgrade("worksite_upgrade_enchanted_tools_2", WorksiteUpgrade.ENCHANTED_TOOLS_2);
        worksiteUpgrade("worksite_upgrade_tool_quality_1", WorksiteUpgrade.TOOL_QUALITY_1);
        worksiteUpgrade("worksite_upgrade_tool_quality_2", WorksiteUpgrade.TOOL_QUALITY_2);
        worksiteUpgrade("worksite_upgrade_tool_quality_3", WorksiteUpgrade.TOOL_QUALITY_3);
        worksiteUpgrade("worksite_upgrade_basic_chunk_loader", WorksiteUpgrade.BASIC_CHUNK_LOADER);
        worksiteUpgrade("worksite_upgrade_quarry_chunk_loader", WorksiteUpgrade.QUARRY_CHUNK_LOADER);
    }

    private static void simple(String name) {
        // A fresh Item.Properties is created on each supplier call, so no two items share a
        // properties object.
        REGISTER.register(name, () -> new Item(new Item.Properties()));
    }

    private static void quill(String name, Tier tier) {
        REGISTER.register(name, () -> new QuillItem(tier));
    }

    private static void hammer(String name, Tier tier) {
        REGISTER.register(name, () -> new HammerItem(tier));
    }

    private static void vehicleMaterial(String name, VehicleCraftingMaterialItem.MaterialType type) {
        REGISTER.register(name, () -> new VehicleCraftingMaterialItem(type));
    }

    /**
     * Expands one weapon kind into wooden, stone, iron, golden and diamond variants. For "halberd"
     * this gives wooden_halberd through diamond_halberd, all with NpcWeaponEffect.NONE and the
     * same offset, speed and reach, differing only in Tier. The gold entry uses the "golden_"
     * prefix, unlike the "gold_" of quills, hammers, batons and shields.
     */
    private static void npcWeaponSet(String suffix, double attackOffset, double attackSpeed, float reach) {
        npcWeapon("wooden_" + suffix, Tiers.WOOD, attackOffset, attackSpeed, reach, NpcWeaponEffect.NONE);
        npcWeapon("stone_" + suffix, Tiers.STONE, attackOffset, attackSpeed, reach, NpcWeaponEffect.NONE);
        npcWeapon("iron_" + suffix, Tiers.IRON, attackOffset, attackSpeed, reach, NpcWeaponEffect.NONE);
        npcWeapon("golden_" + suffix, Tiers.GOLD, attackOffset, attackSpeed, reach, NpcWeaponEffect.NONE);
        npcWeapon("diamond_" + suffix, Tiers.DIAMOND, attackOffset, attackSpeed, reach, NpcWeaponEffect.NONE);
    }

    private static void npcWeapon(String name, Tier tier, double attackOffset, double attackSpeed, float reach,
            NpcWeaponEffect effect) {
        // The stats are captured by the lambda and passed to NpcWeaponItem when the supplier runs,
        // each item receiving its own new Item.Properties.
        REGISTER.register(name, () -> new NpcWeaponItem(tier, attackOffset, attackSpeed, reach, effect, new Item.Properties()));
    }

    private static void npcShield(String name, Tier tier, int durability) {
        // Durability travels alongside the tier to NpcShieldItem, so any tier can be combined with
        // any durability value.
        REGISTER.register(name, () -> new NpcShieldItem(tier, durability));
    }

    private static void worksiteUpgrade(String name, WorksiteUpgrade upgrade) {
        // The upgrade constant is captured and handed to WorksiteUpgradeItem only when the
        // register invokes the supplier.
        REGISTER.register(name, () -> new WorksiteUpgradeItem(upgrade));
    }
}
