package net.lanriren.ancientwarfare.fabric.generated.init;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.compat.IronsSpellbooksCompat;
import net.lanriren.ancientwarfare.core.entity.BallistaBoatEntity;
import net.lanriren.ancientwarfare.core.entity.BallistaBoltEntity;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;
import net.lanriren.ancientwarfare.core.entity.BallistaStandFixedEntity;
import net.lanriren.ancientwarfare.core.entity.BallistaTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.BatteringRamEntity;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CannonShotEntity;
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultBoatEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultShotEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.CourierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionArcherEliteNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionArcherNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionBardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionCavalryNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionCivilianFemaleNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionCivilianMaleNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionLeaderEliteNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionLeaderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionMountedArcherNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionPriestNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSiegeEngineerNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSoldierEliteNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSoldierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSpellcasterNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionTraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.entity.GiantTrebuchetEntity;
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;
import net.lanriren.ancientwarfare.core.entity.HwachaRocketEntity;
import net.lanriren.ancientwarfare.core.entity.PriestNpcEntity;
import net.lanriren.ancientwarfare.core.entity.SiegeEngineerNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TransportBoatEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetFixedEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetMobileEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetTurretEntity;
import net.lanriren.ancientwarfare.core.entity.WorkerNpcEntity;

/**
 * Holds one static RegistryObject per entity type of the mod, and all of them are created while
 * this class initializes. None becomes a registry entry until REGISTER is attached to an event bus
 * and the entity-type registry event has run. Calling get() on any field before then fails.
 */
public final class AWCoreEntityTypes {
    /**
     * Every name below is registered under the "ancientwarfare" namespace and must be unique
     * within this register. Saved entities store this id, so renaming an entry stops entities
     * saved under the old id from mapping to this type.
     */
    public static final DeferredRegister<class_1299<?>> REGISTER = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ancientwarfare");

    /**
     * The machines and projectiles repeat one chain: category class_1311.field_17715, a
     * method_27300 value of 1, and a method_27299 value of 10 unless noted. The path given to
     * register is written a second time inside AWCoreIds.id(...). The two strings are identical in
     * every entry, and changing only one makes method_5905 receive an id built from a different
     * path than the registry name. The lambda runs only when the register fires, so the
     * constructor reference and the chain are evaluated then, not when this class loads.
     */
    public static final RegistryObject<class_1299<ChestPushcartEntity>> CHEST_PUSHCART = REGISTER.register("chest_pushcart",
            () -> class_1299.class_1300.method_5903(ChestPushcartEntity::new, class_1311.field_17715)
                    .method_17687(2.7f, 1.8f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("chest_pushcart").toString()));

    public static final RegistryObject<class_1299<BallistaMobileEntity>> BALLISTA_MOBILE = REGISTER.register("ballista_mobile",
            () -> class_1299.class_1300.method_5903(BallistaMobileEntity::new, class_1311.field_17715)
                    .method_17687(2.7f, 1.4f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("ballista_mobile").toString()));

    public static final RegistryObject<class_1299<BallistaBoatEntity>> BALLISTA_BOAT = REGISTER.register("ballista_boat",
            () -> class_1299.class_1300.method_5903(BallistaBoatEntity::new, class_1311.field_17715)
                    .method_17687(2.7f, 1.4f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("ballista_boat").toString()));

    public static final RegistryObject<class_1299<BallistaTurretStandEntity>> BALLISTA_TURRET_STAND = REGISTER.register("ballista_turret_stand",
            () -> class_1299.class_1300.method_5903(BallistaTurretStandEntity::new, class_1311.field_17715)
                    .method_17687(1.2f, 1.4f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("ballista_turret_stand").toString()));

    public static final RegistryObject<class_1299<BallistaStandFixedEntity>> BALLISTA_STAND_FIXED = REGISTER.register("ballista_stand_fixed",
            () -> class_1299.class_1300.method_5903(BallistaStandFixedEntity::new, class_1311.field_17715)
                    .method_17687(1.2f, 1.4f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("ballista_stand_fixed").toString()));

    public static final RegistryObject<class_1299<CatapultMobileEntity>> CATAPULT_MOBILE = REGISTER.register("catapult_mobile",
            () -> class_1299.class_1300.method_5903(CatapultMobileEntity::new, class_1311.field_17715)
                    .method_17687(2.7f, 2.0f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("catapult_mobile").toString()));

