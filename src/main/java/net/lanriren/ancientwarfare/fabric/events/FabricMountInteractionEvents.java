/*
 * Handles right-clicks on Ice and Fire dragons, hippogryphs and hippocampi. The rider is found
 * first, and then the outcome depends on the held item. With no baton, the rider's inventory
 * opens. A baton in mount mode commands NPCs toward the mount. Any other baton toggles the rider
 * in the baton's selection. The rider is taken from the mount's passengers; for dragons only,
 * nearby NPCs linked to that dragon are also checked.
 */
package net.lanriren.ancientwarfare.fabric.events;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippocampusCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippogryphCompat;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

public final class FabricMountInteractionEvents {
    private FabricMountInteractionEvents() {
    }

    public static void register() {
        UseEntityCallback.EVENT.register((player, level, hand, target, hit) -> {
            // Only dragons, hippogryphs and hippocampi are handled; any other entity gets
            // PASS untouched.
            if (!(target instanceof LivingEntity mount) || !isSupportedMount(mount)) {
                return InteractionResult.PASS;
            }
            ItemStack stack = player.m_21120_(hand);
            // Resolved before branching and may be null; mount mode is the only branch that does
            // not need it.
            CombatNpcEntity rider = controlledRider(player, mount);
            if (!(stack.m_41720_() instanceof CommandBatonItem)) {
                // Without a baton, the click opens the rider's inventory. This needs a rider the
                // player may command. The inventory opens on the server only, but both sides
                // return SUCCESS.
                if (rider == null || !rider.hasCommandPermission(player)) {
                    return InteractionResult.PASS;
                }
                if (!level.f_46443_) {
                    rider.openNpcInventory(player);
                }
                return InteractionResult.SUCCESS;
            }
            // With a baton the client returns SUCCESS without acting; all baton work runs on
            // the server.
            if (level.f_46443_) {
                return InteractionResult.SUCCESS;
            }
            if (!(level instanceof ServerLevel serverLevel)) {
                return InteractionResult.PASS;
            }
            // Mount mode takes priority over selection and works even with no rider; the returned
            // count fills the action-bar message.
            if (CommandBatonItem.isMountMode(stack)) {
                int commanded = CommandBatonItem.commandMount(serverLevel, player, stack, mount);
                player.m_5661_(Component.m_237110_("guistrings.npc.baton.mount_command", new Object[]{commanded}), true);
                return InteractionResult.SUCCESS;
            }
            // Selection needs a rider that accepts this player's commands; otherwise the click is
            // left to other handlers.
            if (rider == null || !rider.hasCommandPermission(player)) {
                return InteractionResult.PASS;
            }
            CommandBatonItem.toggleNpcSelection(stack, player, rider);
            return InteractionResult.SUCCESS;
        });
    }

    private static boolean isSupportedMount(LivingEntity entity) {
        return IceAndFireDragonCompat.isDragon(entity)
               || IceAndFireHippogryphCompat.isHippogryph(entity)
               || IceAndFireHippocampusCompat.isHippocampus(entity);
    }

    private static CombatNpcEntity controlledRider(Player player, LivingEntity mount) {
        // The first CombatNpcEntity among the passengers wins, so other passengers are not
        // considered.
        for (Entity passenger : mount.m_20197_()) {
            if (passenger instanceof CombatNpcEntity rider) {
                return rider;
            }
        }
        // Hippogryphs and hippocampi only count direct passengers.
        if (!IceAndFireDragonCompat.isDragon(mount)) {
            return null;
        }
        // A dragon's rider may not be a passenger, so NPCs in a box grown by 24 around the dragon
        // match by stored entity id or stored UUID; the first match in list order is used.
        return player.m_9236_().m_6443_(CombatNpcEntity.class, mount.m_20191_().m_82400_(24.0), candidate ->
                        candidate.getDragonRiderMountId() == mount.m_19879_()
                        || mount.m_20148_().equals(candidate.getDragonRiderMountUuid()))
               .stream()
               .findFirst()
               .orElse(null);
    }
}
