package net.lanriren.ancientwarfare.fabric.events;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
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
            // field_5811 untouched.
            if (!(target instanceof class_1309 mount) || !isSupportedMount(mount)) {
                return class_1269.field_5811;
            }
            class_1799 stack = player.method_5998(hand);
            CombatNpcEntity rider = controlledRider(player, mount);
            if (!(stack.method_7909() instanceof CommandBatonItem)) {
                // Without a baton, the click opens the rider's inventory. This needs a rider the
                // player may command. The inventory opens on the server only, but both sides
                // return field_5812.
                if (rider == null || !rider.hasCommandPermission(player)) {
                    return class_1269.field_5811;
                }
                if (!level.field_9236) {
                    rider.openNpcInventory(player);
                }
                return class_1269.field_5812;
            }
            // With a baton the client returns field_5812 without acting; all baton work runs on
            // the server.
            if (level.field_9236) {
                return class_1269.field_5812;
            }
            if (!(level instanceof class_3218 serverLevel)) {
                return class_1269.field_5811;
            }
            // Mount mode needs no rider and reports how many NPCs took the command. Otherwise the
            // baton toggles selection of the rider, which must exist and accept this player.
            if (CommandBatonItem.isMountMode(stack)) {
                int commanded = CommandBatonItem.commandMount(serverLevel, player, stack, mount);
                player.method_7353(class_2561.method_43469("guistrings.npc.baton.mount_command", new Object[]{commanded}), true);
                return class_1269.field_5812;
            }
            if (rider == null || !rider.hasCommandPermission(player)) {
                return class_1269.field_5811;
            }
            CommandBatonItem.toggleNpcSelection(stack, player, rider);
            return class_1269.field_5812;
        });
    }

    private static boolean isSupportedMount(class_1309 entity) {
        return IceAndFireDragonCompat.isDragon(entity)
               || IceAndFireHippogryphCompat.isHippogryph(entity)
               || IceAndFireHippocampusCompat.isHippocampus(entity);
    }

    private static CombatNpcEntity controlledRider(class_1657 player, class_1309 mount) {
        // A CombatNpcEntity passenger wins; if several ride, the first in passenger order is used.
        for (class_1297 passenger : mount.method_5685()) {
            if (passenger instanceof CombatNpcEntity rider) {
                return rider;
            }
        }
        if (!IceAndFireDragonCompat.isDragon(mount)) {
            return null;
        }
        // For dragons only, an NPC within 24 blocks counts as the rider when its stored mount id
        // or UUID matches, even if it is not a passenger. With several matches, the first one the
        // search returns is used.
        return player.method_37908().method_8390(CombatNpcEntity.class, mount.method_5829().method_1014(24.0), candidate ->
                        candidate.getDragonRiderMountId() == mount.method_5628()
                        || mount.method_5667().equals(candidate.getDragonRiderMountUuid()))
               .stream()
               .findFirst()
               .orElse(null);
    }
}
