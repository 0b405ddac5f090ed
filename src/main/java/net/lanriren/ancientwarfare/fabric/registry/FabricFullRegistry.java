/*
 * Registers the core content on Fabric in one pass. Each generated register holder (blocks, items,
 * block entities, entity types, menus, recipe types, recipe serializers, sounds and creative tabs)
 * is flushed through registerAll, and then every NPC entity type gets its default attributes.
 * register is the only entry point, and the attribute step depends on the entity types registered
 * just before it. No flag guards against a second call, so each call runs every registerAll and
 * every attribute registration again.
 */
package net.lanriren.ancientwarfare.fabric.registry;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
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
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreBlockEntities;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreCreativeTabs;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreEntityTypes;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreItems;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreMenuTypes;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreRecipeSerializers;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreRecipeTypes;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreSounds;

public final class FabricFullRegistry {
    private FabricFullRegistry() {
    }

    /**
     * The holders are flushed one after another in the order below, and attribute registration
     * always comes last.
     */
    public static void register() {
        // Blocks are flushed before items and block entities. Keep that order when adding holders,
        // since later registrations may look up earlier entries.
        AWCoreBlocks.REGISTER.registerAll();
        AWCoreItems.REGISTER.registerAll();
        AWCoreBlockEntities.REGISTER.registerAll();
        AWCoreEntityTypes.REGISTER.registerAll();
        AWCoreMenuTypes.REGISTER.registerAll();
        AWCoreRecipeTypes.REGISTER.registerAll();
        AWCoreRecipeSerializers.REGISTER.registerAll();
        AWCoreSounds.REGISTER.registerAll();
        AWCoreCreativeTabs.REGISTER.registerAll();
        // This must stay after AWCoreEntityTypes.REGISTER.registerAll, because registerAttributes
        // resolves each entity type through get() before pairing it with attributes.
        registerAttributes();
    }

    /**
     * Gives each of the 22 NPC entity types its default attribute set, built by the matching
     * entity class's createAttributes(). Fabric needs default attributes for a mob type before one
     * can spawn, so a new NPC entity type needs its own line here.
     */
    private static void registerAttributes() {
        // Each line pairs a type with the class of the same name. A mismatched pair would silently
        // give that type another class's attribute values.
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.WORKER_NPC.get(), WorkerNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.COMBAT_NPC.get(), CombatNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.COURIER_NPC.get(), CourierNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.TRADER_NPC.get(), TraderNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.BARD_NPC.get(), BardNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.PRIEST_NPC.get(), PriestNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.SIEGE_ENGINEER_NPC.get(), SiegeEngineerNpcEntity.createAttributes());
        // The faction variants follow. Elite types call their own classes rather than the base
        // soldier, archer or leader ones, so their values can differ.
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_SOLDIER_NPC.get(), FactionSoldierNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_SOLDIER_ELITE_NPC.get(), FactionSoldierEliteNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_ARCHER_NPC.get(), FactionArcherNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_ARCHER_ELITE_NPC.get(), FactionArcherEliteNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_CAVALRY_NPC.get(), FactionCavalryNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_MOUNTED_ARCHER_NPC.get(), FactionMountedArcherNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_LEADER_NPC.get(), FactionLeaderNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_LEADER_ELITE_NPC.get(), FactionLeaderEliteNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_SIEGE_ENGINEER_NPC.get(), FactionSiegeEngineerNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_CIVILIAN_MALE_NPC.get(), FactionCivilianMaleNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_CIVILIAN_FEMALE_NPC.get(), FactionCivilianFemaleNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_PRIEST_NPC.get(), FactionPriestNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_SPELLCASTER_NPC.get(), FactionSpellcasterNpcEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_BARD_NPC.get(), FactionBardNpcEntity.createAttributes());
        // This is the last of the 22 entries, one for each NPC class imported above.
        FabricDefaultAttributeRegistry.register(AWCoreEntityTypes.FACTION_TRADER_NPC.get(), FactionTraderNpcEntity.createAttributes());
    }
}
