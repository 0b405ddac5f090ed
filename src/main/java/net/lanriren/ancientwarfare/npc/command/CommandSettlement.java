/*
 * Runs the awsettlement server command, which picks one action from its first argument: list
 * settlements, inspect one, report faction standing, set manpower, or rename. The dispatch method
 * reads the SettlementData of the sender's world once and passes it to the list, info and edit
 * paths. The faction paths fetch the same data again from the world they are given. Every figure
 * shown is rebuilt on each call from settlements, sieges, levies, diplomacy and membership data,
 * and only setmanpower and rename change anything. Tab completion offers the subcommand names and,
 * after faction, the registered faction names.
 */
package net.lanriren.ancientwarfare.npc.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.faction.Diplomacy;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.faction.FactionRelation;
import net.lanriren.ancientwarfare.npc.faction.FactionRelations;
import net.lanriren.ancientwarfare.npc.faction.KingdomDiplomacy;
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;
import net.lanriren.ancientwarfare.npc.gamedata.DiplomacyData;
import net.lanriren.ancientwarfare.npc.gamedata.FactionMembershipData;
import net.lanriren.ancientwarfare.npc.gamedata.KingdomData;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;
import net.lanriren.ancientwarfare.npc.war.Settlement;
import net.lanriren.ancientwarfare.npc.war.Settlements;
import net.lanriren.ancientwarfare.npc.war.Siege;
import net.lanriren.ancientwarfare.npc.war.Sieges;
import net.lanriren.ancientwarfare.npc.war.WarLevies;

/** Settlement administration: manpower, rename and inspection. */
public class CommandSettlement extends CommandBase {
  /**
   * Subcommand keywords. The dispatcher lower-cases args[0] before matching, so these must stay
   * lower-case or their case labels can never be reached.
   */
  private static final String LIST = "list";
  private static final String INFO = "info";
  private static final String SET_MANPOWER = "setmanpower";
  private static final String RENAME = "rename";
  private static final String FACTION = "faction";

  /**
   * Limit on the trimmed length of a settlement name. Rename checks against it and also passes it
   * into the error message, so the player sees the limit.
   */
  private static final int MAX_NAME_LENGTH = 32;

  @Override
  public String func_71517_b() {
    return "awsettlement";
  }

  @Override
  public int func_82362_a() {
    return 2;
  }

  @Override
  public String func_71518_a(ICommandSender sender) {
    return "command.aw.settlement.usage";
  }

  @Override
  public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
    // At least one argument is required. With none, the usage key is thrown before any world data
    // is read.
    if (args.length < 1) {
      throw new WrongUsageException(func_71518_a(sender));
    }
    // The sender's world provides the settlement data. For info without an id, it also provides
    // the dimension and position used to find the city the sender stands in.
    World world = sender.func_130014_f_();
    SettlementData data = Settlements.getData(world);

