/*
 * Declares the mod's entity types for siege engines, boats, projectiles, a gate, and a family of
 * NPCs, all queued on one DeferredRegister under the "ancientwarfare" namespace. Each public field
 * is set during class initialization by calling register or registerNpc, which hands REGISTER a
 * name and a supplier that builds the EntityType. Construction runs only when the registry invokes
 * those suppliers, so a RegistryObject field resolves to its EntityType only after that has
 * happened. Non-NPC entries take caller-supplied sizes and tracking ranges, while NPC entries
 * share one fixed setup.
 */
package net.lanriren.ancientwarfare.core.neoforge.init;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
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

public final class NeoForgeEntityTypes {
    /**
     * Holds every entry in this class. It must stay declared above the fields, because static
     * initializers run in text order and each field's initializer calls REGISTER.register;
     * declared later, it would still be null during those calls. Registry names passed to it must
     * be distinct.
     */
    public static final DeferredRegister<EntityType<?>> REGISTER =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ancientwarfare");

    /**
     * Vehicle and engine entries pass width, height and tracking range explicitly; for example,
     * chest_pushcart is 2.7 wide, 1.8 high, with range 10, the range shared by most entries here.
     */
    public static final RegistryObject<EntityType<ChestPushcartEntity>> CHEST_PUSHCART = register(
            "chest_pushcart", ChestPushcartEntity::new, 2.7f, 1.8f, 10);
    public static final RegistryObject<EntityType<BallistaMobileEntity>> BALLISTA_MOBILE = register(
            "ballista_mobile", BallistaMobileEntity::new, 2.7f, 1.4f, 10);
    public static final RegistryObject<EntityType<BallistaBoatEntity>> BALLISTA_BOAT = register(
            "ballista_boat", BallistaBoatEntity::new, 2.7f, 1.4f, 10);
    public static final RegistryObject<EntityType<BallistaTurretStandEntity>> BALLISTA_TURRET_STAND = register(
            "ballista_turret_stand", BallistaTurretStandEntity::new, 1.2f, 1.4f, 10);
    public static final RegistryObject<EntityType<BallistaStandFixedEntity>> BALLISTA_STAND_FIXED = register(
            "ballista_stand_fixed", BallistaStandFixedEntity::new, 1.2f, 1.4f, 10);
    public static final RegistryObject<EntityType<CatapultMobileEntity>> CATAPULT_MOBILE = register(
            "catapult_mobile", CatapultMobileEntity::new, 2.7f, 2.0f, 10);
    public static final RegistryObject<EntityType<TrebuchetMobileEntity>> TREBUCHET_MOBILE = register(
            "trebuchet_mobile", TrebuchetMobileEntity::new, 2.7f, 2.7f, 10);
    public static final RegistryObject<EntityType<TrebuchetFixedEntity>> TREBUCHET_FIXED = register(
            "trebuchet_fixed", TrebuchetFixedEntity::new, 2.0f, 2.0f, 10);
    public static final RegistryObject<EntityType<TrebuchetTurretEntity>> TREBUCHET_TURRET = register(
            "trebuchet_turret", TrebuchetTurretEntity::new, 2.7f, 2.7f, 10);
    /**
     * The largest box in the file at 5.0 by 5.0, and the only entry given range 12.
     */
    public static final RegistryObject<EntityType<GiantTrebuchetEntity>> GIANT_TREBUCHET = register(
            "giant_trebuchet", GiantTrebuchetEntity::new, 5.0f, 5.0f, 12);
    public static final RegistryObject<EntityType<CatapultTurretStandEntity>> CATAPULT_TURRET_STAND = register(
            "catapult_turret_stand", CatapultTurretStandEntity::new, 2.7f, 2.0f, 10);
    public static final RegistryObject<EntityType<CatapultBoatEntity>> CATAPULT_BOAT = register(
            "catapult_boat", CatapultBoatEntity::new, 2.7f, 1.4f, 10);
    public static final RegistryObject<EntityType<TransportBoatEntity>> TRANSPORT_BOAT = register(
            "transport_boat", TransportBoatEntity::new, 2.8f, 1.8f, 10);
    /**
     * Projectiles get small square boxes. The bolt is 0.35 by 0.35 with range 8, the only register
     * entry below 10, while the catapult shot is 0.85 by 0.85.
     */
    public static final RegistryObject<EntityType<BallistaBoltEntity>> BALLISTA_BOLT = register(
            "ballista_bolt", BallistaBoltEntity::new, 0.35f, 0.35f, 8);
    public static final RegistryObject<EntityType<CatapultShotEntity>> CATAPULT_SHOT = register(
            "catapult_shot", CatapultShotEntity::new, 0.85f, 0.85f, 10);

