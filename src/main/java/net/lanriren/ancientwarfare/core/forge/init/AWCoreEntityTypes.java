/*
 * Declares the mod's entity types with Forge's DeferredRegister in the "ancientwarfare" namespace.
 * Each type is a RegistryObject holder whose supplier builds an EntityType only when Forge runs
 * entity-type registration. Siege machines, boats and projectiles are built with MobCategory.MISC
 * and an extra m_20717_(1) step. NPCs are built with MobCategory.CREATURE and without that step.
 * Two NPC entries get their instances from IronsSpellbooksCompat factory methods instead of
 * constructors. Nothing is registered until REGISTER is attached to the mod event bus, and a
 * holder's get() works only after that registration has run.
 */
package net.lanriren.ancientwarfare.core.forge.init;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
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
import net.lanriren.ancientwarfare.core.entity.ModernSoldierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.PriestNpcEntity;
import net.lanriren.ancientwarfare.core.entity.ShipCaptainNpcEntity;
import net.lanriren.ancientwarfare.core.entity.SiegeEngineerNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TransportBoatEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetFixedEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetMobileEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetTurretEntity;
import net.lanriren.ancientwarfare.core.entity.WorkerNpcEntity;

/**
 * Static holder only: all state lives in the static final fields below, which Java initialises in
 * declaration order when the class is first loaded. The lambdas do not run at that point, so
 * loading the class creates no EntityType.
 */
public final class AWCoreEntityTypes {

    /**
     * Must stay the first field. Every later initialiser calls REGISTER.register, and static
     * fields are initialised top to bottom, so moving this below any entry would leave it null at
     * that call. The namespace is written here as a literal, separately from AWCoreIds.
     */
    public static final DeferredRegister<EntityType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ancientwarfare");

    /**
     * Template for the machine entries down to HWACHA_ROCKET. The registry name is a literal path,
     * and the same path is passed again to AWCoreIds.id for the string given to m_20712_, so
     * renaming one without the other lets the two drift apart. Each chain takes a constructor
     * reference, MobCategory.MISC, a float pair, an int (10 for most machines) and m_20717_(1).
     * DeferredRegister rejects a name already registered in it, so every path must be unique.
     */
    public static final RegistryObject<EntityType<ChestPushcartEntity>> CHEST_PUSHCART = REGISTER.register("chest_pushcart",
            () -> EntityType.Builder.<ChestPushcartEntity>m_20704_(ChestPushcartEntity::new, MobCategory.MISC).m_20699_(2.7F, 1.8F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("chest_pushcart").toString()));

    /**
     * Same float pair (2.7F, 1.4F) as BALLISTA_BOAT and CATAPULT_BOAT; the three differ only in
     * entity class and name.
     */
    public static final RegistryObject<EntityType<BallistaMobileEntity>> BALLISTA_MOBILE = REGISTER.register("ballista_mobile",
            () -> EntityType.Builder.<BallistaMobileEntity>m_20704_(BallistaMobileEntity::new, MobCategory.MISC).m_20699_(2.7F, 1.4F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("ballista_mobile").toString()));

    public static final RegistryObject<EntityType<BallistaBoatEntity>> BALLISTA_BOAT = REGISTER.register("ballista_boat",
            () -> EntityType.Builder.<BallistaBoatEntity>m_20704_(BallistaBoatEntity::new, MobCategory.MISC).m_20699_(2.7F, 1.4F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("ballista_boat").toString()));

    /**
     * BALLISTA_TURRET_STAND and BALLISTA_STAND_FIXED share (1.2F, 1.4F) and the rest of the chain,
     * so change them together if they should stay alike.
     */
    public static final RegistryObject<EntityType<BallistaTurretStandEntity>> BALLISTA_TURRET_STAND = REGISTER.register("ballista_turret_stand",
            () -> EntityType.Builder.<BallistaTurretStandEntity>m_20704_(BallistaTurretStandEntity::new, MobCategory.MISC).m_20699_(1.2F, 1.4F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("ballista_turret_stand").toString()));

    public static final RegistryObject<EntityType<BallistaStandFixedEntity>> BALLISTA_STAND_FIXED = REGISTER.register("ballista_stand_fixed",
            () -> EntityType.Builder.<BallistaStandFixedEntity>m_20704_(BallistaStandFixedEntity::new, MobCategory.MISC).m_20699_(1.2F, 1.4F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("ballista_stand_fixed").toString()));

