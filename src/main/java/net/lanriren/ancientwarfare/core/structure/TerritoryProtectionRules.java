package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;

/**
 * The territory rules that each loader's event handlers apply: a handler turns its loader's event
 * into one call here and acts on the answer.
 */
public final class TerritoryProtectionRules {
    /**
     * Weak keys let entries for players that are no longer referenced drop out. The map is also
     * cleared when the server stops.
     */
    private static final Map<ServerPlayer, Long> LAST_PLAYER_CHUNKS = new WeakHashMap<>();

    private TerritoryProtectionRules() {
    }

    /**
     * True when the player's territory snapshot is due at the end of its tick.
     */
    public static boolean needsSync(ServerPlayer player) {
        long chunk = ChunkPos.m_151388_(player.m_20183_());
        Long previous = LAST_PLAYER_CHUNKS.put(player, chunk);
        // Sync on chunk change and periodically every 10 ticks.
        return previous == null || previous != chunk || player.f_19797_ % 10 == 0;
    }

    /**
     * True when breaking is refused: a flag that protects against this player, or a protected
     * generated container.
     */
    public static boolean deniesBreak(ServerLevel level, BlockPos pos, Player player) {
        BlockEntity block = level.m_7702_(pos);
        return (block instanceof ProtectionFlagBlockEntity flag && flag.shouldProtectAgainst(player)) ||
                deniesContainer(level, pos, player);
    }

    /**
     * Like deniesContainer, and tells the player why the container stays shut.
     */
    public static boolean refusesContainer(ServerLevel level, BlockPos pos, Player player) {
        if (!deniesContainer(level, pos, player)) {
            return false;
        }
        player.m_5661_(Component.m_237115_("message.ancientwarfare.protection_flag.no_permission"), true);
        return true;
    }

    /**
     * Containers are always allowed on a non-server level. Territory protection can deny access
     * at this position only on a ServerLevel.
     */
    public static boolean canAccessContainer(Player player, BlockPos pos) {
        return !(player.m_9236_() instanceof ServerLevel level) || !deniesContainer(level, pos, player);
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

    /**
     * For a multi-block placement, any replaced position that is protected refuses the whole
     * placement.
     */
    public static boolean deniesPlace(ServerLevel level, Player player, Collection<BlockPos> positions) {
        TerritoryProtectionData data = TerritoryProtectionData.get(level);
        return positions.stream().anyMatch(pos -> data.isProtectedAgainst(pos, player));
    }

    /**
     * Takes the protected positions out of the explosion's affected blocks.
     */
    public static void spareFromExplosion(ServerLevel level, Explosion explosion, List<BlockPos> affected) {
        LivingEntity source = explosion.m_252906_();
        // An explosion with no player source is checked against any protection, and a
        // player-caused one against that player.
        Player player = source instanceof Player owner ? owner : null;
        TerritoryProtectionData data = TerritoryProtectionData.get(level);
        // Protection flag blocks are also kept out of the affected list. With no player source,
        // every flag is kept.
        affected.removeIf(pos -> {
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

    /**
     * True when a natural hostile spawn at these coordinates is refused. Entities with either
     * tag skip the territory check.
     */
    public static boolean preventsNaturalSpawn(ServerLevel level, Mob mob, MobSpawnType type, double x, double y, double z) {
        if (!TerritoryHostility.isNaturalSpawn(type) || !TerritoryHostility.isNaturalHostile(mob) ||
                mob.m_19880_().contains("ancientwarfare:no_spawn_prevention") ||
                mob.m_19880_().contains("ancientwarfare:structure_spawner") ||
                !level.m_7654_().m_18695_()) {
            return false;
        }
        // The spawn position is checked as a block position built from the coordinates.
        return TerritoryProtectionData.get(level).preventsNaturalHostileSpawns(BlockPos.m_274561_(x, y, z));
    }

    /**
     * Clears conquest state for every level along with the tracked player chunks.
     */
    public static void clearAll() {
        TerritoryConquestChecks.clearAll();
        LAST_PLAYER_CHUNKS.clear();
    }

    /**
     * The territory near one player, as sent to that player's client.
     */
    public record Snapshot(UUID recipient, ResourceLocation dimension, List<TerritoryProtectionData.ProtectedBounds> bounds) {
        public static Snapshot of(ServerPlayer player) {
            List<TerritoryProtectionData.ProtectedBounds> bounds = TerritoryProtectionData.get(player.m_284548_())
                    .nearbyProtection(player);
            // Too many regions to sync: fall back to a single box around the player.
            if (bounds.size() > 1024) {
                BlockPos pos = player.m_20183_();
                bounds = List.of(new TerritoryProtectionData.ProtectedBounds(
                        pos.m_7918_(-48, -512, -48),
                        pos.m_7918_(48, 512, 48)));
            }
            return new Snapshot(player.m_20148_(), player.m_9236_().m_46472_().m_135782_(), bounds);
        }

        public static void encode(Snapshot message, FriendlyByteBuf buffer) {
            buffer.m_130077_(message.recipient);
            buffer.m_130085_(message.dimension);
            buffer.m_130130_(message.bounds.size());
            for (var bound : message.bounds) {
                buffer.m_130064_(bound.min());
                buffer.m_130064_(bound.max());
            }
        }

        public static Snapshot decode(FriendlyByteBuf buffer) {
            var recipient = buffer.m_130259_();
            var dimension = buffer.m_130281_();
            int count = buffer.m_130242_();
            if (count < 0 || count > 1024)
                throw new IllegalArgumentException("Invalid territory snapshot size");
            List<TerritoryProtectionData.ProtectedBounds> bounds = new ArrayList<>();
            for (int i = 0; i < count; i++)
                bounds.add(new TerritoryProtectionData.ProtectedBounds(
                        buffer.m_130135_(), buffer.m_130135_()));
            return new Snapshot(recipient, dimension, List.copyOf(bounds));
        }
    }
}
