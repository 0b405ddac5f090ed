/*
 * Rallies soldiers that follow a player into that player's fights. Two server-side triggers feed
 * alertFollowingSoldiers. One is the player hitting a living entity, unless the main-hand item is
 * a command baton in attack mode. The other is the player being attacked by a living entity.
 * alertFollowingSoldiers first checks that the player may harm the target. It then sets the target
 * on each nearby CombatNpcEntity that follows this player and may itself harm the target.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

/** Makes following soldiers pick up the player's combat target. */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeFollowerCombatEvents {
    /**
     * The player's bounding box is grown by this many blocks on every side, so a soldier 96 blocks
     * away along any axis is still inside the search box.
     */
    private static final double FOLLOWER_ALERT_RANGE = 96.0D;

    private ForgeFollowerCombatEvents() {}

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (!(player.m_9236_() instanceof ServerLevel level) ||
                !(event.getTarget() instanceof LivingEntity target) ||
                CommandBatonItem.isAttackMode(player.m_21205_())) {
            return;
        }
        alertFollowingSoldiers(level, player, target);
    }

    @SubscribeEvent
    public static void onPlayerAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player) ||
                !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Entity source = event.getSource().m_7639_();
        // The entity from m_7639_() wins; m_7640_() is used only when the first is not a living
        // entity.
        LivingEntity attacker = source instanceof LivingEntity living ? living :
                event.getSource().m_7640_() instanceof LivingEntity direct ? direct : null;
        if (attacker != null) {
            alertFollowingSoldiers(level, player, attacker);
        }
    }

    private static void alertFollowingSoldiers(ServerLevel level, Player player, LivingEntity target) {
        if (!isValidTarget(player, target)) {
            return;
        }
        level.m_6443_(CombatNpcEntity.class, player.m_20191_().m_82400_(FOLLOWER_ALERT_RANGE),
                soldier -> isFollowing(soldier, player) && canEngage(soldier, target))
                .forEach(soldier -> {
                    // Each matching soldier is given the target through both m_6703_ and m_6710_.
                    soldier.m_6703_(target);
                    soldier.m_6710_(target);
                });
    }

    private static boolean isFollowing(PlayerOwnedNpcEntity soldier, Player player) {
        // A soldier counts only under the FOLLOW command, with a follow target equal to this
        // player's m_20148_(), and only when m_6084_() is also true.
        return soldier.m_6084_() && soldier.getCurrentCommand() == NpcCommandType.FOLLOW &&
                soldier.getFollowTarget().filter(player.m_20148_()::equals).isPresent();
    }

    private static boolean isValidTarget(Player player, LivingEntity target) {
        return NpcTargeting.canHarm(player, target);
    }

    private static boolean canEngage(CombatNpcEntity soldier, LivingEntity target) {
        return NpcTargeting.canHarm(soldier, target);
    }
}