    public static final RegistryObject<EntityType<CatapultMobileEntity>> CATAPULT_MOBILE = REGISTER.register("catapult_mobile",
            () -> EntityType.Builder.<CatapultMobileEntity>m_20704_(CatapultMobileEntity::new, MobCategory.MISC).m_20699_(2.7F, 2.0F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("catapult_mobile").toString()));

    /**
     * TREBUCHET_MOBILE and TREBUCHET_TURRET share (2.7F, 2.7F), while TREBUCHET_FIXED uses (2.0F,
     * 2.0F), so the three trebuchet variants do not all carry the same values.
     */
    public static final RegistryObject<EntityType<TrebuchetMobileEntity>> TREBUCHET_MOBILE = REGISTER.register("trebuchet_mobile",
            () -> EntityType.Builder.<TrebuchetMobileEntity>m_20704_(TrebuchetMobileEntity::new, MobCategory.MISC).m_20699_(2.7F, 2.7F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("trebuchet_mobile").toString()));

    public static final RegistryObject<EntityType<TrebuchetFixedEntity>> TREBUCHET_FIXED = REGISTER.register("trebuchet_fixed",
            () -> EntityType.Builder.<TrebuchetFixedEntity>m_20704_(TrebuchetFixedEntity::new, MobCategory.MISC).m_20699_(2.0F, 2.0F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("trebuchet_fixed").toString()));

    public static final RegistryObject<EntityType<TrebuchetTurretEntity>> TREBUCHET_TURRET = REGISTER.register("trebuchet_turret",
            () -> EntityType.Builder.<TrebuchetTurretEntity>m_20704_(TrebuchetTurretEntity::new, MobCategory.MISC).m_20699_(2.7F, 2.7F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("trebuchet_turret").toString()));

    /**
     * Differs from the other machines in two values: its float pair (5.0F, 5.0F) is the largest in
     * the file, and the int passed to m_20702_ is 12 instead of the usual 10.
     */
    public static final RegistryObject<EntityType<GiantTrebuchetEntity>> GIANT_TREBUCHET = REGISTER.register("giant_trebuchet",
            () -> EntityType.Builder.<GiantTrebuchetEntity>m_20704_(GiantTrebuchetEntity::new, MobCategory.MISC).m_20699_(5.0F, 5.0F).m_20702_(12).m_20717_(1).m_20712_(AWCoreIds.id("giant_trebuchet").toString()));

    public static final RegistryObject<EntityType<CatapultTurretStandEntity>> CATAPULT_TURRET_STAND = REGISTER.register("catapult_turret_stand",
            () -> EntityType.Builder.<CatapultTurretStandEntity>m_20704_(CatapultTurretStandEntity::new, MobCategory.MISC).m_20699_(2.7F, 2.0F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("catapult_turret_stand").toString()));

    public static final RegistryObject<EntityType<CatapultBoatEntity>> CATAPULT_BOAT = REGISTER.register("catapult_boat",
            () -> EntityType.Builder.<CatapultBoatEntity>m_20704_(CatapultBoatEntity::new, MobCategory.MISC).m_20699_(2.7F, 1.4F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("catapult_boat").toString()));

    /**
     * Only entry with (2.8F, 1.8F); its second float matches CHEST_PUSHCART rather than the other
     * two boats, which use 1.4F.
     */
    public static final RegistryObject<EntityType<TransportBoatEntity>> TRANSPORT_BOAT = REGISTER.register("transport_boat",
            () -> EntityType.Builder.<TransportBoatEntity>m_20704_(TransportBoatEntity::new, MobCategory.MISC).m_20699_(2.8F, 1.8F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("transport_boat").toString()));

    /**
     * The four projectiles, BALLISTA_BOLT, CATAPULT_SHOT, CANNON_SHOT and HWACHA_ROCKET, each use
     * two equal floats: 0.35F, 0.85F, 0.5F and 0.25F. The bolt is the only projectile whose
     * m_20702_ value is 8 rather than 10, the same value every NPC entry uses.
     */
    public static final RegistryObject<EntityType<BallistaBoltEntity>> BALLISTA_BOLT = REGISTER.register("ballista_bolt",
            () -> EntityType.Builder.<BallistaBoltEntity>m_20704_(BallistaBoltEntity::new, MobCategory.MISC).m_20699_(0.35F, 0.35F).m_20702_(8).m_20717_(1).m_20712_(AWCoreIds.id("ballista_bolt").toString()));

