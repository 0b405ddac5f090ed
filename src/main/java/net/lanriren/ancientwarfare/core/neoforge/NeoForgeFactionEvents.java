/*
 * Handles the death of a faction NPC on the server. It drops loot configured for the NPC's faction
 * and role. If a player is the damage source's entity, it also changes that player's standing with
 * the faction. Loot is generated on every such death, whoever the killer is. The standing change
 * uses the per-kill amount from the faction's FactionRegistry entry and is stored in the level's
 * FactionStandingData under the killer's UUID.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionStandingData;
import net.lanriren.ancientwarfare.core.entity.FactionNpcEntity;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeoForgeFactionEvents {
    private NeoForgeFactionEvents() {
    }

    @SubscribeEvent
    public static void onFactionNpcDeath(LivingDeathEvent event) {
        // The ServerLevel pattern keeps this handler from running on a client-side level.
        if (event.getEntity() instanceof FactionNpcEntity npc && npc.m_9236_() instanceof ServerLevel level) {
            generateConfiguredLoot(npc, level, event.getSource());
            Entity killer = event.getSource().m_7639_();
            // Kills by non-player entities, or with no source entity, change no standing.
            if (killer instanceof Player player) {
                String faction = npc.getFactionName();
                FactionStandingData.get(level).adjustStanding(
                        player.m_20148_(),
                        faction,
                        FactionRegistry.get(faction).killStandingChange());
            }
        }
    }

    private static void generateConfiguredLoot(FactionNpcEntity npc, ServerLevel level, DamageSource damageSource) {
        // An unknown subtype id falls back to SOLDIER, so every NPC resolves to some role's loot
        // table.
        FactionNpcRole role = FactionNpcRole.byId(npc.getNpcSubtype()).orElse(FactionNpcRole.SOLDIER);
        ResourceLocation tableId = FactionNpcDefaultsRegistry.lootTable(npc.getFactionName(), role).orElse(null);
        // A missing table or the explicit minecraft:empty id means no loot, and both skip the
        // lookup and parameter building.
        if (tableId == null || tableId.equals(ResourceLocation.m_135820_("minecraft:empty"))) {
            return;
        }
        LootTable table = level.m_7654_().m_278653_().m_278676_(tableId);
        // Supplies the NPC's position, the NPC itself and the killing damage source, then builds
        // against a fixed context parameter set that the table is rolled with.
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, npc.m_20182_())
                .m_287286_(LootContextParams.f_81455_, npc)
                .m_287286_(LootContextParams.f_81457_, damageSource)
                .m_287235_(LootContextParamSets.f_81415_);
        for (ItemStack stack : table.m_287195_(params)) {
            if (!stack.m_41619_()) {
                // Each non-empty stack spawns at the NPC's coordinates, raised 0.2 on the vertical
                // axis.
                ItemEntity item = new ItemEntity(level, npc.m_20185_(), npc.m_20186_() + 0.2D,
                        npc.m_20189_(), stack);
                item.m_32060_();
                level.m_7967_(item);
            }
        }
    }
}
