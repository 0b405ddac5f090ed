/*
 * Runs the dynamic diplomacy simulation between registered factions. Per-pair bookkeeping (start
 * day, truce end, per-side exhaustion) lives in the per-world DiplomacyData, and the relation
 * itself lives in FactionRelationData. Combat and siege hooks feed addExhaustion, which only
 * counts while the pair is at WAR. tick polls every 20 ticks in dimension 0, seeds rival wars
 * once, and calls runDay when the day number advances. runDay then decays exhaustion and rolls
 * peace, new wars, alliances and alliance effects in that order, using pairwise loops over sorted
 * names so pairs are always visited in the same order.
 */
package net.lanriren.ancientwarfare.npc.faction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcPlayerOwned;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFactionLeader;
import net.lanriren.ancientwarfare.npc.gamedata.DiplomacyData;
import net.lanriren.ancientwarfare.npc.gamedata.FactionRelationData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;
import net.lanriren.ancientwarfare.npc.war.Settlement;
import net.lanriren.ancientwarfare.npc.war.Settlements;

/**
 * Dynamic diplomacy. Each in-game day, for every pair of factions:
 * wars end by peace (when exhausted) and new wars may start between rivals; allies can be
 * drawn into wars; allies fall out once they share no common enemy. Faction NPC deaths
 * accumulate exhaustion against the relation.
 */
public class Diplomacy {

    /**
     * Length of a day in world-time ticks; for example, getDay maps time 50000 to day 2.
     */
    private static final int DAY_TICKS = 24000;
    /** Additional peace chance per point of exhaustion above the threshold. */
    private static final double PEACE_CHANCE_PER_POINT = 0.01D;
    /**
     * Cap for getPeaceChance, so even a heavily exhausted war still has at least a 10% chance each
     * day of continuing.
     */
    private static final double MAX_PEACE_CHANCE = 0.9D;

    private Diplomacy() {
    }

    /**
     * Per-pair bookkeeping for a world, fetched through AWGameData; the code below calls
     * func_76185_a on it after changing entries.
     */
    public static DiplomacyData getData(World world) {
        return AWGameData.INSTANCE.getData(world, DiplomacyData.class);
    }

    static FactionRelationData getRelations(World world) {
        return AWGameData.INSTANCE.getData(world, FactionRelationData.class);
    }

    /**
     * Whether the faction is listed in {@code eternalEnemies}; such factions never make
     * peace or alliances.
     */
    public static boolean isEternalEnemy(String faction) {
        // Wraps the config array in a list view on every call and scans it linearly.
        return Arrays.asList(AWDiplomacyStatics.eternalEnemies).contains(faction);
    }

    public static long getDay(World world) {
        // Integer division, so the day number only changes every DAY_TICKS ticks; for example,
        // time 23999 is day 0 and time 24000 is day 1.
        return world.func_72820_D() / DAY_TICKS;
    }

    /**
     * Whether either faction is hostile towards the other by its registry definition.
     */
    public static boolean areRivals(String faction, String otherFaction) {
        // Checks both directions, so hostility from just one side makes the pair rivals. Both
        // names must resolve in FactionRegistry, because the results are dereferenced directly.
        return FactionRegistry.getFaction(faction).isHostileTowards(otherFaction)
                || FactionRegistry.getFaction(otherFaction).isHostileTowards(faction);
    }

    /** Resets the relation's start day, and its exhaustion unless the new relation is war. */
    static void onRelationChanged(World world, String factionA, String factionB, @Nullable FactionRelation relation) {
        // When field_72995_K is set on the world, the saved bookkeeping is left untouched.
        if (world.field_72995_K) {
            return;
        }
        DiplomacyData data = getData(world);
        DiplomacyData.Entry entry = data.get(factionA, factionB);
        entry.setSince(getDay(world));
        // A change to WAR keeps whatever exhaustion the pair already had, while any other
        // relation, including null, resets it.
        if (relation != FactionRelation.WAR) {
            entry.resetExhaustion();
        }
        data.func_76185_a();
    }

