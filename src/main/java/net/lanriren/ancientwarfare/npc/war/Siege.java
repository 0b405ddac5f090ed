/*
 * Holds the state of one raid or siege on a settlement and saves it to and from NBT. A siege is
 * built by create, and its state then changes through setState or startMuster, each of which
 * resets the per-state and idle tick counters. Players who join are kept as Call records keyed by
 * player id, in join order. Attacker NPCs are tracked through weak references that
 * getLoadedAttackers prunes. Attackers, the suspended flag, the reconnect grace time and each
 * call's last reminder are not saved, so they restart at their defaults after a load.
 */
package net.lanriren.ancientwarfare.npc.war;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;

/**
 * A raid or a siege on a settlement: its state, its size and the calls of the players who joined in.
 */
public class Siege
{
	public enum State
	{
		/**
		 * Players gather their forces until the muster time is over.
		 */
		MUSTER,
		/**
		 * Waiting for the siege to start.
		 */
		WARMUP,
		WAVE;
		public String getName()
		{return name().toLowerCase(Locale.ROOT);}
		public static State fromName(String name)
		{
			for(State value : values())
			{
				if(value.getName().equals(name))
				{return value;}
			}
			// Any unknown, empty or missing name falls back to WARMUP, so a saved state that
			// matches no constant loads as waiting to start.
			return WARMUP;
		}
	}

	/**
	 * How this siege came about.
	 */
	public enum Origin
	{
		AMBIENT, OFFENSIVE, DEFENSIVE;
		public String getName()
		{return name().toLowerCase(Locale.ROOT);}
		public static Origin fromName(String name)
		{
			for(Origin value : values())
			{
				if(value.getName().equals(name))
				{return value;}
			}
			// Unknown names fall back to AMBIENT instead of failing.
			return AMBIENT;
		}
	}

	/**
	 * How a player has joined the siege: for which faction and on which side.
	 */
	public static class Call
	{
		private final String faction;
		/** Attacking or defending */
		private final boolean attacking;
		/** Time spent at the siege */
		private int presenceTicks;
		/** Kills made in the siege */
		private int kills;
		/** Whether the player has been excused from the siege */
		private boolean excused;
		/** Last time a reminder was shown to the player */
		long lastReminder;

		/**
		 * Counters start at zero and excused at false; readFromNBT overwrites them from the tag
		 * right after.
		 */
		Call(String faction, boolean attacking)
		{
			this.faction = faction;
			this.attacking = attacking;
		}

		public String getFaction() {return faction;}

		public boolean isAttacking() {return attacking;}

		public int getPresenceTicks() {return presenceTicks;}

		void addPresenceTicks(int ticks) {presenceTicks += ticks;}

		public int getKills() {return kills;}

		void addKill() {kills++;}

		public boolean isExcused() {return excused;}

		/**
		 * Excusing is one-way: nothing in this class clears the flag again except loading a tag
		 * that holds false.
		 */
		void setExcused() {excused = true;}

		/**
		 * Writes every field except lastReminder; the player id is added by the outer writeToNBT,
		 * since the call does not hold whose it is.
		 */
		private NBTTagCompound writeToNBT(NBTTagCompound tag)
		{
			tag.func_74778_a("faction", faction);
			tag.func_74757_a("attacking", attacking);
			tag.func_74768_a("presence", presenceTicks);
			tag.func_74768_a("kills", kills);
			tag.func_74757_a("excused", excused);
			return tag;
		}

		private static Call readFromNBT(NBTTagCompound tag)
		{
			Call call = new Call(tag.func_74779_i("faction"), tag.func_74767_n("attacking"));
			call.presenceTicks = tag.func_74762_e("presence");
			call.kills = tag.func_74762_e("kills");
			call.excused = tag.func_74767_n("excused");
			return call;
		}
	}

	/** Whether this is a raid or a full siege. */
	public enum Kind
	{
		RAID, SIEGE;

		public String getName()
		{return name().toLowerCase(Locale.ROOT);}

