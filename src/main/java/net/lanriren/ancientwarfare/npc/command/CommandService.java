/*
 * Runs the awservice command. propose and wages are player sub-commands, handled before any
 * permission test. Every later branch needs the level-2 check on the command name and at least two
 * arguments. call starts a campaign through Service.startCampaign for a faction member, with an
 * optional siege kind, and strikes sets a member's strike count together with the current
 * diplomacy day. Tab completion and func_82358_a follow the same layout, in which call's player
 * name sits at index 3 when a valid kind is given and at index 2 otherwise.
 */
package net.lanriren.ancientwarfare.npc.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.npc.faction.Diplomacy;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.gamedata.FactionMembershipData;
import net.lanriren.ancientwarfare.npc.war.Service;
import net.lanriren.ancientwarfare.npc.war.Settlements;
import net.lanriren.ancientwarfare.npc.war.Siege;

/**
 * {@code /awservice propose [<number> <kind>]} and {@code /awservice wages} for
 * the paid soldier service ({@link Service}), plus operator-only subcommands
 * {@code call <attack|defend> [kind] [player]} and {@code strikes <player> <n>}.
 */
public class CommandService extends CommandBase
{
	private static final String PROPOSE = "propose";
	private static final String CALL = "call";
	private static final String STRIKES = "strikes";

	/**
	 * call accepts only these two sides, and the side also forms the suffix of the no_campaign
	 * message key.
	 */
	private static final String ATTACK = "attack";
	private static final String DEFEND = "defend";

	//siege kinds offered in tab completion
	private static final String RAID = "raid";
	/**
	 * RAID and SIEGE are only completion suggestions; execution parses through
	 * Siege.Kind.fromName.
	 */
	private static final String SIEGE = "siege";

	@Override
	public String func_71517_b()
	{
		return "awservice";
	}

	@Override
	public int func_82362_a()
	{
		return 0;
	}

	@Override
	public boolean func_184882_a(MinecraftServer server, ICommandSender sender)
	{
		return true; //proposals are made by players; the other calls then re-check ops
	}

	@Override
	public String func_71518_a(ICommandSender sender)
	{
		return "command.aw.service.usage";
	}

