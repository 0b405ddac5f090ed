/*
 * Supplies an attribute map for each NPC entity type of the core module when Forge builds entity
 * attributes at startup. The single static handler resolves each type through the
 * AWCoreEntityTypes holders with get(). It pairs each type with the result of m_22265_() on the
 * matching class's createAttributes(). The get() calls rely on the entity types already being
 * registered by the time this event fires. The class keeps no state.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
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
import net.lanriren.ancientwarfare.core.entity.ModernSoldierNpcEntity;
import net.lanriren.ancientwarfare.core.entity.PriestNpcEntity;
import net.lanriren.ancientwarfare.core.entity.ShipCaptainNpcEntity;
import net.lanriren.ancientwarfare.core.entity.SiegeEngineerNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.WorkerNpcEntity;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreEntityTypes;

/**
 * Listens on the MOD bus because EntityAttributeCreationEvent is posted there, once during
 * startup.
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ForgeCommonEvents {
    /**
     * Static event holder; never instantiated.
     */
    private ForgeCommonEvents() {
    }

    /**
     * Every NPC entity type registered here needs an attribute map, because a living entity type
     * without one fails when it is created. A new NPC type needs its own line here, paired with
     * its own class's createAttributes(). A type that is missing or paired with the wrong class
     * builds without error and only fails when that NPC spawns.
     */
    @SubscribeEvent
    public static void registerEntityAttributes(EntityAttributeCreationEvent event) {
        // The first nine entries are the standalone roles, and each type is paired with the class
        // of the same role, e.g. WORKER_NPC with WorkerNpcEntity. Each put sets a different type,
        // so the order of these lines only groups them and has no other effect.
        event.put(AWCoreEntityTypes.WORKER_NPC.get(), WorkerNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.COMBAT_NPC.get(), CombatNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.COURIER_NPC.get(), CourierNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.TRADER_NPC.get(), TraderNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.BARD_NPC.get(), BardNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.PRIEST_NPC.get(), PriestNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.SIEGE_ENGINEER_NPC.get(), SiegeEngineerNpcEntity.createAttributes().m_22265_());
        // MODERN_SOLDIER_NPC and SHIP_CAPTAIN_NPC are handled exactly like the other standalone
        // roles, each taking attributes from its own class.
        event.put(AWCoreEntityTypes.MODERN_SOLDIER_NPC.get(), ModernSoldierNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.SHIP_CAPTAIN_NPC.get(), ShipCaptainNpcEntity.createAttributes().m_22265_());
        // The fifteen faction types follow, from FACTION_SOLDIER_NPC down to FACTION_TRADER_NPC.
        // Each is paired with its Faction-prefixed class rather than the standalone class of the
        // same role, e.g. FACTION_PRIEST_NPC uses FactionPriestNpcEntity, not PriestNpcEntity.
        event.put(AWCoreEntityTypes.FACTION_SOLDIER_NPC.get(), FactionSoldierNpcEntity.createAttributes().m_22265_());
        // Elite types get their own entry built from their own class's createAttributes(). They
        // are not covered by the base type's line above them.
        event.put(AWCoreEntityTypes.FACTION_SOLDIER_ELITE_NPC.get(), FactionSoldierEliteNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_ARCHER_NPC.get(), FactionArcherNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_ARCHER_ELITE_NPC.get(), FactionArcherEliteNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_CAVALRY_NPC.get(), FactionCavalryNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_MOUNTED_ARCHER_NPC.get(), FactionMountedArcherNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_LEADER_NPC.get(), FactionLeaderNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_LEADER_ELITE_NPC.get(), FactionLeaderEliteNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_SIEGE_ENGINEER_NPC.get(), FactionSiegeEngineerNpcEntity.createAttributes().m_22265_());
        // Male and female civilians are separate entity types, so each one needs its own line.
        event.put(AWCoreEntityTypes.FACTION_CIVILIAN_MALE_NPC.get(), FactionCivilianMaleNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_CIVILIAN_FEMALE_NPC.get(), FactionCivilianFemaleNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_PRIEST_NPC.get(), FactionPriestNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_SPELLCASTER_NPC.get(), FactionSpellcasterNpcEntity.createAttributes().m_22265_());
        event.put(AWCoreEntityTypes.FACTION_BARD_NPC.get(), FactionBardNpcEntity.createAttributes().m_22265_());
        // There are twenty-four puts in all: nine standalone types plus fifteen faction types.
        // Comparing that count with the NPC holders in AWCoreEntityTypes is a quick check that
        // none was left out.
        event.put(AWCoreEntityTypes.FACTION_TRADER_NPC.get(), FactionTraderNpcEntity.createAttributes().m_22265_());
    }
}