		@Nullable
		public static Kind fromName(String name)
		{
			for(Kind kind : values())
			{
				if(kind.getName().equals(name))
				{return kind;}
			}
			// Unlike State and Origin, an unknown name gives null here; readFromNBT turns that
			// into RAID.
			return null;
		}
	}

	private final int id;

	private Kind kind = Kind.RAID;
	private int settlementId;
	private int dimension;
	/** The attacking faction */
	private String attackerFaction = "";
	private State state = State.WARMUP;
	/** Waves already spawned */
	private int wavesSpawned;
	/** Number of waves of this siege */
	private int totalWaves;
	private int attackersPerWave;
	/** Ticks spent in the current state */
	private int stateTicks;
	/** Ticks spent over the whole siege */
	private int totalTicks;
	private float waveMaxHealth;
	/** Idle ticks, reset when the state changes */
	private int idleTicks;
	/** How the siege came about */
	private Origin origin = Origin.AMBIENT;
	/** Point in time when the muster ends */
	private long musterUntil;
	/** Where the muster takes place */
	@Nullable private BlockPos musterPos;
	private int leash;
	/** {player-id, call} */
	private final Map<UUID, Call> calls = new LinkedHashMap<>();
	/** The player who proposed the siege, if any */
	@Nullable private UUID proposer;
	private int proposerPenalty;
	/** Manpower paid for this siege, partly given back when it ends */
	private int paid;
	/** Own soldiers of players that took part */
	private int ownSoldiers;
	/** Attacker NPCs, weakly referenced */
	private final List<WeakReference<NpcFaction>> attackers = new ArrayList<>();
	/**
	 * Starts true for both new and loaded sieges, because it is not saved.
	 */
	boolean suspended = true;
	/**
	 * Not saved either, so it is zero after a load.
	 */
	long reconnectGraceUntil;

	public Siege(int id)
	{
		this.id = id;
	}

	/**
	 * Only the listed fields are set; state stays WARMUP, the muster time and position stay unset,
	 * and the tick and wave counters start at zero.
	 */
	public static Siege create(int id, Kind kind, Origin origin, Settlement settlement, String attackerFaction, int totalWaves, int attackersPerWave)
	{
		Siege siege = new Siege(id);
		siege.kind = kind;
		siege.origin = origin;
		siege.settlementId = settlement.getId();
		siege.dimension = settlement.getDimension();
		siege.attackerFaction = attackerFaction;
		siege.totalWaves = totalWaves;
		siege.attackersPerWave = attackersPerWave;
		return siege;
	}

	public Origin getOrigin()
	{return origin;}

	public long getMusterUntil() {return musterUntil;}

	/**
	 * Storing the end time and then calling setState also zeroes stateTicks and idleTicks, so the
	 * muster's ticks count from this call.
	 */
	void startMuster(long musterUntil)
	{
		this.musterUntil = musterUntil;
		setState(State.MUSTER);
	}

	void setMusterUntil(long musterUntil)
	{this.musterUntil = musterUntil;}

	public int getLeash() {return leash;}

	void setLeash(int leash) {this.leash = leash;}

	@Nullable
	public BlockPos getMusterPos() {return musterPos;}

	void setMusterPos(@Nullable BlockPos musterPos) {this.musterPos = musterPos;}

	void setSize(int totalWaves, int attackersPerWave)
	{
		this.totalWaves = totalWaves;
		this.attackersPerWave = attackersPerWave;
	}

	@Nullable
	public UUID getProposer() {return proposer;}

	public int getProposerPenalty() {return proposerPenalty;}

	void setProposal(UUID proposer, int penalty)
	{
		this.proposer = proposer;
		this.proposerPenalty = penalty;
	}

	/**
	 * A read-only view over the live map, so callers see later changes but must go through addCall
	 * to make them.
	 */
	public Map<UUID, Call> getCalls() {return Collections.unmodifiableMap(calls);}

