package net.lanriren.ancientwarfare.npc.war;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.World;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;

/**
 * The manpower levies of a faction's cities in one dimension.<br>
 * Full sieges are paid from the manpower above the floor; when a siege ends, part or all of it is given back.
 */
public final class WarLevies
{
	private WarLevies() {}

	/** Whether the feature is enabled in general */
	public static boolean isEnabled()
	{return AWDiplomacyStatics.siegeLeviesEnabled;}

	/**
	 * The active cities of the faction in the dimension, which make up its manpower pool.
	 */
	private static List<Settlement> getCities(World world, String faction, int dimension)
	{
		List<Settlement> cities = new ArrayList<>();
		for(Settlement city : Settlements.getData(world).getAll())
		{
			if(city.isActive() && city.getType() == Settlement.Type.FACTION_CITY && city.getDimension() == dimension
					&& faction.equals(city.getFaction()))
			{
				cities.add(city);
			}
		}
		return cities;
	}

	/** The current manpower of all cities of the faction in the dimension */
	public static int getTotal(World world, String faction, int dimension)
	{
		int total = 0;
		for(Settlement city : getCities(world, faction, dimension))
		{total += city.getManpower();}
		return total;
	}

	/** The capacity of the levies, the manpower of all cities when they are all filled */
	public static int getMax(World world, String faction, int dimension)
	{
		int max = 0;
		for(Settlement city : getCities(world, faction, dimension))
		{max += city.getMaxManpower();}
		return max;
	}

	/** The manpower kept in reserve, which can't be spent on sieges */
	public static int getFloor(World world, String faction, int dimension)
	{
		// Rounded up, so the reserve is never under the share. With a max of 250 and a floor of
		// 0.15 it is ceil(37.5) = 38.
		return (int)Math.ceil(getMax(world, faction, dimension) * AWDiplomacyStatics.siegeLevyFloor);
	}

	/** The manpower above the floor that can be spent */
	public static int getAvailable(World world, String faction, int dimension)
	{return Math.max(0, getTotal(world, faction, dimension) - getFloor(world, faction, dimension));}

	/** Whether the levies have enough manpower for a full siege */
	public static boolean canLaySiege(World world, String faction, int dimension)
	{
		// With levies disabled, manpower never stops a full siege.
		if(!isEnabled())
		{return true;}
		return getAvailable(world, faction, dimension) >= AWDiplomacyStatics.fullSiegeMinAttackers;
	}

	/**
	 * Takes manpower off the levies for a full siege, spread over the cities by their current manpower.
	 * @return How much manpower was taken, can be less than "cost" if not enough is available
	 */
	public static int pay(World world, String faction, int dimension, int cost)
	{
		if(!isEnabled() || cost <= 0)
		{return 0;}
		// Capped at what is above the floor, so paying never takes a city pool below the reserve
		// as computed here.
		int amount = Math.min(cost, getAvailable(world, faction, dimension));
		if(amount <= 0)
		{return 0;}
		List<Settlement> cities = getCities(world, faction, dimension);
		int total = getTotal(world, faction, dimension);
		int[] shares = new int[cities.size()];
		int given = 0;
		for(int i = 0; i < cities.size(); i++)
		{
			// Each city pays in proportion to its manpower, rounded down and never more than it
			// has. For 7 from cities with 30 and 20 this gives 4 and 2.
			shares[i] = Math.min(cities.get(i).getManpower(),
					(int)Math.floor((double)amount * cities.get(i).getManpower() / Math.max(1, total)));
			given += shares[i];
		}
		// the rounding remainder goes to the cities with the most manpower left
		while(given < amount)
		{
			int best = -1;
			for(int i = 0; i < cities.size(); i++)
			{
				if(cities.get(i).getManpower() - shares[i] > 0
						&& (best < 0 || cities.get(i).getManpower() - shares[i] > cities.get(best).getManpower() - shares[best]))
				{best = i;}
			}
			// Stops when no city has manpower left, so less than amount may be taken.
			if(best < 0)
			{break;}
			shares[best]++;
			given++;
		}
		for(int i = 0; i < cities.size(); i++)
		{cities.get(i).setManpower(cities.get(i).getManpower() - shares[i]);}
		Settlements.getData(world).func_76185_a();
		AncientWarfareNPC.LOG.info("The {} pay {} manpower for a full siege ({} asked), {} of {} left over {} cities",
				faction, given, cost, getTotal(world, faction, dimension), getMax(world, faction, dimension), cities.size());
		return given;
	}

