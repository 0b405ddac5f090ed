/*
 * Answers a player's request for the loot details of a block. It returns null when the request is
 * refused and an empty list when the block is not a loot container. A request is refused on player
 * mode, distance, the level check, a five-tick rate limit, or the player not aiming at that exact
 * block.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.lanriren.ancientwarfare.core.item.LootChestPlacerItem;

/** Serves targeted loot detail, but only for a container the player is aiming at. */
public final class LootInfoAccess {

    /**
     * Weak keys do not keep player objects alive; values are the game time of each player's last
     * attempt that got past the first checks.
     */
    private static final Map<ServerPlayer, Long> lastRequest = new WeakHashMap<>();

    private LootInfoAccess() {}

    public static List<Component> request(ServerPlayer player, BlockPos pos) {
        if (!player.m_7500_() && !player.m_5833_()
                || player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 64
                || !player.m_284548_().m_46805_(pos)) {
            return null;
        }
        long now = player.m_284548_().m_46467_();
        Long previous = lastRequest.get(player);
        // A request within 5 ticks of the last one is refused; a time earlier than the stored one
        // is let through.
        if (previous != null && now >= previous && now - previous < 5) {
            return null;
        }
        lastRequest.put(player, now);
        // Casts an 8-block ray that ignores fluids; the time is already recorded, so a miss still
        // starts the cooldown.
        HitResult hit = player.m_19907_(8, 0, false);
        if (!(hit instanceof BlockHitResult block) || !block.m_82425_().equals(pos)) {
            return null;
        }
        BlockEntity tile = player.m_284548_().m_7702_(pos);
        if (!LootChestPlacerItem.isContainer(tile)) {
            return List.of();
        }
        return SpecialLootSettings.describe(LootChestPlacerItem.readContainer(tile));
    }
}
