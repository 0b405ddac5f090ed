/*
 * Holds the saved state of one siege target (bounds, leader, manpower figures, siege timestamps,
 * pending respawns and plunderer marks) and converts it to and from an NBT compound. A faction
 * city is built by createFactionCity or rebuilt by readFromNBT. writeToNBT stores every field
 * under fixed keys, and readFromNBT reads the same keys back. Most setters are package-private, so
 * other classes in this package drive the changes. The manpower, garrison, tribute and treasury
 * setters clamp negatives to zero, while readFromNBT assigns fields directly.
 */
package net.lanriren.ancientwarfare.npc.war;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;

/**
 * A siege target: either a faction city or a player town.
 * Holds its bounds, its leader, its manpower reserve, and the id of the siege
 * currently attacking it.
 */
public class Settlement
{
	public enum Type { FACTION_CITY, PLAYER_TOWN;
		/**
		 * Locale.ROOT keeps the lowercase form the same under any default locale, so the string
		 * writeToNBT saves matches the one readFromNBT compares against.
		 */
		public String getName() { return name().toLowerCase(Locale.ROOT); }
	}

	public enum Status { ACTIVE, ABANDONED;
		public String getName() { return name().toLowerCase(Locale.ROOT); }
	}

	private final int id;
	private Type type = Type.FACTION_CITY;
	private Status status = Status.ACTIVE;
	private int dimension;
	private String name = "";
	/** The structure this settlement was created from. */
	private String structureName = "";
	private String faction = "";
	/**
	 * Until a factory or readFromNBT assigns them, center, bounds and last leader position all
	 * share the same default BlockPos constant.
	 */
	private BlockPos center = BlockPos.field_177992_a;
	private BlockPos min = BlockPos.field_177992_a;
	private BlockPos max = BlockPos.field_177992_a;
	@Nullable
	private UUID leaderId;
	private BlockPos lastLeaderPos = BlockPos.field_177992_a;
	private int manpower;
	/** Base manpower capacity; the tribute bonus is added on top of it. */
	private int maxManpower;
	/** Hard manpower ceiling. */
	private int manpowerCap;
	/** Garrison cap for sieges against this settlement. */
	private int garrisonCap;
	/** Garrison this settlement provides itself. */
	private int ownGarrison;
	/** Day of the last regeneration already applied. */
	private long lastRegenDay;
	private int activeSiegeId;
	private long lastSiegeEnd;
	/** End of the last full siege against this settlement; 0 = never. */
	private long lastFullSiegeEnd;
	/**
	 * Each entry pairs a saved entity tag with the tick it is due. The list is emptied when the
	 * settlement is abandoned and is saved in writeToNBT.
	 */
	private final List<PendingRespawn> pendingRespawns = new ArrayList<>();
	/** Players marked as plunderers, mapped to the tick their mark expires. */
	private final Map<UUID, Long> plunderers = new HashMap<>();
	/** Player owner of this settlement, if any. */
	@Nullable
	private UUID ownerId;
	/** Tribute bonus added to the manpower capacity. */
	private int tributeBonus;
	private int treasury;
	/** Number of checks that found the leader missing. */
	int missingLeaderChecks = 0;

	public Settlement(int id)
	{
		this.id = id;
	}

	/** Creates a faction city: center in the middle of the bounds at the leader's height, manpower starting full. */
	public static Settlement createFactionCity(int id, int dimension, String name, String structureName, String faction, BlockPos min, BlockPos max, @Nullable UUID leaderId, BlockPos leaderPos, int startingManpower, long day)
	{
		Settlement settlement = new Settlement(id);
		settlement.type = Type.FACTION_CITY;
		settlement.dimension = dimension;
		settlement.name = name;
		settlement.structureName = structureName;
		settlement.faction = faction;
		settlement.min = min;
		settlement.max = max;
		// Horizontal midpoint of the bounds, using integer division that truncates toward zero.
		// For example, min x 10 and max x 21 give 31 / 2 = 15, and min x -21 and max x -10 give
		// -31 / 2 = -15.
		settlement.center = new BlockPos((min.func_177958_n() + max.func_177958_n()) / 2, leaderPos.func_177956_o(), (min.func_177952_p() + max.func_177952_p()) / 2);
		settlement.leaderId = leaderId;
		settlement.lastLeaderPos = leaderPos;
		settlement.manpower = startingManpower;
		// The base capacity is set to the starting manpower, so a new city begins with its reserve
		// full.
		settlement.maxManpower = startingManpower;
		// Regeneration is measured from the creation day, so no days are counted as missed at
		// creation.
		settlement.lastRegenDay = day;
		return settlement;
	}