    public static final RegistryObject<class_1299<TrebuchetMobileEntity>> TREBUCHET_MOBILE = REGISTER.register("trebuchet_mobile",
            () -> class_1299.class_1300.method_5903(TrebuchetMobileEntity::new, class_1311.field_17715)
                    .method_17687(2.7f, 2.7f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("trebuchet_mobile").toString()));

    public static final RegistryObject<class_1299<TrebuchetFixedEntity>> TREBUCHET_FIXED = REGISTER.register("trebuchet_fixed",
            () -> class_1299.class_1300.method_5903(TrebuchetFixedEntity::new, class_1311.field_17715)
                    .method_17687(2.0f, 2.0f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("trebuchet_fixed").toString()));

    public static final RegistryObject<class_1299<TrebuchetTurretEntity>> TREBUCHET_TURRET = REGISTER.register("trebuchet_turret",
            () -> class_1299.class_1300.method_5903(TrebuchetTurretEntity::new, class_1311.field_17715)
                    .method_17687(2.7f, 2.7f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("trebuchet_turret").toString()));

    /**
     * This is the largest entry, with 5.0f for both floats and a method_27299 value of 12, above
     * the 10 used by the other machines.
     */
    public static final RegistryObject<class_1299<GiantTrebuchetEntity>> GIANT_TREBUCHET = REGISTER.register("giant_trebuchet",
            () -> class_1299.class_1300.method_5903(GiantTrebuchetEntity::new, class_1311.field_17715)
                    .method_17687(5.0f, 5.0f).method_27299(12).method_27300(1).method_5905(AWCoreIds.id("giant_trebuchet").toString()));

    public static final RegistryObject<class_1299<CatapultTurretStandEntity>> CATAPULT_TURRET_STAND = REGISTER.register("catapult_turret_stand",
            () -> class_1299.class_1300.method_5903(CatapultTurretStandEntity::new, class_1311.field_17715)
                    .method_17687(2.7f, 2.0f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("catapult_turret_stand").toString()));

    public static final RegistryObject<class_1299<CatapultBoatEntity>> CATAPULT_BOAT = REGISTER.register("catapult_boat",
            () -> class_1299.class_1300.method_5903(CatapultBoatEntity::new, class_1311.field_17715)
                    .method_17687(2.7f, 1.4f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("catapult_boat").toString()));

    public static final RegistryObject<class_1299<TransportBoatEntity>> TRANSPORT_BOAT = REGISTER.register("transport_boat",
            () -> class_1299.class_1300.method_5903(TransportBoatEntity::new, class_1311.field_17715)
                    .method_17687(2.8f, 1.8f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("transport_boat").toString()));

    /**
     * The bolt's method_27299 value is 8, below the 10 shared by the other projectiles.
     */
    public static final RegistryObject<class_1299<BallistaBoltEntity>> BALLISTA_BOLT = REGISTER.register("ballista_bolt",
            () -> class_1299.class_1300.method_5903(BallistaBoltEntity::new, class_1311.field_17715)
                    .method_17687(0.35f, 0.35f).method_27299(8).method_27300(1).method_5905(AWCoreIds.id("ballista_bolt").toString()));

    public static final RegistryObject<class_1299<CatapultShotEntity>> CATAPULT_SHOT = REGISTER.register("catapult_shot",
            () -> class_1299.class_1300.method_5903(CatapultShotEntity::new, class_1311.field_17715)
                    .method_17687(0.85f, 0.85f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("catapult_shot").toString()));

    public static final RegistryObject<class_1299<CannonTurretStandEntity>> CANNON_TURRET_STAND = REGISTER.register("cannon_turret_stand",
            () -> class_1299.class_1300.method_5903(CannonTurretStandEntity::new, class_1311.field_17715)
                    .method_17687(2.7f, 2.0f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("cannon_turret_stand").toString()));

    public static final RegistryObject<class_1299<CannonMobileEntity>> CANNON_MOBILE = REGISTER.register("cannon_mobile",
            () -> class_1299.class_1300.method_5903(CannonMobileEntity::new, class_1311.field_17715)
                    .method_17687(1.9f, 1.5f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("cannon_mobile").toString()));

