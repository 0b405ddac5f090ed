package net.lanriren.ancientwarfare.npc.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.lanriren.ancientwarfare.core.gamedata.AWGameData;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.gamedata.DiplomacyData;
import net.lanriren.ancientwarfare.npc.gamedata.FactionRelationData;
import net.lanriren.ancientwarfare.npc.registry.FactionRegistry;

/**
 * Kingdom / player level diplomacy: who the partners are, and the actions a player can take towards one. Relation
 * changes go through {@link FactionRelations}; peace and exhaustion checks through {@link Diplomacy}.
 */
public class KingdomDiplomacy {

	/**
	 * Static helpers only, and there are no instances.
	 */
	private KingdomDiplomacy() {}

	/**
	 * The kingdoms a player can have diplomatic relations with: every other registered faction that owns a city,
	 * sorted by name.
	 */
	public static List<String> getPartners(World world, String kingdom) {
		List<String> ret = new ArrayList<>();
		// The TreeSet copy sorts the names by their natural string order and drops duplicates
		// before filtering out the kingdom itself and any name not in the registry.
		for (String faction : new TreeSet<String>(Diplomacy.getFactionsWithCities(world))) {
			if (!faction.equals(kingdom) && FactionRegistry.getFactionNames().contains(faction)) {
				ret.add(faction);
			}
		}
		return ret;
	}

	private static FactionRelationData relations(World world) {
		return AWGameData.INSTANCE.getData(world, FactionRelationData.class);
	}

	/** The stored relation between two kingdoms; without one, war if either side is hostile, else peace. */
	public static FactionRelation getRelation(World world, String kingdom, String other) {
		FactionRelation r = relations(world).get(kingdom, other);
		if (r != null) {
			return r;
		}
		// Without a stored relation, hostility in either direction counts as war, so both kingdoms
		// see the same default.
		return FactionRelations.isHostile(world, kingdom, other) || FactionRelations.isHostile(world, other, kingdom)
				? FactionRelation.WAR : FactionRelation.PEACE;
	}

	/** Days left on the truce with one kingdom (0 when none/elapsed). */
	public static long getTruceDaysLeft(World world, String kingdom, String other) {
		DiplomacyData data = Diplomacy.getData(world);
		// Clamped so an elapsed truce reads 0, not negative: truce until day 10 on day 12 gives
		// -2, shown as 0.
		return Math.max(0L, data.get(kingdom, other).getTruceUntil() - Diplomacy.getDay(world));
	}

	/** A localized status line for one partner: state (+ war age and both sides' exhaustion) plus any truce. */
	public static ITextComponent describe(World world, String kingdom, String other) {
		FactionRelation relation = getRelation(world, kingdom, other);
		DiplomacyData data = Diplomacy.getData(world);
		DiplomacyData.Entry entry = data.get(kingdom, other);
		long truce = getTruceDaysLeft(world, kingdom, other);

		ITextComponent status;
		if (relation == FactionRelation.WAR) {
			// The arguments are the partner name, war age in days, this kingdom's exhaustion, the
			// partner's exhaustion and the peace threshold, and the translation must use them in
			// that order.
			status = new TextComponentTranslation("gui.aw.kingdom.relation.war",
					FactionMembership.factionName(other),
					Math.max(0L, Diplomacy.getDay(world) - entry.getSince()),
					entry.getExhaustion(kingdom, other),
					entry.getExhaustion(other, kingdom),
					AWDiplomacyStatics.peaceExhaustion);
		} else if (relation == FactionRelation.ALLIANCE) {
			status = new TextComponentTranslation("gui.aw.kingdom.relation.alliance", FactionMembership.factionName(other));
		} else {
			status = new TextComponentTranslation("gui.aw.kingdom.relation.peace", FactionMembership.factionName(other));
		}
		if (truce > 0L) {
			// Appends a space and then the truce text to the status line.
			status.func_150258_a(" ")
					.func_150257_a(new TextComponentTranslation("gui.aw.kingdom.relation.truce", truce));
		}
		if (Diplomacy.isEternalEnemy(other)) {
			status.func_150258_a(" ").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.relation.eternal"));
		}
		return status;
	}