	@Nullable
	public Call getCall(UUID playerId) {return calls.get(playerId);}

	/**
	 * A second call for the same player replaces the first; the LinkedHashMap keeps that player's
	 * original place, which is the order calls are saved in.
	 */
	void addCall(UUID playerId, Call call) {calls.put(playerId, call);}

	public int getId()
	{return id;}

	public Kind getKind()
	{return kind;}

	public int getSettlementId()
	{return settlementId;}

	public int getDimension()
	{return dimension;}

	public String getAttackerFaction()
	{return attackerFaction;}

	public State getState()
	{return state;}

	/**
	 * Changing state, even to the same state, restarts stateTicks and idleTicks but leaves
	 * totalTicks, so totalTicks minus stateTicks is the time spent before the current state.
	 */
	void setState(State state)
	{
		this.state = state;
		stateTicks = 0;
		idleTicks = 0;
	}

	public int getIdleTicks()
	{return idleTicks;}

	public boolean isSuspended() {return suspended;}

	void addIdleTicks(int ticks)
	{idleTicks += ticks;}

	void resetIdleTicks()
	{idleTicks = 0;}

	public int getWavesSpawned()
	{return wavesSpawned;}

	void setWavesSpawned(int wavesSpawned)
	{this.wavesSpawned = wavesSpawned;}

	public int getTotalWaves()
	{return totalWaves;}

	public int getAttackersPerWave()
	{return attackersPerWave;}

	int getStateTicks()
	{return stateTicks;}

	public int getTotalTicks()
	{return totalTicks;}

	/**
	 * Both counters grow together; for example 100 ticks in MUSTER, a setState, then 40 more ticks
	 * gives stateTicks 40 and totalTicks 140.
	 */
	void addTicks(int ticks)
	{
		stateTicks += ticks;
		totalTicks += ticks;
	}

	float getWaveMaxHealth()
	{return waveMaxHealth;}

	void setWaveMaxHealth(float waveMaxHealth)
	{this.waveMaxHealth = waveMaxHealth;}

	/**
	 * Compares by identity and skips an NPC already tracked; references whose NPC is gone are not
	 * dropped here but in getLoadedAttackers or removeAttacker.
	 */
	void addAttacker(NpcFaction npc)
	{
		for(WeakReference<NpcFaction> ref : attackers)
		{
			if(ref.get() == npc)
			{return;}
		}
		attackers.add(new WeakReference<>(npc));
	}

	/**
	 * Prunes as it reads: a reference whose NPC was collected, is not alive or is not added to the
	 * world is removed from the tracked list for good. With three tracked NPCs of which one was
	 * collected, it returns the other two and the tracked list shrinks to two.
	 */
	public List<NpcFaction> getLoadedAttackers()
	{
		List<NpcFaction> ret = new ArrayList<>();
		Iterator<WeakReference<NpcFaction>> it = attackers.iterator();
		while(it.hasNext())
		{
			NpcFaction npc = it.next().get();
			if(npc == null || !npc.func_70089_S() || !npc.isAddedToWorld())
			{it.remove();}
			else
			{ret.add(npc);}
		}
		return ret;
	}

	/**
	 * Also clears references already emptied, the same pruning getLoadedAttackers does.
	 */
	void removeAttacker(NpcFaction npc)
	{attackers.removeIf(ref -> ref.get() == null || ref.get() == npc);}

	public int getPaid()
	{return paid;}

	void setPaid(int paid)
	{this.paid = paid;}

	public int getOwnSoldiers()
	{return ownSoldiers;}

	void addOwnSoldiers(int count)
	{ownSoldiers += count;}

	// ---- Serialization