    /**
     * Called when a faction NPC is killed. Adds exhaustion against the killer's faction,
     * if the killer is a member of a faction actually fighting the victim's faction.
     */
    public static void onNpcKilled(NpcFaction victim, DamageSource source) {
        if (!AWDiplomacyStatics.diplomacyEnabled || victim.field_70170_p.field_72995_K) {
            return;
        }
        // getFactionOf maps the func_76346_g entity to a faction, so players and their owned NPCs
        // count for the faction they belong to.
        String killerFaction = getFactionOf(victim.field_70170_p, source.func_76346_g());
        if (killerFaction != null) {
            // Exhaustion is charged to the victim's faction against the killer's faction, with a
            // separate amount for leaders; addExhaustion discards it if the pair isn't at war.
            addExhaustion(victim.field_70170_p, victim.getFaction(), killerFaction,
                    victim instanceof NpcFactionLeader ? AWDiplomacyStatics.exhaustionLeaderKilled : AWDiplomacyStatics.exhaustionUnitKilled);
        }
    }

    /** Adds city-lost exhaustion to the losing faction. */
    public static void onCityLost(World world, String loserFaction, String winnerFaction) {
        if (AWDiplomacyStatics.diplomacyEnabled) {
            // As in the other hooks, the first faction argument is the side that grows tired, and
            // addExhaustion ignores the call unless the two are at war.
            addExhaustion(world, loserFaction, winnerFaction, AWDiplomacyStatics.exhaustionCityLost);
        }
    }

    /** Adds failed-attack exhaustion to the attacking faction. */
    public static void onAttackFailed(World world, String attackerFaction, String defenderFaction) {
        if (AWDiplomacyStatics.diplomacyEnabled) {
            addExhaustion(world, attackerFaction, defenderFaction, AWDiplomacyStatics.exhaustionAttackFailed);
        }
    }

    /** Adds plunder exhaustion to the plundered faction. */
    public static void onCityPlundered(World world, String plunderedFaction, String plunderingFaction) {
        if (AWDiplomacyStatics.diplomacyEnabled) {
            addExhaustion(world, plunderedFaction, plunderingFaction, AWDiplomacyStatics.exhaustionCityPlundered);
        }
    }

    @Nullable
    private static String getFactionOf(World world, @Nullable Entity entity) {
        // Checked first, so a faction NPC reports its own faction instead of going through a
        // membership lookup.
        if (entity instanceof NpcFaction) {
            return ((NpcFaction) entity).getFaction();
        }
        if (entity instanceof EntityPlayer) {
            return FactionMembership.getFaction(world, entity.func_110124_au());
        }
        if (entity instanceof NpcPlayerOwned) {
            // A player-owned NPC counts for its owner's faction membership.
            return FactionMembership.getFaction(world, ((NpcPlayerOwned) entity).getOwner().getUUID());
        }
        return null;
    }

    private static void addExhaustion(World world, String faction, String enemy, int damage) {
        // Non-positive amounts and same-faction pairs are ignored, so a zero or negative config
        // value can never lower exhaustion through these events.
        if (damage <= 0 || faction.equals(enemy)) {
            return;
        }
        if (getRelations(world).get(faction, enemy) != FactionRelation.WAR) {
            return;
        }
        DiplomacyData data = getData(world);
        DiplomacyData.Entry entry = data.get(faction, enemy);
        // Exhaustion is directional: faction's exhaustion toward enemy is stored separately from
        // the reverse, and nothing here caps it.
        entry.setExhaustion(faction, enemy, entry.getExhaustion(faction, enemy) + damage);
        data.func_76185_a();
    }

    /** Sets the exhaustion value directly. */
    public static void setExhaustion(World world, String faction, String enemy, int value) {
        // Unlike addExhaustion, there is no relation, sign or same-faction check; the value is
        // stored as given.
        DiplomacyData data = getData(world);
        data.get(faction, enemy).setExhaustion(faction, enemy, value);
        data.func_76185_a();
    }

    // --- daily tick ---

    public static void tick(WorldServer world) {
        // Only the dimension 0 world drives diplomacy; for every other dimension, ticks cost just
        // this check.
        if (!AWDiplomacyStatics.diplomacyEnabled || world.field_73011_w.getDimension() != 0) {
            return;
        }
        if (world.func_82737_E() % 20 != 0) { // check once per second
            return;
        }
        DiplomacyData data = getData(world);
        long day = getDay(world);
        // On the first run for a world, wars are seeded and today is recorded without running a
        // day, so runDay first fires when the next day begins.
        if (!data.isInitialized()) {
            seedWars(world);
            data.setInitialized();
            data.setLastDay(day);
            return;
        }
        // For example, with lastDay 10 and time set back to day 3, lastDay becomes 3 and runDay
        // next runs on day 4.
        if (day < data.getLastDay()) { // world time went backwards
            data.setLastDay(day);
        } else if (day > data.getLastDay()) {
            data.setLastDay(day);
            // Several skipped days still lead to a single runDay, because lastDay jumps straight
            // to the current day.
            runDay(world);
        }
    }

