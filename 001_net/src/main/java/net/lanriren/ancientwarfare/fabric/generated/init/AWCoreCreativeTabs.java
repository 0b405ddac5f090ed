package net.lanriren.ancientwarfare.fabric.generated.init;

import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7924;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.common.npc.BardInstrumentType;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.item.BackpackItem;
import net.lanriren.ancientwarfare.core.item.BardInstrumentItem;
import net.lanriren.ancientwarfare.core.item.CoinItem;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.item.ProtectionFlagBlockItem;
import net.lanriren.ancientwarfare.core.item.ResearchNoteItem;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateBlockItem;
import net.lanriren.ancientwarfare.core.structure.AwsTemplateIndex;
import net.lanriren.ancientwarfare.core.structure.AwtTemplateIndex;
import net.lanriren.ancientwarfare.core.structure.AwtTownBlockItem;

/**
 * Each field's supplier builds one tab. Within a tab, entries are emitted in the order the calls
 * appear, so moving a line moves the entry.
 */
public final class AWCoreCreativeTabs {

    /**
     * Every tab below is registered under the "ancientwarfare" namespace through this one
     * DeferredRegister. None of the suppliers passed to register() run until REGISTER itself is
     * hooked up and fires.
     */
    public static final DeferredRegister<class_1761> REGISTER = DeferredRegister.create(class_7924.field_44688, "ancientwarfare");

    /**
     * This lambda, like the others passed to method_47317, runs when the tab contents are built,
     * not when this class loads. Registries read inside it reflect their state at that moment. The
     * registry path "core" and the translation key are separate literals, so renaming one leaves
     * the other unchanged.
     */
    public static final RegistryObject<class_1761> CORE = REGISTER.register("core", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.ancientwarfare.core"))
            .method_47320(() -> AWCoreItems.MANUAL.get().method_7854())
            .method_47317((parameters, output) -> {
                output.method_45421(AWCoreItems.MANUAL.get());
                output.method_45421(AWCoreItems.INFO_TOOL.get());
                output.method_45421(AWCoreItems.RESEARCH_BOOK.get());
                // One research note per goal, in the order ResearchRegistry.all() yields them. If
                // the registry is empty, no notes are added and the fixed entries around this loop
                // still appear.
                for (ResearchGoal goal : ResearchRegistry.all()) {
                    output.method_45420(ResearchNoteItem.create(goal.id()));
                }
                // Levels 0 to 3 inclusive give four backpacks. The upper bound is written here and
                // not read from BackpackItem, so adding a level means changing this loop.
                for (int level = 0; level <= 3; level++) {
                    output.method_45420(BackpackItem.create(level));
                }
                output.method_45421(AWCoreItems.STEEL_INGOT.get());
                output.method_45421(AWCoreItems.WOODEN_QUILL.get());
                output.method_45421(AWCoreItems.STONE_QUILL.get());
                output.method_45421(AWCoreItems.IRON_QUILL.get());
                output.method_45421(AWCoreItems.GOLD_QUILL.get());
                output.method_45421(AWCoreItems.DIAMOND_QUILL.get());
                output.method_45421(AWCoreItems.WOODEN_HAMMER.get());
                output.method_45421(AWCoreItems.STONE_HAMMER.get());
                output.method_45421(AWCoreItems.IRON_HAMMER.get());
                output.method_45421(AWCoreItems.GOLD_HAMMER.get());
                output.method_45421(AWCoreItems.DIAMOND_HAMMER.get());
                // Blocks from AWCoreBlocks are passed straight to method_45421 alongside
                // AWCoreItems entries, so both kinds of registry object mix freely in this list.
                output.method_45421(AWCoreBlocks.ENGINEERING_STATION.get());
                output.method_45421(AWCoreBlocks.MAILBOX.get());
                output.method_45421(AWCoreBlocks.RESEARCH_STATION.get());
                output.method_45421(AWCoreItems.WOODEN_GEAR.get());
                output.method_45421(AWCoreItems.IRON_GEAR.get());
                output.method_45421(AWCoreItems.STEEL_GEAR.get());
                output.method_45421(AWCoreItems.WOODEN_SHAFT.get());
                output.method_45421(AWCoreItems.IRON_SHAFT.get());
                output.method_45421(AWCoreItems.STEEL_SHAFT.get());
                output.method_45421(AWCoreItems.WOODEN_BEARINGS.get());
                output.method_45421(AWCoreItems.IRON_BEARINGS.get());
                output.method_45421(AWCoreItems.STEEL_BEARINGS.get());
            })
            .method_47324());

