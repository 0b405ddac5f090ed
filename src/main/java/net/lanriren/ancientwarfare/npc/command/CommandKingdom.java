/*
 * Runs the awkingdom command, where the first argument, lowercased, selects a sub-command.
 * debugcreate is handled first: it needs the level-2 check on the command name and fails if the
 * player already owns a kingdom. Every other sub-command first looks up the kingdom owned by the
 * sender's player and fails if there is none. rename and cityname build the new name from the
 * remaining words, and culture values for debugcreate and culture pass through checkCulture. Most
 * changes are delegated to Kingdoms, but city renaming sets the name on the Settlement itself.
 */
package net.lanriren.ancientwarfare.npc.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;
import net.lanriren.ancientwarfare.npc.gamedata.KingdomData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;
import net.lanriren.ancientwarfare.npc.war.Coins;
import net.lanriren.ancientwarfare.npc.war.Settlement;
import net.lanriren.ancientwarfare.npc.war.Settlements;

/**
 * {@code /awkingdom info}, {@code /awkingdom rename}, {@code /awkingdom cityname},
 * {@code /awkingdom culture} and {@code /awkingdom disband} - a kingdom owner's tools,
 * plus an operator-only {@link #DEBUG_CREATE} that creates a kingdom for the sender.
 */
public class CommandKingdom extends CommandBase
{
	private static final String INFO = "info";
	private static final String RENAME = "rename";
	private static final String CULTURE = "culture";
	private static final String DEBUG_CREATE = "debugcreate";
	private static final String CITY_NAME = "cityname";
	private static final String DISBAND = "disband";
	private static final String CONFIRM = "confirm";

	/**
	 * Upper bound in characters, shared by kingdom and city names; it is also passed into the
	 * bad_name message so the player sees the limit.
	 */
	private static final int MAX_NAME_LENGTH = 32;

	@Override
	public String func_71517_b()
	{
		return "awkingdom";
	}

	@Override
	public int func_82362_a()
	{
		return 0;
	}

	@Override
	public boolean func_184882_a(MinecraftServer server, ICommandSender sender)
	{
		return true; //any player may use it; ops only for debugcreate
	}

	@Override
	public String func_71518_a(ICommandSender sender)
	{
		return "command.aw.kingdom.usage";
	}

