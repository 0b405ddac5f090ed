/*
 * Implements /awrelation for inspecting and overriding relations between factions. "list" prints
 * either every explicitly set relation or one faction's view of all the others. "get" shows one
 * pair, "reset" passes null to FactionRelations.setRelation, and any other first word is parsed as
 * a FactionRelation name and stored. Faction names must match the registry exactly and the two
 * factions must differ. When no explicit relation exists, output falls back to the registry's
 * hostility flag, which is read per direction.
 */
package net.lanriren.ancientwarfare.npc.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.npc.faction.FactionRelation;
import net.lanriren.ancientwarfare.npc.faction.FactionRelations;
import net.lanriren.ancientwarfare.npc.gamedata.FactionRelationData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;

/**
 * op command: allows op to set, reset, show and list the faction relations
 *
 */
public class CommandFactionRelation extends CommandBase
{

private static final String RESET = "reset";
private static final String GET = "get";
private static final String LIST = "list";

@Override
public int func_82362_a()
{
    return 2;
}

@Override
public String func_71517_b()
{
    return "awrelation";
}

@Override
public String func_71518_a(ICommandSender sender)
{
    return "command.aw.relation.usage";
}

@Override
public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException
{
    if(args.length < 1)
    {
        throw new WrongUsageException(func_71518_a(sender));
    }
    String cmd = args[0].toLowerCase(Locale.ROOT);

    // list is handled before the three-argument check because it takes zero or one faction.
    if(cmd.equals(LIST))
    {
        if(args.length == 1)
        {
            listSetRelations(sender);
        }
        else
        {
            listRelationsOf(sender, validateFaction(args[1]));
        }
        return;
    }

    if(args.length < 3)
    {
        throw new WrongUsageException(func_71518_a(sender));
    }
    String faction = validateFaction(args[1]);
    String otherFaction = validateFaction(args[2]);

    // Applies to get as well as to setting, so a faction is never paired with itself.
    if(faction.equals(otherFaction))
    {
        throw new CommandException("command.aw.relation.same_faction");
    }

    if(cmd.equals(GET))
    {
        showRelation(sender, faction, otherFaction);
    }
    else if(cmd.equals(RESET))
    {
        // null is passed for reset, the same value getSetRelation yields when a pair has no
        // explicit relation.
        FactionRelations.setRelation(server, faction, otherFaction, null);
    }
    else
    {
        // Any word that is not list, get or reset is tried as a relation name; fromName returning
        // null turns into the usage error.
        FactionRelation relation = FactionRelation.fromName(cmd);
        if(relation == null)
        {
            throw new WrongUsageException(func_71518_a(sender));
        }
        FactionRelations.setRelation(server, faction, otherFaction, relation);
    }
}

private String validateFaction(String name) throws CommandException
{
    if(!FactionRegistry.getFactionNames().contains(name))
    {
        throw new CommandException("command.aw.relation.unknown_faction", name);
    }
    return name;
}

/** Prints the explicit relation between two factions, or their registry-hostility fallback. */
private void showRelation(ICommandSender sender, String faction, String otherFaction)
{
    World world = sender.func_130014_f_();
    FactionRelation relation = FactionRelations.getSetRelation(world, faction, otherFaction);
    if(relation != null)
    {
        sender.func_145747_a(new TextComponentTranslation("command.aw.relation.get.set", faction, otherFaction, relationName(relation)));
    }
    else
    {
        // Registry hostility is checked in each direction, so both lines are printed, since A may
        // be hostile to B while B is not hostile to A.
        sender.func_145747_a(registryRelation(faction, otherFaction));
        sender.func_145747_a(registryRelation(otherFaction, faction));
    }
}

/** Lists all explicitly set relations. */
private void listSetRelations(ICommandSender sender)
{
    Map<String, FactionRelation> relations = AWGameData.INSTANCE.getData(sender.func_130014_f_(), FactionRelationData.class).getAll();
    if(relations.isEmpty())
    {
        sender.func_145747_a(new TextComponentTranslation("command.aw.relation.list.empty"));
        return;
    }
    sender.func_145747_a(new TextComponentTranslation("command.aw.relation.list.header"));
    for(Map.Entry<String, FactionRelation> entry : relations.entrySet())
    {
        // Each stored key is split back into its two faction names, and entries print in the map's
        // own iteration order.
        String[] factions = FactionRelationData.splitKey(entry.getKey());
        sender.func_145747_a(new TextComponentTranslation("command.aw.relation.get.set", factions[0], factions[1], relationName(entry.getValue())));
    }
}

/** Lists the relation of one faction towards all other known factions (explicit settings, with fallback). */
private void listRelationsOf(ICommandSender sender, String faction)
{
    World world = sender.func_130014_f_();
    sender.func_145747_a(new TextComponentTranslation("command.aw.relation.list.faction.header", faction));
    // A sorted copy of the registry names gives a stable order, and only this faction's direction
    // is shown for the fallback.
    for(String otherFaction : new TreeSet<>(FactionRegistry.getFactionNames()))
    {
        if(otherFaction.equals(faction))
        {
            continue;
        }
        FactionRelation relation = FactionRelations.getSetRelation(world, faction, otherFaction);
        if(relation != null)
        {
            sender.func_145747_a(new TextComponentTranslation("command.aw.relation.get.set", faction, otherFaction, relationName(relation)));
        }
        else
        {
            sender.func_145747_a(registryRelation(faction, otherFaction));
        }
    }
}

/** Renders the registry-hostility fallback line of one faction towards another. */
private TextComponentTranslation registryRelation(String faction, String otherFaction)
{
    // getFaction is only given names taken from the registry, either validated arguments or the
    // registry's own name set.
    String hostility = FactionRegistry.getFaction(faction).isHostileTowards(otherFaction)
            ? "command.aw.relation.hostile" : "command.aw.relation.not_hostile";
    return new TextComponentTranslation("command.aw.relation.get.registry", faction, otherFaction, new TextComponentTranslation(hostility));
}

private TextComponentTranslation relationName(FactionRelation relation)
{
    // The display key is built from the relation's getName, the same names offered as subcommands
    // in tab completion.
    return new TextComponentTranslation("command.aw.relation.name." + relation.getName());
}

@Override
public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos)
{
    if(args.length == 1)
    {
        // Relation names come first, then reset, get and list, and all of them are completed
        // together as the first argument.
        List<String> subcommands = new ArrayList<>();
        for(FactionRelation relation : FactionRelation.values())
        {
            subcommands.add(relation.getName());
        }
        Collections.addAll(subcommands, RESET, GET, LIST);
        return func_175762_a(args, subcommands);
    }
    // The second argument is always a faction (list takes one); the third is completed only when
    // the subcommand is not list.
    if(args.length == 2 || args.length == 3 && !args[0].equalsIgnoreCase(LIST))
    {
        return func_175762_a(args, new TreeSet<>(FactionRegistry.getFactionNames()));
    }
    return Collections.emptyList();
}
}
