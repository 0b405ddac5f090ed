/*
 * Declares every entity type of the mod as a deferred entry in one Forge register for entity
 * types, pairing each registry path with a builder chain that runs later. The machine and
 * projectile entries, from the pushcart through the hwacha rocket, spell their path as string
 * literals. The gate and the NPC entries take both path and id from AWCoreIds constants. Mod setup
 * must attach REGISTER to the mod event bus before registration begins, and other code then reads
 * the built types through the RegistryObject fields; two NPC entries take their factory from
 * IronsSpellbooksCompat instead of a constructor.
 */
package net.lanriren.ancientwarfare.fabric.generated.init;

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
    public static final DeferredRegister<EntityType<?>> REGISTER = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ancientwarfare");

    /**
     * The machines and projectiles repeat one chain: category MobCategory.MISC, a
     * m_20717_ value of 1, and a m_20702_ value of 10 unless noted. The path given to
     * register is written a second time inside AWCoreIds.id(...). The two strings are identical in
     * every entry, and changing only one makes m_20712_ receive an id built from a different
     * path than the registry name. The lambda runs only when the register fires, so the
     * constructor reference and the chain are evaluated then, not when this class loads.
     */
    public static final RegistryObject<EntityType<ChestPushcartEntity>> CHEST_PUSHCART = REGISTER.register("chest_pushcart",
            () -> EntityType.Builder.m_20704_(ChestPushcartEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 1.8f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("chest_pushcart").toString()));

    /**
     * Shares the floats 2.7f and 1.4f with BALLISTA_BOAT and CATAPULT_BOAT. Each of the three
     * entries holds its own copy of these numbers, so editing one entry leaves the other two
     * unchanged.
     */
    public static final RegistryObject<EntityType<BallistaMobileEntity>> BALLISTA_MOBILE = REGISTER.register("ballista_mobile",
            () -> EntityType.Builder.m_20704_(BallistaMobileEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 1.4f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("ballista_mobile").toString()));

    /**
     * Has the same floats as BALLISTA_MOBILE and the same MISC category as the land machines. Only
     * the factory, the path and the id set this type apart from the mobile ballista.
     */
    public static final RegistryObject<EntityType<BallistaBoatEntity>> BALLISTA_BOAT = REGISTER.register("ballista_boat",
            () -> EntityType.Builder.m_20704_(BallistaBoatEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 1.4f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("ballista_boat").toString()));

    /**
     * This entry and BALLISTA_STAND_FIXED have the lowest first float of any machine, 1.2f against
     * 2.7f for the mobile ballista, while keeping its second float of 1.4f.
     */
    public static final RegistryObject<EntityType<BallistaTurretStandEntity>> BALLISTA_TURRET_STAND = REGISTER.register("ballista_turret_stand",
            () -> EntityType.Builder.m_20704_(BallistaTurretStandEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 1.4f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("ballista_turret_stand").toString()));

    /**
     * Matches BALLISTA_TURRET_STAND in every builder value. The two paths differ only in word
     * order, "ballista_turret_stand" against "ballista_stand_fixed", so an entry copied from the
     * other must have both of its literals changed.
     */
    public static final RegistryObject<EntityType<BallistaStandFixedEntity>> BALLISTA_STAND_FIXED = REGISTER.register("ballista_stand_fixed",
            () -> EntityType.Builder.m_20704_(BallistaStandFixedEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 1.4f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("ballista_stand_fixed").toString()));

    /**
     * Uses the pair 2.7f and 2.0f, which CATAPULT_TURRET_STAND and CANNON_TURRET_STAND repeat. A
     * first float of 2.7f is the most common value among the machines, appearing in nine entries.
     */
    public static final RegistryObject<EntityType<CatapultMobileEntity>> CATAPULT_MOBILE = REGISTER.register("catapult_mobile",
            () -> EntityType.Builder.m_20704_(CatapultMobileEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 2.0f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("catapult_mobile").toString()));

    /**
     * Both floats are 2.7f, a pair that only TREBUCHET_TURRET shares. Both values are above
     * TREBUCHET_FIXED's 2.0f and below GIANT_TREBUCHET's 5.0f.
     */
    public static final RegistryObject<EntityType<TrebuchetMobileEntity>> TREBUCHET_MOBILE = REGISTER.register("trebuchet_mobile",
            () -> EntityType.Builder.m_20704_(TrebuchetMobileEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 2.7f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("trebuchet_mobile").toString()));

    /**
     * Both floats are 2.0f, below the mobile and turret trebuchets. Among the machines before the
     * gate, this is the only entry whose two floats are equal and below 2.7f.
     */
    public static final RegistryObject<EntityType<TrebuchetFixedEntity>> TREBUCHET_FIXED = REGISTER.register("trebuchet_fixed",
            () -> EntityType.Builder.m_20704_(TrebuchetFixedEntity::new, MobCategory.MISC)
                    .m_20699_(2.0f, 2.0f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("trebuchet_fixed").toString()));

    /**
     * Identical to TREBUCHET_MOBILE in every builder value, so only the factory
     * TrebuchetTurretEntity::new and the path "trebuchet_turret" separate the two types.
     */
    public static final RegistryObject<EntityType<TrebuchetTurretEntity>> TREBUCHET_TURRET = REGISTER.register("trebuchet_turret",
            () -> EntityType.Builder.m_20704_(TrebuchetTurretEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 2.7f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("trebuchet_turret").toString()));

    /**
     * This is the largest entry, with 5.0f for both floats and a m_20702_ value of 12, above
     * the 10 used by the other machines.
     */
    public static final RegistryObject<EntityType<GiantTrebuchetEntity>> GIANT_TREBUCHET = REGISTER.register("giant_trebuchet",
            () -> EntityType.Builder.m_20704_(GiantTrebuchetEntity::new, MobCategory.MISC)
                    .m_20699_(5.0f, 5.0f).m_20702_(12).m_20717_(1).m_20712_(AWCoreIds.id("giant_trebuchet").toString()));

    /**
     * Repeats CATAPULT_MOBILE's values exactly. CANNON_TURRET_STAND below uses the same pair
     * again, while HWACHA pairs 2.0f with 2.8f instead.
     */
    public static final RegistryObject<EntityType<CatapultTurretStandEntity>> CATAPULT_TURRET_STAND = REGISTER.register("catapult_turret_stand",
            () -> EntityType.Builder.m_20704_(CatapultTurretStandEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 2.0f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("catapult_turret_stand").toString()));

    /**
     * Takes the ballista boat's values, so the catapult's boat form keeps a second float of 1.4f
     * rather than the 2.0f of CATAPULT_MOBILE.
     */
    public static final RegistryObject<EntityType<CatapultBoatEntity>> CATAPULT_BOAT = REGISTER.register("catapult_boat",
            () -> EntityType.Builder.m_20704_(CatapultBoatEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 1.4f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("catapult_boat").toString()));

    /**
     * The pair 2.8f and 1.8f appears nowhere else. Its second float matches CHEST_PUSHCART and its
     * first matches HWACHA.
     */
    public static final RegistryObject<EntityType<TransportBoatEntity>> TRANSPORT_BOAT = REGISTER.register("transport_boat",
            () -> EntityType.Builder.m_20704_(TransportBoatEntity::new, MobCategory.MISC)
                    .m_20699_(2.8f, 1.8f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("transport_boat").toString()));

    /**
     * The bolt's m_20702_ value is 8, below the 10 shared by the other projectiles.
     */
    public static final RegistryObject<EntityType<BallistaBoltEntity>> BALLISTA_BOLT = REGISTER.register("ballista_bolt",
            () -> EntityType.Builder.<BallistaBoltEntity>m_20704_(BallistaBoltEntity::new, MobCategory.MISC)
                    .m_20699_(0.35f, 0.35f).m_20702_(8).m_20717_(1).m_20712_(AWCoreIds.id("ballista_bolt").toString()));

    /**
     * Projectiles differ from machines by the explicit type argument before m_20704_, which names
     * the entity class for the builder directly. The other entries leave that type to be inferred
     * from the constructor reference and the field's type. At 0.85f, the catapult shot has the
     * largest floats of the four projectiles.
     */
    public static final RegistryObject<EntityType<CatapultShotEntity>> CATAPULT_SHOT = REGISTER.register("catapult_shot",
            () -> EntityType.Builder.<CatapultShotEntity>m_20704_(CatapultShotEntity::new, MobCategory.MISC)
                    .m_20699_(0.85f, 0.85f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("catapult_shot").toString()));

    /**
     * A cannon entry that reuses the catapult stand's pair 2.7f and 2.0f rather than
     * CANNON_MOBILE's 1.9f and 1.5f, so the stand and the mobile cannon differ in both floats.
     */
    public static final RegistryObject<EntityType<CannonTurretStandEntity>> CANNON_TURRET_STAND = REGISTER.register("cannon_turret_stand",
            () -> EntityType.Builder.m_20704_(CannonTurretStandEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 2.0f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("cannon_turret_stand").toString()));

    /**
     * The pair 1.9f and 1.5f is used only here. Its 1.9f is the lowest first float among the
     * machines apart from the two 1.2f ballista stands.
     */
    public static final RegistryObject<EntityType<CannonMobileEntity>> CANNON_MOBILE = REGISTER.register("cannon_mobile",
            () -> EntityType.Builder.m_20704_(CannonMobileEntity::new, MobCategory.MISC)
                    .m_20699_(1.9f, 1.5f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("cannon_mobile").toString()));

    /**
     * With 0.5f for both floats, the cannon shot sits between the 0.35f bolt and the 0.85f
     * catapult shot. Like every projectile here, it keeps MobCategory.MISC and the m_20717_(1)
     * call.
     */
    public static final RegistryObject<EntityType<CannonShotEntity>> CANNON_SHOT = REGISTER.register("cannon_shot",
            () -> EntityType.Builder.<CannonShotEntity>m_20704_(CannonShotEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("cannon_shot").toString()));

    /**
     * Its 2.9f is the highest first float of any entry except GIANT_TREBUCHET. Its 2.1f is the
     * highest second float below the 2.7f trebuchets.
     */
    public static final RegistryObject<EntityType<BatteringRamEntity>> BATTERING_RAM = REGISTER.register("battering_ram",
            () -> EntityType.Builder.m_20704_(BatteringRamEntity::new, MobCategory.MISC)
                    .m_20699_(2.9f, 2.1f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("battering_ram").toString()));

    /**
     * HWACHA_ROCKET below is registered as a separate type. Apart from the first float of 2.8f,
     * the two entries share only the MISC category and the 10 and 1 of the chain.
     */
    public static final RegistryObject<EntityType<HwachaEntity>> HWACHA = REGISTER.register("hwacha",
            () -> EntityType.Builder.m_20704_(HwachaEntity::new, MobCategory.MISC)
                    .m_20699_(2.8f, 2.0f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("hwacha").toString()));

    /**
     * The rocket has the smallest floats in the file, 0.25f each. Like the other three
     * projectiles, it names its entity class explicitly in front of m_20704_.
     */
    public static final RegistryObject<EntityType<HwachaRocketEntity>> HWACHA_ROCKET = REGISTER.register("hwacha_rocket",
            () -> EntityType.Builder.<HwachaRocketEntity>m_20704_(HwachaRocketEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20702_(10).m_20717_(1).m_20712_(AWCoreIds.id("hwacha_rocket").toString()));

    /**
     * From here on each name comes from an AWCoreIds constant. m_135815_() on that constant
     * supplies the register path, and toString() supplies the id passed to m_20712_, so the two
     * cannot drift apart the way the literal strings above can. The path is read while this class
     * initializes, outside the lambda, so AWCoreIds must already be usable at that point. The gate
     * has the highest m_20702_ value in this file, 16.
     */
    public static final RegistryObject<EntityType<GateEntity>> DYNAMIC_GATE = REGISTER.register(AWCoreIds.DYNAMIC_GATE.m_135815_(),
            () -> EntityType.Builder.m_20704_(GateEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20702_(16).m_20717_(1).m_20712_(AWCoreIds.DYNAMIC_GATE.toString()));

    /**
     * NPC entries use category MobCategory.CREATURE instead of MISC. They share the floats
     * 0.6f and 1.95f and a m_20702_ value of 8. They also leave out m_20717_, so they keep
     * whatever the builder uses when that call is absent.
     */
    public static final RegistryObject<EntityType<WorkerNpcEntity>> WORKER_NPC = REGISTER.register(AWCoreIds.WORKER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(WorkerNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.WORKER_NPC.toString()));

    /**
     * This entry is built through IronsSpellbooksCompat.createCombatNpc instead of a constructor
     * reference, so that method decides which object is created. Whatever it returns must still be
     * a CombatNpcEntity or a subtype, because this field's type parameter fixes what the factory
     * may produce.
     */
    public static final RegistryObject<EntityType<CombatNpcEntity>> COMBAT_NPC = REGISTER.register(AWCoreIds.COMBAT_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(IronsSpellbooksCompat::createCombatNpc, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.COMBAT_NPC.toString()));

    /**
     * Copies WORKER_NPC's chain, with COURIER_NPC in both places. If the constant were swapped in
     * only one of them, the registry path would come from one AWCoreIds entry and the m_20712_ id
     * from another.
     */
    public static final RegistryObject<EntityType<CourierNpcEntity>> COURIER_NPC = REGISTER.register(AWCoreIds.COURIER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(CourierNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.COURIER_NPC.toString()));

    /**
     * TRADER_NPC is the plain counterpart of FACTION_TRADER_NPC at the end of the file. Both use
     * the same builder values, so the two types differ only in their constructor and their
     * AWCoreIds constant.
     */
    public static final RegistryObject<EntityType<TraderNpcEntity>> TRADER_NPC = REGISTER.register(AWCoreIds.TRADER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(TraderNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.TRADER_NPC.toString()));

    /**
     * BARD_NPC pairs with FACTION_BARD_NPC in the same way. The two read m_135815_() from distinct
     * constants, and those paths must differ, or the second register call collides with the first
     * while this class initializes.
     */
    public static final RegistryObject<EntityType<BardNpcEntity>> BARD_NPC = REGISTER.register(AWCoreIds.BARD_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(BardNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.BARD_NPC.toString()));

    /**
     * PRIEST_NPC and FACTION_PRIEST_NPC form another plain and faction pair. Unlike the
     * spellcaster, the priest is built from its own constructor reference and not through
     * IronsSpellbooksCompat.
     */
    public static final RegistryObject<EntityType<PriestNpcEntity>> PRIEST_NPC = REGISTER.register(AWCoreIds.PRIEST_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(PriestNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.PRIEST_NPC.toString()));

    /**
     * SIEGE_ENGINEER_NPC is the last NPC without a faction prefix. Every entry from here to the
     * end of the class uses a Faction entity class in the same CREATURE chain.
     */
    public static final RegistryObject<EntityType<SiegeEngineerNpcEntity>> SIEGE_ENGINEER_NPC = REGISTER.register(AWCoreIds.SIEGE_ENGINEER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(SiegeEngineerNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.SIEGE_ENGINEER_NPC.toString()));

    /**
     * The faction entries start here and keep the 0.6f, 1.95f and 8 of the other NPCs. Soldier,
     * archer and leader each come as a plain entry and an elite entry, with separate classes and
     * constants.
     */
    public static final RegistryObject<EntityType<FactionSoldierNpcEntity>> FACTION_SOLDIER_NPC = REGISTER.register(AWCoreIds.FACTION_SOLDIER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionSoldierNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_SOLDIER_NPC.toString()));

    /**
     * The elite soldier gets its own entity type and its own id instead of sharing
     * FACTION_SOLDIER_NPC's. Saved elite soldiers therefore map back to this entry and not to the
     * plain soldier.
     */
    public static final RegistryObject<EntityType<FactionSoldierEliteNpcEntity>> FACTION_SOLDIER_ELITE_NPC = REGISTER.register(AWCoreIds.FACTION_SOLDIER_ELITE_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionSoldierEliteNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_SOLDIER_ELITE_NPC.toString()));

    /**
     * Nothing in this chain sets the archer apart from the soldier above. Only the constructor
     * reference and the AWCoreIds constant differ.
     */
    public static final RegistryObject<EntityType<FactionArcherNpcEntity>> FACTION_ARCHER_NPC = REGISTER.register(AWCoreIds.FACTION_ARCHER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionArcherNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_ARCHER_NPC.toString()));

    /**
     * The path comes from FACTION_ARCHER_ELITE_NPC and not from the plain archer constant. Copying
     * the entry above without changing both uses of the constant would register a duplicate path.
     */
    public static final RegistryObject<EntityType<FactionArcherEliteNpcEntity>> FACTION_ARCHER_ELITE_NPC = REGISTER.register(AWCoreIds.FACTION_ARCHER_ELITE_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionArcherEliteNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_ARCHER_ELITE_NPC.toString()));

    /**
     * The cavalry entry keeps the same floats as every other NPC. The builder sets no extra value
     * for it, so nothing here differs from the foot NPCs except the factory.
     */
    public static final RegistryObject<EntityType<FactionCavalryNpcEntity>> FACTION_CAVALRY_NPC = REGISTER.register(AWCoreIds.FACTION_CAVALRY_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionCavalryNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_CAVALRY_NPC.toString()));

    /**
     * Follows the cavalry entry with the same CREATURE chain. Its m_20702_ of 8 is half the gate's
     * 16 and below the 10 of most machines.
     */
    public static final RegistryObject<EntityType<FactionMountedArcherNpcEntity>> FACTION_MOUNTED_ARCHER_NPC = REGISTER.register(AWCoreIds.FACTION_MOUNTED_ARCHER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionMountedArcherNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_MOUNTED_ARCHER_NPC.toString()));

    /**
     * The plain faction leader. Like every NPC entry, it leaves out m_20717_, so its value for
     * that call differs from the machines' explicit 1 whenever the builder's own value is not 1.
     */
    public static final RegistryObject<EntityType<FactionLeaderNpcEntity>> FACTION_LEADER_NPC = REGISTER.register(AWCoreIds.FACTION_LEADER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionLeaderNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_LEADER_NPC.toString()));

    /**
     * The elite leader is a separate type with its own constant. Removing this entry leaves any
     * saved entities with its id without a type to map to.
     */
    public static final RegistryObject<EntityType<FactionLeaderEliteNpcEntity>> FACTION_LEADER_ELITE_NPC = REGISTER.register(AWCoreIds.FACTION_LEADER_ELITE_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionLeaderEliteNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_LEADER_ELITE_NPC.toString()));

    /**
     * The faction counterpart of SIEGE_ENGINEER_NPC, with identical builder values; the two are
     * kept apart only by class and constant.
     */
    public static final RegistryObject<EntityType<FactionSiegeEngineerNpcEntity>> FACTION_SIEGE_ENGINEER_NPC = REGISTER.register(AWCoreIds.FACTION_SIEGE_ENGINEER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionSiegeEngineerNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_SIEGE_ENGINEER_NPC.toString()));

    /**
     * The male and female civilians are registered as two separate types. Each has its own class
     * and constant rather than one type holding both.
     */
    public static final RegistryObject<EntityType<FactionCivilianMaleNpcEntity>> FACTION_CIVILIAN_MALE_NPC = REGISTER.register(AWCoreIds.FACTION_CIVILIAN_MALE_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionCivilianMaleNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_CIVILIAN_MALE_NPC.toString()));

    /**
     * Matches FACTION_CIVILIAN_MALE_NPC in every builder value. Its path and id both come from
     * FACTION_CIVILIAN_FEMALE_NPC.
     */
    public static final RegistryObject<EntityType<FactionCivilianFemaleNpcEntity>> FACTION_CIVILIAN_FEMALE_NPC = REGISTER.register(AWCoreIds.FACTION_CIVILIAN_FEMALE_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionCivilianFemaleNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_CIVILIAN_FEMALE_NPC.toString()));

    /**
     * Built from a plain constructor reference, while the spellcaster entry after it goes through
     * IronsSpellbooksCompat.
     */
    public static final RegistryObject<EntityType<FactionPriestNpcEntity>> FACTION_PRIEST_NPC = REGISTER.register(AWCoreIds.FACTION_PRIEST_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionPriestNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_PRIEST_NPC.toString()));

    /**
     * Follows the same pattern as COMBAT_NPC: IronsSpellbooksCompat.createFactionSpellcaster must
     * return a FactionSpellcasterNpcEntity or a subtype of it.
     */
    public static final RegistryObject<EntityType<FactionSpellcasterNpcEntity>> FACTION_SPELLCASTER_NPC = REGISTER.register(AWCoreIds.FACTION_SPELLCASTER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(IronsSpellbooksCompat::createFactionSpellcaster, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_SPELLCASTER_NPC.toString()));

    /**
     * The faction bard resumes the constructor-reference pattern after the spellcaster. It shares
     * every builder value with BARD_NPC.
     */
    public static final RegistryObject<EntityType<FactionBardNpcEntity>> FACTION_BARD_NPC = REGISTER.register(AWCoreIds.FACTION_BARD_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionBardNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_BARD_NPC.toString()));

    /**
     * The last registration in the class. Static fields initialize in textual order, so an entry
     * added below this one makes its register call after all existing entries.
     */
    public static final RegistryObject<EntityType<FactionTraderNpcEntity>> FACTION_TRADER_NPC = REGISTER.register(AWCoreIds.FACTION_TRADER_NPC.m_135815_(),
            () -> EntityType.Builder.m_20704_(FactionTraderNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f).m_20702_(8).m_20712_(AWCoreIds.FACTION_TRADER_NPC.toString()));

    /**
     * This class holds only static constants and is never instantiated.
     */
    private AWCoreEntityTypes() {
    }
}
