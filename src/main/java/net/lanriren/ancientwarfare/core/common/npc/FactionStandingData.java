/*
 * Keeps each player's integer standing with each faction as world saved data, stored under one
 * name and fetched through the server by get. Faction names are trimmed and lowercased on every
 * read, write and load, so "Brigand " and "brigand" share one value. A faction never set for a
 * player reads as FactionRegistry's default standing, and only negative standings count as
 * hostile.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class FactionStandingData extends SavedData {
    private static final String DATA_NAME = "ancientwarfare_faction_standings";

    private final Map<UUID, Map<String, Integer>> standings = new HashMap<>();

    /**
     * Only the level's server is used, and the data comes from that server's m_129783_ level, so
     * any ServerLevel of the same server gives the same instance.
     */
    public static FactionStandingData get(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        return server.m_129783_().m_8895_().m_164861_(FactionStandingData::load,
                FactionStandingData::new, DATA_NAME);
    }

    /**
     * The default is fetched from FactionRegistry on every call, even when a stored value exists,
     * because getOrDefault evaluates its argument first.
     */
    public int getStanding(UUID playerId, String factionName) {
        String faction = normalize(factionName);
        return standings.getOrDefault(playerId, Map.of())
                .getOrDefault(faction, FactionRegistry.get(faction).defaultStanding());
    }

    /**
     * No range limit is applied; m_77762_ follows every write.
     */
    public int setStanding(UUID playerId, String factionName, int standing) {
        String faction = normalize(factionName);
        standings.computeIfAbsent(playerId, ignored -> new HashMap<>()).put(faction, standing);
        m_77762_();
        return standing;
    }

    /**
     * Returns the current standing without writing when the faction's standing cannot change or
     * the adjustment is zero. Example: a standing of 5 adjusted by -10 stores -5, which isHostile
     * then reports. The sum is plain int addition and wraps on overflow.
     */
    public int adjustStanding(UUID playerId, String factionName, int adjustment) {
        FactionRegistry.FactionDefinition definition = FactionRegistry.get(factionName);
        if (!definition.standingCanChange() || adjustment == 0) {
            return getStanding(playerId, factionName);
        }
        return setStanding(playerId, factionName, getStanding(playerId, factionName) + adjustment);
    }

    public boolean isHostile(UUID playerId, String factionName) {
        return getStanding(playerId, factionName) < 0;
    }

    /**
     * Layout: "Players" is a list of compounds, each holding a "Player" UUID and a "Standings"
     * compound that maps faction name to int.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        standings.forEach((playerId, factionStandings) -> {
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128362_("Player", playerId);
            CompoundTag values = new CompoundTag();
            factionStandings.forEach(values::m_128405_);
            playerTag.m_128365_("Standings", values);
            players.add(playerTag);
        });
        tag.m_128365_("Players", players);
        return tag;
    }

    /**
     * Player entries without "Player" are skipped. Keys are normalized again, so keys differing
     * only in case merge and only one value survives, and a repeated player replaces the earlier
     * entry.
     */
    private static FactionStandingData load(CompoundTag tag) {
        FactionStandingData data = new FactionStandingData();
        ListTag players = tag.m_128437_("Players", 10);
        for (Tag entry : players) {
            CompoundTag playerTag = (CompoundTag)entry;
            if (!playerTag.m_128403_("Player")) {
                continue;
            }
            Map<String, Integer> values = new HashMap<>();
            CompoundTag standingsTag = playerTag.m_128469_("Standings");
            standingsTag.m_128431_().forEach(faction -> values.put(normalize(faction), standingsTag.m_128451_(faction)));
            data.standings.put(playerTag.m_128342_("Player"), values);
        }
        return data;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
