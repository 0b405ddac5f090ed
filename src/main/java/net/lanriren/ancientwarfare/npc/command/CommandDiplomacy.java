/*
 * Implements /awdiplomacy, whose three subcommands all work on the world fetched from the server
 * with argument 0. "status" prints either one faction's report or a summary of war and alliance
 * counts followed by a report for every faction that holds cities. "day" runs Diplomacy.runDay at
 * once, and "exhaustion" writes an exhaustion value for an ordered faction pair. Faction arguments
 * pass through checkFaction, which lower-cases them before the registry lookup. Reports combine
 * FactionRelationData, which gives the pair relation, with DiplomacyData entries, which give start
 * day, exhaustion and truce end, and durations are differences from Diplomacy.getDay.
 */
package net.lanriren.ancientwarfare.npc.command;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.npc.faction.Diplomacy;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.faction.FactionRelation;
import net.lanriren.ancientwarfare.npc.gamedata.DiplomacyData;
import net.lanriren.ancientwarfare.npc.gamedata.FactionRelationData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;

/**
 * {@code /awdiplomacy status|day|exhaustion} — inspect and debug the diplomacy
 * system (wars, alliances, truces, exhaustion).
 */
public class CommandDiplomacy extends CommandBase {
    private static final String STATUS = "status";
    private static final String DAY = "day";
    private static final String EXHAUSTION = "exhaustion";

