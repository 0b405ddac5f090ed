package net.lanriren.ancientwarfare.fabric.events;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;

public final class FabricFollowerCombatEvents {
    /**
     * Same 96-block radius as FabricCombatInteractionEvents, so followers react to attacks given
     * and taken at equal range.
     */
    private static final double RANGE = 96.0;

    private FabricFollowerCombatEvents() {
    }

    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof class_1657 player && source.method_5529() instanceof class_1309 attacker && player.method_37908() instanceof class_3218 level) {
                alert(level, player, attacker);
            }
            // Always true, so the damage is never cancelled; this only rallies followers.
            return true;
        });
    }

    private static void alert(class_3218 level, class_1657 player, class_1309 target) {
        // A dead attacker or self-inflicted damage alerts nobody.
        if (!target.method_5805() || target == player) {
            return;
        }
        level.method_8390(CombatNpcEntity.class, player.method_5829().method_1014(RANGE), npc ->
                npc.method_5805()
                && npc.getCurrentCommand() == NpcCommandType.FOLLOW
                && npc.getFollowTarget().filter(player.method_5667()::equals).isPresent()
                && !npc.method_5722(target)
                && !target.method_5722(npc)
        ).forEach(npc -> {
            npc.method_6015(target);
            npc.method_5980(target);
        });
    }
}
