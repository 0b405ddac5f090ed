/*
 * Registers seven creative-mode tabs through one shared DeferredRegister, each defined by a
 * supplier that the register stores and runs later. Every supplier calls FabricItemGroup.builder()
 * and passes four things in turn: a Component built from an "itemGroup.ancientwarfare." key to
 * m_257941_, an icon supplier to m_257737_, and a lambda that fills an output to m_257501_; it
 * then finishes with m_257652_. The contents lambdas mostly read fixed registry objects from
 * AWCoreItems and AWCoreBlocks. They also walk research goals, enum constants, faction data and
 * two template indexes at the moment a tab's entries are built. All get() calls on those registry
 * objects sit inside lambdas, so loading this class reads none of them, but those registries must
 * be filled before any icon or contents are produced.
 */
package net.lanriren.ancientwarfare.fabric.generated.init;

import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.chat.Component;
import net.minecraft.core.registries.Registries;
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
    public static final DeferredRegister<CreativeModeTab> REGISTER = DeferredRegister.create(Registries.f_279569_, "ancientwarfare");

    /**
     * This lambda, like the others passed to m_257501_, runs when the tab contents are built,
     * not when this class loads. Registries read inside it reflect their state at that moment. The
     * registry path "core" and the translation key are separate literals, so renaming one leaves
     * the other unchanged.
     */
    public static final RegistryObject<CreativeModeTab> CORE = REGISTER.register("core", () -> FabricItemGroup.builder()
            .m_257941_(Component.m_237115_("itemGroup.ancientwarfare.core"))
            .m_257737_(() -> AWCoreItems.MANUAL.get().m_7968_())
            .m_257501_((parameters, output) -> {
                // The icon supplier above reads this same MANUAL object, so the tab's icon item is
                // also its first entry. These three go to m_246326_ as registered objects, while
                // the research notes and backpacks below are ItemStacks built by factory methods
                // and go to m_246342_ instead.
                output.m_246326_(AWCoreItems.MANUAL.get());
                output.m_246326_(AWCoreItems.INFO_TOOL.get());
                output.m_246326_(AWCoreItems.RESEARCH_BOOK.get());
                // One research note per goal, in the order ResearchRegistry.all() yields them. If
                // the registry is empty, no notes are added and the fixed entries around this loop
                // still appear.
                for (ResearchGoal goal : ResearchRegistry.all()) {
                    // Only goal.id() reaches the factory, so nothing else on the goal affects the
                    // stack emitted here.
                    output.m_246342_(ResearchNoteItem.create(goal.id()));
                }
                // Levels 0 to 3 inclusive give four backpacks. The upper bound is written here and
                // not read from BackpackItem, so adding a level means changing this loop.
                for (int level = 0; level <= 3; level++) {
                    // Trace: level takes the values 0, 1, 2 and 3, emitting BackpackItem.create(0)
                    // through create(3), and the loop stops when level reaches 4. The int passed
                    // in is the only thing that differs between the four stacks.
                    output.m_246342_(BackpackItem.create(level));
                }
                // The steel ingot sits between the backpacks and the tools. The quills and the
                // hammers that follow each run wooden, stone, iron, gold, diamond, five entries
                // per family, the same material order the batons use in the NPC tab.
                output.m_246326_(AWCoreItems.STEEL_INGOT.get());
                output.m_246326_(AWCoreItems.WOODEN_QUILL.get());
                output.m_246326_(AWCoreItems.STONE_QUILL.get());
                output.m_246326_(AWCoreItems.IRON_QUILL.get());
                output.m_246326_(AWCoreItems.GOLD_QUILL.get());
                output.m_246326_(AWCoreItems.DIAMOND_QUILL.get());
                output.m_246326_(AWCoreItems.WOODEN_HAMMER.get());
                output.m_246326_(AWCoreItems.STONE_HAMMER.get());
                output.m_246326_(AWCoreItems.IRON_HAMMER.get());
                output.m_246326_(AWCoreItems.GOLD_HAMMER.get());
                output.m_246326_(AWCoreItems.DIAMOND_HAMMER.get());
                // Blocks from AWCoreBlocks are passed straight to m_246326_ alongside
                // AWCoreItems entries, so both kinds of registry object mix freely in this list.
                output.m_246326_(AWCoreBlocks.ENGINEERING_STATION.get());
                // The mailbox and research station complete a run of three blocks that interrupts
                // the item entries, which resume with the gears.
                output.m_246326_(AWCoreBlocks.MAILBOX.get());
                output.m_246326_(AWCoreBlocks.RESEARCH_STATION.get());
                // Gears, shafts and bearings each come in wooden, iron and steel grades, listed
                // part by part, giving nine entries that close the core tab with STEEL_BEARINGS.
                output.m_246326_(AWCoreItems.WOODEN_GEAR.get());
                output.m_246326_(AWCoreItems.IRON_GEAR.get());
                output.m_246326_(AWCoreItems.STEEL_GEAR.get());
                output.m_246326_(AWCoreItems.WOODEN_SHAFT.get());
                output.m_246326_(AWCoreItems.IRON_SHAFT.get());
                output.m_246326_(AWCoreItems.STEEL_SHAFT.get());
                output.m_246326_(AWCoreItems.WOODEN_BEARINGS.get());
                output.m_246326_(AWCoreItems.IRON_BEARINGS.get());
                output.m_246326_(AWCoreItems.STEEL_BEARINGS.get());
            })
            .m_257652_());

    /**
     * Tab registered under the path "vehicles". Its icon supplier reads CHEST_PUSHCART the same
     * way the core tab reads MANUAL, and that push cart is also the first entry below. Every entry
     * in this tab is a registered AWCoreItems object passed to m_246326_, with no factory-built
     * stacks and no loops. The tab's contents are therefore fixed by these lines alone and do not
     * depend on any registry or index read at build time.
     */
    public static final RegistryObject<CreativeModeTab> VEHICLES = REGISTER.register("vehicles", () -> FabricItemGroup.builder()
            .m_257941_(Component.m_237115_("itemGroup.ancientwarfare.vehicles"))
            .m_257737_(() -> AWCoreItems.CHEST_PUSHCART.get().m_7968_())
            .m_257501_((parameters, output) -> {
                // Every vehicle family is listed as five consecutive entries: base, IRON_BAND_1,
                // IRON_BAND_2, IRON, STEEL. A new family or tier has to be written out by hand in
                // the same pattern to keep that grouping.
                output.m_246326_(AWCoreItems.CHEST_PUSHCART.get());
                // With 21 families of five, this run holds 105 entries, starting with the push
                // cart family and ending with HWACHA_STEEL. Adding a sixth tier would mean 21 new
                // lines, one placed inside each family.
                output.m_246326_(AWCoreItems.CHEST_PUSHCART_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.CHEST_PUSHCART_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.CHEST_PUSHCART_IRON.get());
                output.m_246326_(AWCoreItems.CHEST_PUSHCART_STEEL.get());
                // The ballista families come in a row of five: mobile, mobile fixed, boat, turret
                // stand, then stand fixed.
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE.get());
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE_IRON.get());
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE_STEEL.get());
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE_FIXED.get());
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE_FIXED_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE_FIXED_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE_FIXED_IRON.get());
                output.m_246326_(AWCoreItems.BALLISTA_MOBILE_FIXED_STEEL.get());
                output.m_246326_(AWCoreItems.BALLISTA_BOAT.get());
                output.m_246326_(AWCoreItems.BALLISTA_BOAT_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.BALLISTA_BOAT_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.BALLISTA_BOAT_IRON.get());
                output.m_246326_(AWCoreItems.BALLISTA_BOAT_STEEL.get());
                output.m_246326_(AWCoreItems.BALLISTA_TURRET_STAND.get());
                output.m_246326_(AWCoreItems.BALLISTA_TURRET_STAND_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.BALLISTA_TURRET_STAND_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.BALLISTA_TURRET_STAND_IRON.get());
                output.m_246326_(AWCoreItems.BALLISTA_TURRET_STAND_STEEL.get());
                output.m_246326_(AWCoreItems.BALLISTA_STAND_FIXED.get());
                output.m_246326_(AWCoreItems.BALLISTA_STAND_FIXED_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.BALLISTA_STAND_FIXED_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.BALLISTA_STAND_FIXED_IRON.get());
                output.m_246326_(AWCoreItems.BALLISTA_STAND_FIXED_STEEL.get());
                // The catapult families are split. Mobile and mobile fixed sit here, while the
                // catapult turret stand, stand fixed and boat families come only after the four
                // trebuchet families.
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE.get());
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE_IRON.get());
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE_STEEL.get());
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE_FIXED.get());
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE_FIXED_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE_FIXED_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE_FIXED_IRON.get());
                output.m_246326_(AWCoreItems.CATAPULT_MOBILE_FIXED_STEEL.get());
                // Four trebuchet families follow: mobile, fixed, turret, then GIANT_TREBUCHET,
                // which uses a different name prefix but the same five tiers.
                output.m_246326_(AWCoreItems.TREBUCHET_MOBILE.get());
                output.m_246326_(AWCoreItems.TREBUCHET_MOBILE_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.TREBUCHET_MOBILE_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.TREBUCHET_MOBILE_IRON.get());
                output.m_246326_(AWCoreItems.TREBUCHET_MOBILE_STEEL.get());
                output.m_246326_(AWCoreItems.TREBUCHET_FIXED.get());
                output.m_246326_(AWCoreItems.TREBUCHET_FIXED_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.TREBUCHET_FIXED_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.TREBUCHET_FIXED_IRON.get());
                output.m_246326_(AWCoreItems.TREBUCHET_FIXED_STEEL.get());
                output.m_246326_(AWCoreItems.TREBUCHET_TURRET.get());
                output.m_246326_(AWCoreItems.TREBUCHET_TURRET_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.TREBUCHET_TURRET_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.TREBUCHET_TURRET_IRON.get());
                output.m_246326_(AWCoreItems.TREBUCHET_TURRET_STEEL.get());
                output.m_246326_(AWCoreItems.GIANT_TREBUCHET.get());
                output.m_246326_(AWCoreItems.GIANT_TREBUCHET_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.GIANT_TREBUCHET_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.GIANT_TREBUCHET_IRON.get());
                output.m_246326_(AWCoreItems.GIANT_TREBUCHET_STEEL.get());
                output.m_246326_(AWCoreItems.CATAPULT_TURRET_STAND.get());
                output.m_246326_(AWCoreItems.CATAPULT_TURRET_STAND_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.CATAPULT_TURRET_STAND_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.CATAPULT_TURRET_STAND_IRON.get());
                output.m_246326_(AWCoreItems.CATAPULT_TURRET_STAND_STEEL.get());
                output.m_246326_(AWCoreItems.CATAPULT_STAND_FIXED.get());
                output.m_246326_(AWCoreItems.CATAPULT_STAND_FIXED_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.CATAPULT_STAND_FIXED_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.CATAPULT_STAND_FIXED_IRON.get());
                output.m_246326_(AWCoreItems.CATAPULT_STAND_FIXED_STEEL.get());
                output.m_246326_(AWCoreItems.CATAPULT_BOAT.get());
                output.m_246326_(AWCoreItems.CATAPULT_BOAT_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.CATAPULT_BOAT_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.CATAPULT_BOAT_IRON.get());
                output.m_246326_(AWCoreItems.CATAPULT_BOAT_STEEL.get());
                output.m_246326_(AWCoreItems.TRANSPORT_BOAT.get());
                output.m_246326_(AWCoreItems.TRANSPORT_BOAT_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.TRANSPORT_BOAT_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.TRANSPORT_BOAT_IRON.get());
                output.m_246326_(AWCoreItems.TRANSPORT_BOAT_STEEL.get());
                // The cannon families run turret stand, stand fixed, then mobile, which is the
                // reverse of the ballista order, where mobile comes first.
                output.m_246326_(AWCoreItems.CANNON_TURRET_STAND.get());
                output.m_246326_(AWCoreItems.CANNON_TURRET_STAND_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.CANNON_TURRET_STAND_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.CANNON_TURRET_STAND_IRON.get());
                output.m_246326_(AWCoreItems.CANNON_TURRET_STAND_STEEL.get());
                output.m_246326_(AWCoreItems.CANNON_STAND_FIXED.get());
                output.m_246326_(AWCoreItems.CANNON_STAND_FIXED_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.CANNON_STAND_FIXED_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.CANNON_STAND_FIXED_IRON.get());
                output.m_246326_(AWCoreItems.CANNON_STAND_FIXED_STEEL.get());
                output.m_246326_(AWCoreItems.CANNON_MOBILE.get());
                output.m_246326_(AWCoreItems.CANNON_MOBILE_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.CANNON_MOBILE_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.CANNON_MOBILE_IRON.get());
                output.m_246326_(AWCoreItems.CANNON_MOBILE_STEEL.get());
                // Battering ram and hwacha close the vehicle run. The hwacha rockets listed later
                // in this tab are tied to these entries only by name, not by any code here.
                output.m_246326_(AWCoreItems.BATTERING_RAM.get());
                output.m_246326_(AWCoreItems.BATTERING_RAM_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.BATTERING_RAM_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.BATTERING_RAM_IRON.get());
                output.m_246326_(AWCoreItems.BATTERING_RAM_STEEL.get());
                output.m_246326_(AWCoreItems.HWACHA.get());
                output.m_246326_(AWCoreItems.HWACHA_IRON_BAND_1.get());
                output.m_246326_(AWCoreItems.HWACHA_IRON_BAND_2.get());
                output.m_246326_(AWCoreItems.HWACHA_IRON.get());
                output.m_246326_(AWCoreItems.HWACHA_STEEL.get());
                // After the vehicles come, in order: charges, casings, components, material
                // grades, armor, upgrades, then ammunition.
                output.m_246326_(AWCoreItems.FLAME_CHARGE.get());
                // Five charges come first, explosive second and napalm last, followed by the clay
                // and iron casings.
                output.m_246326_(AWCoreItems.EXPLOSIVE_CHARGE.get());
                output.m_246326_(AWCoreItems.ROCKET_CHARGE.get());
                output.m_246326_(AWCoreItems.CLUSTER_CHARGE.get());
                output.m_246326_(AWCoreItems.NAPALM_CHARGE.get());
                output.m_246326_(AWCoreItems.CLAY_CASING.get());
                output.m_246326_(AWCoreItems.IRON_CASING.get());
                // Six component entries run from MOBILITY_UNIT to EQUIPMENT_BAY before the
                // material grades begin.
                output.m_246326_(AWCoreItems.MOBILITY_UNIT.get());
                output.m_246326_(AWCoreItems.TURRET_COMPONENTS.get());
                output.m_246326_(AWCoreItems.TORSION_UNIT.get());
                output.m_246326_(AWCoreItems.COUNTER_WEIGHT_UNIT.get());
                output.m_246326_(AWCoreItems.POWDER_CASE.get());
                output.m_246326_(AWCoreItems.EQUIPMENT_BAY.get());
                // The material grades list four wood grades, ROUGH_WOOD to IRON_CORE_WOOD, then
                // three iron grades, ROUGH_IRON to TEMPERED_IRON, then the two alloys, minor
                // before major.
                output.m_246326_(AWCoreItems.ROUGH_WOOD.get());
                output.m_246326_(AWCoreItems.TREATED_WOOD.get());
                output.m_246326_(AWCoreItems.IRONSHOD_WOOD.get());
                output.m_246326_(AWCoreItems.IRON_CORE_WOOD.get());
                output.m_246326_(AWCoreItems.ROUGH_IRON.get());
                output.m_246326_(AWCoreItems.FINE_IRON.get());
                output.m_246326_(AWCoreItems.TEMPERED_IRON.get());
                output.m_246326_(AWCoreItems.MINOR_ALLOY.get());
                output.m_246326_(AWCoreItems.MAJOR_ALLOY.get());
                // Three armor entries follow (stone, iron, obsidian), then seven vehicle upgrades
                // from speed to pitch down.
                output.m_246326_(AWCoreItems.ARMOR_STONE.get());
                output.m_246326_(AWCoreItems.ARMOR_IRON.get());
                output.m_246326_(AWCoreItems.ARMOR_OBSIDIAN.get());
                output.m_246326_(AWCoreItems.VEHICLE_UPGRADE_SPEED.get());
                output.m_246326_(AWCoreItems.VEHICLE_UPGRADE_AIM.get());
                output.m_246326_(AWCoreItems.VEHICLE_UPGRADE_RELOAD.get());
                output.m_246326_(AWCoreItems.VEHICLE_UPGRADE_POWER.get());
                output.m_246326_(AWCoreItems.VEHICLE_UPGRADE_TURRET_PITCH.get());
                output.m_246326_(AWCoreItems.VEHICLE_UPGRADE_PITCH_UP.get());
                output.m_246326_(AWCoreItems.VEHICLE_UPGRADE_PITCH_DOWN.get());
                // The stone, flame, pebble, cluster, explosive, high explosive and napalm shots
                // use the suffixes 10, 15, 30 and 45. Each type is listed with its four suffixes
                // together.
                output.m_246326_(AWCoreItems.AMMO_STONE_SHOT_10.get());
                // Seven shot types times four suffixes give 28 consecutive entries, stone first
                // and napalm last.
                output.m_246326_(AWCoreItems.AMMO_STONE_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_STONE_SHOT_30.get());
                output.m_246326_(AWCoreItems.AMMO_STONE_SHOT_45.get());
                output.m_246326_(AWCoreItems.AMMO_FLAME_SHOT_10.get());
                output.m_246326_(AWCoreItems.AMMO_FLAME_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_FLAME_SHOT_30.get());
                output.m_246326_(AWCoreItems.AMMO_FLAME_SHOT_45.get());
                output.m_246326_(AWCoreItems.AMMO_PEBBLE_SHOT_10.get());
                output.m_246326_(AWCoreItems.AMMO_PEBBLE_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_PEBBLE_SHOT_30.get());
                output.m_246326_(AWCoreItems.AMMO_PEBBLE_SHOT_45.get());
                output.m_246326_(AWCoreItems.AMMO_CLUSTER_SHOT_10.get());
                output.m_246326_(AWCoreItems.AMMO_CLUSTER_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_CLUSTER_SHOT_30.get());
                output.m_246326_(AWCoreItems.AMMO_CLUSTER_SHOT_45.get());
                output.m_246326_(AWCoreItems.AMMO_EXPLOSIVE_SHOT_10.get());
                output.m_246326_(AWCoreItems.AMMO_EXPLOSIVE_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_EXPLOSIVE_SHOT_30.get());
                output.m_246326_(AWCoreItems.AMMO_EXPLOSIVE_SHOT_45.get());
                output.m_246326_(AWCoreItems.AMMO_HIGH_EXPLOSIVE_SHOT_10.get());
                output.m_246326_(AWCoreItems.AMMO_HIGH_EXPLOSIVE_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_HIGH_EXPLOSIVE_SHOT_30.get());
                output.m_246326_(AWCoreItems.AMMO_HIGH_EXPLOSIVE_SHOT_45.get());
                output.m_246326_(AWCoreItems.AMMO_NAPALM_SHOT_10.get());
                output.m_246326_(AWCoreItems.AMMO_NAPALM_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_NAPALM_SHOT_30.get());
                output.m_246326_(AWCoreItems.AMMO_NAPALM_SHOT_45.get());
                // Bolts and rockets have no numbered variants, only one entry per kind.
                output.m_246326_(AWCoreItems.AMMO_BALLISTA_BOLT.get());
                // Four ballista bolts come first (plain, iron, flame, explosive), then four hwacha
                // rockets (plain, flame, explosive, airburst).
                output.m_246326_(AWCoreItems.AMMO_BALLISTA_BOLT_IRON.get());
                output.m_246326_(AWCoreItems.AMMO_BALLISTA_BOLT_FLAME.get());
                output.m_246326_(AWCoreItems.AMMO_BALLISTA_BOLT_EXPLOSIVE.get());
                output.m_246326_(AWCoreItems.AMMO_HWACHA_ROCKET.get());
                output.m_246326_(AWCoreItems.AMMO_HWACHA_ROCKET_FLAME.get());
                output.m_246326_(AWCoreItems.AMMO_HWACHA_ROCKET_EXPLOSIVE.get());
                output.m_246326_(AWCoreItems.AMMO_HWACHA_ROCKET_AIRBURST.get());
                // The iron, grape and canister shots use the suffixes 5, 10, 15 and 25, not the
                // 10/15/30/45 set used above.
                output.m_246326_(AWCoreItems.AMMO_IRON_SHOT_5.get());
                // Three shot types times four suffixes give the final 12 entries of this tab, so
                // AMMO_CANISTER_SHOT_25 is the last entry the vehicle tab emits.
                output.m_246326_(AWCoreItems.AMMO_IRON_SHOT_10.get());
                output.m_246326_(AWCoreItems.AMMO_IRON_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_IRON_SHOT_25.get());
                output.m_246326_(AWCoreItems.AMMO_GRAPE_SHOT_5.get());
                output.m_246326_(AWCoreItems.AMMO_GRAPE_SHOT_10.get());
                output.m_246326_(AWCoreItems.AMMO_GRAPE_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_GRAPE_SHOT_25.get());
                output.m_246326_(AWCoreItems.AMMO_CANISTER_SHOT_5.get());
                output.m_246326_(AWCoreItems.AMMO_CANISTER_SHOT_10.get());
                output.m_246326_(AWCoreItems.AMMO_CANISTER_SHOT_15.get());
                output.m_246326_(AWCoreItems.AMMO_CANISTER_SHOT_25.get());
            })
            .m_257652_());

    /**
     * Tab registered under the path "npc". Its icon supplier is the method reference
     * NpcSpawnerItem::createWorker, where every other tab uses a lambda. That is the same factory
     * that makes the first fixed spawner entry further down. Registered objects passed to
     * m_246326_ fill the first part of the list. From the coins onward, entries are factory-built
     * stacks passed to m_246342_, with FOOD_BUNDLE the one registered object among them.
     */
    public static final RegistryObject<CreativeModeTab> NPC = REGISTER.register("npc", () -> FabricItemGroup.builder()
            .m_257941_(Component.m_237115_("itemGroup.ancientwarfare.npc"))
            .m_257737_(NpcSpawnerItem::createWorker)
            .m_257501_((parameters, output) -> {
                // The batons run wooden, stone, iron, gold, diamond. The weapons and shields below
                // follow a similar material order, with extra variants at the end of some
                // families.
                output.m_246326_(AWCoreItems.WOODEN_COMMAND_BATON.get());
                output.m_246326_(AWCoreItems.STONE_COMMAND_BATON.get());
                output.m_246326_(AWCoreItems.IRON_COMMAND_BATON.get());
                output.m_246326_(AWCoreItems.GOLD_COMMAND_BATON.get());
                output.m_246326_(AWCoreItems.DIAMOND_COMMAND_BATON.get());
                // The town hall is the only AWCoreBlocks entry in this tab. It sits between the
                // five batons and the five order items.
                output.m_246326_(AWCoreBlocks.TOWN_HALL.get());
                // Five order items (work, routing, trade, upkeep, combat) come before the weapon
                // families.
                output.m_246326_(AWCoreItems.WORK_ORDER.get());
                output.m_246326_(AWCoreItems.ROUTING_ORDER.get());
                output.m_246326_(AWCoreItems.TRADE_ORDER.get());
                output.m_246326_(AWCoreItems.UPKEEP_ORDER.get());
                output.m_246326_(AWCoreItems.COMBAT_ORDER.get());
                // Spears, halberds, lances and cleavers each run wooden, stone, iron, golden,
                // diamond. The weapon names use GOLDEN, while batons and shields use GOLD, so a
                // search on one spelling misses the other.
                output.m_246326_(AWCoreItems.WOODEN_SPEAR.get());
                output.m_246326_(AWCoreItems.STONE_SPEAR.get());
                output.m_246326_(AWCoreItems.IRON_SPEAR.get());
                output.m_246326_(AWCoreItems.GOLDEN_SPEAR.get());
                output.m_246326_(AWCoreItems.DIAMOND_SPEAR.get());
                // Only spears have the obsidian and ice variants; the other weapon families stop
                // at diamond.
                output.m_246326_(AWCoreItems.OBSIDIAN_SPEAR.get());
                output.m_246326_(AWCoreItems.ICE_SPEAR.get());
                output.m_246326_(AWCoreItems.WOODEN_HALBERD.get());
                output.m_246326_(AWCoreItems.STONE_HALBERD.get());
                output.m_246326_(AWCoreItems.IRON_HALBERD.get());
                output.m_246326_(AWCoreItems.GOLDEN_HALBERD.get());
                output.m_246326_(AWCoreItems.DIAMOND_HALBERD.get());
                output.m_246326_(AWCoreItems.WOODEN_LANCE.get());
                output.m_246326_(AWCoreItems.STONE_LANCE.get());
                output.m_246326_(AWCoreItems.IRON_LANCE.get());
                output.m_246326_(AWCoreItems.GOLDEN_LANCE.get());
                output.m_246326_(AWCoreItems.DIAMOND_LANCE.get());
                output.m_246326_(AWCoreItems.WOODEN_CLEAVER.get());
                output.m_246326_(AWCoreItems.STONE_CLEAVER.get());
                output.m_246326_(AWCoreItems.IRON_CLEAVER.get());
                output.m_246326_(AWCoreItems.GOLDEN_CLEAVER.get());
                output.m_246326_(AWCoreItems.DIAMOND_CLEAVER.get());
                // Six single weapons with no material series, SICKLE through MACUAHUITL, sit
                // between the cleavers and the shields.
                output.m_246326_(AWCoreItems.SICKLE.get());
                output.m_246326_(AWCoreItems.PITCHFORK.get());
                output.m_246326_(AWCoreItems.SCYTHE.get());
                output.m_246326_(AWCoreItems.DEATH_SCYTHE.get());
                output.m_246326_(AWCoreItems.GIANT_CLUB.get());
                output.m_246326_(AWCoreItems.MACUAHUITL.get());
                // The five plain shields run wooden to diamond and use the GOLD spelling, as the
                // batons do.
                output.m_246326_(AWCoreItems.WOODEN_SHIELD.get());
                output.m_246326_(AWCoreItems.STONE_SHIELD.get());
                output.m_246326_(AWCoreItems.IRON_SHIELD.get());
                output.m_246326_(AWCoreItems.GOLD_SHIELD.get());
                output.m_246326_(AWCoreItems.DIAMOND_SHIELD.get());
                // The named shield variants follow the five plain material shields.
                output.m_246326_(AWCoreItems.SHIELD_TRIBAL_1.get());
                // Counting from the first tribal shield, the named run holds eleven entries: two
                // tribal, six round, two witchbane, and SHIELD_BUFFLOKA last.
                output.m_246326_(AWCoreItems.SHIELD_TRIBAL_2.get());
                output.m_246326_(AWCoreItems.SHIELD_ROUND_1.get());
                output.m_246326_(AWCoreItems.SHIELD_ROUND_2.get());
                output.m_246326_(AWCoreItems.SHIELD_ROUND_3.get());
                output.m_246326_(AWCoreItems.SHIELD_ROUND_4.get());
                output.m_246326_(AWCoreItems.SHIELD_ROUND_5.get());
                output.m_246326_(AWCoreItems.SHIELD_ROUND_6.get());
                output.m_246326_(AWCoreItems.SHIELD_WITCHBANE_1.get());
                output.m_246326_(AWCoreItems.SHIELD_WITCHBANE_2.get());
                output.m_246326_(AWCoreItems.SHIELD_BUFFLOKA.get());
                // One coin per CoinMetal constant, in declaration order. Adding or reordering
                // constants extends or reorders this run with no change here.
                for (CoinMetal metal : CoinMetal.values()) {
                    // Each stack is built by CoinItem.create from the constant alone, so the coin
                    // stacks differ only by metal. If CoinMetal had no constants, the loop would
                    // add nothing and FOOD_BUNDLE would follow the named shields directly.
                    output.m_246342_(CoinItem.create(metal));
                }
                // FOOD_BUNDLE is a registered object, so it goes to m_246326_ and separates the
                // two factory-built runs on either side of it.
                output.m_246326_(AWCoreItems.FOOD_BUNDLE.get());
                // One instrument per BardInstrumentType constant, in declaration order, just as
                // the coins above follow CoinMetal.
                for (BardInstrumentType type : BardInstrumentType.values()) {
                    // If BardInstrumentType had no constants, this loop would add nothing and the
                    // fixed spawners would follow FOOD_BUNDLE directly.
                    output.m_246342_(BardInstrumentItem.create(type));
                }
                // The seven fixed spawner kinds come first, each from its own factory. The
                // per-faction stacks follow after them.
                output.m_246342_(NpcSpawnerItem.createWorker());
                // The order is worker, combat, courier, trader, bard, priest, siege engineer, and
                // moving a call moves its entry. Only the worker factory also feeds this tab's
                // icon.
                output.m_246342_(NpcSpawnerItem.createCombat());
                output.m_246342_(NpcSpawnerItem.createCourier());
                output.m_246342_(NpcSpawnerItem.createTrader());
                output.m_246342_(NpcSpawnerItem.createBard());
                output.m_246342_(NpcSpawnerItem.createPriest());
                output.m_246342_(NpcSpawnerItem.createSiegeEngineer());
                // Faction spawner stacks are added exactly as returned, in the iteration order of
                // createFactionCreativeStacks(). Unlike the protection flags, they are not sorted
                // here.
                for (ItemStack stack : NpcSpawnerItem.createFactionCreativeStacks()) {
                    // If createFactionCreativeStacks() returns nothing, the siege engineer spawner
                    // stays the last entry of this tab.
                    output.m_246342_(stack);
                }
            })
            .m_257652_());

    /**
     * Tab registered under the path "automation". Its icon reads CROP_FARM from AWCoreBlocks and
     * calls m_5456_ before m_7968_, whereas the item-based icons of the core and vehicle tabs call
     * m_7968_ directly. CROP_FARM is also the first entry of this list.
     */
    public static final RegistryObject<CreativeModeTab> AUTOMATION = REGISTER.register("automation", () -> FabricItemGroup.builder()
            .m_257941_(Component.m_237115_("itemGroup.ancientwarfare.automation"))
            .m_257737_(() -> AWCoreBlocks.CROP_FARM.get().m_5456_().m_7968_())
            .m_257501_((parameters, output) -> {
                // The farms come first, then warehouse parts, torque transport, generators,
                // worksite upgrades, and finally the flywheel pieces.
                output.m_246326_(AWCoreBlocks.CROP_FARM.get());
                // Five farms and then the quarry make six work-site blocks before the warehouse
                // group.
                output.m_246326_(AWCoreBlocks.ANIMAL_FARM.get());
                output.m_246326_(AWCoreBlocks.TREE_FARM.get());
                output.m_246326_(AWCoreBlocks.FISH_FARM.get());
                output.m_246326_(AWCoreBlocks.FRUIT_FARM.get());
                output.m_246326_(AWCoreBlocks.QUARRY.get());
                // The warehouse group lists the control block, three storage sizes from small to
                // large, then interface, crafting, AUTO_CRAFTING, stock viewer and stock linker.
                // AUTO_CRAFTING has no WAREHOUSE prefix but still sits inside this run.
                output.m_246326_(AWCoreBlocks.WAREHOUSE_CONTROL.get());
                output.m_246326_(AWCoreBlocks.WAREHOUSE_STORAGE_SMALL.get());
                output.m_246326_(AWCoreBlocks.WAREHOUSE_STORAGE_MEDIUM.get());
                output.m_246326_(AWCoreBlocks.WAREHOUSE_STORAGE_LARGE.get());
                output.m_246326_(AWCoreBlocks.WAREHOUSE_INTERFACE.get());
                output.m_246326_(AWCoreBlocks.WAREHOUSE_CRAFTING.get());
                output.m_246326_(AWCoreBlocks.AUTO_CRAFTING.get());
                output.m_246326_(AWCoreBlocks.WAREHOUSE_STOCK_VIEWER.get());
                output.m_246326_(AWCoreBlocks.WAREHOUSE_STOCK_LINKER.get());
                // Torque transport is grouped by part and then by weight. Three shafts, three
                // junctions and three distributors each run light, medium, heavy, nine entries in
                // all.
                output.m_246326_(AWCoreBlocks.TORQUE_SHAFT_LIGHT.get());
                output.m_246326_(AWCoreBlocks.TORQUE_SHAFT_MEDIUM.get());
                output.m_246326_(AWCoreBlocks.TORQUE_SHAFT_HEAVY.get());
                output.m_246326_(AWCoreBlocks.TORQUE_JUNCTION_LIGHT.get());
                output.m_246326_(AWCoreBlocks.TORQUE_JUNCTION_MEDIUM.get());
                output.m_246326_(AWCoreBlocks.TORQUE_JUNCTION_HEAVY.get());
                output.m_246326_(AWCoreBlocks.TORQUE_DISTRIBUTOR_LIGHT.get());
                output.m_246326_(AWCoreBlocks.TORQUE_DISTRIBUTOR_MEDIUM.get());
                output.m_246326_(AWCoreBlocks.TORQUE_DISTRIBUTOR_HEAVY.get());
                // Four generators follow, with WINDMILL_BLADE listed right after the windmill
                // generator. CHUNK_LOADER_SIMPLE closes the block run before the upgrade items.
                output.m_246326_(AWCoreBlocks.HAND_CRANKED_GENERATOR.get());
                output.m_246326_(AWCoreBlocks.STIRLING_GENERATOR.get());
                output.m_246326_(AWCoreBlocks.WATERWHEEL_GENERATOR.get());
                output.m_246326_(AWCoreBlocks.WINDMILL_GENERATOR.get());
                output.m_246326_(AWCoreBlocks.WINDMILL_BLADE.get());
                output.m_246326_(AWCoreBlocks.CHUNK_LOADER_SIMPLE.get());
                // The worksite upgrades come from AWCoreItems, although the entries around them in
                // this tab are blocks.
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_SIZE_MEDIUM.get());
                // Eleven upgrades follow: two size, two quarry size, two enchanted tools, three
                // tool quality, then the basic and quarry chunk-loader upgrades.
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_SIZE_LARGE.get());
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_QUARRY_MEDIUM.get());
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_QUARRY_LARGE.get());
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_ENCHANTED_TOOLS_1.get());
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_ENCHANTED_TOOLS_2.get());
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_TOOL_QUALITY_1.get());
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_TOOL_QUALITY_2.get());
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_TOOL_QUALITY_3.get());
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_BASIC_CHUNK_LOADER.get());
                output.m_246326_(AWCoreItems.WORKSITE_UPGRADE_QUARRY_CHUNK_LOADER.get());
                // The flywheel parts come after the upgrades, not next to the other torque blocks,
                // so placement in this list decides where they show.
                output.m_246326_(AWCoreBlocks.FLYWHEEL_CONTROLLER_LIGHT.get());
                // Three flywheel controllers run light to heavy, then three storage blocks do the
                // same, so FLYWHEEL_STORAGE_HEAVY is this tab's last entry.
                output.m_246326_(AWCoreBlocks.FLYWHEEL_CONTROLLER_MEDIUM.get());
                output.m_246326_(AWCoreBlocks.FLYWHEEL_CONTROLLER_HEAVY.get());
                output.m_246326_(AWCoreBlocks.FLYWHEEL_STORAGE_LIGHT.get());
                output.m_246326_(AWCoreBlocks.FLYWHEEL_STORAGE_MEDIUM.get());
                output.m_246326_(AWCoreBlocks.FLYWHEEL_STORAGE_HEAVY.get());
            })
            .m_257652_());

    /**
     * Tab registered under the path "structure". Its icon uses the same m_5456_-then-m_7968_ chain
     * on SCISSOR_SEAT that the automation tab uses on CROP_FARM. Unlike there, SCISSOR_SEAT is the
     * fifth entry of the list, not the first. The contents combine fixed registered objects, a
     * nested size-and-metal loop of coin stacks, sorted faction flags, and gate spawner items from
     * AWCoreItems.
     */
    public static final RegistryObject<CreativeModeTab> STRUCTURE = REGISTER.register("structure", () -> FabricItemGroup.builder()
            .m_257941_(Component.m_237115_("itemGroup.ancientwarfare.structure"))
            .m_257737_(() -> AWCoreBlocks.SCISSOR_SEAT.get().m_5456_().m_7968_())
            .m_257501_((parameters, output) -> {
                // The scanner appears twice on purpose: first the AWCoreItems entry, then the
                // AWCoreBlocks one.
                output.m_246326_(AWCoreItems.STRUCTURE_SCANNER.get());
                output.m_246326_(AWCoreBlocks.STRUCTURE_SCANNER_BLOCK.get());
                // After the two scanner entries come the drafting station and
                // STRUCTURE_BUILDER_TICKED, then decorative blocks, starting with the seats and
                // thrones.
                output.m_246326_(AWCoreBlocks.DRAFTING_STATION.get());
                output.m_246326_(AWCoreBlocks.STRUCTURE_BUILDER_TICKED.get());
                output.m_246326_(AWCoreBlocks.SCISSOR_SEAT.get());
                output.m_246326_(AWCoreBlocks.TRIBAL_STOOL.get());
                output.m_246326_(AWCoreBlocks.WOODEN_THRONE.get());
                output.m_246326_(AWCoreBlocks.GOLDEN_IDOL.get());
                output.m_246326_(AWCoreBlocks.GOLDEN_THRONE.get());
                // The orc and goblin totems each list 1, 2 and a LIT form of 2. No LIT form of 1
                // is added here.
                output.m_246326_(AWCoreBlocks.ORC_TOTEM_1.get());
                output.m_246326_(AWCoreBlocks.ORC_TOTEM_2.get());
                output.m_246326_(AWCoreBlocks.ORC_TOTEM_2_LIT.get());
                output.m_246326_(AWCoreBlocks.GOBLIN_TOTEM_1.get());
                output.m_246326_(AWCoreBlocks.GOBLIN_TOTEM_2.get());
                output.m_246326_(AWCoreBlocks.GOBLIN_TOTEM_2_LIT.get());
                // IRON_CAGE through BRAZIER_EMBER are the fixed entries before the coin-stack
                // loop. That loop reads only the four COIN_STACK blocks.
                output.m_246326_(AWCoreBlocks.IRON_CAGE.get());
                output.m_246326_(AWCoreBlocks.GIBBET.get());
                output.m_246326_(AWCoreBlocks.WOODEN_POST.get());
                output.m_246326_(AWCoreBlocks.STOOL.get());
                output.m_246326_(AWCoreBlocks.TABLE.get());
                output.m_246326_(AWCoreBlocks.CHAIR.get());
                output.m_246326_(AWCoreBlocks.BENCH.get());
                output.m_246326_(AWCoreBlocks.TRIBAL_CHAIR.get());
                output.m_246326_(AWCoreBlocks.ALTAR_LECTERN.get());
                output.m_246326_(AWCoreBlocks.ALTAR_SUN.get());
                output.m_246326_(AWCoreBlocks.FIRE_PIT.get());
                output.m_246326_(AWCoreBlocks.FIRE_PIT_LOG.get());
                output.m_246326_(AWCoreBlocks.FIRE_PIT_SQUARE.get());
                output.m_246326_(AWCoreBlocks.BRAZIER_FLAME.get());
                output.m_246326_(AWCoreBlocks.BRAZIER_EMBER.get());
                // Sizes run 8, 16, 24 and so on up to 64, which is eight steps. Each step emits
                // all four metals before moving to the next size, so the 32 stacks are grouped by
                // size, not by metal: copper 8, silver 8, gold 8, ancient 8, then copper 16, and
                // so on. Swapping the loop and the metal lines would regroup the tab by metal.
                for (int size = 8; size <= 64; size += 8) {
                    // Each registry object is cast to CoinStackBlock inside the lambda. If one of
                    // these four holds another block type, the ClassCastException comes when the
                    // tab contents are built, not when the block is registered.
                    output.m_246342_(((CoinStackBlock) AWCoreBlocks.COIN_STACK_COPPER.get()).stackItem(size));
                    output.m_246342_(((CoinStackBlock) AWCoreBlocks.COIN_STACK_SILVER.get()).stackItem(size));
                    output.m_246342_(((CoinStackBlock) AWCoreBlocks.COIN_STACK_GOLD.get()).stackItem(size));
                    output.m_246342_(((CoinStackBlock) AWCoreBlocks.COIN_STACK_ANCIENT.get()).stackItem(size));
                }
                // After the loop ends, the fixed entries resume with STRETCHING_RACK, and the
                // eight gravestones run 1 to 8 in numeric order.
                output.m_246326_(AWCoreBlocks.STRETCHING_RACK.get());
                output.m_246326_(AWCoreBlocks.GRAVESTONE_1.get());
                output.m_246326_(AWCoreBlocks.GRAVESTONE_2.get());
                output.m_246326_(AWCoreBlocks.GRAVESTONE_3.get());
                output.m_246326_(AWCoreBlocks.GRAVESTONE_4.get());
                output.m_246326_(AWCoreBlocks.GRAVESTONE_5.get());
                output.m_246326_(AWCoreBlocks.GRAVESTONE_6.get());
                output.m_246326_(AWCoreBlocks.GRAVESTONE_7.get());
                output.m_246326_(AWCoreBlocks.GRAVESTONE_8.get());
                // The altar cloths and candle come next, then the stake. The totem parts are
                // grouped by style: base, mid, mid alt, top and wings, then four IRMINSUL parts,
                // then three elephant parts.
                output.m_246326_(AWCoreBlocks.ALTAR_SHORT_CLOTH.get());
                output.m_246326_(AWCoreBlocks.ALTAR_LONG_CLOTH.get());
                output.m_246326_(AWCoreBlocks.ALTAR_CANDLE.get());
                output.m_246326_(AWCoreBlocks.STAKE.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_BASE.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_MID.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_MID_ALT.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_TOP.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_WINGS.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_IRMINSUL_BASE.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_IRMINSUL_MID.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_IRMINSUL_TOP.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_IRMINSUL_SIDE.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_ELEPHANT_BODY.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_ELEPHANT_LEFT.get());
                output.m_246326_(AWCoreBlocks.TOTEM_PART_ELEPHANT_RIGHT.get());
                // Four XOLTEC idol parts follow, body before head, with left before right in each
                // pair.
                output.m_246326_(AWCoreBlocks.XOLTEC_IDOL_BODY_LEFT.get());
                output.m_246326_(AWCoreBlocks.XOLTEC_IDOL_BODY_RIGHT.get());
                output.m_246326_(AWCoreBlocks.XOLTEC_IDOL_HEAD_LEFT.get());
                output.m_246326_(AWCoreBlocks.XOLTEC_IDOL_HEAD_RIGHT.get());
                // Containers and the advanced spawner end the fixed block run that comes before
                // the faction flags.
                output.m_246326_(AWCoreBlocks.LOOT_BASKET.get());
                output.m_246326_(AWCoreBlocks.URN.get());
                output.m_246326_(AWCoreBlocks.WOODEN_COFFIN.get());
                output.m_246326_(AWCoreBlocks.STONE_COFFIN.get());
                output.m_246326_(AWCoreBlocks.ADVANCED_LOOT_CHEST.get());
                output.m_246326_(AWCoreBlocks.ADVANCED_SPAWNER.get());
                // Faction names are sorted into natural order before flags are emitted, so flag
                // order does not depend on the iteration order of factionNames(). Every flag stack
                // is made from the one PROTECTION_FLAG block and differs only by the faction
                // passed to create().
                FactionRegistry.factionNames().stream().sorted().forEach(faction ->
                        output.m_246342_(ProtectionFlagBlockItem.create(AWCoreBlocks.PROTECTION_FLAG.get(), faction)));
                // The seven gate spawners are AWCoreItems entries placed after the flags, and
                // GATE_SPAWNER_DRAWBRIDGE is this tab's last entry. If factionNames() is empty,
                // they follow ADVANCED_SPAWNER directly.
                output.m_246326_(AWCoreItems.GATE_SPAWNER.get());
                output.m_246326_(AWCoreItems.GATE_SPAWNER_IRON.get());
                output.m_246326_(AWCoreItems.GATE_SPAWNER_SINGLE_WOOD.get());
                output.m_246326_(AWCoreItems.GATE_SPAWNER_SINGLE_IRON.get());
                output.m_246326_(AWCoreItems.GATE_SPAWNER_DOUBLE_WOOD.get());
                output.m_246326_(AWCoreItems.GATE_SPAWNER_DOUBLE_IRON.get());
                output.m_246326_(AWCoreItems.GATE_SPAWNER_DRAWBRIDGE.get());
            })
            .m_257652_());

    /**
     * The registry path "aws_templates" and the translation key suffix match here, but they are
     * separate literals.
     */
    public static final RegistryObject<CreativeModeTab> AWS_TEMPLATES = REGISTER.register("aws_templates", () -> FabricItemGroup.builder()
            .m_257941_(Component.m_237115_("itemGroup.ancientwarfare.aws_templates"))
            .m_257737_(() -> AwsTemplateBlockItem.create(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get(), AwsTemplateIndex.defaultTemplate()))
            .m_257501_((parameters, output) -> {
                // The list is fetched once and reused, so the emptiness check and the loop below
                // work on the same list object.
                List<String> templates = AwsTemplateIndex.allTemplates();
                // Without templates this tab would have no entries, so the bare block is added in
                // their place. Once at least one template exists the bare block is left out, and
                // only one stack per template name appears, in the order allTemplates() returns
                // them.
                if (templates.isEmpty()) {
                    // In this branch the block goes to m_246326_ as a registered object. The loop
                    // below instead builds template stacks, so one build never contains both kinds
                    // of entry.
                    output.m_246326_(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get());
                }
                for (String template : templates) {
                    // Every template stack wraps the same UNDEAD_CEMETERY_FILL_SKULL_1 block and
                    // differs only by template name. The icon above uses defaultTemplate(), read
                    // separately, so it does not depend on what allTemplates() returns.
                    output.m_246342_(AwsTemplateBlockItem.create(AWCoreBlocks.UNDEAD_CEMETERY_FILL_SKULL_1.get(), template));
                }
            })
            .m_257652_());

    /**
     * Tab registered under the path "awt_towns". It is built the same way as the
     * structure-template tab, but over AwtTemplateIndex and the AWT_TOWN_MARKER block. Its icon
     * also comes from a separate defaultTemplate() call rather than from the list that fills the
     * tab.
     */
    public static final RegistryObject<CreativeModeTab> AWT_TOWNS = REGISTER.register("awt_towns", () -> FabricItemGroup.builder()
            .m_257941_(Component.m_237115_("itemGroup.ancientwarfare.awt_towns"))
            .m_257737_(() -> AwtTownBlockItem.create(AWCoreBlocks.AWT_TOWN_MARKER.get(), AwtTemplateIndex.defaultTemplate()))
            .m_257501_((parameters, output) -> {
                // Example: if allTemplates() returns two names, the tab holds exactly two marker
                // stacks and no bare block. If it returns none, the tab holds only the bare marker
                // block.
                List<String> templates = AwtTemplateIndex.allTemplates();
                // Same fallback as the structure-template tab: the bare marker block is added only
                // when AwtTemplateIndex lists no templates. Otherwise each template name gets its
                // own stack and the bare block is left out.
                if (templates.isEmpty()) {
                    output.m_246326_(AWCoreBlocks.AWT_TOWN_MARKER.get());
                }
                for (String template : templates) {
                    // Each stack pairs the one marker block with a single template name. These
                    // stacks are the last entries this class emits.
                    output.m_246342_(AwtTownBlockItem.create(AWCoreBlocks.AWT_TOWN_MARKER.get(), template));
                }
            })
            .m_257652_());

    /**
     * No instances are made; the class only holds the static tab registrations.
     */
    private AWCoreCreativeTabs() {}
}
