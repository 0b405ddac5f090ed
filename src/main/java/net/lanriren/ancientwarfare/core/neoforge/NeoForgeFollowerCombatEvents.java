/*
 * Makes a player's following combat NPCs join the player's fights. Two triggers feed one routine:
 * the player attacking a living entity, and a living entity attacking the player.
 * alertFollowingSoldiers checks the target, then finds CombatNpcEntity instances in a box around
 * the player. It keeps those that are in FOLLOW mode toward this player and are allowed to engage,
 * and points each of them at the target. Only server-level events act.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeoForgeFollowerCombatEvents {
    /**
     * Distance the player's bounding box is grown by on every side, so the search is an
     * axis-aligned box reaching 96 blocks out, not a sphere.
     */
    private static final double FOLLOWER_ALERT_RANGE = 96.0D;

    private NeoForgeFollowerCombatEvents() {
    }

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (!(player.m_9236_() instanceof ServerLevel level)
                || !(event.getTarget() instanceof LivingEntity target)
                || CommandBatonItem.isAttackMode(player.m_21205_())) {
            return;
        }
        alertFollowingSoldiers(level, player, target);
    }

    @SubscribeEvent
    public static void onPlayerAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Entity source = event.getSource().m_7639_();
        // Prefers the source's first entity and falls back to the direct entity, taking whichever
        // is living. A shot from a living shooter alerts against the shooter, not the non-living
        // projectile.
        LivingEntity attacker = source instanceof LivingEntity living ? living
                : event.getSource().m_7640_() instanceof LivingEntity directLiving ? directLiving : null;
        if (attacker != null) {
            alertFollowingSoldiers(level, player, attacker);
        }
    }

    private static void alertFollowingSoldiers(
            ServerLevel level, Player player, LivingEntity target) {
        if (!isValidTarget(player, target)) {
            return;
        }

        level.m_6443_(
                        CombatNpcEntity.class,
                        player.m_20191_().m_82400_(FOLLOWER_ALERT_RANGE),
                        soldier -> isFollowing(soldier, player) && canEngage(soldier, target))
                .forEach(soldier -> {
                    // Both calls are made on each matching soldier with the same target.
                    soldier.m_6703_(target);
                    soldier.m_6710_(target);
                });
    }

    private static boolean isFollowing(PlayerOwnedNpcEntity soldier, Player player) {
        // The follow target is compared by UUID, so soldiers following another player, or with no
        // follow target, are skipped.
        return soldier.m_6084_()
                && soldier.getCurrentCommand() == NpcCommandType.FOLLOW
                && soldier.getFollowTarget().filter(player.m_20148_()::equals).isPresent();
    }

    private static boolean isValidTarget(Player player, LivingEntity target) {
        return target != null
                && target.m_6084_()
                && target != player
                && (!(target instanceof Player targetPlayer) || !targetPlayer.m_7500_());
    }

    private static boolean canEngage(CombatNpcEntity soldier, LivingEntity target) {
        // Alliance is checked in both directions, so either side calling the other allied prevents
        // engagement.
        if (soldier.m_7307_(target) || target.m_7307_(soldier)) {
            return false;
        }
        if (target instanceof PlayerOwnedNpcEntity ownedTarget
                && soldier.getOwner().isPresent()
                && soldier.getOwner().equals(ownedTarget.getOwner())) {
            return false;
        }
        // A soldier never turns on its own owner, for example when the owner hits the player.
        return !(target instanceof Player targetPlayer
                && soldier.getOwner().filter(targetPlayer.m_20148_()::equals).isPresent());
    }
}
