/*
 * Implements /awmembership for player faction membership. join, leave and status act on the
 * executing player, while set and clear act on a named player and must first pass checkOperator.
 * join checks, in order, that membership is enabled, that the player has no faction, that a
 * kingdom target still has a city, that standing is high enough, and that a leader is near, before
 * calling FactionMembership.join. set first removes any current membership and then joins, so it
 * also moves players between factions. Faction names must match the registry exactly, unlike in
 * the diplomacy command.
 */
package net.lanriren.ancientwarfare.npc.command;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.faction.FactionTracker;
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;
import net.lanriren.ancientwarfare.npc.war.Service;

/**
 * {@code /awmembership join|leave|status|set|clear} — player faction memberships;
 * {@code set} and {@code clear} require operator rights.
 */
public class CommandFactionMembership extends CommandBase
{
private static final String JOIN = "join";
private static final String LEAVE = "leave";
private static final String STATUS = "status";
private static final String SET = "set";
private static final String CLEAR = "clear";

@Override
public String func_71517_b()
{
    return "awmembership";
}

@Override
public int func_82362_a()
{
    return 0;
}

@Override
public boolean func_184882_a(MinecraftServer server, ICommandSender sender)
{
    return true;
}

@Override
public String func_71518_a(ICommandSender sender)
{
    return "command.aw.membership.usage";
}

@Override
public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException
{
    if(args.length < 1)
    {
        throw new WrongUsageException(func_71518_a(sender));
    }
    String cmd = args[0].toLowerCase(Locale.ROOT);
    switch(cmd)
    {
        case JOIN:
            join(server, func_71521_c(sender), args);
            break;
        case LEAVE:
            leave(server, func_71521_c(sender));
            break;
        case STATUS:
            status(sender, func_71521_c(sender));
            break;
        case SET: //admin: /awmembership set <player> <faction>
        {
            // The operator check comes before the argument count, so a non-operator always gets
            // the permission error, even with missing arguments.
            checkOperator(sender);
            if(args.length < 3)
            {
                throw new WrongUsageException(func_71518_a(sender));
            }
            EntityPlayerMP target = func_184888_a(server, sender, args[1]);
            String faction = validateFaction(args[2]);
            // Clears any previous membership with 0 and null, whereas a player's own leave passes
            // -1 and an announcement key. The following join then passes false where the
            // player-initiated join passes true.
            FactionMembership.leave(server, target.func_110124_au(), target.func_70005_c_(), 0, null);
            FactionMembership.join(server, target, faction, false);
            sender.func_145747_a(new TextComponentTranslation("command.aw.membership.set", target.func_70005_c_(), FactionMembership.factionName(faction)));
            break;
        }
        case CLEAR: //admin: /awmembership clear <player>
        {
            checkOperator(sender);
            if(args.length < 2)
            {
                throw new WrongUsageException(func_71518_a(sender));
            }
            EntityPlayerMP target = func_184888_a(server, sender, args[1]);
            // Same 0/null leave as in set. The confirmation is sent even when the target had no
            // faction, because the return value is not checked here.
            FactionMembership.leave(server, target.func_110124_au(), target.func_70005_c_(), 0, null);
            sender.func_145747_a(new TextComponentTranslation("command.aw.membership.cleared", target.func_70005_c_()));
            break;
        }
        default:
            throw new WrongUsageException(func_71518_a(sender));
    }
}

private void join(MinecraftServer server, EntityPlayerMP player, String[] args) throws CommandException
{
    if(!AWDiplomacyStatics.membershipEnabled)
    {
        throw new CommandException("command.aw.membership.disabled");
    }
    if(args.length < 2)
    {
        throw new WrongUsageException(func_71518_a(player));
    }
    String faction = validateFaction(args[1]);
    //already serving somebody?
    String currentFaction = FactionMembership.getFaction(player.field_70170_p, player.func_110124_au());
    // A player in any faction must leave first; join never switches a player from one faction to
    // another.
    if(currentFaction != null)
    {
        throw new CommandException("command.aw.membership.already_member", FactionMembership.factionName(currentFaction));
    }
    //a kingdom can only be joined while it still has a city
    if(Kingdoms.isKingdom(faction) && Kingdoms.getCity(player.field_70170_p, Kingdoms.get(player.field_70170_p, faction)) == null)
    {
        throw new CommandException("command.aw.kingdom.gone", FactionMembership.factionName(faction));
    }
    int standing = FactionTracker.INSTANCE.getStandingFor(player.field_70170_p, player.func_70005_c_(), faction);
    // A standing equal to joinMinStanding is enough. With a minimum of 10 and a standing of 9 the
    // join fails, and the message reports both numbers.
    if(standing < AWDiplomacyStatics.joinMinStanding)
    {
        throw new CommandException("command.aw.membership.standing_too_low", FactionMembership.factionName(faction),
                AWDiplomacyStatics.joinMinStanding, standing);
    }
    // A leader of the target faction must be found within leaderJoinRange of the player. Only
    // whether the Optional is present matters, not which leader it holds.
    if(!FactionMembership.findNearestLeader(player.field_70170_p, player, faction, AWDiplomacyStatics.leaderJoinRange).isPresent())
    {
        throw new CommandException("command.aw.membership.no_leader_nearby", FactionMembership.factionName(faction), AWDiplomacyStatics.leaderJoinRange);
    }
    FactionMembership.join(server, player, faction, true);
}

private void leave(MinecraftServer server, EntityPlayerMP player) throws CommandException
{
    String current = FactionMembership.getFaction(player.field_70170_p, player.func_110124_au());
    // Runs before leave, so a kingdom owner is refused with the membership untouched. current is
    // still null here when the player has no faction.
    if(Kingdoms.isOwner(player.field_70170_p, player.func_110124_au(), current))
    {
        throw new CommandException("command.aw.kingdom.owner_cannot_leave");
    }
    String faction = FactionMembership.leave(server, player.func_110124_au(), player.func_70005_c_(), -1, "command.aw.membership.announce.leave");
    // leave returns the left faction's name, and null means there was no membership to end, which
    // is reported as an error.
    if(faction == null)
    {
        throw new CommandException("command.aw.membership.not_member");
    }
}

private void status(ICommandSender sender, EntityPlayerMP player)
{
    String faction = FactionMembership.getFaction(player.field_70170_p, player.func_110124_au());
    if(faction == null)
    {
        sender.func_145747_a(new TextComponentTranslation("command.aw.membership.status.none"));
    }
    else
    {
        int standing = FactionTracker.INSTANCE.getStandingFor(player.field_70170_p, player.func_70005_c_(), faction);
        sender.func_145747_a(new TextComponentTranslation("command.aw.membership.status.member", FactionMembership.factionName(faction), standing));
        // The service status follows only for members; non-members get the single "none" line.
        Service.sendStatus(sender, player);
    }
}

private void checkOperator(ICommandSender sender) throws CommandException
{
    // Asks the sender for level 2 on this command's name and turns a refusal into the generic
    // permission error.
    if(!sender.func_70003_b(2, func_71517_b()))
    {
        throw new CommandException("commands.generic.permission");
    }
}

private String validateFaction(String name) throws CommandException
{
    // The match is exact and case-sensitive, unlike CommandDiplomacy.checkFaction. It shares the
    // relation command's unknown_faction message key.
    if(!FactionRegistry.getFactionNames().contains(name))
    {
        throw new CommandException("command.aw.relation.unknown_faction", name);
    }
    return name;
}

@Override
public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos)
{
    if(args.length == 1)
    {
        return func_71530_a(args, JOIN, LEAVE, STATUS, SET, CLEAR);
    }
    String cmd = args[0].toLowerCase(Locale.ROOT);
    // Faction names, sorted through a TreeSet, are offered for the second argument of join and the
    // third argument of set.
    if(args.length == 2 && cmd.equals(JOIN) || args.length == 3 && cmd.equals(SET))
    {
        return func_175762_a(args, new TreeSet<>(FactionRegistry.getFactionNames()));
    }
    if(args.length == 2 && (cmd.equals(SET) || cmd.equals(CLEAR)))
    {
        // Online player names are offered for the player argument of set and clear.
        return func_71530_a(args, server.func_71213_z());
    }
    return Collections.emptyList();
}

@Override
public boolean func_82358_a(String[] args, int index)
{
    // True only at index 1 when the subcommand is set or clear, the position holding the target
    // player in "set <player> <faction>" and "clear <player>".
    return index == 1 && args.length > 0 && (args[0].equalsIgnoreCase(SET) || args[0].equalsIgnoreCase(CLEAR));
}
}