    // Lower-casing with Locale.ROOT keeps keyword matching independent of the server's default
    // locale.
    switch (args[0].toLowerCase(Locale.ROOT)) {
      case LIST:
        list(sender, data);
        break;
      case INFO: {
        // With an id, get throws for an unknown settlement. Without one, the active FACTION_CITY
        // at the sender's position is used. A null here can therefore only come from that position
        // lookup, and it ends in none_here.
        Settlement settlement = args.length > 1
            ? get(data, args[1])
            : data.getActiveAt(world.field_73011_w.getDimension(), sender.func_180425_c(), Settlement.Type.FACTION_CITY);
        if (settlement == null) {
          throw new CommandException("command.aw.settlement.none_here");
        }
        info(server, sender, settlement);
        break;
      }
      case FACTION:
        // With a name, the detailed report for that faction is printed. Without one, a summary row
        // is printed for each faction holding an active city in the sender's dimension.
        if (args.length > 1) {
          factionInfo(server, sender, world, args[1]);
        } else {
          factionList(sender, world);
        }
        break;
      case SET_MANPOWER: {
        if (args.length < 3) {
          throw new WrongUsageException(func_71518_a(sender));
        }
        // The settlement is resolved before args[2] is converted, so a bad id is reported ahead of
        // a bad manpower value.
        Settlement target = get(data, args[1]);
        int manpower = func_180528_a(args[2], 0);
        Settlements.setManpower(world, target, manpower);
        sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.manpower_set", Settlements.displayName(target), manpower));
        break;
      }
      case RENAME: {
        if (args.length < 3) {
          throw new WrongUsageException(func_71518_a(sender));
        }
        Settlement renamed = get(data, args[1]);
        /* Everything after the id is the name, spaces included. */
        String name = String.join(" ", Arrays.copyOfRange(args, 2, args.length)).trim();
        // Length is measured after trimming, so "  Oakford  " counts as 7. A name made only of
        // spaces trims to empty and is rejected.
        if (name.isEmpty() || name.length() > MAX_NAME_LENGTH) {
          throw new CommandException("command.aw.settlement.rename.invalid", MAX_NAME_LENGTH);
        }
        // Names must be unique, ignoring case, across all stored settlements in every dimension.
        // The settlement being renamed is skipped by identity, so changing only the case of its
        // own name (oakford to Oakford) is allowed.
        for (Settlement other : data.getAll()) {
          if (other != renamed && other.getName().equalsIgnoreCase(name)) {
            throw new CommandException("command.aw.settlement.rename.taken", name);
          }
        }
        renamed.setName(name);
        data.func_76185_a();
        sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.renamed", renamed.getId(), Settlements.displayName(renamed)));
        break;
      }
      default:
        throw new WrongUsageException(func_71518_a(sender));
    }
  }

  /**
   * Shared id resolver. It converts the text with the inherited helper and looks it up. A missing
   * settlement becomes not_found carrying the text the player typed.
   */
  private Settlement get(SettlementData data, String id) throws CommandException {
    Settlement settlement = data.get(func_175755_a(id));
    if (settlement == null) {
      throw new CommandException("command.aw.settlement.not_found", id);
    }
    return settlement;
  }

  /**
   * Prints one line per settlement in the order getAll yields them, across all dimensions, with
   * the dimension as the last argument. An empty store produces a single empty message instead.
   */
  private void list(ICommandSender sender, SettlementData data) {
    if (data.getAll().isEmpty()) {
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.list.empty"));
      return;
    }
    for (Settlement settlement : data.getAll()) {
      BlockPos center = settlement.getCenter();
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.list.entry",
          settlement.getId(), Settlements.displayName(settlement), settlement.getStatus().getName(),
          settlement.getManpower(), settlement.getMaxManpower(),
          center.func_177958_n(), center.func_177956_o(), center.func_177952_p(), settlement.getDimension()));
    }
  }

  /**
   * Sends these lines in order: header, structure (if any), active siege (if any), bounds, and
   * manpower with the pending-respawn count. Then come the optional cap notices, and finally the
   * garrison count with the leader's state.
   */
  private void info(MinecraftServer server, ICommandSender sender, Settlement settlement) {
    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.info.header",
        settlement.getId(), Settlements.displayName(settlement), settlement.getType().getName(), settlement.getStatus().getName()));
    if (!settlement.getStructureName().isEmpty()) {
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.info.structure", settlement.getStructureName()));
    }
    // The siege is looked up in the server world for the settlement's own dimension, not the
    // sender's world, so cities in other dimensions can be inspected.
    Siege siege = Sieges.getSiegeOf(server.func_71218_a(settlement.getDimension()), settlement);
    if (siege != null) {
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.info.siege",
          siege.getId(), FactionMembership.factionName(siege.getAttackerFaction()),
          siege.getWavesSpawned(), siege.getTotalWaves()));
    }
    BlockPos min = settlement.getMin();
    BlockPos max = settlement.getMax();
    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.info.bounds",
        min.func_177958_n(), min.func_177956_o(), min.func_177952_p(), max.func_177958_n(), max.func_177956_o(), max.func_177952_p()));
    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.info.manpower",
        settlement.getManpower(), settlement.getMaxManpower(), settlement.getPendingRespawns().size()));

    WorldServer world = server.func_71218_a(settlement.getDimension());
    /* Garrison: faction NPCs inside the bounds that belong to this settlement, plus the owner's soldiers. */
    int garrison = 0;
    // An NPC inside the bounds counts only if its own settlement has this settlement's id, which
    // excludes another settlement's NPCs standing in the box. The owner's soldiers are then added
    // by a separate count.
    for (NpcFaction npc : world.func_72872_a(NpcFaction.class, settlement.getAABB())) {
      Settlement npcSettlement = Settlements.getSettlementOf(npc);
      if (npcSettlement != null && npcSettlement.getId() == settlement.getId()) {
        garrison++;
      }
    }
    garrison += Settlements.countOwnerSoldiers(world, settlement);
    // The notice appears only when a positive cap is set and present NPCs plus queued respawns
    // fall short of it. With cap 10, garrison 6 and 3 pending, 9 < 10, so it is shown; with 4
    // pending the total is 10 and it is hidden. A cap of 0 never shows it.
    if (settlement.getGarrisonCap() > 0 && garrison + settlement.getPendingRespawns().size() < settlement.getGarrisonCap()) {
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.info.garrison_cap", settlement.getGarrisonCap()));
    }

    // Mentioned only when the manpower cap is above the current maximum manpower.
    if (settlement.getManpowerCap() > settlement.getMaxManpower()) {
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.info.manpower_cap", settlement.getManpowerCap()));
    }

    // A null leader id skips the entity lookup entirely and leaves leader null.
    Entity leader = settlement.getLeaderId() == null ? null : world.func_175733_a(settlement.getLeaderId());
    TextComponentTranslation leaderState;
    // An inactive settlement reports its leader as dead without checking any entity. Otherwise a
    // missing or non-living entity reads as not_loaded. A living leader gives its position floored
    // to whole blocks, so x = -3.4 is shown as -4.
    if (!settlement.isActive()) {
      leaderState = new TextComponentTranslation("command.aw.settlement.leader.dead");
    } else if (leader == null || !leader.func_70089_S()) {
      leaderState = new TextComponentTranslation("command.aw.settlement.leader.not_loaded");
    } else {
      leaderState = new TextComponentTranslation("command.aw.settlement.leader.alive",
          (int) Math.floor(leader.field_70165_t), (int) Math.floor(leader.field_70163_u), (int) Math.floor(leader.field_70161_v));
    }
    // The leader state is nested as a translation argument inside the garrison line, so both
    // appear in one message.
    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.info.garrison", garrison, leaderState));
  }

  /**
   * Produces plain English literals, not translation keys, for the siege-readiness column.
   */
  private static String yesNo(boolean value) {
    return value ? "yes" : "no";
  }

  /**
   * Converts ticks since the mark into whole days at 24000 ticks per day, truncating, so 50000
   * ticks gives 2. A Long.MAX_VALUE result from sinceRest is shown as "-".
   */
  private static String daysSince(World world, long mark) {
    long since = Sieges.sinceRest(world, mark);
    return since == Long.MAX_VALUE ? "-" : String.valueOf(since / 24000L);
  }

  /** Every faction owning an active city in the dimension - derived from the cities, nothing is stored. */
  private static Set<String> factionsWithCities(SettlementData data, int dimension) {
    // A TreeSet removes duplicates and sorts the names, so a faction with several cities appears
    // once and factions are listed alphabetically.
    Set<String> factions = new TreeSet<String>();
    for (Settlement city : data.getAll()) {
      if (city.isActive() && city.getType() == Settlement.Type.FACTION_CITY && city.getDimension() == dimension) {
        factions.add(city.getFaction());
      }
    }
    return factions;
  }

  /** Sieges where the faction is the attacker or owns the besieged city. */
  private static int countSieges(SettlementData data, String faction) {
    int count = 0;
    for (Siege siege : data.getSieges()) {
      Settlement city = data.get(siege.getSettlementId());
      // A siege counts once even if the faction both attacks and owns the city. A siege whose city
      // is no longer stored still counts when the faction is its attacker.
      if (faction.equals(siege.getAttackerFaction()) || (city != null && faction.equals(city.getFaction()))) {
        count++;
      }
    }
    return count;
  }

  /**
   * The city count repeats the filter used by factionsWithCities, so each listed faction shows at
   * least 1 city.
   */
  private void factionList(ICommandSender sender, World world) {
    SettlementData data = Settlements.getData(world);
    int dimension = world.field_73011_w.getDimension();
    Set<String> factions = factionsWithCities(data, dimension);
    if (factions.isEmpty()) {
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.none"));
      return;
    }
    for (String faction : factions) {
      int cities = 0;
      for (Settlement city : data.getAll()) {
        if (city.isActive() && city.getType() == Settlement.Type.FACTION_CITY
            && city.getDimension() == dimension && faction.equals(city.getFaction())) {
          cities++;
        }
      }
      int total = WarLevies.getTotal(world, faction, dimension);
      int max = WarLevies.getMax(world, faction, dimension);
      // The levy percentage uses integer math and shows 0 when max is 0, avoiding division by
      // zero. For example, total 45 and max 120 gives 4500 / 120 = 37.
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.row",
          FactionMembership.factionName(faction), faction, cities, total, max,
          max == 0 ? 0 : total * 100 / max,
          WarLevies.getAvailable(world, faction, dimension),
          yesNo(WarLevies.canLaySiege(world, faction, dimension)),
          FactionRelations.getDeclaredEnemies(world, faction).size(),
          countSieges(data, faction)));
    }
  }

  private void factionInfo(MinecraftServer server, ICommandSender sender, World world, String faction) throws CommandException {
    // Only exact registered names pass, so the spelling offered by tab completion must be used.
    // Every later step assumes a known faction.
    if (!FactionRegistry.getFactionNames().contains(faction)) {
      throw new CommandException("command.aw.settlement.faction.unknown", faction);
    }
    SettlementData data = Settlements.getData(world);
    int dimension = world.field_73011_w.getDimension();

    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.header", FactionMembership.factionName(faction), faction));

    /* Kingdom identity - only kingdoms have it. */
    if (Kingdoms.isKingdom(faction)) {
      KingdomData.Kingdom kingdom = Kingdoms.get(world, faction);
      if (kingdom != null) {
        sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.kingdom",
            kingdom.ownerName, FactionMembership.factionName(kingdom.culture)));
      }
    }

    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.manpower",
        WarLevies.getTotal(world, faction, dimension), WarLevies.getMax(world, faction, dimension),
        WarLevies.getFloor(world, faction, dimension), WarLevies.getAvailable(world, faction, dimension),
        yesNo(WarLevies.canLaySiege(world, faction, dimension))));

    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.cities"));
    // Unlike factionsWithCities, this loop does not filter on isActive. The faction's inactive
    // cities in this dimension are listed too, each with its status.
    for (Settlement city : data.getAll()) {
      if (city.getType() != Settlement.Type.FACTION_CITY || city.getDimension() != dimension || !faction.equals(city.getFaction())) {
        continue;
      }
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.city",
          city.getId(), Settlements.displayName(city), city.getStatus().getName(),
          city.getManpower(), city.getMaxManpower(), city.getGarrisonCap(), city.getTreasury(),
          daysSince(world, city.getLastSiegeEnd()),
          daysSince(world, city.getLastFullSiegeEnd()),
          Sieges.isBesieged(city)
              ? new TextComponentTranslation("command.aw.settlement.faction.city.besieged")
              : ""));
    }

    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.relations"));
    long day = Diplomacy.getDay(world);
    // Relations are listed only toward other factions holding active cities in this dimension,
    // skipping the faction itself.
    for (String other : factionsWithCities(data, dimension)) {
      if (other.equals(faction)) {
        continue;
      }
      FactionRelation relation = KingdomDiplomacy.getRelation(world, faction, other);
      DiplomacyData.Entry entry = Diplomacy.getData(world).get(faction, other);
      StringBuilder details = new StringBuilder();
      // War details show days since the entry began, clamped at 0 if that start lies after the
      // current day (day 40, since 25 gives 15). They also show exhaustion in both directions, the
      // faction's own first.
      if (relation == FactionRelation.WAR) {
        details.append(", ").append(Math.max(0L, day - entry.getSince())).append(" days, exhaustion ")
            .append(entry.getExhaustion(faction, other)).append(" (theirs ")
            .append(entry.getExhaustion(other, faction)).append(")");
      }
      long truce = KingdomDiplomacy.getTruceDaysLeft(world, faction, other);
      if (truce > 0) {
        details.append(", truce for ").append(truce).append(" days");
      }
      // The pair is marked if either side is an eternal enemy.
      if (Diplomacy.isEternalEnemy(other) || Diplomacy.isEternalEnemy(faction)) {
        details.append(", eternal enemies");
      }
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.relation",
          FactionMembership.factionName(other), relation.name().toLowerCase(Locale.ROOT), details.toString()));
    }

    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.sieges", countSieges(data, faction)));
    // Uses the same attacker-or-owner test as countSieges but also skips sieges whose city is
    // missing. The rows printed can therefore be fewer than the count in the header.
    for (Siege siege : data.getSieges()) {
      Settlement city = data.get(siege.getSettlementId());
      if (city == null || (!faction.equals(siege.getAttackerFaction()) && !faction.equals(city.getFaction()))) {
        continue;
      }
      sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.siege",
          siege.getId(), siege.getKind().getName(), Settlements.displayName(city),
          FactionMembership.factionName(siege.getAttackerFaction()),
          siege.getWavesSpawned(), siege.getTotalWaves(), siege.getPaid()));
    }

    StringBuilder members = new StringBuilder();
    // The separator is added only before the second and later names. If no member belongs to the
    // faction, "-" is printed.
    for (FactionMembershipData.Member member
        : AWGameData.INSTANCE.getData(world, FactionMembershipData.class).getMembers()) {
      if (faction.equals(member.faction)) {
        members.append(members.length() > 0 ? ", " : "").append(member.playerName).append(" (").append(member.getStrikes()).append(" strikes)");
      }
    }
    sender.func_145747_a(new TextComponentTranslation("command.aw.settlement.faction.members", members.length() == 0 ? "-" : members.toString()));
  }

  @Override
  public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
    if (args.length == 1) {
      return func_71530_a(args, LIST, INFO, FACTION, SET_MANPOWER, RENAME);
    }
    if (args.length == 2 && FACTION.equalsIgnoreCase(args[0])) {
      return func_175762_a(args, FactionRegistry.getFactionNames());
    }
    return Collections.emptyList();
  }
}