    public static final RegistryObject<class_1299<CannonShotEntity>> CANNON_SHOT = REGISTER.register("cannon_shot",
            () -> class_1299.class_1300.method_5903(CannonShotEntity::new, class_1311.field_17715)
                    .method_17687(0.5f, 0.5f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("cannon_shot").toString()));

    public static final RegistryObject<class_1299<BatteringRamEntity>> BATTERING_RAM = REGISTER.register("battering_ram",
            () -> class_1299.class_1300.method_5903(BatteringRamEntity::new, class_1311.field_17715)
                    .method_17687(2.9f, 2.1f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("battering_ram").toString()));

    public static final RegistryObject<class_1299<HwachaEntity>> HWACHA = REGISTER.register("hwacha",
            () -> class_1299.class_1300.method_5903(HwachaEntity::new, class_1311.field_17715)
                    .method_17687(2.8f, 2.0f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("hwacha").toString()));

    public static final RegistryObject<class_1299<HwachaRocketEntity>> HWACHA_ROCKET = REGISTER.register("hwacha_rocket",
            () -> class_1299.class_1300.method_5903(HwachaRocketEntity::new, class_1311.field_17715)
                    .method_17687(0.25f, 0.25f).method_27299(10).method_27300(1).method_5905(AWCoreIds.id("hwacha_rocket").toString()));

    /**
     * From here on each name comes from an AWCoreIds constant. method_12832() on that constant
     * supplies the register path, and toString() supplies the id passed to method_5905, so the two
     * cannot drift apart the way the literal strings above can. The path is read while this class
     * initializes, outside the lambda, so AWCoreIds must already be usable at that point. The gate
     * has the highest method_27299 value in this file, 16.
     */
    public static final RegistryObject<class_1299<GateEntity>> DYNAMIC_GATE = REGISTER.register(AWCoreIds.DYNAMIC_GATE.method_12832(),
            () -> class_1299.class_1300.method_5903(GateEntity::new, class_1311.field_17715)
                    .method_17687(1f, 1f).method_27299(16).method_27300(1).method_5905(AWCoreIds.DYNAMIC_GATE.toString()));

    /**
     * NPC entries use category class_1311.field_6294 instead of field_17715. They share the floats
     * 0.6f and 1.95f and a method_27299 value of 8. They also leave out method_27300, so they keep
     * whatever the builder uses when that call is absent.
     */
    public static final RegistryObject<class_1299<WorkerNpcEntity>> WORKER_NPC = REGISTER.register(AWCoreIds.WORKER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(WorkerNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.WORKER_NPC.toString()));

    /**
     * This entry is built through IronsSpellbooksCompat.createCombatNpc instead of a constructor
     * reference, so that method decides which object is created. Whatever it returns must still be
     * a CombatNpcEntity or a subtype, because this field's type parameter fixes what the factory
     * may produce.
     */
    public static final RegistryObject<class_1299<CombatNpcEntity>> COMBAT_NPC = REGISTER.register(AWCoreIds.COMBAT_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(IronsSpellbooksCompat::createCombatNpc, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.COMBAT_NPC.toString()));

    public static final RegistryObject<class_1299<CourierNpcEntity>> COURIER_NPC = REGISTER.register(AWCoreIds.COURIER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(CourierNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.COURIER_NPC.toString()));

    public static final RegistryObject<class_1299<TraderNpcEntity>> TRADER_NPC = REGISTER.register(AWCoreIds.TRADER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(TraderNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.TRADER_NPC.toString()));

    public static final RegistryObject<class_1299<BardNpcEntity>> BARD_NPC = REGISTER.register(AWCoreIds.BARD_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(BardNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.BARD_NPC.toString()));

    public static final RegistryObject<class_1299<PriestNpcEntity>> PRIEST_NPC = REGISTER.register(AWCoreIds.PRIEST_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(PriestNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.PRIEST_NPC.toString()));

    public static final RegistryObject<class_1299<SiegeEngineerNpcEntity>> SIEGE_ENGINEER_NPC = REGISTER.register(AWCoreIds.SIEGE_ENGINEER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(SiegeEngineerNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.SIEGE_ENGINEER_NPC.toString()));