    /**
     * Creates initial wars for all rival (and unrecorded) faction pairs at the world's
     * first diplomacy tick.
     */
    private static void seedWars(WorldServer world) {
        FactionRelationData relations = getRelations(world);
        DiplomacyData data = getData(world);
        // The TreeSet sorts and deduplicates the names, and j > i visits each unordered pair
        // exactly once, in a stable order.
        List<String> factions = new ArrayList<>(new TreeSet<>(FactionRegistry.getFactionNames()));
        long day = getDay(world);
        int wars = 0;
        for (int i = 0; i < factions.size(); i++) {
            for (int j = i + 1; j < factions.size(); j++) {
                String a = factions.get(i);
                String b = factions.get(j);
                // Only pairs with no recorded relation are seeded, so relations already set are
                // kept as they are.
                if (relations.get(a, b) == null && areRivals(a, b)) {
                    relations.set(a, b, FactionRelation.WAR);
                    data.get(a, b).setSince(day);
                    wars++;
                }
            }
        }
        data.func_76185_a();
        MinecraftServer server = world.func_73046_m();
        // With no server, the relation changes are still stored but nobody is sent the update.
        if (server != null) {
            FactionMembership.sendDiplomacyToAll(server);
        }
        AncientWarfareNPC.LOG.info("Dynamic diplomacy: seeded {} wars between rival factions", wars);
    }

