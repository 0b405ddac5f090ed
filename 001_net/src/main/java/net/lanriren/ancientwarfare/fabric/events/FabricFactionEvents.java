package net.lanriren.ancientwarfare.fabric.events;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_173;
import net.minecraft.class_181;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_52;
import net.minecraft.class_8567;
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
            // Only faction NPCs dying in a server level are handled.
            if (!(entity instanceof FactionNpcEntity npc) || !(npc.method_37908() instanceof class_3218 level)) {
                return;
            }
            // An unknown subtype id falls back to SOLDIER, so the NPC still gets a role-based loot
            // table.
            FactionNpcRole role = FactionNpcRole.byId(npc.getNpcSubtype()).orElse(FactionNpcRole.SOLDIER);
            class_2960 tableId = FactionNpcDefaultsRegistry.lootTable(npc.getFactionName(), role).orElse(null);
            // With no table, or "minecraft:empty", nothing drops, but standing is still adjusted
            // below.
            if (tableId != null && !tableId.equals(class_2960.method_12829("minecraft:empty"))) {
                class_52 table = level.method_8503().method_3857().getLootTable(tableId);
                class_8567 params = new class_8567.class_8568(level)
                       .method_51874(class_181.field_24424, npc.method_19538())
                       .method_51874(class_181.field_1226, npc)
                       .method_51874(class_181.field_1231, source)
                       .method_51875(class_173.field_1173);
                table.method_51878(params).forEach(stack -> {
                    if (!stack.method_7960()) {
                        // Drops spawn 0.2 above the death position; empty stacks from the table
                        // are skipped.
                        level.method_8649(new class_1542(level, npc.method_23317(), npc.method_23318() + 0.2, npc.method_23321(), stack));
                    }
                });
            }

            // Standing changes only when method_5529 yields a player. The amount is the faction's
            // killStandingChange, applied per kill.
            class_1297 killer = source.method_5529();
            if (killer instanceof class_1657 player) {
                FactionStandingData.get(level).adjustStanding(player.method_5667(), npc.getFactionName(), FactionRegistry.get(npc.getFactionName()).killStandingChange());
            }
        });
    }
}
