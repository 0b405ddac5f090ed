/*
 * Runs the awsiege server command: start opens a raid or full siege on a settlement for a faction,
 * stop ends that settlement's current siege, and list reports every stored siege. Settlements are
 * resolved from the SettlementData of the sender's world, but siege work runs in the server world
 * of the settlement's own dimension. Start validates in a fixed order: argument count, settlement
 * id, kind, Sieges.canStart, then the levy check for full sieges. Nothing is started unless every
 * check passes.
 */
package net.lanriren.ancientwarfare.npc.command;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;
import net.lanriren.ancientwarfare.npc.war.Settlement;
import net.lanriren.ancientwarfare.npc.war.Settlements;
import net.lanriren.ancientwarfare.npc.war.Siege;
import net.lanriren.ancientwarfare.npc.war.Sieges;
import net.lanriren.ancientwarfare.npc.war.WarLevies;

/** Manual siege control. */
public class CommandSiege extends CommandBase {
  /**
   * Matched against the lower-cased first argument, so these stay lower-case. FORCE is not a
   * subcommand: it is an optional fifth argument of start, compared ignoring case.
   */
  private static final String START = "start";
  private static final String FORCE = "force";
  private static final String STOP = "stop";
  private static final String LIST = "list";

  @Override
  public String func_71517_b() {
    return "awsiege";
  }

  @Override
  public int func_82362_a() {
    return 2;
  }

  @Override
  public String func_71518_a(ICommandSender sender) {
    return "command.aw.siege.usage";
  }