    public static final RegistryObject<class_1761> VEHICLES = REGISTER.register("vehicles", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.ancientwarfare.vehicles"))
            .method_47320(() -> AWCoreItems.CHEST_PUSHCART.get().method_7854())
            .method_47317((parameters, output) -> {
                // Every vehicle family is listed as five consecutive entries: base, IRON_BAND_1,
                // IRON_BAND_2, IRON, STEEL. A new family or tier has to be written out by hand in
                // the same pattern to keep that grouping.
                output.method_45421(AWCoreItems.CHEST_PUSHCART.get());
                output.method_45421(AWCoreItems.CHEST_PUSHCART_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.CHEST_PUSHCART_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.CHEST_PUSHCART_IRON.get());
                output.method_45421(AWCoreItems.CHEST_PUSHCART_STEEL.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE_IRON.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE_STEEL.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE_FIXED.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE_FIXED_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE_FIXED_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE_FIXED_IRON.get());
                output.method_45421(AWCoreItems.BALLISTA_MOBILE_FIXED_STEEL.get());
                output.method_45421(AWCoreItems.BALLISTA_BOAT.get());
                output.method_45421(AWCoreItems.BALLISTA_BOAT_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.BALLISTA_BOAT_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.BALLISTA_BOAT_IRON.get());
                output.method_45421(AWCoreItems.BALLISTA_BOAT_STEEL.get());
                output.method_45421(AWCoreItems.BALLISTA_TURRET_STAND.get());
                output.method_45421(AWCoreItems.BALLISTA_TURRET_STAND_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.BALLISTA_TURRET_STAND_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.BALLISTA_TURRET_STAND_IRON.get());
                output.method_45421(AWCoreItems.BALLISTA_TURRET_STAND_STEEL.get());
                output.method_45421(AWCoreItems.BALLISTA_STAND_FIXED.get());
                output.method_45421(AWCoreItems.BALLISTA_STAND_FIXED_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.BALLISTA_STAND_FIXED_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.BALLISTA_STAND_FIXED_IRON.get());
                output.method_45421(AWCoreItems.BALLISTA_STAND_FIXED_STEEL.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE_IRON.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE_STEEL.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE_FIXED.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE_FIXED_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE_FIXED_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE_FIXED_IRON.get());
                output.method_45421(AWCoreItems.CATAPULT_MOBILE_FIXED_STEEL.get());
                output.method_45421(AWCoreItems.TREBUCHET_MOBILE.get());
                output.method_45421(AWCoreItems.TREBUCHET_MOBILE_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.TREBUCHET_MOBILE_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.TREBUCHET_MOBILE_IRON.get());
                output.method_45421(AWCoreItems.TREBUCHET_MOBILE_STEEL.get());
                output.method_45421(AWCoreItems.TREBUCHET_FIXED.get());
                output.method_45421(AWCoreItems.TREBUCHET_FIXED_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.TREBUCHET_FIXED_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.TREBUCHET_FIXED_IRON.get());
                output.method_45421(AWCoreItems.TREBUCHET_FIXED_STEEL.get());
                output.method_45421(AWCoreItems.TREBUCHET_TURRET.get());
                output.method_45421(AWCoreItems.TREBUCHET_TURRET_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.TREBUCHET_TURRET_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.TREBUCHET_TURRET_IRON.get());
                output.method_45421(AWCoreItems.TREBUCHET_TURRET_STEEL.get());
                output.method_45421(AWCoreItems.GIANT_TREBUCHET.get());
                output.method_45421(AWCoreItems.GIANT_TREBUCHET_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.GIANT_TREBUCHET_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.GIANT_TREBUCHET_IRON.get());
                output.method_45421(AWCoreItems.GIANT_TREBUCHET_STEEL.get());
                output.method_45421(AWCoreItems.CATAPULT_TURRET_STAND.get());
                output.method_45421(AWCoreItems.CATAPULT_TURRET_STAND_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.CATAPULT_TURRET_STAND_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.CATAPULT_TURRET_STAND_IRON.get());
                output.method_45421(AWCoreItems.CATAPULT_TURRET_STAND_STEEL.get());
                output.method_45421(AWCoreItems.CATAPULT_STAND_FIXED.get());
                output.method_45421(AWCoreItems.CATAPULT_STAND_FIXED_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.CATAPULT_STAND_FIXED_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.CATAPULT_STAND_FIXED_IRON.get());
                output.method_45421(AWCoreItems.CATAPULT_STAND_FIXED_STEEL.get());
                output.method_45421(AWCoreItems.CATAPULT_BOAT.get());
                output.method_45421(AWCoreItems.CATAPULT_BOAT_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.CATAPULT_BOAT_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.CATAPULT_BOAT_IRON.get());
                output.method_45421(AWCoreItems.CATAPULT_BOAT_STEEL.get());
                output.method_45421(AWCoreItems.TRANSPORT_BOAT.get());
                output.method_45421(AWCoreItems.TRANSPORT_BOAT_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.TRANSPORT_BOAT_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.TRANSPORT_BOAT_IRON.get());
                output.method_45421(AWCoreItems.TRANSPORT_BOAT_STEEL.get());
                output.method_45421(AWCoreItems.CANNON_TURRET_STAND.get());
                output.method_45421(AWCoreItems.CANNON_TURRET_STAND_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.CANNON_TURRET_STAND_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.CANNON_TURRET_STAND_IRON.get());
                output.method_45421(AWCoreItems.CANNON_TURRET_STAND_STEEL.get());
                output.method_45421(AWCoreItems.CANNON_STAND_FIXED.get());
                output.method_45421(AWCoreItems.CANNON_STAND_FIXED_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.CANNON_STAND_FIXED_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.CANNON_STAND_FIXED_IRON.get());
                output.method_45421(AWCoreItems.CANNON_STAND_FIXED_STEEL.get());
                output.method_45421(AWCoreItems.CANNON_MOBILE.get());
                output.method_45421(AWCoreItems.CANNON_MOBILE_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.CANNON_MOBILE_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.CANNON_MOBILE_IRON.get());
                output.method_45421(AWCoreItems.CANNON_MOBILE_STEEL.get());
                output.method_45421(AWCoreItems.BATTERING_RAM.get());
                output.method_45421(AWCoreItems.BATTERING_RAM_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.BATTERING_RAM_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.BATTERING_RAM_IRON.get());
                output.method_45421(AWCoreItems.BATTERING_RAM_STEEL.get());
                output.method_45421(AWCoreItems.HWACHA.get());
                output.method_45421(AWCoreItems.HWACHA_IRON_BAND_1.get());
                output.method_45421(AWCoreItems.HWACHA_IRON_BAND_2.get());
                output.method_45421(AWCoreItems.HWACHA_IRON.get());
                output.method_45421(AWCoreItems.HWACHA_STEEL.get());
                // After the vehicles come, in order: charges, casings, components, material
                // grades, armor, upgrades, then ammunition.
                output.method_45421(AWCoreItems.FLAME_CHARGE.get());
                output.method_45421(AWCoreItems.EXPLOSIVE_CHARGE.get());
                output.method_45421(AWCoreItems.ROCKET_CHARGE.get());
                output.method_45421(AWCoreItems.CLUSTER_CHARGE.get());
                output.method_45421(AWCoreItems.NAPALM_CHARGE.get());
                output.method_45421(AWCoreItems.CLAY_CASING.get());
                output.method_45421(AWCoreItems.IRON_CASING.get());
                output.method_45421(AWCoreItems.MOBILITY_UNIT.get());
                output.method_45421(AWCoreItems.TURRET_COMPONENTS.get());
                output.method_45421(AWCoreItems.TORSION_UNIT.get());
                output.method_45421(AWCoreItems.COUNTER_WEIGHT_UNIT.get());
                output.method_45421(AWCoreItems.POWDER_CASE.get());
                output.method_45421(AWCoreItems.EQUIPMENT_BAY.get());
                output.method_45421(AWCoreItems.ROUGH_WOOD.get());
                output.method_45421(AWCoreItems.TREATED_WOOD.get());
                output.method_45421(AWCoreItems.IRONSHOD_WOOD.get());
                output.method_45421(AWCoreItems.IRON_CORE_WOOD.get());
                output.method_45421(AWCoreItems.ROUGH_IRON.get());
                output.method_45421(AWCoreItems.FINE_IRON.get());
                output.method_45421(AWCoreItems.TEMPERED_IRON.get());
                output.method_45421(AWCoreItems.MINOR_ALLOY.get());
                output.method_45421(AWCoreItems.MAJOR_ALLOY.get());
                output.method_45421(AWCoreItems.ARMOR_STONE.get());
                output.method_45421(AWCoreItems.ARMOR_IRON.get());
                output.method_45421(AWCoreItems.ARMOR_OBSIDIAN.get());
                output.method_45421(AWCoreItems.VEHICLE_UPGRADE_SPEED.get());
                output.method_45421(AWCoreItems.VEHICLE_UPGRADE_AIM.get());
                output.method_45421(AWCoreItems.VEHICLE_UPGRADE_RELOAD.get());
                output.method_45421(AWCoreItems.VEHICLE_UPGRADE_POWER.get());
                output.method_45421(AWCoreItems.VEHICLE_UPGRADE_TURRET_PITCH.get());
                output.method_45421(AWCoreItems.VEHICLE_UPGRADE_PITCH_UP.get());
                output.method_45421(AWCoreItems.VEHICLE_UPGRADE_PITCH_DOWN.get());
                // The stone, flame, pebble, cluster, explosive, high explosive and napalm shots
                // use the suffixes 10, 15, 30 and 45. Each type is listed with its four suffixes
                // together.
                output.method_45421(AWCoreItems.AMMO_STONE_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_STONE_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_STONE_SHOT_30.get());
                output.method_45421(AWCoreItems.AMMO_STONE_SHOT_45.get());
                output.method_45421(AWCoreItems.AMMO_FLAME_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_FLAME_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_FLAME_SHOT_30.get());
                output.method_45421(AWCoreItems.AMMO_FLAME_SHOT_45.get());
                output.method_45421(AWCoreItems.AMMO_PEBBLE_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_PEBBLE_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_PEBBLE_SHOT_30.get());
                output.method_45421(AWCoreItems.AMMO_PEBBLE_SHOT_45.get());
                output.method_45421(AWCoreItems.AMMO_CLUSTER_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_CLUSTER_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_CLUSTER_SHOT_30.get());
                output.method_45421(AWCoreItems.AMMO_CLUSTER_SHOT_45.get());
                output.method_45421(AWCoreItems.AMMO_EXPLOSIVE_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_EXPLOSIVE_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_EXPLOSIVE_SHOT_30.get());
                output.method_45421(AWCoreItems.AMMO_EXPLOSIVE_SHOT_45.get());
                output.method_45421(AWCoreItems.AMMO_HIGH_EXPLOSIVE_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_HIGH_EXPLOSIVE_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_HIGH_EXPLOSIVE_SHOT_30.get());
                output.method_45421(AWCoreItems.AMMO_HIGH_EXPLOSIVE_SHOT_45.get());
                output.method_45421(AWCoreItems.AMMO_NAPALM_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_NAPALM_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_NAPALM_SHOT_30.get());
                output.method_45421(AWCoreItems.AMMO_NAPALM_SHOT_45.get());
                // Bolts and rockets have no numbered variants, only one entry per kind.
                output.method_45421(AWCoreItems.AMMO_BALLISTA_BOLT.get());
                output.method_45421(AWCoreItems.AMMO_BALLISTA_BOLT_IRON.get());
                output.method_45421(AWCoreItems.AMMO_BALLISTA_BOLT_FLAME.get());
                output.method_45421(AWCoreItems.AMMO_BALLISTA_BOLT_EXPLOSIVE.get());
                output.method_45421(AWCoreItems.AMMO_HWACHA_ROCKET.get());
                output.method_45421(AWCoreItems.AMMO_HWACHA_ROCKET_FLAME.get());
                output.method_45421(AWCoreItems.AMMO_HWACHA_ROCKET_EXPLOSIVE.get());
                output.method_45421(AWCoreItems.AMMO_HWACHA_ROCKET_AIRBURST.get());
                // The iron, grape and canister shots use the suffixes 5, 10, 15 and 25, not the
                // 10/15/30/45 set used above.
                output.method_45421(AWCoreItems.AMMO_IRON_SHOT_5.get());
                output.method_45421(AWCoreItems.AMMO_IRON_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_IRON_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_IRON_SHOT_25.get());
                output.method_45421(AWCoreItems.AMMO_GRAPE_SHOT_5.get());
                output.method_45421(AWCoreItems.AMMO_GRAPE_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_GRAPE_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_GRAPE_SHOT_25.get());
                output.method_45421(AWCoreItems.AMMO_CANISTER_SHOT_5.get());
                output.method_45421(AWCoreItems.AMMO_CANISTER_SHOT_10.get());
                output.method_45421(AWCoreItems.AMMO_CANISTER_SHOT_15.get());
                output.method_45421(AWCoreItems.AMMO_CANISTER_SHOT_25.get());
            })
            .method_47324());