    public static final RegistryObject<EntityType<CatapultShotEntity>> CATAPULT_SHOT = REGISTER.register("catapult_shot",
            () -> EntityType.Builder.<CatapultShotEntity>m_20704_(CatapultShotEntity::new, MobCategory.MISC).m_20699_(0.85F, 0.85F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("catapult_shot").toString()));

    /**
     * CANNON_TURRET_STAND, CATAPULT_TURRET_STAND and CATAPULT_MOBILE share the pair (2.7F, 2.0F).
     */
    public static final RegistryObject<EntityType<CannonTurretStandEntity>> CANNON_TURRET_STAND = REGISTER.register("cannon_turret_stand",
            () -> EntityType.Builder.<CannonTurretStandEntity>m_20704_(CannonTurretStandEntity::new, MobCategory.MISC).m_20699_(2.7F, 2.0F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("cannon_turret_stand").toString()));

    /**
     * The pair (1.9F, 1.5F) appears nowhere else, so CANNON_MOBILE does not follow the 2.7F first
     * value most machines use.
     */
    public static final RegistryObject<EntityType<CannonMobileEntity>> CANNON_MOBILE = REGISTER.register("cannon_mobile",
            () -> EntityType.Builder.<CannonMobileEntity>m_20704_(CannonMobileEntity::new, MobCategory.MISC).m_20699_(1.9F, 1.5F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("cannon_mobile").toString()));

    public static final RegistryObject<EntityType<CannonShotEntity>> CANNON_SHOT = REGISTER.register("cannon_shot",
            () -> EntityType.Builder.<CannonShotEntity>m_20704_(CannonShotEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("cannon_shot").toString()));

    /**
     * Its first float, 2.9F, is the highest of any machine except GIANT_TREBUCHET.
     */
    public static final RegistryObject<EntityType<BatteringRamEntity>> BATTERING_RAM = REGISTER.register("battering_ram",
            () -> EntityType.Builder.<BatteringRamEntity>m_20704_(BatteringRamEntity::new, MobCategory.MISC).m_20699_(2.9F, 2.1F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("battering_ram").toString()));

    /**
     * No supplier in this class reads another holder, so below REGISTER the entries can be
     * reordered without changing what any of them builds.
     */
    public static final RegistryObject<EntityType<HwachaEntity>> HWACHA = REGISTER.register("hwacha",
            () -> EntityType.Builder.<HwachaEntity>m_20704_(HwachaEntity::new, MobCategory.MISC).m_20699_(2.8F, 2.0F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("hwacha").toString()));

    /**
     * Carries the smallest float pair in the file, (0.25F, 0.25F). Like the other projectiles, it
     * is registered as MISC with the machine chain.
     */
    public static final RegistryObject<EntityType<HwachaRocketEntity>> HWACHA_ROCKET = REGISTER.register("hwacha_rocket",
            () -> EntityType.Builder.<HwachaRocketEntity>m_20704_(HwachaRocketEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("hwacha_rocket").toString()));