  @Override
  public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
    if (args.length < 1) {
      throw new WrongUsageException(func_71518_a(sender));
    }
    SettlementData data = Settlements.getData(sender.func_130014_f_());
    switch (args[0].toLowerCase(Locale.ROOT)) {
      case START: {
        if (args.length < 3) {
          throw new WrongUsageException(func_71518_a(sender));
        }
        Settlement settlement = getSettlement(data, args[1]);
        // The faction is lower-cased before use, so mixed-case input works. The lowered form is
        // what canStart, the levy checks and start receive.
        String faction = args[2].toLowerCase(Locale.ROOT);
        WorldServer world = server.func_71218_a(settlement.getDimension());
        /* Kind is optional and defaults to a raid.
         * An unrecognised kind is rejected before anything changes state. */
        Siege.Kind kind = args.length > 3 ? Siege.Kind.fromName(args[3].toLowerCase(Locale.ROOT)) : Siege.Kind.RAID;
        if (kind == null) {
          throw new WrongUsageException(func_71518_a(sender));
        }
        // A non-null result is used as a translation key and thrown with the faction as its
        // argument. Null lets the start continue.
        String error = Sieges.canStart(world, settlement, faction);
        if (error != null) {
          throw new CommandException(error, faction);
        }
        /* A full siege needs enough levies, unless "force" overrides the check. */
        boolean force = args.length > 4 && FORCE.equalsIgnoreCase(args[4]);
        // Raids skip the levy check entirely. For a refused full siege, the error lists the
        // faction's total, max and floor levies and the configured minimum number of attackers, so
        // the admin can see the shortfall or append force.
        if (kind == Siege.Kind.SIEGE && !force && !WarLevies.canLaySiege(world, faction, settlement.getDimension())) {
          int dimension = settlement.getDimension();
          throw new CommandException("command.aw.siege.error.levies", FactionMembership.factionName(faction),
              WarLevies.getTotal(world, faction, dimension), WarLevies.getMax(world, faction, dimension),
              WarLevies.getFloor(world, faction, dimension), AWDiplomacyStatics.fullSiegeMinAttackers);
        }
        Siege siege = Sieges.start(world, data, settlement, faction, kind);
        // The key is built from the kind's name, for example command.aw.raid.started or
        // command.aw.siege.started, so each kind needs its own translation.
        sender.func_145747_a(new TextComponentTranslation("command.aw." + kind.getName() + ".started", Settlements.displayName(settlement),
            FactionMembership.factionName(faction), siege.getTotalWaves(), siege.getAttackersPerWave()));
        break;
      }
      case STOP: {
        if (args.length < 2) {
          throw new WrongUsageException(func_71518_a(sender));
        }
        Settlement settlement = getSettlement(data, args[1]);
        // Only the settlement's current siege is found. Without one, not_besieged is thrown and
        // stop is never called.
        Siege siege = Sieges.getSiegeOf(server.func_71218_a(settlement.getDimension()), settlement);
        if (siege == null) {
          throw new CommandException("command.aw.siege.not_besieged");
        }
        Sieges.stop(server.func_71218_a(settlement.getDimension()), data, siege);
        sender.func_145747_a(new TextComponentTranslation("command.aw.siege.stopped", Settlements.displayName(settlement)));
        break;
      }
      case LIST:
        list(sender, data);
        break;
      default:
        throw new WrongUsageException(func_71518_a(sender));
    }
  }

  /**
   * Same resolution as the settlement command, reusing its not_found key with the text the player
   * typed.
   */
  private Settlement getSettlement(SettlementData data, String idString) throws CommandException {
    Settlement settlement = data.get(func_175755_a(idString));
    if (settlement == null) {
      throw new CommandException("command.aw.settlement.not_found", idString);
    }
    return settlement;
  }

  /**
   * Sieges whose settlement is no longer stored are still listed, with "#" and the raw id in place
   * of a name. Each siege gets an entry line and a timer line, plus a muster line while mustering.
   */
  private void list(ICommandSender sender, SettlementData data) {
    if (data.getSieges().isEmpty()) {
      sender.func_145747_a(new TextComponentTranslation("command.aw.siege.list.empty"));
      return;
    }
    for (Siege siege : data.getSieges()) {
      Settlement settlement = data.get(siege.getSettlementId());
      Object city = settlement == null ? "#" + siege.getSettlementId() : Settlements.displayName(settlement);
      sender.func_145747_a(new TextComponentTranslation("command.aw.siege.list.entry", siege.getId(),
          siege.getKind().getName(), city, FactionMembership.factionName(siege.getAttackerFaction()),
          siege.getState().getName(), siege.getWavesSpawned(), siege.getTotalWaves(),
          siege.getLoadedAttackers().size()));
      // Tick counters and their configured limits are shown in seconds at 20 ticks per second, so
      // 1200 idle ticks reads 60.
      sender.func_145747_a(new TextComponentTranslation("command.aw.siege.list.timers",
          siege.getIdleTicks() / 20, AWDiplomacyStatics.siegeWaveStallTicks / 20,
          siege.getTotalTicks() / 20, AWDiplomacyStatics.siegeMaxTicks / 20,
          siege.isSuspended() ? new TextComponentTranslation("command.aw.siege.list.suspended") : ""));
      if (siege.getState() == Siege.State.MUSTER) {
        // Muster time left is clamped at 0 once the deadline has passed. It is shown in whole
        // seconds, so 130 ticks left reads 6.
        long left = Math.max(0L, siege.getMusterUntil() - sender.func_130014_f_().func_82737_E());
        sender.func_145747_a(new TextComponentTranslation("command.aw.siege.list.muster", siege.getOrigin().getName(),
            left / 20L, siege.getCalls().size()));
      }
    }
  }

  @Override
  public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
    if (args.length == 1) {
      return func_71530_a(args, START, STOP, LIST);
    }
    if (args.length == 3 && START.equalsIgnoreCase(args[0])) {
      return func_175762_a(args, FactionRegistry.getFactionNames());
    }
    if (args.length == 4 && START.equalsIgnoreCase(args[0])) {
      return func_71530_a(args, Siege.Kind.RAID.getName(), Siege.Kind.SIEGE.getName());
    }
    return Collections.emptyList();
  }
}
