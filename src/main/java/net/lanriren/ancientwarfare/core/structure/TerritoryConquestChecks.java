/*
 * Runs, over many server ticks, the inspection a player must pass to claim a territory with a
 * protection flag. start queues a Check for a level, tick advances each queued check once and
 * drops finished ones, and clear or clearAll abandon checks and release their chunk tickets. A
 * Check walks the territory's chunks row by row, holding a ticket on the current chunk. It rejects
 * the claim if hostile creatures stand in that chunk's part of the territory or a spawner there
 * spawns hostiles. It then sweeps the whole area for creatures before asking the flag to complete
 * the conquest.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;

public final class TerritoryConquestChecks {
    /**
     * Ticket keyed by the flag position; its 200-tick lifetime is why a check re-adds it every 100
     * ticks of age.
     */
    private static final TicketType<BlockPos> CHECK_TICKET = TicketType.m_9465_("ancientwarfare_conquest",
            Vec3i::compareTo, 200);
    /**
     * Active checks per level; a level's list is removed once it empties.
     */
    private static final Map<ServerLevel, List<Check>> CHECKS = new HashMap<>();
    private static final int MAX_CHECKS_PER_LEVEL = 2;
    private static final int BLOCK_ENTITIES_PER_TICK = 64;
    private static final int MAX_CHUNK_WAIT_TICKS = 600;
    private static final int MAX_CHECK_TICKS = 12000;

    private TerritoryConquestChecks() {
    }

    public static void start(ServerLevel level, ProtectionFlagBlockEntity flag, Player player) {
        // A new check is refused when this player or this flag already has one, or two are running
        // in the level. A missing or already claimed territory is ignored without a message.
        List<Check> checks = CHECKS.computeIfAbsent(level, ignored -> new ArrayList<>());
        if (checks.stream().anyMatch(check -> check.player.equals(player.m_20148_()) || check.flag.equals(flag.m_58899_()))
                || checks.size() >= MAX_CHECKS_PER_LEVEL) {
            message(player, "check_busy");
            return;
        }
        TerritoryProtectionData.Territory territory = TerritoryProtectionData.get(level).territory(flag.m_58899_());
        if (territory == null || territory.claimed()) {
            return;
        }
        checks.add(new Check(flag.m_58899_(), player.m_20148_(), territory));
        message(player, "checking");
    }

    public static void tick(ServerLevel level) {
        List<Check> checks = CHECKS.get(level);
        if (checks == null) {
            return;
        }
        // A check that throws is logged, reported as failed and removed like a finished one, so
        // the other checks keep running.
        Iterator<Check> iterator = checks.iterator();
        while (iterator.hasNext()) {
            Check check = iterator.next();
            boolean complete;
            try {
                complete = check.tick(level);
            } catch (RuntimeException error) {
                AncientWarfareCore.LOG.error("Conquest inspection failed at {}", check.flag, error);
                Player player = level.m_46003_(check.player);
                if (player != null) {
                    message(player, "check_failed");
                }
                complete = true;
            }
            if (complete) {
                // Releasing before removal drops any chunk ticket the check holds.
                check.release(level);
                iterator.remove();
            }
        }
        if (checks.isEmpty()) {
            CHECKS.remove(level);
        }
    }

    public static void clear(ServerLevel level) {
        List<Check> checks = CHECKS.remove(level);
        if (checks != null) {
            checks.forEach(check -> check.release(level));
        }
    }

    public static void clearAll() {
        // Keys are copied first because clear removes entries from the map.
        List.copyOf(CHECKS.keySet()).forEach(TerritoryConquestChecks::clear);
    }

    private static void message(Player player, String key, Object... arguments) {
        player.m_5661_(Component.m_237110_("message.ancientwarfare.protection_flag." + key, arguments),
                true);
    }

    /**
     * Progress of one inspection: the chunk being scanned, ticks elapsed, ticks spent waiting for
     * that chunk, the ticketed chunk and that chunk's remaining block entity positions.
     */
    private static final class Check {
        final BlockPos flag;
        final UUID player;
        final TerritoryProtectionData.Territory territory;
        final AABB bounds;
        int chunkX;
        int chunkZ;
        int age;
        int waiting;
        ChunkPos held;
        Iterator<BlockPos> blockEntities;

        Check(BlockPos flag, UUID player, TerritoryProtectionData.Territory territory) {
            // Kept as an immutable position because it keys the ticket and is compared against on
            // every tick.
            this.flag = flag.m_7949_();
            this.player = player;
            this.territory = territory;
            // The upper corner is max plus one so the full max block lies inside the box.
            this.bounds = new AABB(territory.min(), territory.max().m_7918_(1, 1, 1));
            // Shifting right by 4 gives the chunk coordinate, rounding toward negative infinity: x
            // = -1 gives chunk -1, x = 31 gives chunk 1.
            chunkX = territory.min().m_123341_() >> 4;
            chunkZ = territory.min().m_123343_() >> 4;
        }

        boolean tick(ServerLevel level) {
            Player player = level.m_46003_(this.player);
            if (player == null) {
                return true;
            }
            // Fails when the player is dead or spectating, or is more than 64 blocks from the
            // flag's centre (squared distance over 4096). It also fails after 12000 ticks, or when
            // the territory at the flag no longer equals the one captured at start.
            if (!player.m_6084_() || player.m_5833_()
                    || player.m_20275_(flag.m_123341_() + 0.5, flag.m_123342_() + 0.5, flag.m_123343_() + 0.5) > 64 * 64
                    || ++age > MAX_CHECK_TICKS || !territory.equals(TerritoryProtectionData.get(level).territory(flag))) {
                message(player, "check_failed");
                return true;
            }
            if (!(level.m_7702_(flag) instanceof ProtectionFlagBlockEntity tile) || tile.m_58901_()) {
                message(player, "check_failed");
                return true;
            }
            // The ticket is taken when a new chunk begins and renewed every 100 ticks so it does
            // not lapse during a long scan or wait.
            if (held == null) {
                held = new ChunkPos(chunkX, chunkZ);
                level.m_7726_().m_8387_(CHECK_TICKET, held, 0, flag);
            }
            if (age % 100 == 0) {
                level.m_7726_().m_8387_(CHECK_TICKET, held, 0, flag);
            }
            LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
            // Waits until the chunk is present and the level reports its corner position ready,
            // giving up after 600 waiting ticks; release resets the wait for each new chunk.
            if (chunk == null || !level.m_143319_(held.m_45588_())) {
                if (++waiting > MAX_CHUNK_WAIT_TICKS) {
                    message(player, "check_failed");
                    return true;
                }
                return false;
            }
            if (age % 100 == 0) {
                message(player, "checking");
            }
            // On entering a chunk, creatures are checked only in the part of the bounds inside
            // that chunk. Its block entity positions are then snapshotted, so changes to the chunk
            // do not disturb the scan.
            if (blockEntities == null) {
                AABB area = new AABB(Math.max(bounds.f_82288_, chunkX * 16.0), bounds.f_82289_,
                        Math.max(bounds.f_82290_, chunkZ * 16.0), Math.min(bounds.f_82291_, chunkX * 16.0 + 16.0),
                        bounds.f_82292_, Math.min(bounds.f_82293_, chunkZ * 16.0 + 16.0));
                if (rejectEnemies(level, player, area)) {
                    return true;
                }
                blockEntities = List.copyOf(chunk.m_5928_()).iterator();
            }
            // At most 64 block entities are scanned per tick; only spawners inside the territory
            // that spawn entities hostile to this player reject the claim.
            for (int count = 0; count < BLOCK_ENTITIES_PER_TICK && blockEntities.hasNext(); count++) {
                BlockEntity entity = chunk.m_7702_(blockEntities.next());
                if (entity != null && !entity.m_58901_() && territory.contains(entity.m_58899_())
                        && entity instanceof AdvancedSpawnerBlockEntity spawner
                        && spawner.spawnsHostileEntities(player)) {
                    BlockPos position = spawner.m_58899_();
                    message(player, "hostile_spawner", position.m_123341_(), position.m_123342_(), position.m_123343_());
                    AncientWarfareCore.LOG.debug(
                            "Rejected territory claim at {} by {}: hostile spawner at {}",
                            flag, player.m_36316_().getName(), position);
                    return true;
                }
            }
            if (blockEntities.hasNext()) {
                return false;
            }
            // The chunk is done: its ticket is dropped, and the scan moves one chunk along X,
            // wrapping to the first column of the next row. For chunks 0..1 by 0..1 the order is
            // (0,0), (1,0), (0,1), (1,1).
            release(level);
            if (++chunkX > territory.max().m_123341_() >> 4) {
                chunkX = territory.min().m_123341_() >> 4;
                chunkZ++;
            }
            if (chunkZ <= territory.max().m_123343_() >> 4) {
                return false;
            }
            // After the last chunk, up to 64 loaded hostile creatures are collected from the whole
            // bounds. This counts creatures that entered chunks already scanned.
            List<LivingEntity> creatures = new ArrayList<>();
            level.m_261178_(EntityTypeTest.m_156916_(LivingEntity.class), creature -> bounds.m_82390_(creature.m_20182_())
                    && TerritoryHostility.isHostileTo(creature, player), creatures, 64);
            if (reportEnemies(player, creatures)) {
                return true;
            }
            // The flag block entity decides whether the conquest succeeds; either way the check
            // ends.
            if (tile.completeConquest(player)) {
                message(player, "claimed", tile.flagName());
            } else {
                message(player, "check_failed");
            }
            return true;
        }

        boolean rejectEnemies(ServerLevel level, Player player, AABB area) {
            List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, area,
                    creature -> TerritoryHostility.isHostileTo(creature, player));
            return reportEnemies(player, enemies);
        }

        /**
         * Each enemy gets a 2400-tick effect with no ambient flag and no particles but a visible
         * icon, and the player is told how many were found.
         */
        boolean reportEnemies(Player player, List<LivingEntity> enemies) {
            if (enemies.isEmpty()) {
                return false;
            }
            enemies.forEach(enemy -> enemy.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 2400, 0, false, false, true)));
            message(player, "enemies", enemies.size());
            AncientWarfareCore.LOG.debug(
                    "Rejected territory claim at {} by {}: {} loaded defenders",
                    flag, player.m_36316_().getName(), enemies.size());
            return true;
        }

        /**
         * Works when no ticket is held, and resets the per-chunk scan state so the next chunk
         * starts fresh.
         */
        void release(ServerLevel level) {
            if (held != null) {
                level.m_7726_().m_8438_(CHECK_TICKET, held, 0, flag);
            }
            held = null;
            blockEntities = null;
            waiting = 0;
        }
    }
}
