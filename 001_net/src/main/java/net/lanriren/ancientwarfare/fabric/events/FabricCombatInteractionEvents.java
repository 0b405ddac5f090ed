package net.lanriren.ancientwarfare.fabric.events;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

public final class FabricCombatInteractionEvents {
    private FabricCombatInteractionEvents() {
    }

    public static void register() {
        AttackEntityCallback.EVENT.register((player, level, hand, target, hit) -> {
            // Client calls and non-living targets return at once, so commanding and follower aggro
            // run only on the server.
            if (level.field_9236 || !(level instanceof class_3218 serverLevel) || !(target instanceof class_1309 living)) {
                return class_1269.field_5811;
            }
            class_1799 baton = player.method_5998(hand);
            if (CommandBatonItem.isAttackMode(baton)) {
                int commanded = CommandBatonItem.commandAttack(serverLevel, player, baton, living);
                player.method_7353(class_2561.method_43469("guistrings.npc.baton.attack_command", new Object[]{commanded}), true);
                return class_1269.field_5812;
            }

            // Followers of this player within 96 blocks join the attack unless either method_5722
            // check holds. This uses the same filter as FabricFollowerCombatEvents, which reacts
            // when the player is hit. Returns field_5811 so the hit itself goes ahead.
            serverLevel.method_8390(CombatNpcEntity.class, player.method_5829().method_1014(96.0), npc ->
                   npc.method_5805()
                   && npc.getCurrentCommand() == NpcCommandType.FOLLOW
                   && npc.getFollowTarget().filter(player.method_5667()::equals).isPresent()
                   && !npc.method_5722(living)
                   && !living.method_5722(npc)).forEach(npc -> {
                npc.method_6015(living);
                npc.method_5980(living);
            });
            return class_1269.field_5811;
        });
    }
}