    public static final RegistryObject<class_1299<FactionSoldierNpcEntity>> FACTION_SOLDIER_NPC = REGISTER.register(AWCoreIds.FACTION_SOLDIER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionSoldierNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_SOLDIER_NPC.toString()));

    public static final RegistryObject<class_1299<FactionSoldierEliteNpcEntity>> FACTION_SOLDIER_ELITE_NPC = REGISTER.register(AWCoreIds.FACTION_SOLDIER_ELITE_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionSoldierEliteNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_SOLDIER_ELITE_NPC.toString()));

    public static final RegistryObject<class_1299<FactionArcherNpcEntity>> FACTION_ARCHER_NPC = REGISTER.register(AWCoreIds.FACTION_ARCHER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionArcherNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_ARCHER_NPC.toString()));

    public static final RegistryObject<class_1299<FactionArcherEliteNpcEntity>> FACTION_ARCHER_ELITE_NPC = REGISTER.register(AWCoreIds.FACTION_ARCHER_ELITE_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionArcherEliteNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_ARCHER_ELITE_NPC.toString()));

    public static final RegistryObject<class_1299<FactionCavalryNpcEntity>> FACTION_CAVALRY_NPC = REGISTER.register(AWCoreIds.FACTION_CAVALRY_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionCavalryNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_CAVALRY_NPC.toString()));

    public static final RegistryObject<class_1299<FactionMountedArcherNpcEntity>> FACTION_MOUNTED_ARCHER_NPC = REGISTER.register(AWCoreIds.FACTION_MOUNTED_ARCHER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionMountedArcherNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_MOUNTED_ARCHER_NPC.toString()));

    public static final RegistryObject<class_1299<FactionLeaderNpcEntity>> FACTION_LEADER_NPC = REGISTER.register(AWCoreIds.FACTION_LEADER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionLeaderNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_LEADER_NPC.toString()));

    public static final RegistryObject<class_1299<FactionLeaderEliteNpcEntity>> FACTION_LEADER_ELITE_NPC = REGISTER.register(AWCoreIds.FACTION_LEADER_ELITE_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionLeaderEliteNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_LEADER_ELITE_NPC.toString()));

    public static final RegistryObject<class_1299<FactionSiegeEngineerNpcEntity>> FACTION_SIEGE_ENGINEER_NPC = REGISTER.register(AWCoreIds.FACTION_SIEGE_ENGINEER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionSiegeEngineerNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_SIEGE_ENGINEER_NPC.toString()));

    public static final RegistryObject<class_1299<FactionCivilianMaleNpcEntity>> FACTION_CIVILIAN_MALE_NPC = REGISTER.register(AWCoreIds.FACTION_CIVILIAN_MALE_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionCivilianMaleNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_CIVILIAN_MALE_NPC.toString()));

    public static final RegistryObject<class_1299<FactionCivilianFemaleNpcEntity>> FACTION_CIVILIAN_FEMALE_NPC = REGISTER.register(AWCoreIds.FACTION_CIVILIAN_FEMALE_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionCivilianFemaleNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_CIVILIAN_FEMALE_NPC.toString()));

    public static final RegistryObject<class_1299<FactionPriestNpcEntity>> FACTION_PRIEST_NPC = REGISTER.register(AWCoreIds.FACTION_PRIEST_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionPriestNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_PRIEST_NPC.toString()));

    /**
     * Follows the same pattern as COMBAT_NPC: IronsSpellbooksCompat.createFactionSpellcaster must
     * return a FactionSpellcasterNpcEntity or a subtype of it.
     */
    public static final RegistryObject<class_1299<FactionSpellcasterNpcEntity>> FACTION_SPELLCASTER_NPC = REGISTER.register(AWCoreIds.FACTION_SPELLCASTER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(IronsSpellbooksCompat::createFactionSpellcaster, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_SPELLCASTER_NPC.toString()));

    public static final RegistryObject<class_1299<FactionBardNpcEntity>> FACTION_BARD_NPC = REGISTER.register(AWCoreIds.FACTION_BARD_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionBardNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_BARD_NPC.toString()));

    public static final RegistryObject<class_1299<FactionTraderNpcEntity>> FACTION_TRADER_NPC = REGISTER.register(AWCoreIds.FACTION_TRADER_NPC.method_12832(),
            () -> class_1299.class_1300.method_5903(FactionTraderNpcEntity::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.95f).method_27299(8).method_5905(AWCoreIds.FACTION_TRADER_NPC.toString()));

    /**
     * This class holds only static constants and is never instantiated.
     */
    private AWCoreEntityTypes() {
    }
}
