/*
 * Server command "awmarket" that lets an operator inspect or edit a settlement's market stocks.
 * The first argument picks a subcommand: info prints money and per-good stock, need, equilibrium
 * and prices; set writes one good's stock; reset sets every good back to its equilibrium.
 * Settlements are looked up by integer id, and both edits mark the settlement data dirty so the
 * change is saved. Tab completion offers the subcommands and, for set, the good ids.
 */
package net.lanriren.ancientwarfare.npc.command;

import java.util.ArrayList;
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
import net.minecraft.world.World;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;
import net.lanriren.ancientwarfare.npc.war.Goods;
import net.lanriren.ancientwarfare.npc.war.Markets;
import net.lanriren.ancientwarfare.npc.war.Settlement;
import net.lanriren.ancientwarfare.npc.war.Settlements;

public class CommandMarket extends CommandBase {

	private static final String INFO = "info";
	private static final String SET = "set";
	private static final String RESET = "reset";

	@Override
	public String func_71517_b() {
		return "awmarket";
	}

	@Override
	public int func_82362_a() {
		// Permission level 2 is needed to run it.
		return 2;
	}

	@Override
	public String func_71518_a(ICommandSender sender) {
		return "command.aw.market.usage";
	}

	@Override
	public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
		if (args.length < 1) {
			throw new WrongUsageException(func_71518_a(sender), new Object[0]);
		}
		World world = sender.func_130014_f_();
		SettlementData data = Settlements.getData(world);
		switch (args[0].toLowerCase(Locale.ROOT)) {
			case INFO: {
				// With no id, info uses the faction city active at the sender's position in its
				// dimension.
				Settlement city = args.length > 1 ? get(data, args[1])
						: data.getActiveAt(world.field_73011_w.getDimension(), sender.func_180425_c(), Settlement.Type.FACTION_CITY);
				if (city == null) {
					throw new CommandException("command.aw.settlement.none_here", new Object[0]);
				}
				info(sender, city);
				break;
			}
			case SET: {
				if (args.length < 4) {
					throw new WrongUsageException(func_71518_a(sender), new Object[0]);
				}
				Settlement target = get(data, args[1]);
				Goods.Good good = Goods.get(args[2]);
				if (good == null) {
					throw new CommandException("command.aw.market.no_good", args[2]);
				}
				// func_180526_a parses the amount with a minimum of 0, so negative or non-numeric
				// input raises a command error; the value is narrowed to float.
				Markets.setStock(target, good, (float) func_180526_a(args[3], 0));
				data.func_76185_a();
				// The reply echoes the amount as typed, e.g. "12.50", not the stored float.
				sender.func_145747_a(new TextComponentTranslation("command.aw.market.set",
						Settlements.displayName(target), good.getId(), args[3]));
				break;
			}
			case RESET: {
				if (args.length < 2) {
					throw new WrongUsageException(func_71518_a(sender), new Object[0]);
				}
				Settlement reset = get(data, args[1]);
				// Every known good is reset, including goods whose stock was never set by hand.
				for (Goods.Good each : Goods.getAll()) {
					Markets.setStock(reset, each, Markets.getEquilibrium(reset, each));
				}
				data.func_76185_a();
				sender.func_145747_a(new TextComponentTranslation("command.aw.market.reset", Settlements.displayName(reset)));
				break;
			}
			default:
				throw new WrongUsageException(func_71518_a(sender), new Object[0]);
		}
	}

	private static Settlement get(SettlementData data, String id) throws CommandException {
		// The id is parsed as an integer first, so a non-number fails before the lookup, and an
		// unknown number throws not_found.
		Settlement settlement = data.get(func_175755_a(id));
		if (settlement == null) {
			throw new CommandException("command.aw.settlement.not_found", id);
		}
		return settlement;
	}

	private static void info(ICommandSender sender, Settlement city) {
		if (!Markets.hasMarket(city)) {
			sender.func_145747_a(new TextComponentTranslation("command.aw.market.none", Settlements.displayName(city)));
			return;
		}
		sender.func_145747_a(new TextComponentTranslation("command.aw.market.header",
				Settlements.displayName(city), Markets.formatMoney(Markets.getCityCopper(city))));
		for (Goods.Good good : Goods.getAll()) {
			// The two reference prices are printed in order as the last two values of the line.
			int[] prices = Markets.getReferencePrices(city, good);
			// Stock, need and equilibrium are rounded for display, e.g. 12.6 shows as 13.
			sender.func_145747_a(new TextComponentTranslation("command.aw.market.line",
					good.getId(),
					Math.round(Markets.getStock(city, good)),
					Math.round(Markets.getNeed(city, good)),
					Math.round(Markets.getEquilibrium(city, good)),
					good.getItems().get(0).getKey(),
					Markets.formatMoney(prices[0]),
					Markets.formatMoney(prices[1])));
		}
	}

	@Override
	public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
		if (args.length == 1) {
			return func_71530_a(args, INFO, SET, RESET);
		}
		// Good ids are offered only for the third argument of set, the position of the good name.
		if (args.length == 3 && SET.equalsIgnoreCase(args[0])) {
			List<String> goods = new ArrayList<>();
			for (Goods.Good good : Goods.getAll()) {
				goods.add(good.getId());
			}
			return func_175762_a(args, goods);
		}
		return Collections.emptyList();
	}
}
