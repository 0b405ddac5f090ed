/*
 * Decides from owner and player UUIDs plus game-mode flags whether a player may operate or pack up
 * a gate; packing first requires operate permission.
 */
package net.lanriren.ancientwarfare.core.common.gate;

import java.util.UUID;

public final class GateAccessPolicy {
    private GateAccessPolicy() {}

    public static boolean canOperate(UUID ownerUuid, UUID playerUuid, boolean creative, boolean spectator) {
        if (spectator || playerUuid == null) {
            return false;
        }
        // Unowned gates can be operated by anyone who is not a spectator.
        return ownerUuid == null || ownerUuid.equals(playerUuid) || creative;
    }

    public static boolean canPack(UUID ownerUuid, UUID playerUuid, boolean creative, boolean spectator) {
        if (!canOperate(ownerUuid, playerUuid, creative, spectator)) {
            return false;
        }
        // An unowned gate can be packed only in creative mode.
        return ownerUuid != null || creative;
    }
}