    /**
     * From here on the entries use AWCoreIds constants instead of literal paths. The registry name
     * is the constant's m_135815_() result and the builder string is the constant's toString(), so
     * both come from one value and cannot diverge. The int 16 passed to m_20702_ is the highest in
     * the file.
     */
    public static final RegistryObject<EntityType<GateEntity>> DYNAMIC_GATE = REGISTER.register(AWCoreIds.DYNAMIC_GATE.m_135815_(),
            () -> EntityType.Builder.<GateEntity>m_20704_(GateEntity::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(16).m_20717_(1).m_20712_(AWCoreIds.DYNAMIC_GATE.toString()));

    /**
     * Template for every NPC entry to the end: MobCategory.CREATURE, the float pair (0.6F, 1.95F),
     * the int 8, and no m_20717_ step, unlike the machine chain. Each NPC field repeats this chain
     * in full, so a change meant for all NPCs has to be made on every one of them.
     */
    public static final RegistryObject<EntityType<WorkerNpcEntity>> WORKER_NPC = REGISTER.register(AWCoreIds.WORKER_NPC.m_135815_(),
            () -> EntityType.Builder.<WorkerNpcEntity>m_20704_(WorkerNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.WORKER_NPC.toString()));

    /**
     * The factory here is IronsSpellbooksCompat::createCombatNpc instead of a constructor
     * reference, and the builder calls it for every new instance. Because the builder is typed
     * CombatNpcEntity, the method must return a CombatNpcEntity or a subclass; which class it
     * returns is decided in IronsSpellbooksCompat, not here.
     */
    public static final RegistryObject<EntityType<CombatNpcEntity>> COMBAT_NPC = REGISTER.register(AWCoreIds.COMBAT_NPC.m_135815_(),
            () -> EntityType.Builder.<CombatNpcEntity>m_20704_(IronsSpellbooksCompat::createCombatNpc, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.COMBAT_NPC.toString()));

    /**
     * COURIER_NPC through SHIP_CAPTAIN_NPC use plain constructor references, so each creates
     * exactly the class named in its field's generic type.
     */
    public static final RegistryObject<EntityType<CourierNpcEntity>> COURIER_NPC = REGISTER.register(AWCoreIds.COURIER_NPC.m_135815_(),
            () -> EntityType.Builder.<CourierNpcEntity>m_20704_(CourierNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.COURIER_NPC.toString()));

    public static final RegistryObject<EntityType<TraderNpcEntity>> TRADER_NPC = REGISTER.register(AWCoreIds.TRADER_NPC.m_135815_(),
            () -> EntityType.Builder.<TraderNpcEntity>m_20704_(TraderNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.TRADER_NPC.toString()));

    public static final RegistryObject<EntityType<BardNpcEntity>> BARD_NPC = REGISTER.register(AWCoreIds.BARD_NPC.m_135815_(),
            () -> EntityType.Builder.<BardNpcEntity>m_20704_(BardNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.BARD_NPC.toString()));

    public static final RegistryObject<EntityType<PriestNpcEntity>> PRIEST_NPC = REGISTER.register(AWCoreIds.PRIEST_NPC.m_135815_(),
            () -> EntityType.Builder.<PriestNpcEntity>m_20704_(PriestNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.PRIEST_NPC.toString()));

    public static final RegistryObject<EntityType<SiegeEngineerNpcEntity>> SIEGE_ENGINEER_NPC = REGISTER.register(AWCoreIds.SIEGE_ENGINEER_NPC.m_135815_(),
            () -> EntityType.Builder.<SiegeEngineerNpcEntity>m_20704_(SiegeEngineerNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.SIEGE_ENGINEER_NPC.toString()));

    public static final RegistryObject<EntityType<ModernSoldierNpcEntity>> MODERN_SOLDIER_NPC = REGISTER.register(AWCoreIds.MODERN_SOLDIER_NPC.m_135815_(),
            () -> EntityType.Builder.<ModernSoldierNpcEntity>m_20704_(ModernSoldierNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.MODERN_SOLDIER_NPC.toString()));

    public static final RegistryObject<EntityType<ShipCaptainNpcEntity>> SHIP_CAPTAIN_NPC = REGISTER.register(AWCoreIds.SHIP_CAPTAIN_NPC.m_135815_(),
            () -> EntityType.Builder.<ShipCaptainNpcEntity>m_20704_(ShipCaptainNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.SHIP_CAPTAIN_NPC.toString()));

    /**
     * The faction block runs through fifteen entries, FACTION_SOLDIER_NPC to FACTION_TRADER_NPC,
     * each with its own entity class and AWCoreIds constant. The cavalry and mounted archer
     * entries use the same (0.6F, 1.95F) pair as the other NPCs.
     */
    public static final RegistryObject<EntityType<FactionSoldierNpcEntity>> FACTION_SOLDIER_NPC = REGISTER.register(AWCoreIds.FACTION_SOLDIER_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionSoldierNpcEntity>m_20704_(FactionSoldierNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_SOLDIER_NPC.toString()));

    public static final RegistryObject<EntityType<FactionSoldierEliteNpcEntity>> FACTION_SOLDIER_ELITE_NPC = REGISTER.register(AWCoreIds.FACTION_SOLDIER_ELITE_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionSoldierEliteNpcEntity>m_20704_(FactionSoldierEliteNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_SOLDIER_ELITE_NPC.toString()));

    public static final RegistryObject<EntityType<FactionArcherNpcEntity>> FACTION_ARCHER_NPC = REGISTER.register(AWCoreIds.FACTION_ARCHER_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionArcherNpcEntity>m_20704_(FactionArcherNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_ARCHER_NPC.toString()));

    public static final RegistryObject<EntityType<FactionArcherEliteNpcEntity>> FACTION_ARCHER_ELITE_NPC = REGISTER.register(AWCoreIds.FACTION_ARCHER_ELITE_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionArcherEliteNpcEntity>m_20704_(FactionArcherEliteNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_ARCHER_ELITE_NPC.toString()));

    public static final RegistryObject<EntityType<FactionCavalryNpcEntity>> FACTION_CAVALRY_NPC = REGISTER.register(AWCoreIds.FACTION_CAVALRY_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionCavalryNpcEntity>m_20704_(FactionCavalryNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_CAVALRY_NPC.toString()));

    public static final RegistryObject<EntityType<FactionMountedArcherNpcEntity>> FACTION_MOUNTED_ARCHER_NPC = REGISTER.register(AWCoreIds.FACTION_MOUNTED_ARCHER_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionMountedArcherNpcEntity>m_20704_(FactionMountedArcherNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_MOUNTED_ARCHER_NPC.toString()));

    public static final RegistryObject<EntityType<FactionLeaderNpcEntity>> FACTION_LEADER_NPC = REGISTER.register(AWCoreIds.FACTION_LEADER_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionLeaderNpcEntity>m_20704_(FactionLeaderNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_LEADER_NPC.toString()));

    public static final RegistryObject<EntityType<FactionLeaderEliteNpcEntity>> FACTION_LEADER_ELITE_NPC = REGISTER.register(AWCoreIds.FACTION_LEADER_ELITE_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionLeaderEliteNpcEntity>m_20704_(FactionLeaderEliteNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_LEADER_ELITE_NPC.toString()));

    public static final RegistryObject<EntityType<FactionSiegeEngineerNpcEntity>> FACTION_SIEGE_ENGINEER_NPC = REGISTER.register(AWCoreIds.FACTION_SIEGE_ENGINEER_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionSiegeEngineerNpcEntity>m_20704_(FactionSiegeEngineerNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_SIEGE_ENGINEER_NPC.toString()));

    public static final RegistryObject<EntityType<FactionCivilianMaleNpcEntity>> FACTION_CIVILIAN_MALE_NPC = REGISTER.register(AWCoreIds.FACTION_CIVILIAN_MALE_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionCivilianMaleNpcEntity>m_20704_(FactionCivilianMaleNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_CIVILIAN_MALE_NPC.toString()));

    public static final RegistryObject<EntityType<FactionCivilianFemaleNpcEntity>> FACTION_CIVILIAN_FEMALE_NPC = REGISTER.register(AWCoreIds.FACTION_CIVILIAN_FEMALE_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionCivilianFemaleNpcEntity>m_20704_(FactionCivilianFemaleNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_CIVILIAN_FEMALE_NPC.toString()));

    public static final RegistryObject<EntityType<FactionPriestNpcEntity>> FACTION_PRIEST_NPC = REGISTER.register(AWCoreIds.FACTION_PRIEST_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionPriestNpcEntity>m_20704_(FactionPriestNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_PRIEST_NPC.toString()));

    /**
     * This is the second entry built through IronsSpellbooksCompat. createFactionSpellcaster must
     * produce a FactionSpellcasterNpcEntity or a subclass, while every other faction entry uses
     * its own constructor.
     */
    public static final RegistryObject<EntityType<FactionSpellcasterNpcEntity>> FACTION_SPELLCASTER_NPC = REGISTER.register(AWCoreIds.FACTION_SPELLCASTER_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionSpellcasterNpcEntity>m_20704_(IronsSpellbooksCompat::createFactionSpellcaster, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_SPELLCASTER_NPC.toString()));

    public static final RegistryObject<EntityType<FactionBardNpcEntity>> FACTION_BARD_NPC = REGISTER.register(AWCoreIds.FACTION_BARD_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionBardNpcEntity>m_20704_(FactionBardNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_BARD_NPC.toString()));

    public static final RegistryObject<EntityType<FactionTraderNpcEntity>> FACTION_TRADER_NPC = REGISTER.register(AWCoreIds.FACTION_TRADER_NPC.m_135815_(),
            () -> EntityType.Builder.<FactionTraderNpcEntity>m_20704_(FactionTraderNpcEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_(AWCoreIds.FACTION_TRADER_NPC.toString()));

    /**
     * Private and empty so the class is never instantiated; everything it offers is reached
     * through the static fields.
     */
    private AWCoreEntityTypes() {
    }

}