	public static final RegistryObject<EntityType<CannonTurretStandEntity>> CANNON_TURRET_STAND = register(
            "cannon_turret_stand", CannonTurretStandEntity::new, 2.7f, 2.0f, 10);
	public static final RegistryObject<EntityType<CannonMobileEntity>> CANNON_MOBILE = register(
            "cannon_mobile", CannonMobileEntity::new, 1.9f, 1.5f, 10);
	/**
	 * At 0.5 by 0.5, this sits between the hwacha rocket (0.25, the smallest box here) and the
	 * catapult shot (0.85).
	 */
	public static final RegistryObject<EntityType<CannonShotEntity>> CANNON_SHOT = register(
            "cannon_shot", CannonShotEntity::new, 0.5f, 0.5f, 10);
    public static final RegistryObject<EntityType<BatteringRamEntity>> BATTERING_RAM = register(
            "battering_ram", BatteringRamEntity::new, 2.9f, 2.1f, 10);
    public static final RegistryObject<EntityType<HwachaEntity>> HWACHA = register(
            "hwacha", HwachaEntity::new, 2.8f, 2.0f, 10);
    public static final RegistryObject<EntityType<HwachaRocketEntity>> HWACHA_ROCKET = register(
            "hwacha_rocket", HwachaRocketEntity::new, 0.25f, 0.25f, 10);
    /**
     * Uses range 16, the highest in the file, with a 1.0 by 1.0 box.
     */
    public static final RegistryObject<EntityType<GateEntity>> DYNAMIC_GATE = register(
            "dynamic_gate", GateEntity::new, 1.0f, 1.0f, 16);

