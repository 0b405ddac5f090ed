/*
 * Connects territory protection to Fabric's server events. At the end of each server level's tick
 * it advances conquest checks, then sends protection data to each player in that level who needs
 * it. It also clears the protection rules when the server stops. It refuses block breaking,
 * container use and block placement where the rules deny them.
 */
package net.lanriren.ancientwarfare.fabric.events;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.lanriren.ancientwarfare.core.structure.TerritoryConquestChecks;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;
import net.lanriren.ancientwarfare.fabric.network.FabricStructureNetworking;

public final class FabricTerritoryProtectionEvents {
    private FabricTerritoryProtectionEvents() {
    }

    /**
     * Registered before any other use-block listener, so a refused container or placement stops
     * the click before other listeners see it.
     */
    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(level -> {
            // Conquest checks run once per server level at the end of its tick.
            TerritoryConquestChecks.tick(level);
            // The needsSync check means only players flagged as needing an update are sent a
            // packet.
            for (ServerPlayer player : level.m_6907_()) {
                if (TerritoryProtectionRules.needsSync(player)) {
                    FabricStructureNetworking.sendTerritoryProtection(player);
                }
            }
        });
        // Clearing on shutdown keeps rule state from outliving the server.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> TerritoryProtectionRules.clearAll());
        // Returning false cancels the break; client levels are never refused here.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !(level instanceof ServerLevel serverLevel) || !TerritoryProtectionRules.deniesBreak(serverLevel, pos, player));
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (!(level instanceof ServerLevel serverLevel)) {
                // PASS lets other listeners and normal use go on.
                return InteractionResult.PASS;
            }
            if (TerritoryProtectionRules.refusesContainer(serverLevel, hit.m_82425_(), player)) {
                // FAIL ends the click, so neither the container opens nor a block is placed.
                return InteractionResult.FAIL;
            }
            // Fabric has no placement event: a block item is refused here where it would place.
            ItemStack stack = player.m_21120_(hand);
            // The position comes from BlockPlaceContext, so the check is made at the spot where
            // the block would go, not simply at the clicked block.
            if (stack.m_41720_() instanceof BlockItem && TerritoryProtectionRules.deniesPlace(serverLevel, player,
                    List.of(new BlockPlaceContext(new UseOnContext(player, hand, hit)).m_8083_()))) {
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });
    }
}
