package net.lanriren.ancientwarfare.npc.faction;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.lanriren.ancientwarfare.npc.gamedata.FactionRelationData;

/**
 * Client-side cache of the diplomacy snapshot: the local player's id and faction plus all
 * known relations. Each packet replaces the whole cache.
 */
public class ClientFactionDiplomacy {

    private ClientFactionDiplomacy() {
    }

    @Nullable
    private static UUID playerId = null;
    @Nullable
    private static String playerFaction = null;
    private static Map<String, FactionRelation> relations = Collections.emptyMap();

    public static void handlePacketData(NBTTagCompound tag) {
        // A missing key clears the stored value instead of keeping the old one, so the player
        // becomes unknown or factionless.
        playerId = tag.func_186855_b("player") ? tag.func_186857_a("player") : null;
        playerFaction = tag.func_74764_b("faction") ? tag.func_74779_i("faction") : null;
        relations = FactionRelationData.readRelations(tag);
    }

    /**
     * The given player's faction, or null when not a member. Known only for the local
     * player; returns null for any other player.
     */
    @Nullable
    public static String getFaction(UUID player) {
        // player must not be null; a null playerId just makes equals return false.
        return player.equals(playerId) ? playerFaction : null;
    }

    /**
     * The current relation between two factions, or null if none recorded.
     */
    @Nullable
    public static FactionRelation getRelation(String factionA, String factionB) {
        // Looks up by the same key builder used for the stored relations.
        return relations.get(FactionRelationData.getKey(factionA, factionB));
    }

}