    public static void runDay(WorldServer world) {
        MinecraftServer server = world.func_73046_m();
        // Without a server nothing can be announced, so the whole day is skipped; tick has already
        // advanced lastDay, so that day is not retried.
        if (server == null) {
            return;
        }
        FactionRelationData relations = getRelations(world);
        DiplomacyData data = getData(world);
        Random rand = world.field_73012_v;
        long day = getDay(world);
        // The factions holding an active FACTION_CITY settlement; the peace, war and alliance
        // rolls consider only these.
        Set<String> withCities = getFactionsWithCities(world);
        List<String> factions = new ArrayList<>(new TreeSet<>(FactionRegistry.getFactionNames()));

        // exhaustion: continuous decay for all wars; background exhaustion only while
        // both factions still have a city
        for (int i = 0; i < factions.size(); i++) {
            for (int j = i + 1; j < factions.size(); j++) {
                String a = factions.get(i);
                String b = factions.get(j);
                if (relations.get(a, b) != FactionRelation.WAR) {
                    continue;
                }
                DiplomacyData.Entry entry = data.get(a, b);
                boolean fighting = withCities.contains(a) && withCities.contains(b);
                int background = AWDiplomacyStatics.backgroundExhaustionPerDay;
                // Each side decays by the same fixed amount and, while both hold cities, gains a
                // random 0..backgroundExhaustionPerDay. For example, decay 2 and background 3 give
                // a daily change between -2 and +1 per side.
                entry.setExhaustion(a, b, entry.getExhaustion(a, b) - AWDiplomacyStatics.exhaustionDecayPerDay
                        + (fighting ? rand.nextInt(background + 1) : 0));
                entry.setExhaustion(b, a, entry.getExhaustion(b, a) - AWDiplomacyStatics.exhaustionDecayPerDay
                        + (fighting ? rand.nextInt(background + 1) : 0));
            }
        }
        data.func_76185_a();

        // peace: for exhausted wars between factions with cities, chance increases with exhaustion
        List<String> active = new ArrayList<>(new TreeSet<>(withCities));
        for (int i = 0; i < active.size(); i++) {
            for (int j = i + 1; j < active.size(); j++) {
                String a = active.get(i);
                String b = active.get(j);
                // Kingdoms never roll for peace here, and looping over the active list already
                // leaves out factions without cities.
                if (relations.get(a, b) != FactionRelation.WAR || Kingdoms.isKingdom(a) || Kingdoms.isKingdom(b)) {
                    continue;
                }
                // canMakePeace is evaluated first, so a random number is drawn only for eligible
                // wars.
                if (canMakePeace(data, a, b, day) && rand.nextDouble() < getPeaceChance(data, a, b)) {
                    makePeace(server, world, a, b, "command.aw.diplomacy.announce.peace");
                }
            }
        }
        // new wars: rival city-factions (respecting truce and war cap)
        for (int i = 0; i < active.size(); i++) {
            for (int j = i + 1; j < active.size(); j++) {
                String a = active.get(i);
                String b = active.get(j);
                // isHostile treats an unrecorded rival pair as hostile, and the roll below needs
                // areRivals. So only rivals whose recorded relation is neither hostile nor
                // ALLIANCE can start a new war here.
                if (isHostile(relations, a, b) || relations.get(a, b) == FactionRelation.ALLIANCE) {
                    continue;
                }
                // countWars counts only wars against city-holding factions, so wars with factions
                // that have no city don't use up maxWars; the random roll comes last.
                if (areRivals(a, b) && isTruceOver(data, a, b, day)
                        && countWars(relations, a, withCities) < AWDiplomacyStatics.maxWars
                        && countWars(relations, b, withCities) < AWDiplomacyStatics.maxWars
                        && rand.nextDouble() < AWDiplomacyStatics.warChancePerDay) {
                    FactionRelations.setRelation(server, a, b, FactionRelation.WAR, "command.aw.diplomacy.announce.war");
                }
            }
        }
        // alliance formation: shared common enemy, respecting cap and truce
        for (int i = 0; i < active.size(); i++) {
            for (int j = i + 1; j < active.size(); j++) {
                String a = active.get(i);
                String b = active.get(j);
                // Kingdoms and eternal enemies never form alliances here, and pairs that are
                // already hostile or allied are skipped.
                if (Kingdoms.isKingdom(a) || Kingdoms.isKingdom(b) || isEternalEnemy(a) || isEternalEnemy(b)
                        || isHostile(relations, a, b)
                        || relations.get(a, b) == FactionRelation.ALLIANCE) {
                    continue;
                }
                if (isTruceOver(data, a, b, day)
                        && countAlliances(relations, a, factions) < AWDiplomacyStatics.maxAlliances
                        && countAlliances(relations, b, factions) < AWDiplomacyStatics.maxAlliances) {
                    // An alliance needs a shared war target that holds a city; the first one found
                    // in name order is named in the announcement.
                    String enemy = findCommonEnemy(relations, a, b, withCities);
                    if (enemy != null && rand.nextDouble() < AWDiplomacyStatics.allianceChancePerDay) {
                        FactionRelations.setRelation(server, a, b, FactionRelation.ALLIANCE,
                                "command.aw.diplomacy.announce.alliance", FactionMembership.factionName(enemy));
                    }
                }
            }
        }
        // alliance effects: call-to-arms and the end of alliances without a common enemy
        for (int i = 0; i < factions.size(); i++) {
            for (int j = i + 1; j < factions.size(); j++) {
                String a = factions.get(i);
                String b = factions.get(j);
                if (relations.get(a, b) != FactionRelation.ALLIANCE) {
                    continue;
                }
                // Called in both directions, so each partner may be drawn into the other's wars.
                callToArms(server, world, relations, data, a, b, withCities, day);
                callToArms(server, world, relations, data, b, a, withCities, day);
                // Only non-kingdom alliances at least allianceMinDays old, with no remaining
                // common enemy, can break up.
                if (!Kingdoms.isKingdom(a) && !Kingdoms.isKingdom(b)
                        && day - data.get(a, b).getSince() >= AWDiplomacyStatics.allianceMinDays
                        && findCommonEnemy(relations, a, b, withCities) == null
                        && rand.nextDouble() < AWDiplomacyStatics.allianceBreakChancePerDay) {
                    FactionRelations.setRelation(server, a, b, FactionRelation.PEACE, "command.aw.diplomacy.announce.alliance_end");
                    // Like peace, a breakup starts a truce that blocks new wars and new alliances
                    // between the pair until isTruceOver passes.
                    data.get(a, b).setTruceUntil(day + AWDiplomacyStatics.truceDays);
                    data.func_76185_a();
                }
            }
        }
    }

    /** Lets {@code ally} join {@code faction}'s wars against city factions it isn't yet hostile to. */
    private static void callToArms(MinecraftServer server, World world, FactionRelationData relations,
                                   DiplomacyData data, String faction, String ally, Set<String> withCities, long day) {
        // Kingdoms are never drawn into wars by their allies.
        if (Kingdoms.isKingdom(ally)) {
            return;
        }
        // Candidates are city-holding factions that faction is at war with, other than the two
        // partners themselves.
        for (String enemy : new ArrayList<>(withCities)) {
            if (enemy.equals(faction) || enemy.equals(ally) || relations.get(faction, enemy) != FactionRelation.WAR) {
                continue;
            }
            // The ally joins only if it isn't already hostile to or allied with the enemy and has
            // no running truce with it; then allianceJoinWarChance is rolled once per enemy per
            // day.
            if (!isHostile(relations, ally, enemy) && relations.get(ally, enemy) != FactionRelation.ALLIANCE
                    && isTruceOver(data, ally, enemy, day) && world.field_73012_v.nextDouble() < AWDiplomacyStatics.allianceJoinWarChance) {
                FactionRelations.setRelation(server, ally, enemy, FactionRelation.WAR,
                        "command.aw.diplomacy.announce.join_war", FactionMembership.factionName(faction));
            }
        }
    }