	/** One color-coded selection line: the partner name, then its relation in that relation's color. */
	public static ITextComponent label(World world, String kingdom, String other) {
		FactionRelation relation = getRelation(world, kingdom, other);
		// Each relation needs a "gui.aw.kingdom.state.<name>" translation key.
		ITextComponent state = new TextComponentTranslation("gui.aw.kingdom.state." + relation.getName());
		// War is red, alliance aqua, and anything else green.
		state.func_150256_b().func_150238_a(relation == FactionRelation.WAR ? TextFormatting.RED
				: relation == FactionRelation.ALLIANCE ? TextFormatting.AQUA : TextFormatting.GREEN);
		return new TextComponentTranslation("gui.aw.kingdom.partner", FactionMembership.factionName(other), state);
	}

	/**
	 * Only peace allows it, and a running truce is not checked here, so declareWar can still
	 * refuse.
	 */
	public static boolean canDeclareWar(World world, String kingdom, String other) {
		return getRelation(world, kingdom, other) == FactionRelation.PEACE;
	}

	// --- actions -------------------------------------------------------------------------------------------------
	// Every action answers with a localized result line.

	/**
	 * Declares war unless already at war or allied. A running truce blocks it, except during the kingdom's grace
	 * period, where the truce is waived and the grace period ends.
	 */
	public static ITextComponent declareWar(MinecraftServer server, String kingdom, String other) {
		World world = server.func_130014_f_();
		FactionRelation relation = getRelation(world, kingdom, other);
		if (relation == FactionRelation.WAR) {
			return answer("gui.aw.kingdom.answer.already_war", other);
		}
		if (relation == FactionRelation.ALLIANCE) {
			return answer("gui.aw.kingdom.answer.allied", other);
		}
		long truce = getTruceDaysLeft(world, kingdom, other);
		boolean grace = Kingdoms.isInGrace(world, kingdom);
		if (truce > 0L && !grace) {
			return answer("gui.aw.kingdom.answer.truce", other, truce);
		}
		// In grace the truce end is moved to today, so the truce reads 0 days from now on, and the
		// data is marked dirty so the change is saved.
		if (truce > 0L) {
			// in the grace period the running truce is ended now
			DiplomacyData data = Diplomacy.getData(world);
			data.get(kingdom, other).setTruceUntil(Diplomacy.getDay(world));
			data.func_76185_a();
		}
		FactionRelations.setRelation(server, kingdom, other, FactionRelation.WAR, "command.aw.kingdom.announce.war");
		AncientWarfareNPC.LOG.info("Kingdom {} declared war on {}{}", kingdom, other,
				grace ? " (grace period over)" : "");
		ITextComponent result = answer("gui.aw.kingdom.answer.war_declared", other);
		// Grace ends with any war declared during it, whether or not a truce was waived.
		if (grace) {
			Kingdoms.endGrace(world, kingdom);
			result.func_150258_a(" ").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.answer.grace_ended"));
		}
		return result;
	}

	/**
	 * Makes peace once the war has lasted the minimum number of days and {@link Diplomacy} allows it; never with
	 * an eternal enemy.
	 */
	public static ITextComponent proposePeace(MinecraftServer server, String kingdom, String other) {
		World world = server.func_130014_f_();
		if (getRelation(world, kingdom, other) != FactionRelation.WAR) {
			return answer("gui.aw.kingdom.answer.not_war", other);
		}
		if (Diplomacy.isEternalEnemy(other)) {
			return answer("gui.aw.kingdom.answer.eternal", other);
		}
		DiplomacyData.Entry entry = Diplomacy.getData(world).get(kingdom, other);
		// The war age counts from the entry's start day: started on day 5, checked on day 8, it is
		// 3 days, and with minWarDays at 5 the answer reports 2 days left.
		long days = Diplomacy.getDay(world) - entry.getSince();
		if (days < AWDiplomacyStatics.minWarDays) {
			return answer("gui.aw.kingdom.answer.war_too_young", other, AWDiplomacyStatics.minWarDays - days);
		}
		// This runs only after the age check passes, and the refusal shows the larger of the two
		// exhaustions against the threshold.
		if (!Diplomacy.canMakePeace(Diplomacy.getData(world), kingdom, other, Diplomacy.getDay(world))) {
			return answer("gui.aw.kingdom.answer.not_exhausted", other,
					entry.getMaxExhaustion(), AWDiplomacyStatics.peaceExhaustion);
		}
		Diplomacy.makePeace(server, world, kingdom, other, "command.aw.kingdom.announce.peace");
		AncientWarfareNPC.LOG.info("Kingdom {} made peace with {}", kingdom, other);
		return answer("gui.aw.kingdom.answer.peace_made", other, AWDiplomacyStatics.truceDays);
	}

