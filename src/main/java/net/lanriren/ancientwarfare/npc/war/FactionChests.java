package net.lanriren.ancientwarfare.npc.war;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;
import net.lanriren.ancientwarfare.npc.faction.FactionTracker;

/**
 * Rules for faction chests: which faction a player is a member of, which
 * faction cities trust the player with their chests, when a city's chests are
 * war booty for its plunderers, and the standing penalty for theft.
 */
public class FactionChests
{
	private FactionChests(){}

	/** The faction the player is a member of; null if not a member or if faction chests are disabled. */
	@Nullable
	public static String getMemberFaction(World world, EntityPlayer player)
	{
		// Both switches must be on; if either is off, the player counts as a member of no faction.
		if(!AWDiplomacyStatics.factionChestsEnabled || !AWDiplomacyStatics.membershipEnabled)
		{
			return null;
		}
		return FactionMembership.getFaction(world, player.func_110124_au());
	}

	/** Whether the player's standing with the NPC's own faction is high enough to be trusted. */
	public static boolean isTrustedBy(World world, EntityPlayer player, String faction, String npcFaction)
	{
		// Trust needs the NPC's own faction as well as enough standing; the threshold itself
		// counts as trusted.
		return faction.equals(npcFaction) && getStanding(world,player,faction) >= AWDiplomacyStatics.chestTrustStanding;
	}

	/** Whether the active city of that faction at this position trusts the player. */
	public static boolean isTrustedCity(World world, EntityPlayer player, String faction, BlockPos pos)
	{
		Settlement city = Settlements.getData(world).getActiveAt(world.field_73011_w.getDimension(),
				pos,Settlement.Type.FACTION_CITY);
		// A position outside any active faction city is never trusted.
		return city!=null && isTrustedBy(world,player,faction,city.getFaction());
	}

	/**
	 * Whether the position lies in an active city of that faction which the player
	 * is currently allowed to plunder.
	 */
	public static boolean isWarBooty(World world, EntityPlayer player, String faction, BlockPos pos)
	{
		Settlement city = Settlements.getData(world).getActiveAt(world.field_73011_w.getDimension(),
				pos,Settlement.Type.FACTION_CITY);
		// The city must belong to the same faction, and plunder rights are checked against the
		// current world time.
		return city!=null && faction.equals(city.getFaction())
				&& city.isPlunderer(player.func_110124_au(),world.func_82737_E());
	}

	/** Standing of the player with the faction. */
	public static int getStanding(World world, EntityPlayer player, String faction)
	{
		return FactionTracker.INSTANCE.getStandingFor(world,player.func_70005_c_(),faction);
	}

	/** Last theft tick per player, for the penalty cooldown; kept in memory only. */
	private static final Map<UUID,Long> lastTheft = new HashMap<>();

	/**
	 * Called when a player is caught stealing from a faction chest. Lowers the
	 * player's standing with the faction, at most once per cooldown.
	 */
	public static void onCaughtStealing(World world, EntityPlayer player, String faction)
	{
		// On the client, or with no positive penalty, nothing happens and no cooldown starts.
		if(world.field_72995_K || AWDiplomacyStatics.chestTheftPenalty <= 0)
		{
			return;
		}
		long now = world.func_82737_E();
		Long last = lastTheft.get(player.func_110124_au());
		// Example: with a cooldown of 1200, last 1000 and now 1500, the theft is ignored; at 2200
		// it is penalized. If now is before last, the cooldown does not apply.
		if(last != null && now >= last && now - last < AWDiplomacyStatics.chestTheftCooldownTicks)
		{
			return;
		}
		// The time is stored only when a penalty is given, so thefts during the cooldown do not
		// extend it.
		lastTheft.put(player.func_110124_au(),now);

		// The configured penalty is positive, so it is negated to lower the standing.
		FactionTracker.INSTANCE.adjustStandingFor(world,player.func_70005_c_(),faction,
				-AWDiplomacyStatics.chestTheftPenalty);
		ITextComponent message = new TextComponentTranslation("gui.ancientwarfarenpc.caught_stealing",
				FactionMembership.factionName(faction),AWDiplomacyStatics.chestTheftPenalty);
		message.func_150256_b().func_150238_a(TextFormatting.RED);
		player.func_145747_a(message);
	}
}
