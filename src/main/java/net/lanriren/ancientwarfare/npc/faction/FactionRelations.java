package net.lanriren.ancientwarfare.npc.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.ai.EntityAITarget;
import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.gamedata.FactionRelationData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;

/**
 * The declared, global relations between factions.
 *
 * RELATIONS:
 * - Stores the declared relations in {@link FactionRelationData} (GameData); a declared relation
 *   overrides the faction's default hostility.
 * - Notifies Diplomacy and {@link FactionMembership} of changes.
 *
 * LIFECYCLE: A relation changes through setRelation or setRelationQuietly: they rewrite the data
 * and drop any NPC target that is no longer hostile; setRelation also announces the change when
 * configured and resends diplomacy data to clients. Reading is server-side per world; on the
 * client it comes from the synced cache.
 */
public class FactionRelations {

    private FactionRelations() {
    }

    /**
     * Whether the first faction is hostile toward the second: a declared relation wins, otherwise
     * the faction's default hostility decides.
     */
    public static boolean isHostile(World world, String factionFrom, String factionTo) {
        FactionRelation relation = getSetRelation(world, factionFrom, factionTo);
        // A declared PEACE or ALLIANCE returns false even when the default would be hostile.
        if (relation != null) {
            return relation.isHostile();
        }
        // The default is read from factionFrom's side, so the two directions can differ.
        return FactionRegistry.getFaction(factionFrom).isHostileTowards(factionTo);
    }

    /** The explicitly declared relation between two factions, or null if defaults apply. */
    @Nullable
    public static FactionRelation getSetRelation(World world, String factionOne, String factionTwo) {
        return world.field_72995_K
                ? ClientFactionDiplomacy.getRelation(factionOne, factionTwo)
                : getData(world).get(factionOne, factionTwo);
    }

    /**
     * Sets or, with null, clears the relation between two factions and announces it with the
     * default message for that relation.
     */
    public static void setRelation(MinecraftServer server, String factionOne, String factionTwo,
            @Nullable FactionRelation relation) {
        setRelation(server, factionOne, factionTwo, relation,
                relation == null ? "command.aw.relation.announce.reset"
                        : "command.aw.relation.announce." + relation.getName());
    }

    /**
     * Sets or, with null, clears the relation and announces it with a caller-chosen message, whose
     * arguments are the two faction names followed by the extra arguments. The announcement is
     * gated by the announce config flag; diplomacy data is always resent to all players.
     */
    public static void setRelation(MinecraftServer server, String factionOne, String factionTwo,
            @Nullable FactionRelation relation, String announceKey, Object... announceArgs) {
        // Relations are kept in the overworld's data and apply to every dimension.
        World overworld = server.func_130014_f_();
        FactionRelationData data = getData(overworld);
        if (relation == null) {
            data.reset(factionOne, factionTwo);
        } else {
            data.set(factionOne, factionTwo, relation);
        }
        // Runs after the write, because the hostility check inside reads the new relation. Every
        // loaded dimension is visited.
        for (WorldServer world : server.field_71305_c) {
            clearTargetsIfNotHostile(world, factionOne, factionTwo);
        }
        // Listeners run after the write so they see the new relation; membership inheritance is
        // reapplied from it.
        Diplomacy.onRelationChanged(overworld, factionOne, factionTwo, relation);
        FactionMembership.onRelationChanged(overworld, factionOne, factionTwo);
        if (AWDiplomacyStatics.announceRelationChanges) {
            // Example: one extra argument gives three, the two faction names followed by the extra
            // one.
            Object[] args = new Object[2 + announceArgs.length];
            args[0] = FactionMembership.factionName(factionOne);
            args[1] = FactionMembership.factionName(factionTwo);
            System.arraycopy(announceArgs, 0, args, 2, announceArgs.length);
            ITextComponent message = new TextComponentTranslation(announceKey, args);
            // A reset keeps the default message style.
            if (relation != null) {
                message.func_150256_b().func_150238_a(relation == FactionRelation.WAR ? TextFormatting.RED
                        : relation == FactionRelation.ALLIANCE ? TextFormatting.AQUA : TextFormatting.GREEN);
            }
            server.func_184103_al().func_148539_a(message);
        }
        // Sent even when announcements are off, so client caches follow the change.
        FactionMembership.sendDiplomacyToAll(server);
    }

