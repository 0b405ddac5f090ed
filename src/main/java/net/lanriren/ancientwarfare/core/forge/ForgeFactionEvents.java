/*
 * Reacts to every living death and acts only on faction NPCs dying on the server. For each one it
 * first rolls the loot table configured for the NPC's faction and role, and drops the results at
 * the body, whatever caused the death. Then, if the damage source's m_7639_() entity is a player,
 * that player's standing with the NPC's faction changes by the faction's killStandingChange.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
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

/** Server-side faction NPC death handlers. */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeFactionEvents {
    private ForgeFactionEvents() {}

    @SubscribeEvent
    public static void onFactionNpcDeath(LivingDeathEvent event) {
        // Deaths of other entities, or outside a ServerLevel, are ignored, so both loot and
        // standing change only on the server.
        if (!(event.getEntity() instanceof FactionNpcEntity npc) ||
                !(npc.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        generateConfiguredLoot(npc, serverLevel, event.getSource());
        if (event.getSource().m_7639_() instanceof Player player) {
            String faction = npc.getFactionName();
            FactionStandingData.get(serverLevel).adjustStanding(player.m_20148_(), faction,
                    FactionRegistry.get(faction).killStandingChange());
        }
    }

    private static void generateConfiguredLoot(
            FactionNpcEntity npc, ServerLevel level, DamageSource damageSource) {
        // An unrecognised subtype id falls back to the SOLDIER role for the table lookup.
        FactionNpcRole role = FactionNpcRole.byId(npc.getNpcSubtype()).orElse(FactionNpcRole.SOLDIER);
        ResourceLocation tableId = FactionNpcDefaultsRegistry.lootTable(npc.getFactionName(), role).orElse(null);
        // No configured table, or the explicit minecraft:empty id, means the NPC drops nothing
        // here.
        if (tableId == null || tableId.equals(ResourceLocation.m_135820_("minecraft:empty"))) {
            return;
        }

        LootTable table = level.m_7654_().m_278653_().m_278676_(tableId);
        // The loot context carries a position from npc.m_20182_(), the NPC itself and the damage
        // source, which lets the table's conditions read the cause of death.
        LootParams.Builder builder = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, npc.m_20182_())
                .m_287286_(LootContextParams.f_81455_, npc)
                .m_287286_(LootContextParams.f_81457_, damageSource);
        LootParams params = builder.m_287235_(LootContextParamSets.f_81415_);
        for (var stack : table.m_287195_(params)) {
            // Empty stacks are skipped. Every other stack spawns as its own item entity 0.2 blocks
            // above the NPC's position.
            if (!stack.m_41619_()) {
                ItemEntity item = new ItemEntity(level, npc.m_20185_(), npc.m_20186_() + 0.2D, npc.m_20189_(), stack);
                item.m_32060_();
                level.m_7967_(item);
            }
        }
    }
}