    @Override
    public String func_71517_b() {
        return "awdiplomacy";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "command.aw.diplomacy.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        // Every subcommand reads and writes the data of this one world, whichever world the sender
        // is in.
        WorldServer world = server.func_71218_a(0);
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case STATUS: {
                if (args.length > 1) {
                    // With a faction argument only that faction is reported. Without one, summary
                    // prints totals and then repeats this report for each city-holding faction.
                    status(sender, world, checkFaction(args[1]));
                } else {
                    summary(sender, world);
                }
                break;
            }
            case DAY: {
                Diplomacy.runDay(world);
                sender.func_145747_a(new TextComponentTranslation("command.aw.diplomacy.day_done"));
                break;
            }
            case EXHAUSTION: {
                // Needs the subcommand, two faction names and a value. For example "exhaustion a b
                // 30" has length 4, and shorter input is a usage error.
                if (args.length < 4) {
                    throw new WrongUsageException(func_71518_a(sender));
                }
                String faction = checkFaction(args[1]);
                String enemy = checkFaction(args[2]);
                int value = func_180528_a(args[3], 0);
                Diplomacy.setExhaustion(world, faction, enemy, value);
                sender.func_145747_a(new TextComponentTranslation("command.aw.diplomacy.exhaustion_set",
                        FactionMembership.factionName(faction), FactionMembership.factionName(enemy), value));
                break;
            }
            default:
                throw new WrongUsageException(func_71518_a(sender));
        }
    }

    /** Resolves a faction name case-insensitively into its canonical (registry) form. */
    private String checkFaction(String name) throws CommandException {
        // The returned name is the lower-cased input, so the registry must hold lower-case names.
        // "Empire" is accepted only if "empire" is registered, and the error message echoes the
        // name as typed.
        String faction = name.toLowerCase(Locale.ROOT);
        if (!FactionRegistry.getFactionNames().contains(faction)) {
            throw new CommandException("command.aw.diplomacy.unknown_faction", name);
        }
        return faction;
    }

    private void summary(ICommandSender sender, WorldServer world) {
        FactionRelationData relations = AWGameData.INSTANCE.getData(world, FactionRelationData.class);
        // Each map entry is one faction pair, so the totals count pairs rather than participants.
        // For example, wars A-B and A-C give wars = 2 and not 4.
        int wars = 0;
        int alliances = 0;
        for (FactionRelation relation : relations.getAll().values()) {
            wars += relation == FactionRelation.WAR ? 1 : 0;
            alliances += relation == FactionRelation.ALLIANCE ? 1 : 0;
        }
        // Copied into a TreeSet so the per-faction reports printed below come out in sorted name
        // order.
        Set<String> withCities = new TreeSet<>(Diplomacy.getFactionsWithCities(world));
        sender.func_145747_a(new TextComponentTranslation("command.aw.diplomacy.summary",
                wars, alliances, Diplomacy.getDay(world), withCities.size()));
        for (String faction : withCities) {
            status(sender, world, faction);
        }
    }

    private void status(ICommandSender sender, WorldServer world, String faction) {
        FactionRelationData relations = AWGameData.INSTANCE.getData(world, FactionRelationData.class);
        DiplomacyData data = Diplomacy.getData(world);
        Set<String> withCities = Diplomacy.getFactionsWithCities(world);
        long day = Diplomacy.getDay(world);

        // The header carries a has-cities or no-cities marker and, only for eternal enemies, an
        // extra tag; otherwise an empty string fills that slot.
        sender.func_145747_a(new TextComponentTranslation("command.aw.diplomacy.status.header",
                FactionMembership.factionName(faction),
                withCities.contains(faction) ? new TextComponentTranslation("command.aw.diplomacy.has_cities") : new TextComponentTranslation("command.aw.diplomacy.no_cities"),
                Diplomacy.isEternalEnemy(faction) ? new TextComponentTranslation("command.aw.diplomacy.eternal") : ""));

        int otherWars = 0;
        for (Map.Entry<String, FactionRelation> e : relations.getAll().entrySet()) {
            String[] pair = FactionRelationData.splitKey(e.getKey());
            // Keys encode a pair of factions. Pairs not involving this faction are skipped, and
            // the other side is whichever half is not the faction itself.
            if (!pair[0].equals(faction) && !pair[1].equals(faction)) {
                continue;
            }
            String other = pair[0].equals(faction) ? pair[1] : pair[0];
            // The DiplomacyData entry is looked up for every matching pair, because the war,
            // alliance and truce lines all take their days from it.
            DiplomacyData.Entry entry = data.get(faction, other);
            if (e.getValue() == FactionRelation.WAR) {
                // Wars against factions without cities are not listed one by one. They are only
                // counted and reported in a single line after the loop.
                if (!withCities.contains(other)) {
                    otherWars++;
                    continue;
                }
                // The war duration is the current day minus the entry's start day; a war since day
                // 40, viewed on day 55, shows 15. Exhaustion is read for (faction, other) and then
                // for (other, faction).
                sender.func_145747_a(new TextComponentTranslation("command.aw.diplomacy.status.war",
                        FactionMembership.factionName(other), day - entry.getSince(),
                        entry.getExhaustion(faction, other), entry.getExhaustion(other, faction)));
            } else if (e.getValue() == FactionRelation.ALLIANCE) {
                sender.func_145747_a(new TextComponentTranslation("command.aw.diplomacy.status.alliance",
                        FactionMembership.factionName(other), day - entry.getSince()));
            } else if (entry.getTruceUntil() > day) {
                sender.func_145747_a(new TextComponentTranslation("command.aw.diplomacy.status.truce",
                        FactionMembership.factionName(other), entry.getTruceUntil() - day));
            }
        }
        if (otherWars > 0) {
            sender.func_145747_a(new TextComponentTranslation("command.aw.diplomacy.status.other_wars", otherWars));
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            return func_71530_a(args, STATUS, DAY, EXHAUSTION);
        }
        // && binds tighter than ||, so faction names are completed for the second argument of
        // status or exhaustion and the third argument of exhaustion; the comparisons ignore case.
        if (args.length == 2 && (STATUS.equalsIgnoreCase(args[0]) || EXHAUSTION.equalsIgnoreCase(args[0]))
                || args.length == 3 && EXHAUSTION.equalsIgnoreCase(args[0])) {
            return func_175762_a(args, FactionRegistry.getFactionNames());
        }
        return Collections.emptyList();
    }
}