    /** Sets the relation without announcing it or resending diplomacy data to players. */
    public static void setRelationQuietly(MinecraftServer server, String factionOne, String factionTwo,
            FactionRelation relation) {
        World overworld = server.func_130014_f_();
        // This only sets a relation; there is no clearing path here.
        getData(overworld).set(factionOne, factionTwo, relation);
        for (WorldServer world : server.field_71305_c) {
            clearTargetsIfNotHostile(world, factionOne, factionTwo);
        }
        Diplomacy.onRelationChanged(overworld, factionOne, factionTwo, relation);
        FactionMembership.onRelationChanged(overworld, factionOne, factionTwo);
    }

    /** Every faction at declared war with the given faction. */
    public static List<String> getDeclaredEnemies(World world, String faction) {
        List<String> enemies = new ArrayList<String>();
        for (Map.Entry<String, FactionRelation> entry : getData(world).getAll().entrySet()) {
            // Only a declared WAR counts; default hostility is not included.
            if (entry.getValue() != FactionRelation.WAR) {
                continue;
            }
            // The key holds both factions, and the match may be on either side.
            String[] pair = FactionRelationData.splitKey(entry.getKey());
            if (pair[0].equals(faction)) {
                enemies.add(pair[1]);
            } else if (pair[1].equals(faction)) {
                enemies.add(pair[0]);
            }
        }
        return enemies;
    }

    /**
     * After a relation change, drops any attack or revenge target of the other faction for NPCs
     * whose faction is no longer hostile toward it.
     */
    private static void clearTargetsIfNotHostile(World world, String factionOne, String factionTwo) {
        boolean oneVsTwo = isHostile(world, factionOne, factionTwo);
        boolean twoVsOne = isHostile(world, factionTwo, factionOne);
        // Still hostile both ways, so no target needs dropping.
        if (oneVsTwo && twoVsOne) {
            return;
        }
        // Only entities currently in this world's loaded list are visited.
        for (Entity entity : world.field_72996_f) {
            if (!(entity instanceof NpcFaction)) {
                continue;
            }
            NpcFaction npc = (NpcFaction) entity;
            // An NPC has one faction, so at most one branch runs for it.
            if (factionOne.equals(npc.getFaction()) && !oneVsTwo) {
                clearTargetsOfFaction(npc, factionTwo);
            } else if (factionTwo.equals(npc.getFaction()) && !twoVsOne) {
                clearTargetsOfFaction(npc, factionOne);
            }
        }
    }

    private static void clearTargetsOfFaction(NpcFaction npc, String faction) {
        boolean targetMatches = isOfFaction(npc.func_70638_az(), faction);
        boolean revengeMatches = isOfFaction(npc.func_70643_av(), faction);
        // Every running target task is reset, not only the one that picked this target.
        if (targetMatches || revengeMatches) {
            // Stop the running target tasks before the targets are cleared.
            for (EntityAITasks.EntityAITaskEntry entry : npc.field_70715_bh.field_75782_a) {
                if (entry.field_188524_c && entry.field_75733_a instanceof EntityAITarget) {
                    entry.field_75733_a.func_75251_c();
                }
            }
        }
        // Each slot is cleared only when it holds the other faction, so an unrelated target or
        // attacker stays.
        if (targetMatches) {
            npc.func_70624_b(null);
        }
        if (revengeMatches) {
            npc.func_70604_c(null);
        }
    }

    private static boolean isOfFaction(@Nullable EntityLivingBase entity, String faction) {
        // A null or non-faction entity never matches.
        return entity instanceof NpcFaction && faction.equals(((NpcFaction) entity).getFaction());
    }

    private static FactionRelationData getData(World world) {
        return AWGameData.INSTANCE.getData(world, FactionRelationData.class);
    }
}