	/**
	 * Alliance against a common enemy. Requires peace without a running truce, a partner that is not an eternal
	 * enemy, free alliance slots on both sides and a common enemy among the factions with cities.
	 */
	public static ITextComponent proposeAlliance(MinecraftServer server, String kingdom, String other) {
		World world = server.func_130014_f_();
		FactionRelation relation = getRelation(world, kingdom, other);
		if (relation == FactionRelation.ALLIANCE) {
			return answer("gui.aw.kingdom.answer.already_allied", other);
		}
		if (relation == FactionRelation.WAR) {
			return answer("gui.aw.kingdom.answer.at_war", other);
		}
		if (Diplomacy.isEternalEnemy(other)) {
			return answer("gui.aw.kingdom.answer.eternal", other);
		}
		long truce = getTruceDaysLeft(world, kingdom, other);
		if (truce > 0L) {
			return answer("gui.aw.kingdom.answer.truce_alliance", other, truce);
		}
		FactionRelationData relations = relations(world);
		// Alliances are counted over every registered faction, while the common enemy is searched
		// only among factions that own a city.
		List<String> all = new ArrayList<>(FactionRegistry.getFactionNames());
		// Both sides must be under the cap, and a kingdom already at maxAlliances is refused.
		if (Diplomacy.countAlliances(relations, kingdom, all) >= AWDiplomacyStatics.maxAlliances
				|| Diplomacy.countAlliances(relations, other, all) >= AWDiplomacyStatics.maxAlliances) {
			return answer("gui.aw.kingdom.answer.too_many_alliances", other, AWDiplomacyStatics.maxAlliances);
		}
		Set<String> withCities = Diplomacy.getFactionsWithCities(world);
		String enemy = Diplomacy.findCommonEnemy(relations, kingdom, other, withCities);
		if (enemy == null) {
			return answer("gui.aw.kingdom.answer.no_common_enemy", other);
		}
		FactionRelations.setRelation(server, kingdom, other, FactionRelation.ALLIANCE,
				"command.aw.diplomacy.announce.alliance", FactionMembership.factionName(enemy));
		AncientWarfareNPC.LOG.info("Kingdom {} allied with {} against {}", kingdom, other, enemy);
		return new TextComponentTranslation("gui.aw.kingdom.answer.allied_now",
				FactionMembership.factionName(other), FactionMembership.factionName(enemy));
	}

	/** Ends an alliance, returning to peace with a truce. */
	public static ITextComponent breakAlliance(MinecraftServer server, String kingdom, String other) {
		World world = server.func_130014_f_();
		if (getRelation(world, kingdom, other) != FactionRelation.ALLIANCE) {
			return answer("gui.aw.kingdom.answer.not_allied", other);
		}
		FactionRelations.setRelation(server, kingdom, other, FactionRelation.PEACE,
				"command.aw.diplomacy.announce.alliance_end");
		DiplomacyData data = Diplomacy.getData(world);
		// The truce blocks proposeAlliance, and declareWar outside the grace period, until it runs
		// out, so a broken alliance cannot turn straight into a new alliance or a war.
		data.get(kingdom, other).setTruceUntil(Diplomacy.getDay(world) + AWDiplomacyStatics.truceDays);
		data.func_76185_a();
		return answer("gui.aw.kingdom.answer.alliance_broken", other, AWDiplomacyStatics.truceDays);
	}

	/** The shared shape of every action answer: a "gui.aw.kingdom.answer.*" key with the partner's name first. */
	private static ITextComponent answer(String key, String other, Object... args) {
		// The partner name always takes the first argument slot, so a key's own arguments start at
		// the second position.
		Object[] all = new Object[args.length + 1];
		all[0] = FactionMembership.factionName(other);
		System.arraycopy(args, 0, all, 1, args.length);
		return new TextComponentTranslation(key, all);
	}

}
