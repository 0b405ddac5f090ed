/*
 * Reacts after a faction NPC dies on a server level. First it drops loot from the table configured
 * for its faction and role. Then, if a player caused the death, it adjusts that player's standing
 * with the faction. The loot and standing steps are independent: a missing table does not stop the
 * standing change.
 */
package net.lanriren.ancientwarfare.fabric.events;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.LootParams;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionStandingData;
import net.lanriren.ancientwarfare.core.entity.FactionNpcEntity;

public final class FabricFactionEvents {
    private FabricFactionEvents() {
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Other entities, and deaths in a level that is not ServerLevel, are ignored.
            if (!(entity instanceof FactionNpcEntity npc) || !(npc.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            // An unrecognised subtype id falls back to SOLDIER, so the NPC still gets a table
            // lookup.
            FactionNpcRole role = FactionNpcRole.byId(npc.getNpcSubtype()).orElse(FactionNpcRole.SOLDIER);
            ResourceLocation tableId = FactionNpcDefaultsRegistry.lootTable(npc.getFactionName(), role).orElse(null);
            // No configured table and the "minecraft:empty" id both skip the drop.
            if (tableId != null && !tableId.equals(ResourceLocation.m_135820_("minecraft:empty"))) {
                LootTable table = level.m_7654_().m_278653_().m_278676_(tableId);
                // The builder gets the NPC's position, the NPC itself and the damage source, then
                // is built against parameter set f_81415_.
                LootParams params = new LootParams.Builder(level)
                       .m_287286_(LootContextParams.f_81460_, npc.m_20182_())
                       .m_287286_(LootContextParams.f_81455_, npc)
                       .m_287286_(LootContextParams.f_81457_, source)
                       .m_287235_(LootContextParamSets.f_81415_);
                table.m_287195_(params).forEach(stack -> {
                    if (!stack.m_41619_()) {
                        // Each non-empty stack spawns as its own item entity 0.2 above the NPC's
                        // feet, so drops do not start inside the ground.
                        level.m_7967_(new ItemEntity(level, npc.m_20185_(), npc.m_20186_() + 0.2, npc.m_20189_(), stack));
                    }
                });
            }

            // Standing changes only when m_7639_ yields a player. The amount is the faction's
            // killStandingChange, applied per kill.
            Entity killer = source.m_7639_();
            if (killer instanceof Player player) {
                FactionStandingData.get(level).adjustStanding(player.m_20148_(), npc.getFactionName(), FactionRegistry.get(npc.getFactionName()).killStandingChange());
            }
        });
    }
}