	/** Gives manpower back to the levies, spread over the cities by how much each is missing.
	 * @return How much manpower was given back, may be less if the cities would be full. */
	public static int refund(World world, String faction, int dimension, int amount, String reason)
	{
		if(amount <= 0)
		{return 0;}
		List<Settlement> cities = getCities(world, faction, dimension);
		int missing = 0;
		for(Settlement city : cities)
		{missing += Math.max(0, city.getMaxManpower() - city.getManpower());}
		// Manpower that would go over the cities' maxima is dropped, not kept for later.
		amount = Math.min(amount, missing);
		if(amount <= 0)
		{return 0;}
		int given = 0;
		int[] shares = new int[cities.size()];
		for(int i = 0; i < cities.size(); i++)
		{
			int gap = Math.max(0, cities.get(i).getMaxManpower() - cities.get(i).getManpower());
			// Shares follow how much each city is missing. For 5 with gaps of 6 and 2 (missing 8),
			// this gives 3 and 1. The last point goes to the first city, whose gap is still 3
			// against 1.
			shares[i] = Math.min(gap, (int)Math.floor((double)amount * gap / missing));
			given += shares[i];
		}
		// the rounding remainder goes to the cities missing the most
		while(given < amount)
		{
			int best = -1;
			for(int i = 0; i < cities.size(); i++)
			{
				int gap = cities.get(i).getMaxManpower() - cities.get(i).getManpower() - shares[i];
				if(gap > 0 && (best < 0 || gap > cities.get(best).getMaxManpower() - cities.get(best).getManpower() - shares[best]))
				{best = i;}
			}
			if(best < 0)
			{break;}
			shares[best]++;
			given++;
		}
		for(int i = 0; i < cities.size(); i++)
		{cities.get(i).setManpower(cities.get(i).getManpower() + shares[i]);}
		Settlements.getData(world).func_76185_a();
		AncientWarfareNPC.LOG.info("The {} get back {} manpower ({}), {} of {}",
				faction, given, reason, getTotal(world, faction, dimension), getMax(world, faction, dimension));
		return given;
	}

	/** Called when a siege has ended: gives back the manpower paid for it.<br>
	 * Own soldiers of players are given back in full, the rest in full if the siege did not take place,
	 * a random part of it if the siege was lost. */
	static void onSiegeEnded(World world, SettlementData data, Siege siege, Sieges.Outcome outcome)
	{
		int paid = siege.getPaid();
		if(paid <= 0)
		{return;}
		String faction = siege.getAttackerFaction();
		int dimension = siege.getDimension();
		// Own soldiers of players are given back first
		int own = Math.min(paid, siege.getOwnSoldiers());
		if(own > 0)
		{
			refund(world, faction, dimension, own, own + " own soldiers of players took part");
			paid -= own;
		}
		switch(outcome)
		{
		case PEACE:
		case STOPPED:
		case UNSUPPORTED:
			refund(world, faction, dimension, paid, "the siege did not take place: " + outcome);
			break;
		case DEFENDED:
		case LIFTED: // lost siege, some survivors return
			Random rand = world.field_73012_v;
			// A random part of what is left. With 40 left, a roll of 0.5 and a loss refund of 0.6,
			// that is round(12.0) = 12. The roll is below 1, so the full paid *
			// siegeLevyLossRefund is never reached.
			int back = (int)Math.round(paid * rand.nextDouble() * AWDiplomacyStatics.siegeLevyLossRefund);
			refund(world, faction, dimension, back, "survivors of the lost siege " + siege.getId());
			break;
		// Any other outcome gives back nothing beyond the own soldiers.
		default:
			break;
		}
	}
}