	@Override
	public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException
	{
		if(args.length < 1)
		{
			throw new WrongUsageException(func_71518_a(sender));
		}
		String cmd = args[0].toLowerCase(Locale.ROOT);
		if(cmd.equals(PROPOSE))
		{
			EntityPlayerMP player = func_71521_c(sender);
			// With fewer than three arguments (propose alone, or with only a number) the proposals
			// are listed. Otherwise args[1] goes through func_175755_a as the number, and an
			// unknown kind gives the usage error.
			if(args.length < 3)
			{
				Service.listProposals(player);
			}
			else
			{
				Siege.Kind kind = Siege.Kind.fromName(args[2].toLowerCase(Locale.ROOT));
				if(kind == null) throw new WrongUsageException(func_71518_a(sender));
				Service.proposeInChat(player, func_175755_a(args[1]), kind);
			}
			return;
		}
		// The text returned by Service.payWages is sent back to the player.
		if(cmd.equals("wages"))
		{
			EntityPlayerMP player = func_71521_c(sender);
			player.func_145747_a(Service.payWages(player));
			return;
		}
		//the remaining subcommands are operator-only
		if(!sender.func_70003_b(2, func_71517_b())) throw new CommandException("commands.generic.permission");
		// Each operator sub-command needs a word after its name; strikes checks for its third
		// argument separately below.
		if(args.length < 2) throw new WrongUsageException(func_71518_a(sender));
		switch(cmd)
		{
			case CALL:
			{
				String side = args[1].toLowerCase(Locale.ROOT);
				if(!ATTACK.equals(side) && !DEFEND.equals(side))
				{
					throw new WrongUsageException(func_71518_a(sender));
				}
				// If the third argument is not a known kind, kind stays null and that argument is
				// read as the player name. For example, "call attack siege <name>" reads the
				// player at index 3 and "call defend <name>" reads it at index 2.
				Siege.Kind kind = args.length > 2 ? Siege.Kind.fromName(args[2].toLowerCase(Locale.ROOT)) : null;
				int playerIndex = kind != null ? 3 : 2;
				// Without a player argument, the sender itself must be a player.
				EntityPlayerMP player = args.length > playerIndex ? func_184888_a(server, sender, args[playerIndex]) : func_71521_c(sender);
				String faction = FactionMembership.getFaction(player.field_70170_p, player.func_110124_au());
				if(faction == null)
				{
					throw new CommandException("command.aw.service.not_member", player.func_70005_c_());
				}
				WorldServer world = (WorldServer)player.field_70170_p;
				// The side is passed as a boolean, true for attack, along with
				// world.func_82737_E(), a fixed true flag and the possibly null kind.
				Siege siege = Service.startCampaign(world, Settlements.getData(world), player, faction,
						ATTACK.equals(side), world.func_82737_E(), true, kind);
				// A null siege means no campaign could start; the message key then ends in the
				// side, such as command.aw.service.no_campaign.attack.
				if(siege == null)
				{
					throw new CommandException("command.aw.service.no_campaign." + side);
				}
				sender.func_145747_a(new TextComponentTranslation("command.aw.service.campaign_started", siege.getId(),
						siege.getKind().getName()));
				break;
			}
			case STRIKES:
			{
				if(args.length < 3) throw new WrongUsageException(func_71518_a(sender));
				EntityPlayerMP player = func_184888_a(server, sender, args[1]);
				FactionMembershipData data = AWGameData.INSTANCE.getData(player.field_70170_p, FactionMembershipData.class);
				// Strikes can only be set for someone who already has a membership entry.
				if(data.getMember(player.func_110124_au()) == null)
				{
					throw new CommandException("command.aw.service.not_member", player.func_70005_c_());
				}
				int strikes = func_180528_a(args[2], 0);
				// The current diplomacy day is stored with the new count.
				data.setStrikes(player.func_110124_au(), strikes, Diplomacy.getDay(player.field_70170_p));
				sender.func_145747_a(new TextComponentTranslation("command.aw.service.strikes_set", player.func_70005_c_(), strikes));
				break;
			}
			default:
			{
				throw new WrongUsageException(func_71518_a(sender));
			}
		}
	}

	@Override
	public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos)
	{
		if(args.length == 1)
		{
			return func_71530_a(args, PROPOSE, "wages", CALL, STRIKES);
		}
		String cmd = args[0].toLowerCase(Locale.ROOT);
		if(args.length == 2 && cmd.equals(CALL))
		{
			return func_71530_a(args, ATTACK, DEFEND);
		}
		// The third word of call may be either a kind or a player name, so both kinds and the
		// names from server.func_71213_z() are offered together.
		if(args.length == 3 && cmd.equals(CALL))
		{
			//siege kinds, or a player name when the kind is omitted
			List<String> options = new ArrayList<>(Arrays.asList(RAID, SIEGE));
			options.addAll(Arrays.asList(server.func_71213_z()));
			return func_175762_a(args, options);
		}
		// The fourth word of call and the second word of strikes complete from the same list of
		// names.
		if((args.length == 4 && cmd.equals(CALL)) || (args.length == 2 && cmd.equals(STRIKES)))
		{
			return func_71530_a(args, server.func_71213_z());
		}
		return Collections.emptyList();
	}

	/**
	 * Reports which argument index holds a player name, using the same fromName test as execution.
	 * For example, ["call","attack","siege","x"] gives 3, ["call","attack","x"] gives 2,
	 * ["strikes","x","3"] gives 1, and any other sub-command has no player index.
	 */
	@Override
	public boolean func_82358_a(String[] args, int index)
	{
		//the player argument of a call follows the optional kind; for strikes it is the first argument
		if(args.length > 0 && args[0].equalsIgnoreCase(CALL))
		{
			boolean withKind = args.length > 2 && Siege.Kind.fromName(args[2].toLowerCase(Locale.ROOT)) != null;
			return index == (withKind ? 3 : 2);
		}
		return index == 1 && args.length > 0 && args[0].equalsIgnoreCase(STRIKES);
	}
}
