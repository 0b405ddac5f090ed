/*
 * Routes Forge world and entity events to the settlement, army, kingdom-look, diplomacy, service,
 * siege and pathing systems. Entity joins, and living deaths for Settlements, are forwarded
 * without any filter. Faction-NPC deaths and hurts reach diplomacy, service and sieges only when
 * field_72995_K is unset. The world tick drives per-world updates at the END phase on WorldServer
 * instances, and world unloads are passed to PathService.
 */
package net.lanriren.ancientwarfare.npc.event;

import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.lanriren.ancientwarfare.npc.ai.PathService;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.faction.Diplomacy;
import net.lanriren.ancientwarfare.npc.war.Armies;
import net.lanriren.ancientwarfare.npc.war.KingdomLook;
import net.lanriren.ancientwarfare.npc.war.Service;
import net.lanriren.ancientwarfare.npc.war.Settlements;
import net.lanriren.ancientwarfare.npc.war.Sieges;

public class SettlementEventHandler {

    public static final SettlementEventHandler INSTANCE = new SettlementEventHandler();

    private SettlementEventHandler() {

    }

    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinWorldEvent evt) {
        // Every join is forwarded unfiltered, and always in this order: Settlements, then Armies,
        // then KingdomLook.
        Settlements.onEntityJoinWorld(evt.getEntity());
        Armies.onEntityJoinWorld(evt.getEntity());
        KingdomLook.onEntityJoinWorld(evt.getEntity());
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent evt) {
        // Diplomacy.onNpcKilled runs before Service.onEnemyKilled; both receive the victim cast to
        // NpcFaction and the unchanged damage source.
        if (!evt.getEntityLiving().field_70170_p.field_72995_K && evt.getEntityLiving() instanceof NpcFaction) {
            Diplomacy.onNpcKilled((NpcFaction) evt.getEntityLiving(), evt.getSource());
            Service.onEnemyKilled((NpcFaction) evt.getEntityLiving(), evt.getSource());
        }
        // This call sits outside the guard, so Settlements receives every living death, including
        // non-faction entities and deaths on worlds with field_72995_K set.
        Settlements.onLivingDeath(evt.getEntityLiving(), evt.getSource());
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent evt) {
        if (!evt.getEntityLiving().field_70170_p.field_72995_K && evt.getEntityLiving() instanceof NpcFaction) {
            // Sieges receives only the entity from func_76346_g, not the damage source or the
            // amount.
            Sieges.onNpcHurt((NpcFaction) evt.getEntityLiving(), evt.getSource().func_76346_g());
        }
    }

    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent evt) {
        // Because of the END-phase and WorldServer check, each server world runs these four
        // updates once per tick, in this order. Diplomacy.tick then narrows its own work to
        // dimension 0.
        if (evt.phase == TickEvent.Phase.END && evt.world instanceof WorldServer) {
            Settlements.tick((WorldServer) evt.world);
            Diplomacy.tick((WorldServer) evt.world);
            Armies.tick((WorldServer) evt.world);
            PathService.tick((WorldServer) evt.world);
        }
    }

    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload evt) {
        // Every unloaded world is passed on with no type check, whatever its kind.
        PathService.onWorldUnload(evt.getWorld());
    }

}
