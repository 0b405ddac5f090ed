package net.lanriren.ancientwarfare.core.forge;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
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
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.client.ClientTerritoryProtection;
import net.lanriren.ancientwarfare.core.structure.TerritoryConquestChecks;
import net.lanriren.ancientwarfare.core.structure.TerritoryHostility;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionData;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeTerritoryProtectionEvents {
    /**
     * Weak keys let entries for players that are no longer referenced drop out. The map is also
     * cleared when the server stops.
     */
    private static final Map<ServerPlayer, Long> LAST_PLAYER_CHUNKS = new WeakHashMap<>();

    private ForgeTerritoryProtectionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        long chunk = ChunkPos.m_151388_(player.m_20183_());
        Long previous = LAST_PLAYER_CHUNKS.put(player, chunk);
        // Sync on chunk change and periodically every 10 ticks.
        if (previous == null || previous != chunk || player.f_19797_ % 10 == 0) {
            AWCoreNetwork.sendTerritoryProtection(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Protected blocks break at 1% speed, e.g. 2.0 becomes 0.02. The client applies the same
        // factor from its synced data so predicted breaking matches the server.
        if (event.getEntity().m_9236_() instanceof ServerLevel level && event.getPosition().isPresent() &&
                TerritoryProtectionData.get(level).isProtectedAgainst(event.getPosition().get(), event.getEntity())) {
            event.setNewSpeed(event.getNewSpeed() * 0.01F);
        } else if (event.getEntity().m_9236_().f_46443_ && event.getPosition().isPresent() &&
                ClientTerritoryProtection.isProtected(event.getEntity(), event.getPosition().get())) {
            event.setNewSpeed(event.getNewSpeed() * 0.01F);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BlockEntity block = level.m_7702_(event.getPos());
        // Breaking is canceled for a flag that protects against this player, or for a protected
        // generated container.
        if ((block instanceof ProtectionFlagBlockEntity flag && flag.shouldProtectAgainst(event.getPlayer())) ||
                deniesContainer(level, event.getPos(), event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    /**
     * HIGHEST priority cancels before other listeners can open the container.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel() instanceof ServerLevel level && deniesContainer(level, event.getPos(), event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            event.getEntity().m_5661_(
                    Component.m_237115_("message.ancientwarfare.protection_flag.no_permission"),
                    true);
        }
    }

    /**
     * True when the block, or the other half of a double chest, is a generated container in
     * territory protected against the player.
     */
    public static boolean deniesContainer(ServerLevel level, BlockPos pos, Player player) {
        BlockEntity block = level.m_7702_(pos);
        if (isGenerated(block) && TerritoryProtectionData.get(level).isProtectedAgainst(pos, player)) {
            return true;
        }
        if (!(block instanceof ChestBlockEntity)) {
            return false;
        }
        // Also check the other half of a double chest.
        for (BlockPos half : AdvancedLootChestBlock.connectedChestPositions(level, pos)) {
            // The clicked position itself was already checked above.
            if (!half.equals(pos) && isGenerated(level.m_7702_(half)) &&
                    TerritoryProtectionData.get(level).isProtectedAgainst(half, player)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGenerated(BlockEntity block) {
        return (block instanceof StructureContainerBlockEntity container && container.isGeneratedStructure()) ||
                (block instanceof ChestBlockEntity chest && AdvancedLootChestBlock.isGeneratedStructure(chest));
    }

    @SubscribeEvent
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        TerritoryProtectionData data = TerritoryProtectionData.get(level);
        // For a multi-block placement, any replaced position that is protected cancels the whole
        // placement.
        if (data.isProtectedAgainst(event.getPos(), player) ||
                (event instanceof BlockEvent.EntityMultiPlaceEvent multi &&
                        multi.getReplacedBlockSnapshots().stream()
                                .anyMatch(snapshot -> data.isProtectedAgainst(snapshot.getPos(), player)))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity source = event.getExplosion().m_252906_();
        // An explosion with no player source is checked against any protection, and a
        // player-caused one against that player.
        Player player = source instanceof Player owner ? owner : null;
        TerritoryProtectionData data = TerritoryProtectionData.get(level);
        // Protection flag blocks are also kept out of the affected list. With no player source,
        // every flag is kept.
        event.getAffectedBlocks().removeIf(pos -> {
            if (player == null ? data.isProtected(pos) : data.isProtectedAgainst(pos, player)) {
                return true;
            }
            // Only inspect block entities in chunks that are already loaded.
            if (level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null
                    && level.m_7702_(pos) instanceof ProtectionFlagBlockEntity flag
                    && (player == null || flag.shouldProtectAgainst(player))) {
                return true;
            }
            return false;
        });
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onNaturalSpawn(MobSpawnEvent.PositionCheck event) {
        // Only natural hostile spawns are checked. Entities with either tag skip the territory
        // check.
        if (!TerritoryHostility.isNaturalSpawn(event.getSpawnType()) ||
                !TerritoryHostility.isNaturalHostile(event.getEntity()) ||
                event.getEntity().m_19880_().contains(
                        "ancientwarfare:no_spawn_prevention")
                || event.getEntity().m_19880_().contains(
                "ancientwarfare:structure_spawner")) {
            return;
        }
        ServerLevel level = event.getLevel().m_6018_();
        if (!level.m_7654_().m_18695_()) return;
        // The spawn position is checked as a block position built from the event's coordinates.
        if (TerritoryProtectionData.get(level).preventsNaturalHostileSpawns(BlockPos.m_274561_(
                event.getX(), event.getY(), event.getZ()))) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Conquest checks run once per server level at the end of its tick.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel) {
            TerritoryConquestChecks.tick((ServerLevel) event.level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel) {
            TerritoryConquestChecks.clear((ServerLevel) event.getLevel());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clears conquest state for every level along with the tracked player chunks.
        TerritoryConquestChecks.clearAll();
        LAST_PLAYER_CHUNKS.clear();
    }
}