    public static final RegistryObject<class_1761> NPC = REGISTER.register("npc", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.ancientwarfare.npc"))
            .method_47320(NpcSpawnerItem::createWorker)
            .method_47317((parameters, output) -> {
                // The batons run wooden, stone, iron, gold, diamond. The weapons and shields below
                // follow a similar material order, with extra variants at the end of some
                // families.
                output.method_45421(AWCoreItems.WOODEN_COMMAND_BATON.get());
                output.method_45421(AWCoreItems.STONE_COMMAND_BATON.get());
                output.method_45421(AWCoreItems.IRON_COMMAND_BATON.get());
                output.method_45421(AWCoreItems.GOLD_COMMAND_BATON.get());
                output.method_45421(AWCoreItems.DIAMOND_COMMAND_BATON.get());
                output.method_45421(AWCoreBlocks.TOWN_HALL.get());
                output.method_45421(AWCoreItems.WORK_ORDER.get());
                output.method_45421(AWCoreItems.ROUTING_ORDER.get());
                output.method_45421(AWCoreItems.TRADE_ORDER.get());
                output.method_45421(AWCoreItems.UPKEEP_ORDER.get());
                output.method_45421(AWCoreItems.COMBAT_ORDER.get());
                output.method_45421(AWCoreItems.WOODEN_SPEAR.get());
                output.method_45421(AWCoreItems.STONE_SPEAR.get());
                output.method_45421(AWCoreItems.IRON_SPEAR.get());
                output.method_45421(AWCoreItems.GOLDEN_SPEAR.get());
                output.method_45421(AWCoreItems.DIAMOND_SPEAR.get());
                // Only spears have the obsidian and ice variants; the other weapon families stop
                // at diamond.
                output.method_45421(AWCoreItems.OBSIDIAN_SPEAR.get());
                output.method_45421(AWCoreItems.ICE_SPEAR.get());
                output.method_45421(AWCoreItems.WOODEN_HALBERD.get());
                output.method_45421(AWCoreItems.STONE_HALBERD.get());
                output.method_45421(AWCoreItems.IRON_HALBERD.get());
                output.method_45421(AWCoreItems.GOLDEN_HALBERD.get());
                output.method_45421(AWCoreItems.DIAMOND_HALBERD.get());
                output.method_45421(AWCoreItems.WOODEN_LANCE.get());
                output.method_45421(AWCoreItems.STONE_LANCE.get());
                output.method_45421(AWCoreItems.IRON_LANCE.get());
                output.method_45421(AWCoreItems.GOLDEN_LANCE.get());
                output.method_45421(AWCoreItems.DIAMOND_LANCE.get());
                output.method_45421(AWCoreItems.WOODEN_CLEAVER.get());
                output.method_45421(AWCoreItems.STONE_CLEAVER.get());
                output.method_45421(AWCoreItems.IRON_CLEAVER.get());
                output.method_45421(AWCoreItems.GOLDEN_CLEAVER.get());
                output.method_45421(AWCoreItems.DIAMOND_CLEAVER.get());
                output.method_45421(AWCoreItems.SICKLE.get());
                output.method_45421(AWCoreItems.PITCHFORK.get());
                output.method_45421(AWCoreItems.SCYTHE.get());
                output.method_45421(AWCoreItems.DEATH_SCYTHE.get());
                output.method_45421(AWCoreItems.GIANT_CLUB.get());
                output.method_45421(AWCoreItems.MACUAHUITL.get());
                output.method_45421(AWCoreItems.WOODEN_SHIELD.get());
                output.method_45421(AWCoreItems.STONE_SHIELD.get());
                output.method_45421(AWCoreItems.IRON_SHIELD.get());
                output.method_45421(AWCoreItems.GOLD_SHIELD.get());
                output.method_45421(AWCoreItems.DIAMOND_SHIELD.get());
                // The named shield variants follow the five plain material shields.
                output.method_45421(AWCoreItems.SHIELD_TRIBAL_1.get());
                output.method_45421(AWCoreItems.SHIELD_TRIBAL_2.get());
                output.method_45421(AWCoreItems.SHIELD_ROUND_1.get());
                output.method_45421(AWCoreItems.SHIELD_ROUND_2.get());
                output.method_45421(AWCoreItems.SHIELD_ROUND_3.get());
                output.method_45421(AWCoreItems.SHIELD_ROUND_4.get());
                output.method_45421(AWCoreItems.SHIELD_ROUND_5.get());
                output.method_45421(AWCoreItems.SHIELD_ROUND_6.get());
                output.method_45421(AWCoreItems.SHIELD_WITCHBANE_1.get());
                output.method_45421(AWCoreItems.SHIELD_WITCHBANE_2.get());
                output.method_45421(AWCoreItems.SHIELD_BUFFLOKA.get());
                // One coin per CoinMetal constant, in declaration order. Adding or reordering
                // constants extends or reorders this run with no change here.
                for (CoinMetal metal : CoinMetal.values()) {
                    output.method_45420(CoinItem.create(metal));
                }
                output.method_45421(AWCoreItems.FOOD_BUNDLE.get());
                // One instrument per BardInstrumentType constant, in declaration order, just as
                // the coins above follow CoinMetal.
                for (BardInstrumentType type : BardInstrumentType.values()) {
                    output.method_45420(BardInstrumentItem.create(type));
                }
                // The seven fixed spawner kinds come first, each from its own factory. The
                // per-faction stacks follow after them.
                output.method_45420(NpcSpawnerItem.createWorker());
                output.method_45420(NpcSpawnerItem.createCombat());
                output.method_45420(NpcSpawnerItem.createCourier());
                output.method_45420(NpcSpawnerItem.createTrader());
                output.method_45420(NpcSpawnerItem.createBard());
                output.method_45420(NpcSpawnerItem.createPriest());
                output.method_45420(NpcSpawnerItem.createSiegeEngineer());
                // Faction spawner stacks are added exactly as returned, in the iteration order of
                // createFactionCreativeStacks(). Unlike the protection flags, they are not sorted
                // here.
                for (class_1799 stack : NpcSpawnerItem.createFactionCreativeStacks()) {
                    output.method_45420(stack);
                }
            })
            .method_47324());