	public NBTTagCompound writeToNBT(NBTTagCompound tag)
	{
		tag.func_74768_a("id", id);
		tag.func_74778_a("kind", kind.getName());
		tag.func_74768_a("settlement", settlementId);
		tag.func_74768_a("dimension", dimension);
		tag.func_74778_a("attacker", attackerFaction);
		tag.func_74778_a("state", state.getName());
		tag.func_74768_a("wavesSpawned", wavesSpawned);
		tag.func_74768_a("totalWaves", totalWaves);
		tag.func_74768_a("attackersPerWave", attackersPerWave);
		tag.func_74768_a("stateTicks", stateTicks);
		tag.func_74768_a("totalTicks", totalTicks);
		tag.func_74776_a("waveMaxHealth", waveMaxHealth);
		tag.func_74768_a("idleTicks", idleTicks);
		tag.func_74778_a("origin", origin.getName());
		tag.func_74772_a("musterUntil", musterUntil);
		tag.func_74768_a("leash", leash);
		// The position is packed into one long and written only when set, which is how readFromNBT
		// tells null apart from a real position.
		if(musterPos != null)
		{tag.func_74772_a("musterPos", musterPos.func_177986_g());}
		NBTTagList callList = new NBTTagList();
		for(Map.Entry<UUID, Call> entry : calls.entrySet())
		{
			NBTTagCompound callTag = entry.getValue().writeToNBT(new NBTTagCompound());
			callTag.func_186854_a("player", entry.getKey());
			callList.func_74742_a(callTag);
		}
		tag.func_74782_a("calls", callList);
		tag.func_74768_a("paid", paid);
		tag.func_74768_a("ownSoldiers", ownSoldiers);
		// The penalty is saved only together with a proposer, so a siege without one loads a
		// penalty of zero.
		if(proposer != null)
		{
			tag.func_186854_a("proposer", proposer);
			tag.func_74768_a("proposerPenalty", proposerPenalty);
		}
		return tag;
	}

	public static Siege readFromNBT(NBTTagCompound tag)
	{
		// Keys missing from the tag read as zero, an empty string or false, so partial tags still
		// load, with kind, state and origin falling back to RAID, WARMUP and AMBIENT.
		Siege siege = new Siege(tag.func_74762_e("id"));
		Kind kind = Kind.fromName(tag.func_74779_i("kind"));
		siege.kind = kind == null ? Kind.RAID : kind;
		siege.settlementId = tag.func_74762_e("settlement");
		siege.dimension = tag.func_74762_e("dimension");
		siege.attackerFaction = tag.func_74779_i("attacker");
		siege.state = State.fromName(tag.func_74779_i("state"));
		siege.wavesSpawned = tag.func_74762_e("wavesSpawned");
		siege.totalWaves = tag.func_74762_e("totalWaves");
		siege.attackersPerWave = tag.func_74762_e("attackersPerWave");
		siege.stateTicks = tag.func_74762_e("stateTicks");
		siege.totalTicks = tag.func_74762_e("totalTicks");
		siege.waveMaxHealth = tag.func_74760_g("waveMaxHealth");
		siege.idleTicks = tag.func_74762_e("idleTicks");
		siege.origin = Origin.fromName(tag.func_74779_i("origin"));
		siege.musterUntil = tag.func_74763_f("musterUntil");
		siege.leash = tag.func_74762_e("leash");
		siege.musterPos = tag.func_74764_b("musterPos") ? BlockPos.func_177969_a(tag.func_74763_f("musterPos")) : null;
		siege.paid = tag.func_74762_e("paid");
		siege.ownSoldiers = tag.func_74762_e("ownSoldiers");
		if(tag.func_186855_b("proposer"))
		{
			siege.proposer = tag.func_186857_a("proposer");
			siege.proposerPenalty = tag.func_74762_e("proposerPenalty");
		}
		// Calls are restored in their saved order, which the LinkedHashMap then keeps.
		NBTTagList callList = tag.func_150295_c("calls", 10);
		for(int i = 0; i < callList.func_74745_c(); i++)
		{
			NBTTagCompound callTag = callList.func_150305_b(i);
			UUID playerId = callTag.func_186857_a("player");
			if(playerId != null)
			{siege.calls.put(playerId, Call.readFromNBT(callTag));}
		}
		return siege;
	}
}
