/*
 * Connects territory protection to Forge game events on the server. Inside protected areas it
 * slows mining, cancels the block breaks, placements and container right-clicks the rules deny,
 * lets the rules spare blocks from explosions, and denies natural mob spawns. It also pushes a
 * protection snapshot after a player's tick when that player needs a resync, runs conquest checks
 * at the end of each server level tick, and clears the rules' state when a level unloads or the
 * server stops. The decisions come from TerritoryProtectionRules, TerritoryProtectionData and
 * TerritoryConquestChecks; these handlers only route events to them and apply the answers.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.structure.TerritoryConquestChecks;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionData;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeoForgeTerritoryProtectionEvents {
    private NeoForgeTerritoryProtectionEvents() {}

    // Halves mining speed inside protected territory.
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // BreakSpeed can fire for client levels too, and those are skipped, so only server levels
        // ever look up protection data.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Falls back to the entity's own block position when the event carries none. For example,
        // a new speed of 4.0 becomes 2.0 when that position is protected.
        BlockPos pos = event.getPosition().orElse(event.getEntity().m_20183_());
        if (TerritoryProtectionData.get(level).isProtected(pos)) {
            event.setNewSpeed(event.getNewSpeed() * 0.5F);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player tick at the END phase and sends only when needsSync answers true,
        // so a player who needs no resync gets no packet.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                && TerritoryProtectionRules.needsSync(player)) {
            NeoForgeStructureNetwork.sendTerritoryProtection(player);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // deniesBreak decides for this player at this position, and a true answer cancels the
        // break.
        if (event.getPlayer().m_9236_() instanceof ServerLevel level
                && TerritoryProtectionRules.deniesBreak(level, event.getPos(), event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    // HIGHEST priority cancels before other listeners can open the container.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel() instanceof ServerLevel level
                && TerritoryProtectionRules.refusesContainer(level, event.getPos(), event.getEntity())) {
            event.setCanceled(true);
            // The FAIL result is set along with the cancellation so the interaction ends as a
            // failure.
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        // The event's own position is checked first. Only when it is allowed and the event is a
        // multi-place event are all replaced positions checked, and either denial cancels the
        // whole placement. Placers that are not players are never blocked here.
        if (event.getEntity() instanceof Player player && player.m_9236_() instanceof ServerLevel level
                && (TerritoryProtectionRules.deniesPlace(level, player, List.of(event.getPos()))
                || (event instanceof BlockEvent.EntityMultiPlaceEvent multi && TerritoryProtectionRules.deniesPlace(level, player,
                        multi.getReplacedBlockSnapshots().stream().map(snapshot -> snapshot.getPos()).toList())))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Detonate carries the list of blocks the explosion will destroy, and the rules
            // receive that list together with the explosion itself.
            TerritoryProtectionRules.spareFromExplosion(level, event.getExplosion(), event.getAffectedBlocks());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onNaturalSpawn(MobSpawnEvent.PositionCheck event) {
        if (TerritoryProtectionRules.preventsNaturalSpawn(event.getLevel().m_6018_(), event.getEntity(),
                event.getSpawnType(), event.getX(), event.getY(), event.getZ())) {
            event.setResult(Event.Result.DENY);
        }
    }

    // Conquest checks run once per server level at the end of its tick.
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            TerritoryConquestChecks.tick(level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Clears the conquest state kept for the unloading server level, so it does not
            // outlive that level.
            TerritoryConquestChecks.clear(level);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // On server stop, a single clearAll call resets the rules' state for every level at once.
        TerritoryProtectionRules.clearAll();
    }
}