    /**
     * NPC entries pass only a name and a constructor; category, box size and range all come from
     * registerNpc. Giving one NPC a different size therefore means changing the helper used for
     * it, not this call.
     */
    public static final RegistryObject<EntityType<WorkerNpcEntity>> WORKER_NPC = registerNpc(
            "worker_npc", WorkerNpcEntity::new);
    public static final RegistryObject<EntityType<CombatNpcEntity>> COMBAT_NPC = registerNpc(
            "combat_npc", CombatNpcEntity::new);
    public static final RegistryObject<EntityType<CourierNpcEntity>> COURIER_NPC = registerNpc(
            "courier_npc", CourierNpcEntity::new);
    public static final RegistryObject<EntityType<TraderNpcEntity>> TRADER_NPC = registerNpc(
            "trader_npc", TraderNpcEntity::new);
    public static final RegistryObject<EntityType<BardNpcEntity>> BARD_NPC = registerNpc(
            "bard_npc", BardNpcEntity::new);
    public static final RegistryObject<EntityType<PriestNpcEntity>> PRIEST_NPC = registerNpc(
            "priest_npc", PriestNpcEntity::new);
    public static final RegistryObject<EntityType<SiegeEngineerNpcEntity>> SIEGE_ENGINEER_NPC = registerNpc(
            "siege_engineer_npc", SiegeEngineerNpcEntity::new);
    /**
     * Faction variants follow the same path as the plain NPCs above and differ from each other
     * only in registry name and constructor.
     */
    public static final RegistryObject<EntityType<FactionSoldierNpcEntity>> FACTION_SOLDIER_NPC = registerNpc(
            "faction_soldier_npc", FactionSoldierNpcEntity::new);
    public static final RegistryObject<EntityType<FactionSoldierEliteNpcEntity>> FACTION_SOLDIER_ELITE_NPC =
            registerNpc("faction_soldier_elite_npc", FactionSoldierEliteNpcEntity::new);
    public static final RegistryObject<EntityType<FactionArcherNpcEntity>> FACTION_ARCHER_NPC = registerNpc(
            "faction_archer_npc", FactionArcherNpcEntity::new);
    public static final RegistryObject<EntityType<FactionArcherEliteNpcEntity>> FACTION_ARCHER_ELITE_NPC =
            registerNpc("faction_archer_elite_npc", FactionArcherEliteNpcEntity::new);
    public static final RegistryObject<EntityType<FactionCavalryNpcEntity>> FACTION_CAVALRY_NPC = registerNpc(
            "faction_cavalry_npc", FactionCavalryNpcEntity::new);
    public static final RegistryObject<EntityType<FactionMountedArcherNpcEntity>> FACTION_MOUNTED_ARCHER_NPC =
            registerNpc("faction_mounted_archer_npc", FactionMountedArcherNpcEntity::new);
    public static final RegistryObject<EntityType<FactionLeaderNpcEntity>> FACTION_LEADER_NPC = registerNpc(
            "faction_leader_npc", FactionLeaderNpcEntity::new);
    public static final RegistryObject<EntityType<FactionLeaderEliteNpcEntity>> FACTION_LEADER_ELITE_NPC =
            registerNpc("faction_leader_elite_npc", FactionLeaderEliteNpcEntity::new);
    public static final RegistryObject<EntityType<FactionSiegeEngineerNpcEntity>> FACTION_SIEGE_ENGINEER_NPC =
            registerNpc("faction_siege_engineer_npc", FactionSiegeEngineerNpcEntity::new);
    public static final RegistryObject<EntityType<FactionCivilianMaleNpcEntity>> FACTION_CIVILIAN_MALE_NPC =
            registerNpc("faction_civilian_male_npc", FactionCivilianMaleNpcEntity::new);
    public static final RegistryObject<EntityType<FactionCivilianFemaleNpcEntity>> FACTION_CIVILIAN_FEMALE_NPC =
            registerNpc("faction_civilian_female_npc", FactionCivilianFemaleNpcEntity::new);
    public static final RegistryObject<EntityType<FactionPriestNpcEntity>> FACTION_PRIEST_NPC = registerNpc(
            "faction_priest_npc", FactionPriestNpcEntity::new);
    public static final RegistryObject<EntityType<FactionSpellcasterNpcEntity>> FACTION_SPELLCASTER_NPC =
            registerNpc("faction_spellcaster_npc", FactionSpellcasterNpcEntity::new);
    public static final RegistryObject<EntityType<FactionBardNpcEntity>> FACTION_BARD_NPC = registerNpc(
            "faction_bard_npc", FactionBardNpcEntity::new);
    public static final RegistryObject<EntityType<FactionTraderNpcEntity>> FACTION_TRADER_NPC =
            registerNpc("faction_trader_npc", FactionTraderNpcEntity::new);

    /**
     * Private so the class serves only as a holder of static registrations and cannot be
     * instantiated.
     */
    private NeoForgeEntityTypes() {
    }

    /**
     * Wraps REGISTER.register for every non-NPC entry, fixing MobCategory.MISC and forwarding the
     * per-entry width, height and tracking range to the builder.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory,
                                                                               float width, float height, int trackingRange) {
        // The lambda defers all builder work until the registry calls the supplier, so nothing
        // here runs at class load. The same name is used as the registry path and as the argument
        // to AWCoreIds.id, keeping the two from drifting apart.
        return REGISTER.register(name, () -> EntityType.Builder.<T>m_20704_(factory, MobCategory.MISC)
                .m_20699_(width, height)
                .m_20702_(trackingRange)
                .m_20717_(1)
                .m_20712_(AWCoreIds.id(name).toString()));
    }

    /**
     * Wraps REGISTER.register for NPC entries with MobCategory.CREATURE and no per-entry
     * parameters beyond name and constructor.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> registerNpc(String name, EntityType.EntityFactory<T> factory) {
        return REGISTER.register(name, () -> EntityType.Builder.<T>m_20704_(factory, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.95f)
                .m_20702_(8)
                .m_20712_(AWCoreIds.id(name).toString()));
    }
}
