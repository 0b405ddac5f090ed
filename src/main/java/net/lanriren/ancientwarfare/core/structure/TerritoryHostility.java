/*
 * Decides whether a living entity counts as hostile, either toward a given player or by nature,
 * and which spawn reasons count as natural. Faction NPCs are judged by their role, where an
 * unknown or civilian role is never hostile, combined with the NPC's own stance toward the player
 * or its faction's default standing. Any other entity qualifies when it implements Enemy or its
 * type's category is MONSTER.
 */
package net.lanriren.ancientwarfare.core.structure;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.entity.FactionNpcEntity;

public final class TerritoryHostility {
    private TerritoryHostility() {}

    public static boolean isHostileTo(LivingEntity entity, Player player) {
        // Any of these three checks ends the test as not hostile before faction or monster rules
        // apply, and the alliance check runs in both directions.
        if (!entity.m_6084_() || entity.m_7307_(player) || player.m_7307_(entity)) {
            return false;
        }
        if (entity instanceof FactionNpcEntity npc) {
            // An unknown subtype id gives an empty Optional, which maps to false, so such an NPC
            // is never hostile.
            return FactionNpcRole.byId(npc.getNpcSubtype()).map(role -> !role.isCivilian()).orElse(false)
                    && npc.isHostileTowards(player);
        }
        return entity instanceof Enemy || entity.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    public static boolean isNaturalHostile(LivingEntity entity) {
        if (entity instanceof FactionNpcEntity npc) {
            // Only a default standing below zero qualifies; a standing of exactly zero does not.
            return FactionRegistry.get(npc.getFactionName()).defaultStanding() < 0
                    && FactionNpcRole.byId(npc.getNpcSubtype()).map(role -> !role.isCivilian()).orElse(false);
        }
        return entity instanceof Enemy || entity.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    public static boolean isNaturalSpawn(MobSpawnType type) {
        return type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION;
    }
}