    public static final RegistryObject<class_1761> AUTOMATION = REGISTER.register("automation", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.ancientwarfare.automation"))
            .method_47320(() -> AWCoreBlocks.CROP_FARM.get().method_8389().method_7854())
            .method_47317((parameters, output) -> {
                // The farms come first, then warehouse parts, torque transport, generators,
                // worksite upgrades, and finally the flywheel pieces.
                output.method_45421(AWCoreBlocks.CROP_FARM.get());
                output.method_45421(AWCoreBlocks.ANIMAL_FARM.get());
                output.method_45421(AWCoreBlocks.TREE_FARM.get());
                output.method_45421(AWCoreBlocks.FISH_FARM.get());
                output.method_45421(AWCoreBlocks.FRUIT_FARM.get());
                output.method_45421(AWCoreBlocks.QUARRY.get());
                output.method_45421(AWCoreBlocks.WAREHOUSE_CONTROL.get());
                output.method_45421(AWCoreBlocks.WAREHOUSE_STORAGE_SMALL.get());
                output.method_45421(AWCoreBlocks.WAREHOUSE_STORAGE_MEDIUM.get());
                output.method_45421(AWCoreBlocks.WAREHOUSE_STORAGE_LARGE.get());
                output.method_45421(AWCoreBlocks.WAREHOUSE_INTERFACE.get());
                output.method_45421(AWCoreBlocks.WAREHOUSE_CRAFTING.get());
                output.method_45421(AWCoreBlocks.AUTO_CRAFTING.get());
                output.method_45421(AWCoreBlocks.WAREHOUSE_STOCK_VIEWER.get());
                output.method_45421(AWCoreBlocks.WAREHOUSE_STOCK_LINKER.get());
                output.method_45421(AWCoreBlocks.TORQUE_SHAFT_LIGHT.get());
                output.method_45421(AWCoreBlocks.TORQUE_SHAFT_MEDIUM.get());
                output.method_45421(AWCoreBlocks.TORQUE_SHAFT_HEAVY.get());
                output.method_45421(AWCoreBlocks.TORQUE_JUNCTION_LIGHT.get());
                output.method_45421(AWCoreBlocks.TORQUE_JUNCTION_MEDIUM.get());
                output.method_45421(AWCoreBlocks.TORQUE_JUNCTION_HEAVY.get());
                output.method_45421(AWCoreBlocks.TORQUE_DISTRIBUTOR_LIGHT.get());
                output.method_45421(AWCoreBlocks.TORQUE_DISTRIBUTOR_MEDIUM.get());
                output.method_45421(AWCoreBlocks.TORQUE_DISTRIBUTOR_HEAVY.get());
                output.method_45421(AWCoreBlocks.HAND_CRANKED_GENERATOR.get());
                output.method_45421(AWCoreBlocks.STIRLING_GENERATOR.get());
                output.method_45421(AWCoreBlocks.WATERWHEEL_GENERATOR.get());
                output.method_45421(AWCoreBlocks.WINDMILL_GENERATOR.get());
                output.method_45421(AWCoreBlocks.WINDMILL_BLADE.get());
                output.method_45421(AWCoreBlocks.CHUNK_LOADER_SIMPLE.get());
                // The worksite upgrades come from AWCoreItems, although the entries around them in
                // this tab are blocks.
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_SIZE_MEDIUM.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_SIZE_LARGE.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_QUARRY_MEDIUM.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_QUARRY_LARGE.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_ENCHANTED_TOOLS_1.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_ENCHANTED_TOOLS_2.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_TOOL_QUALITY_1.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_TOOL_QUALITY_2.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_TOOL_QUALITY_3.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_BASIC_CHUNK_LOADER.get());
                output.method_45421(AWCoreItems.WORKSITE_UPGRADE_QUARRY_CHUNK_LOADER.get());
                // The flywheel parts come after the upgrades, not next to the other torque blocks,
                // so placement in this list decides where they show.
                output.method_45421(AWCoreBlocks.FLYWHEEL_CONTROLLER_LIGHT.get());
                output.method_45421(AWCoreBlocks.FLYWHEEL_CONTROLLER_MEDIUM.get());
                output.method_45421(AWCoreBlocks.FLYWHEEL_CONTROLLER_HEAVY.get());
                output.method_45421(AWCoreBlocks.FLYWHEEL_STORAGE_LIGHT.get());
                output.method_45421(AWCoreBlocks.FLYWHEEL_STORAGE_MEDIUM.get());
                output.method_45421(AWCoreBlocks.FLYWHEEL_STORAGE_HEAVY.get());
            })
            .method_47324());

    public static final RegistryObject<class_1761> STRUCTURE = REGISTER.register("structure", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.ancientwarfare.structure"))
            .method_47320(() -> AWCoreBlocks.SCISSOR_SEAT.get().method_8389().method_7854())
            .method_47317((parameters, output) -> {
                // The scanner appears twice on purpose: first the AWCoreItems entry, then the
                // AWCoreBlocks one.
                output.method_45421(AWCoreItems.STRUCTURE_SCANNER.get());
                output.method_45421(AWCoreBlocks.STRUCTURE_SCANNER_BLOCK.get());
                output.method_45421(AWCoreBlocks.DRAFTING_STATION.get());
                output.method_45421(AWCoreBlocks.STRUCTURE_BUILDER_TICKED.get());
                output.method_45421(AWCoreBlocks.SCISSOR_SEAT.get());
                output.method_45421(AWCoreBlocks.TRIBAL_STOOL.get());
                output.method_45421(AWCoreBlocks.WOODEN_THRONE.get());
                output.method_45421(AWCoreBlocks.GOLDEN_IDOL.get());
                output.method_45421(AWCoreBlocks.GOLDEN_THRONE.get());
                output.method_45421(AWCoreBlocks.ORC_TOTEM_1.get());
                output.method_45421(AWCoreBlocks.ORC_TOTEM_2.get());
                output.method_45421(AWCoreBlocks.ORC_TOTEM_2_LIT.get());
                output.method_45421(AWCoreBlocks.GOBLIN_TOTEM_1.get());
                output.method_45421(AWCoreBlocks.GOBLIN_TOTEM_2.get());
                output.method_45421(AWCoreBlocks.GOBLIN_TOTEM_2_LIT.get());
                output.method_45421(AWCoreBlocks.IRON_CAGE.get());
                output.method_45421(AWCoreBlocks.GIBBET.get());
                output.method_45421(AWCoreBlocks.WOODEN_POST.get());
                output.method_45421(AWCoreBlocks.STOOL.get());
                output.method_45421(AWCoreBlocks.TABLE.get());
                output.method_45421(AWCoreBlocks.CHAIR.get());
                output.method_45421(AWCoreBlocks.BENCH.get());
                output.method_45421(AWCoreBlocks.TRIBAL_CHAIR.get());
                output.method_45421(AWCoreBlocks.ALTAR_LECTERN.get());
                output.method_45421(AWCoreBlocks.ALTAR_SUN.get());
                output.method_45421(AWCoreBlocks.FIRE_PIT.get());
                output.method_45421(AWCoreBlocks.FIRE_PIT_LOG.get());
                output.method_45421(AWCoreBlocks.FIRE_PIT_SQUARE.get());
                output.method_45421(AWCoreBlocks.BRAZIER_FLAME.get());
                output.method_45421(AWCoreBlocks.BRAZIER_EMBER.get());
                // Sizes run 8, 16, 24 and so on up to 64, which is eight steps. Each step emits
                // all four metals before moving to the next size, so the 32 stacks are grouped by
                // size, not by metal: copper 8, silver 8, gold 8, ancient 8, then copper 16, and
                // so on. Swapping the loop and the metal lines would regroup the tab by metal.
                for (int size = 8; size <= 64; size += 8) {
                    // Each registry object is cast to CoinStackBlock inside the lambda. If one of
                    // these four holds another block type, the ClassCastException comes when the
                    // tab contents are built, not when the block is registered.
                    output.method_45420(((CoinStackBlock) AWCoreBlocks.COIN_STACK_COPPER.get()).stackItem(size));
                    output.method_45420(((CoinStackBlock) AWCoreBlocks.COIN_STACK_SILVER.get()).stackItem(size));
                    output.method_45420(((CoinStackBlock) AWCoreBlocks.COIN_STACK_GOLD.get()).stackItem(size));
                    output.method_45420(((CoinStackBlock) AWCoreBlocks.COIN_STACK_ANCIENT.get()).stackItem(size));
                }
                output.method_45421(AWCoreBlocks.STRETCHING_RACK.get());
                output.method_45421(AWCoreBlocks.GRAVESTONE_1.get());
                output.method_45421(AWCoreBlocks.GRAVESTONE_2.get());
                output.method_45421(AWCoreBlocks.GRAVESTONE_3.get());
                output.method_45421(AWCoreBlocks.GRAVESTONE_4.get());
                output.method_45421(AWCoreBlocks.GRAVESTONE_5.get());
                output.method_45421(AWCoreBlocks.GRAVESTONE_6.get());
                output.method_45421(AWCoreBlocks.GRAVESTONE_7.get());
                output.method_45421(AWCoreBlocks.GRAVESTONE_8.get());
                output.method_45421(AWCoreBlocks.ALTAR_SHORT_CLOTH.get());
                output.method_45421(AWCoreBlocks.ALTAR_LONG_CLOTH.get());
                output.method_45421(AWCoreBlocks.ALTAR_CANDLE.get());
                output.method_45421(AWCoreBlocks.STAKE.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_BASE.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_MID.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_MID_ALT.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_TOP.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_WINGS.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_IRMINSUL_BASE.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_IRMINSUL_MID.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_IRMINSUL_TOP.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_IRMINSUL_SIDE.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_ELEPHANT_BODY.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_ELEPHANT_LEFT.get());
                output.method_45421(AWCoreBlocks.TOTEM_PART_ELEPHANT_RIGHT.get());
                output.method_45421(AWCoreBlocks.XOLTEC_IDOL_BODY_LEFT.get());
                output.method_45421(AWCoreBlocks.XOLTEC_IDOL_BODY_RIGHT.get());
                output.method_45421(AWCoreBlocks.XOLTEC_IDOL_HEAD_LEFT.get());
                output.method_45421(AWCoreBlocks.XOLTEC_IDOL_HEAD_RIGHT.get());
                output.method_45421(AWCoreBlocks.LOOT_BASKET.get());
                output.method_45421(AWCoreBlocks.URN.get());
                output.method_45421(AWCoreBlocks.WOODEN_COFFIN.get());
                output.method_45421(AWCoreBlocks.STONE_COFFIN.get());
                output.method_45421(AWCoreBlocks.ADVANCED_LOOT_CHEST.get());
                output.method_45421(AWCoreBlocks.ADVANCED_SPAWNER.get());
                // Faction names are sorted into natural order before flags are emitted, so flag
                // order does not depend on the iteration order of factionNames(). Every flag stack
                // is made from the one PROTECTION_FLAG block and differs only by the faction
                // passed to create().
                FactionRegistry.factionNames().stream().sorted().forEach(faction ->
                        output.method_45420(ProtectionFlagBlockItem.create(AWCoreBlocks.PROTECTION_FLAG.get(), faction)));
                output.method_45421(AWCoreItems.GATE_SPAWNER.get());
                output.method_45421(AWCoreItems.GATE_SPAWNER_IRON.get());
                output.method_45421(AWCoreItems.GATE_SPAWNER_SINGLE_WOOD.get());
                output.method_45421(AWCoreItems.GATE_SPAWNER_SINGLE_IRON.get());
                output.method_45421(AWCoreItems.GATE_SPAWNER_DOUBLE_WOOD.get());
                output.method_45421(AWCoreItems.GATE_SPAWNER_DOUBLE_IRON.get());
                output.method_45421(AWCoreItems.GATE_SPAWNER_DRAWBRIDGE.get());
            })
            .method_47324());

    /**
     * The registry path "aws_templates" and the translation key suffix match here, but they are
     * separate literals.
     */
    public static final RegistryObject<class_1761> AWS_TEMPLATES = REGISTER.register("aws_templates", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.ancientwarfare.aws_templates"))
            .method_47320(() -> AwsTemplateBlockItem.create(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get(), AwsTemplateIndex.defaultTemplate()))
            .method_47317((parameters, output) -> {
                // The list is fetched once and reused, so the emptiness check and the loop below
                // work on the same list object.
                List<String> templates = AwsTemplateIndex.allTemplates();
                // Without templates this tab would have no entries, so the bare block is added in
                // their place. Once at least one template exists the bare block is left out, and
                // only one stack per template name appears, in the order allTemplates() returns
                // them.
                if (templates.isEmpty()) {
                    output.method_45421(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get());
                }
                for (String template : templates) {
                    output.method_45420(AwsTemplateBlockItem.create(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get(), template));
                }
            })
            .method_47324());

    public static final RegistryObject<class_1761> AWT_TOWNS = REGISTER.register("awt_towns", () -> FabricItemGroup.builder()
            .method_47321(class_2561.method_43471("itemGroup.ancientwarfare.awt_towns"))
            .method_47320(() -> AwtTownBlockItem.create(AWCoreBlocks.AWT_TOWN_MARKER.get(), AwtTemplateIndex.defaultTemplate()))
            .method_47317((parameters, output) -> {
                List<String> templates = AwtTemplateIndex.allTemplates();
                // Same fallback as the structure-template tab: the bare marker block is added only
                // when AwtTemplateIndex lists no templates. Otherwise each template name gets its
                // own stack and the bare block is left out.
                if (templates.isEmpty()) {
                    output.method_45421(AWCoreBlocks.AWT_TOWN_MARKER.get());
                }
                for (String template : templates) {
                    output.method_45420(AwtTownBlockItem.create(AWCoreBlocks.AWT_TOWN_MARKER.get(), template));
                }
            })
            .method_47324());

    /**
     * No instances are made; the class only holds the static tab registrations.
     */
    private AWCoreCreativeTabs() {}
}