	public int getId()
	{
		return id;
	}

	public Type getType()
	{
		return type;
	}

	public Status getStatus()
	{
		return status;
	}

	public boolean isActive()
	{
		return status == Status.ACTIVE;
	}

	/** Marks the settlement abandoned and clears its pending respawns. */
	void setAbandoned()
	{
		this.status = Status.ABANDONED;
		this.pendingRespawns.clear();
	}

	public int getDimension()
	{
		return dimension;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getStructureName()
	{
		return structureName;
	}

	public String getFaction()
	{
		return faction;
	}

	void setFaction(String faction)
	{
		this.faction = faction;
	}

	public BlockPos getCenter()
	{
		return center;
	}

	public BlockPos getMin()
	{
		return min;
	}

	public BlockPos getMax()
	{
		return max;
	}

	@Nullable
	public UUID getOwnerId()
	{
		return ownerId;
	}

	void setOwnerId(@Nullable UUID ownerId)
	{
		this.ownerId = ownerId;
	}

	void setBounds(BlockPos min, BlockPos max)
	{
		this.min = min;
		this.max = max;
		// Only the horizontal center follows the new bounds. The height stays at whatever center
		// already had, which for a faction city is the leader's height from creation.
		this.center = new BlockPos((min.func_177958_n() + max.func_177958_n()) / 2, center.func_177956_o(), (min.func_177952_p() + max.func_177952_p()) / 2);
	}

	public boolean contains(int dim, BlockPos pos)
	{
		// Every bound is inclusive on each axis, and a position in another dimension never
		// matches. For example, with min (0,0,0) and max (9,9,9), the position (9,9,9) is inside
		// and (10,9,9) is not.
		return dim == dimension
				&& pos.func_177958_n() >= min.func_177958_n() && pos.func_177958_n() <= max.func_177958_n()
				&& pos.func_177956_o() >= min.func_177956_o() && pos.func_177956_o() <= max.func_177956_o()
				&& pos.func_177952_p() >= min.func_177952_p() && pos.func_177952_p() <= max.func_177952_p();
	}

	/** The settlement bounds as a box, with max inclusive. */
	public AxisAlignedBB getAABB()
	{
		// A block at max spans up to max plus one on each axis, so the offset makes the box cover
		// it. When min equals max, the result is a one-block cube.
		return new AxisAlignedBB(min, max.func_177982_a(1, 1, 1));
	}

	@Nullable
	public UUID getLeaderId()
	{
		return leaderId;
	}

	void setLeader(@Nullable UUID leaderId, BlockPos pos)
	{
		this.leaderId = leaderId;
		this.lastLeaderPos = pos;
	}

	public BlockPos getLastLeaderPos()
	{
		return lastLeaderPos;
	}

	void setLastLeaderPos(BlockPos lastLeaderPos)
	{
		this.lastLeaderPos = lastLeaderPos;
	}

	public int getManpower()
	{
		return manpower;
	}

	/** Effective manpower capacity: the base reserve plus any tribute bonus. */
	public int getMaxManpower()
	{
		// Base 50 with a tribute bonus of 10 reports a capacity of 60. getBaseMaxManpower still
		// returns 50.
		return maxManpower + tributeBonus;
	}

	/** The base reserve, before tribute is added. */
	public int getBaseMaxManpower()
	{
		return maxManpower;
	}

	public int getTreasury()
	{
		return treasury;
	}

	void setTreasury(int treasury)
	{
		// Negative input is stored as 0, so setTreasury(-5) leaves an empty treasury.
		this.treasury = Math.max(0, treasury);
	}

	public int getTributeBonus()
	{
		return tributeBonus;
	}

	void setTributeBonus(int tributeBonus)
	{
		this.tributeBonus = Math.max(0, tributeBonus);
	}

	void setManpower(int manpower)
	{
		this.manpower = Math.max(0, manpower);
	}

	void setMaxManpower(int maxManpower)
	{
		this.maxManpower = Math.max(0, maxManpower);
	}

	public int getManpowerCap()
	{
		return manpowerCap;
	}

	void setManpowerCap(int manpowerCap)
	{
		this.manpowerCap = Math.max(0, manpowerCap);
	}

	public int getGarrisonCap()
	{
		return garrisonCap;
	}

	void setGarrisonCap(int garrisonCap)
	{
		this.garrisonCap = Math.max(0, garrisonCap);
	}

	public int getOwnGarrison()
	{
		return ownGarrison;
	}

	void setOwnGarrison(int ownGarrison)
	{
		this.ownGarrison = Math.max(0, ownGarrison);
	}

	long getLastRegenDay()
	{
		return lastRegenDay;
	}

	void setLastRegenDay(long lastRegenDay)
	{
		this.lastRegenDay = lastRegenDay;
	}

	public int getActiveSiegeId()
	{
		return activeSiegeId;
	}

	void setActiveSiegeId(int activeSiegeId)
	{
		this.activeSiegeId = activeSiegeId;
	}

	public long getLastSiegeEnd()
	{
		return lastSiegeEnd;
	}

	void setLastSiegeEnd(long lastSiegeEnd)
	{
		this.lastSiegeEnd = lastSiegeEnd;
	}

	/** End of the last full siege against this settlement; 0 = never. */
	public long getLastFullSiegeEnd()
	{
		return lastFullSiegeEnd;
	}

	void setLastFullSiegeEnd(long lastFullSiegeEnd)
	{
		this.lastFullSiegeEnd = lastFullSiegeEnd;
	}

	public List<PendingRespawn> getPendingRespawns()
	{
		// Returns the live list rather than a copy, so callers that add or remove entries change
		// the settlement's state directly.
		return pendingRespawns;
	}

	/** True if the player's plunderer mark has not expired at the given tick. */
	public boolean isPlunderer(UUID playerId, long now)
	{
		Long until = plunderers.get(playerId);
		// A player who was never marked gets null and is not a plunderer. The comparison is
		// strict, so a mark ending at tick 100 no longer counts at tick 100.
		return until != null && now < until;
	}

	/** Marks the player as a plunderer until 'until', pruning marks already expired at 'now'. */
	void addPlunderer(UUID playerId, long until, long now)
	{
		// Removing through the values view deletes whole map entries. The test uses <= now to
		// match isPlunderer: a mark ending at 100 is pruned when now is 100. A repeat mark for the
		// same player overwrites the earlier expiry instead of adding a second entry.
		plunderers.values().removeIf(end -> end <= now);
		plunderers.put(playerId, until);
	}

	public NBTTagCompound writeToNBT(NBTTagCompound tag)
	{
		tag.func_74768_a("id", id);
		tag.func_74778_a("type", type.getName());
		tag.func_74778_a("status", status.getName());
		tag.func_74768_a("dimension", dimension);
		tag.func_74778_a("name", name);
		tag.func_74778_a("structureName", structureName);
		tag.func_74778_a("faction", faction);
		tag.func_74772_a("center", center.func_177986_g());
		tag.func_74772_a("min", min.func_177986_g());
		tag.func_74772_a("max", max.func_177986_g());
		// The leader key is written only when there is a leader. readFromNBT checks for that key
		// and restores null when it is absent; the owner key works the same way.
		if(leaderId != null)
		{
			tag.func_186854_a("leader", leaderId);
		}
		tag.func_74772_a("lastLeaderPos", lastLeaderPos.func_177986_g());
		tag.func_74768_a("manpower", manpower);
		tag.func_74768_a("maxManpower", maxManpower);
		tag.func_74768_a("manpowerCap", manpowerCap);
		tag.func_74768_a("garrisonCap", garrisonCap);
		tag.func_74768_a("ownGarrison", ownGarrison);
		tag.func_74772_a("lastRegenDay", lastRegenDay);
		tag.func_74768_a("activeSiege", activeSiegeId);
		tag.func_74772_a("lastSiegeEnd", lastSiegeEnd);
		tag.func_74772_a("lastFullSiegeEnd", lastFullSiegeEnd);
		if(ownerId != null)
		{
			tag.func_186854_a("owner", ownerId);
		}
		tag.func_74768_a("tribute", tributeBonus);
		tag.func_74768_a("treasury", treasury);
		// Each respawn becomes a compound holding its entity tag and due tick, and is read back in
		// the same order.
		NBTTagList respawnList = new NBTTagList();
		for(PendingRespawn respawn : pendingRespawns)
		{
			NBTTagCompound respawnTag = new NBTTagCompound();
			respawnTag.func_74782_a("entity", respawn.entityTag);
			respawnTag.func_74772_a("due", respawn.dueTick);
			respawnList.func_74742_a(respawnTag);
		}
		tag.func_74782_a("pendingRespawns", respawnList);
		// Plunderer marks are written even if already expired. They are pruned only on the next
		// addPlunderer call.
		NBTTagList plunderList = new NBTTagList();
		for(Map.Entry<UUID, Long> entry : plunderers.entrySet())
		{
			NBTTagCompound plunderTag = new NBTTagCompound();
			plunderTag.func_186854_a("player", entry.getKey());
			plunderTag.func_74772_a("until", entry.getValue());
			plunderList.func_74742_a(plunderTag);
		}
		tag.func_74782_a("plunderers", plunderList);
		return tag;
	}

	public static Settlement readFromNBT(NBTTagCompound tag)
	{
		Settlement settlement = new Settlement(tag.func_74762_e("id"));
		// Only the exact string "player_town" gives PLAYER_TOWN. Any other or missing value falls
		// back to FACTION_CITY, and status similarly defaults to ACTIVE unless the string is
		// "abandoned".
		settlement.type = Type.PLAYER_TOWN.getName().equals(tag.func_74779_i("type")) ? Type.PLAYER_TOWN : Type.FACTION_CITY;
		settlement.status = Status.ABANDONED.getName().equals(tag.func_74779_i("status")) ? Status.ABANDONED : Status.ACTIVE;
		settlement.dimension = tag.func_74762_e("dimension");
		//without a "structureName" key, "name" holds the structure name
		if(tag.func_74764_b("structureName"))
		{
			settlement.name = tag.func_74779_i("name");
			settlement.structureName = tag.func_74779_i("structureName");
		}
		else
		{
			// In this branch the display name stays empty, and the stored name moves into
			// structureName.
			settlement.structureName = tag.func_74779_i("name");
		}
		settlement.faction = tag.func_74779_i("faction");
		settlement.center = BlockPos.func_177969_a(tag.func_74763_f("center"));
		settlement.min = BlockPos.func_177969_a(tag.func_74763_f("min"));
		settlement.max = BlockPos.func_177969_a(tag.func_74763_f("max"));
		settlement.leaderId = tag.func_186855_b("leader") ? tag.func_186857_a("leader") : null;
		settlement.lastLeaderPos = BlockPos.func_177969_a(tag.func_74763_f("lastLeaderPos"));
		settlement.manpower = tag.func_74762_e("manpower");
		settlement.maxManpower = tag.func_74762_e("maxManpower");
		settlement.manpowerCap = tag.func_74762_e("manpowerCap");
		settlement.garrisonCap = tag.func_74762_e("garrisonCap");
		settlement.ownGarrison = tag.func_74762_e("ownGarrison");
		settlement.lastRegenDay = tag.func_74763_f("lastRegenDay");
		settlement.activeSiegeId = tag.func_74762_e("activeSiege");
		settlement.lastSiegeEnd = tag.func_74763_f("lastSiegeEnd");
		settlement.lastFullSiegeEnd = tag.func_74763_f("lastFullSiegeEnd");
		settlement.ownerId = tag.func_186855_b("owner") ? tag.func_186857_a("owner") : null;
		settlement.tributeBonus = tag.func_74762_e("tribute");
		settlement.treasury = tag.func_74762_e("treasury");
		// The list is requested with NBT element type 10 (compound), the type that writeToNBT uses
		// for each respawn entry.
		NBTTagList respawnList = tag.func_150295_c("pendingRespawns", 10);
		for(int i = 0; i < respawnList.func_74745_c(); i++)
		{
			NBTTagCompound respawnTag = respawnList.func_150305_b(i);
			settlement.pendingRespawns.add(new PendingRespawn(respawnTag.func_74775_l("entity"), respawnTag.func_74763_f("due")));
		}
		NBTTagList plunderList = tag.func_150295_c("plunderers", 10);
		for(int i = 0; i < plunderList.func_74745_c(); i++)
		{
			NBTTagCompound plunderTag = plunderList.func_150305_b(i);
			UUID playerId = plunderTag.func_186857_a("player");
			// An entry without a readable player id is skipped, so the map never gets a null key.
			if(playerId != null)
			{
				settlement.plunderers.put(playerId, plunderTag.func_74763_f("until"));
			}
		}
		return settlement;
	}

	/** A saved entity to be respawned in the settlement once its due tick is reached. */
	public static class PendingRespawn
	{
		final NBTTagCompound entityTag;
		final long dueTick;

		PendingRespawn(NBTTagCompound entityTag, long dueTick)
		{
			this.entityTag = entityTag;
			this.dueTick = dueTick;
		}
	}
}
