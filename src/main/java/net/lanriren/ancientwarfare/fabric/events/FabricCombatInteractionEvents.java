/*
 * Hooks player attacks on the server. If the held item is a baton in attack mode, the hit becomes
 * a command to NPCs and the handler returns SUCCESS. Otherwise, NPCs following the attacker are
 * set on the struck living target and the handler returns PASS.
 */
package net.lanriren.ancientwarfare.fabric.events;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

public final class FabricCombatInteractionEvents {
    private FabricCombatInteractionEvents() {
    }

    public static void register() {
        AttackEntityCallback.EVENT.register((player, level, hand, target, hit) -> {
            // Client-side calls, levels that are not ServerLevel, and non-living targets are left
            // to normal handling.
            if (level.f_46443_ || !(level instanceof ServerLevel serverLevel) || !(target instanceof LivingEntity living)) {
                return InteractionResult.PASS;
            }
            ItemStack baton = player.m_21120_(hand);
            if (CommandBatonItem.isAttackMode(baton)) {
                // commandAttack returns a count, which fills the translated action-bar message.
                int commanded = CommandBatonItem.commandAttack(serverLevel, player, baton, living);
                player.m_5661_(Component.m_237110_("guistrings.npc.baton.attack_command", new Object[]{commanded}), true);
                // SUCCESS here, unlike the PASS at the end, ends handling of the event at this
                // callback.
                return InteractionResult.SUCCESS;
            }

            // Followers of this player within 96 blocks join the attack unless either m_7307_
            // check holds. This uses the same filter as FabricFollowerCombatEvents, which reacts
            // when the player is hit. Returns PASS so the hit itself goes ahead.
            serverLevel.m_6443_(CombatNpcEntity.class, player.m_20191_().m_82400_(96.0), npc ->
                   npc.m_6084_()
                   && npc.getCurrentCommand() == NpcCommandType.FOLLOW
                   && npc.getFollowTarget().filter(player.m_20148_()::equals).isPresent()
                   && !npc.m_7307_(living)
                   && !living.m_7307_(npc)).forEach(npc -> {
                // Both calls receive the same target, so followers react at once instead of
                // waiting to find it themselves.
                npc.m_6703_(living);
                npc.m_6710_(living);
            });
            return InteractionResult.PASS;
        });
    }
}