    static void makePeace(MinecraftServer server, World world, String a, String b, String announceKey) {
        // The relation changes first; then the pair gets a truce of truceDays from today, and the
        // war and alliance rolls check it through isTruceOver.
        FactionRelations.setRelation(server, a, b, FactionRelation.PEACE, announceKey);
        DiplomacyData data = getData(world);
        data.get(a, b).setTruceUntil(getDay(world) + AWDiplomacyStatics.truceDays);
        data.func_76185_a();
    }

    static boolean canMakePeace(DiplomacyData data, String a, String b, long day) {
        DiplomacyData.Entry entry = data.get(a, b);
        // Peace needs neither side to be an eternal enemy, the war to be at least minWarDays old
        // by its since day, and getMaxExhaustion to be at or above peaceExhaustion.
        return !isEternalEnemy(a) && !isEternalEnemy(b) && day - entry.getSince() >= AWDiplomacyStatics.minWarDays
                && entry.getMaxExhaustion() >= AWDiplomacyStatics.peaceExhaustion;
    }

    private static double getPeaceChance(DiplomacyData data, String a, String b) {
        int over = data.get(a, b).getMaxExhaustion() - AWDiplomacyStatics.peaceExhaustion;
        // The base daily chance plus 1% per point over the threshold, capped at 0.9. For example,
        // a base of 0.05 with 30 points over gives 0.35, and 100 points over hits the cap.
        return Math.min(MAX_PEACE_CHANCE, AWDiplomacyStatics.peaceChancePerDay + over * PEACE_CHANCE_PER_POINT);
    }

    static boolean isTruceOver(DiplomacyData data, String a, String b, long day) {
        // A truceUntil equal to today already counts as over, because the comparison is >=.
        return day >= data.get(a, b).getTruceUntil();
    }

    private static boolean isHostile(FactionRelationData relations, String a, String b) {
        FactionRelation relation = relations.get(a, b);
        // A pair with no recorded relation is judged by registry rivalry; otherwise the stored
        // relation decides.
        return relation == null ? areRivals(a, b) : relation.isHostile();
    }

    private static int countWars(FactionRelationData relations, String faction, Set<String> withCities) {
        int count = 0;
        for (String other : withCities) {
            // Only wars against factions in withCities are counted.
            if (!other.equals(faction) && relations.get(faction, other) == FactionRelation.WAR) {
                count++;
            }
        }
        return count;
    }

    static int countAlliances(FactionRelationData relations, String faction, List<String> factions) {
        int count = 0;
        for (String other : factions) {
            // Alliances are counted across the name list passed in; runDay passes every registered
            // faction.
            if (!other.equals(faction) && relations.get(faction, other) == FactionRelation.ALLIANCE) {
                count++;
            }
        }
        return count;
    }

    /** Finds a faction with a city that both factions are at war with. */
    @Nullable
    static String findCommonEnemy(FactionRelationData relations, String a, String b, Set<String> withCities) {
        // Iterating a TreeSet returns the lowest common enemy in natural string order, so the same
        // one is chosen each time.
        for (String enemy : new TreeSet<>(withCities)) {
            if (enemy.equals(a) || enemy.equals(b)) {
                continue;
            }
            if (relations.get(a, enemy) == FactionRelation.WAR && relations.get(b, enemy) == FactionRelation.WAR) {
                return enemy;
            }
        }
        return null;
    }

    public static Set<String> getFactionsWithCities(World world) {
        Set<String> ret = new HashSet<>();
        for (Settlement settlement : Settlements.getData(world).getAll()) {
            // Inactive settlements and other settlement types are ignored; the set holds each
            // faction once, however many cities it has.
            if (settlement.isActive() && settlement.getType() == Settlement.Type.FACTION_CITY) {
                ret.add(settlement.getFaction());
            }
        }
        return ret;
    }

}
