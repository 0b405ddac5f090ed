/*
 * Whenever a player on a server level is about to take damage from a living source, the NPCs
 * following that player turn on the attacker. The callback always returns true, so it never blocks
 * the damage itself.
 */
package net.lanriren.ancientwarfare.fabric.events;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerLevel;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;

public final class FabricFollowerCombatEvents {
    /**
     * Half-size of the box grown around the player; the attack hook uses the same 96.
     */
    private static final double RANGE = 96.0;

    private FabricFollowerCombatEvents() {
    }

    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof Player player && source.m_7639_() instanceof LivingEntity attacker && player.m_9236_() instanceof ServerLevel level) {
                alert(level, player, attacker);
            }
            return true;
        });
    }

    private static void alert(ServerLevel level, Player player, LivingEntity target) {
        // A dead attacker, or a player hurting themselves, triggers nothing, so followers never
        // target their own leader.
        if (!target.m_6084_() || target == player) {
            return;
        }
        // Selects live NPCs on FOLLOW whose follow target is this player's UUID, excluding any
        // pair that m_7307_ reports in either direction.
        level.m_6443_(CombatNpcEntity.class, player.m_20191_().m_82400_(RANGE), npc ->
                npc.m_6084_()
                && npc.getCurrentCommand() == NpcCommandType.FOLLOW
                && npc.getFollowTarget().filter(player.m_20148_()::equals).isPresent()
                && !npc.m_7307_(target)
                && !target.m_7307_(npc)
        ).forEach(npc -> {
            // Both calls receive the attacker, as in the attack hook.
            npc.m_6703_(target);
            npc.m_6710_(target);
        });
    }
}
