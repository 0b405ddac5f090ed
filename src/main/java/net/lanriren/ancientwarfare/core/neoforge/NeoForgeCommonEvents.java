/*
 * Supplies an attribute set for each of 22 NPC entity types when Forge fires
 * EntityAttributeCreationEvent. Each put pairs a type from NeoForgeEntityTypes with m_22265_
 * applied to the builder from the listed class's createAttributes(), so every type must stay
 * matched with the class that provides its attributes. Seven general NPC types come first, then
 * fifteen Faction types. Each put concerns a different type, so the order of the calls has no
 * effect.
 */
package net.lanriren.ancientwarfare.core.neoforge;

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
import net.lanriren.ancientwarfare.core.entity.PriestNpcEntity;
import net.lanriren.ancientwarfare.core.entity.SiegeEngineerNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.WorkerNpcEntity;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeEntityTypes;

/**
 * EntityAttributeCreationEvent is posted on the mod bus, so this class subscribes there; with no
 * Dist given, it is registered on both client and server.
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NeoForgeCommonEvents {
  private NeoForgeCommonEvents() {}

  /**
   * The get() calls resolve entries that NeoForgeEntityTypes.REGISTER has filled by the time this
   * event fires, so that register must already be attached to the mod bus, as
   * NeoForgeCoreRegistries.register does.
   */
  @SubscribeEvent
  public static void registerEntityAttributes(EntityAttributeCreationEvent event) {
    // A new living NPC type needs its own put here, because the game cannot create a living entity
    // whose type has no attribute set.
    event.put(NeoForgeEntityTypes.WORKER_NPC.get(), WorkerNpcEntity.createAttributes().m_22265_());
    event.put(NeoForgeEntityTypes.COMBAT_NPC.get(), CombatNpcEntity.createAttributes().m_22265_());
    event.put(NeoForgeEntityTypes.COURIER_NPC.get(), CourierNpcEntity.createAttributes().m_22265_());
    event.put(NeoForgeEntityTypes.TRADER_NPC.get(), TraderNpcEntity.createAttributes().m_22265_());
    event.put(NeoForgeEntityTypes.BARD_NPC.get(), BardNpcEntity.createAttributes().m_22265_());
    event.put(NeoForgeEntityTypes.PRIEST_NPC.get(), PriestNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.SIEGE_ENGINEER_NPC.get(),
        SiegeEngineerNpcEntity.createAttributes().m_22265_());
    // The Faction types start here; FactionPriestNpcEntity and PriestNpcEntity, for example, are
    // separate types, each given the attributes returned by createAttributes on its listed class.
    event.put(
        NeoForgeEntityTypes.FACTION_SOLDIER_NPC.get(),
        FactionSoldierNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_SOLDIER_ELITE_NPC.get(),
        FactionSoldierEliteNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_ARCHER_NPC.get(),
        FactionArcherNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_ARCHER_ELITE_NPC.get(),
        FactionArcherEliteNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_CAVALRY_NPC.get(),
        FactionCavalryNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_MOUNTED_ARCHER_NPC.get(),
        FactionMountedArcherNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_LEADER_NPC.get(),
        FactionLeaderNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_LEADER_ELITE_NPC.get(),
        FactionLeaderEliteNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_SIEGE_ENGINEER_NPC.get(),
        FactionSiegeEngineerNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_CIVILIAN_MALE_NPC.get(),
        FactionCivilianMaleNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_CIVILIAN_FEMALE_NPC.get(),
        FactionCivilianFemaleNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_PRIEST_NPC.get(),
        FactionPriestNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_SPELLCASTER_NPC.get(),
        FactionSpellcasterNpcEntity.createAttributes().m_22265_());
    event.put(
        NeoForgeEntityTypes.FACTION_BARD_NPC.get(),
        FactionBardNpcEntity.createAttributes().m_22265_());
    // This is the last of the 22 puts; a type in NeoForgeEntityTypes that is not listed above gets
    // no attributes from this class.
    event.put(
        NeoForgeEntityTypes.FACTION_TRADER_NPC.get(),
        FactionTraderNpcEntity.createAttributes().m_22265_());
  }
}