	@Override
	public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException
	{
		if(args.length < 1)
		{
			throw new WrongUsageException(func_71518_a(sender));
		}
		// The player is resolved before branching because both debugcreate and the owner lookup
		// key on player.func_110124_au().
		EntityPlayerMP player = func_71521_c(sender);
		World world = server.func_130014_f_();
		// Lowercasing with Locale.ROOT lets "INFO" or "Info" match the lowercase constants
		// whatever the server's default locale is.
		String cmd = args[0].toLowerCase(Locale.ROOT);
		if(cmd.equals(DEBUG_CREATE))
		{
			if(!sender.func_70003_b(2, func_71517_b())) throw new CommandException("commands.generic.permission");
			// Creation is refused when getOwnedBy already finds a kingdom for this player.
			if(Kingdoms.getOwnedBy(world, player.func_110124_au()) != null)
			{
				throw new CommandException("command.aw.kingdom.already_owner");
			}
			// Without a second argument the configured kingdomDefaultCulture is used, and it still
			// goes through checkCulture, so a bad config value fails like a bad argument.
			String culture = args.length > 1 ? args[1] : AWDiplomacyStatics.kingdomDefaultCulture;
			checkCulture(culture);
			KingdomData.Kingdom kingdom = Kingdoms.create(world, player, culture);
			sender.func_145747_a(new TextComponentTranslation("command.aw.kingdom.created", kingdom.name, kingdom.id, FactionMembership.factionName(culture)));
			return;
		}
		//all other sub-commands need an existing kingdom of the player's
		KingdomData.Kingdom kingdom = Kingdoms.getOwnedBy(world, player.func_110124_au());
		if(kingdom == null) throw new CommandException("command.aw.kingdom.no_kingdom");
		switch(cmd)
		{
			case INFO:
			{
				List<Settlement> cities = Kingdoms.getCities(world, kingdom);
				sender.func_145747_a(new TextComponentTranslation("command.aw.kingdom.info", kingdom.name, kingdom.id, FactionMembership.factionName(kingdom.culture), cities.size()));
				for(Settlement city : cities)
				{
					// A city with a non-null owner id gets the capital line and any other city
					// gets the conquered line; each city then gets a second line for its treasury
					// and daily tax.
					boolean isCapital = city.getOwnerId() != null;
					sender.func_145747_a(new TextComponentTranslation(isCapital ? "command.aw.kingdom.info.capital" : "command.aw.kingdom.info.conquered",
							Settlements.displayName(city), city.getManpower(), city.getMaxManpower(), city.getTributeBonus()));
					sender.func_145747_a(new TextComponentTranslation("command.aw.kingdom.info.treasury", city.getTreasury(), Coins.getName(), Settlements.getDailyTax(city)));
				}
				break;
			}
			case RENAME:
			{
				if(args.length < 2) throw new WrongUsageException(func_71518_a(sender));
				// Every word after the sub-command is joined with single spaces, so "rename New
				// Realm" gives "New Realm". The length test counts the trimmed text, so a
				// 33-character name fails with bad_name.
				String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim();
				if(name.isEmpty() || name.length() > MAX_NAME_LENGTH)
				{
					throw new CommandException("command.aw.kingdom.bad_name", MAX_NAME_LENGTH);
				}
				Kingdoms.rename(world, kingdom, name);
				sender.func_145747_a(new TextComponentTranslation("command.aw.kingdom.renamed", name));
				break;
			}
			case CITY_NAME:
			{
				if(args.length < 2) throw new WrongUsageException(func_71518_a(sender));
				// Without a city the command fails here, before the name is even built or checked.
				Settlement city = Kingdoms.getCity(world, kingdom);
				if(city == null) throw new CommandException("command.aw.kingdom.no_city");
				String cityName = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim();
				if(cityName.isEmpty() || cityName.length() > MAX_NAME_LENGTH)
				{
					throw new CommandException("command.aw.kingdom.bad_name", MAX_NAME_LENGTH);
				}
				// Uniqueness is checked case-insensitively across all settlements. The city itself
				// is skipped by identity, so changing only the case of its own name is allowed.
				for(Settlement other : Settlements.getData(world).getAll())
				{
					if(other != city && other.getName().equalsIgnoreCase(cityName))
					{
						throw new CommandException("command.aw.settlement.rename.taken", cityName);
					}
				}
				city.setName(cityName);
				Settlements.getData(world).func_76185_a();
				sender.func_145747_a(new TextComponentTranslation("command.aw.kingdom.city_renamed", cityName));
				break;
			}
			case CULTURE:
			{
				if(args.length < 2) throw new WrongUsageException(func_71518_a(sender));
				// The second argument is validated and stored exactly as typed, without
				// lowercasing, so its case must satisfy isValidCulture.
				checkCulture(args[1]);
				Kingdoms.setCulture(world, kingdom, args[1]);
				sender.func_145747_a(new TextComponentTranslation("command.aw.kingdom.culture_set", FactionMembership.factionName(args[1])));
				break;
			}
			case DISBAND:
			{
				// Disbanding needs the word confirm as the second argument, in any case; anything
				// else shows disband_confirm and changes nothing.
				if(args.length < 2 || !CONFIRM.equalsIgnoreCase(args[1]))
				{
					throw new CommandException("command.aw.kingdom.disband_confirm");
				}
				Kingdoms.disband(server, kingdom);
				break;
			}
			default:
			{
				throw new WrongUsageException(func_71518_a(sender));
			}
		}
	}

	/**
	 * Throws bad_culture naming the rejected value; debugcreate and culture both call it, so they
	 * accept the same set.
	 */
	private static void checkCulture(String culture) throws CommandException
	{
		if(!Kingdoms.isValidCulture(culture))
		{
			throw new CommandException("command.aw.kingdom.bad_culture", culture);
		}
	}

	@Override
	public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos)
	{
		if(args.length == 1)
		{
			// All six sub-commands are offered, debugcreate included, because the permission is
			// only checked when the command runs.
			return func_71530_a(args, new String[]{INFO, RENAME, CITY_NAME, CULTURE, DISBAND, DEBUG_CREATE});
		}
		// Only culture and debugcreate complete a second word. It is drawn from faction names that
		// pass the same validity test, and the TreeSet sorts them and drops duplicates.
		if(args.length == 2 && (args[0].equalsIgnoreCase(CULTURE) || args[0].equalsIgnoreCase(DEBUG_CREATE)))
		{
			return func_175762_a(args, new TreeSet<String>(FactionRegistry.getFactionNames().stream()
					.filter(Kingdoms::isValidCulture).collect(Collectors.toList())));
		}
		return Collections.emptyList();
	}
}
