/*
 * Stores settlements and sieges by integer id, each kind with its own id counter, and redirects
 * lookups of settlements that were merged away. getNextId and getNextSiegeId hand out ids, while
 * add and addSiege store objects under their own getId(). merge moves a settlement's id onto the
 * one it joined, and get follows those links. Position queries scan settlements in ascending id
 * order. Loading raises both counters above the highest stored id and names any unnamed
 * settlement.
 */
package net.lanriren.ancientwarfare.npc.gamedata;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.storage.WorldSavedData;
import net.lanriren.ancientwarfare.npc.war.Settlement;
import net.lanriren.ancientwarfare.npc.war.SettlementNames;
import net.lanriren.ancientwarfare.npc.war.Siege;

/**
 * Registry of the known settlements, plus the ongoing sieges.
 */
public class SettlementData extends WorldSavedData {
	private final Map<Integer, Settlement> settlements = new TreeMap<>();
	private final Map<Integer, Siege> sieges = new TreeMap<>();
	/** Absorbed settlements' id to the id they merged into. */
	private final Map<Integer, Integer> mergedInto = new TreeMap<>();
	private int nextId = 1;
	private int nextSiegeId = 1;

	public SettlementData(String name) {
		super(name);
	}

	public int getNextId() {
		// Returns the current counter and then advances it, so consecutive calls on fresh data
		// give 1, 2, 3.
		return nextId++;
	}

	public int getNextSiegeId() {
		return nextSiegeId++;
	}

	public void add(Settlement settlement) {
		settlements.put(settlement.getId(), settlement);
		func_76185_a();
	}

	/** The settlement with the given id; follows the merge chain to the settlement actually merged into, if absorbed. */
	@Nullable
	public Settlement get(int id) {
		Settlement settlement = settlements.get(id);
		int hops = 0;
		// Follows merge links while the id has no live settlement: with 5 merged into 9 and 9 into
		// 12, get(5) tries 9, then returns 12's settlement after two hops. The 32-hop cap ends the
		// walk on a cycle, which then yields null.
		while (settlement == null && mergedInto.containsKey(id) && hops < 32) {
			id = mergedInto.get(id);
			settlement = settlements.get(id);
			hops++;
		}
		return settlement;
	}

	/** Marks an absorbed settlement so future lookups by its id resolve to the settlement it merged into. */
	public void merge(Settlement absorbed, Settlement into) {
		// The absorbed settlement leaves the registry, so getAll and position queries no longer
		// see it; only get by its old id reaches the target.
		settlements.remove(absorbed.getId());
		mergedInto.put(absorbed.getId(), into.getId());
		func_76185_a();
	}

	public Collection<Settlement> getAll() {
		return Collections.unmodifiableCollection(settlements.values());
	}

	/** The active settlement of the given type containing the position, or null. */
	@Nullable
	public Settlement getActiveAt(int dimension, BlockPos pos, Settlement.Type type) {
		for (Settlement settlement : settlements.values()) {
			// Returns the first match in ascending id order, so with overlapping areas the lowest
			// id wins.
			if (settlement.isActive() && settlement.getType() == type && settlement.contains(dimension, pos)) {
				return settlement;
			}
		}
		return null;
	}

	/** The settlement of the given type containing the position, preferring an active one. */
	@Nullable
	public Settlement getAt(int dimension, BlockPos pos, Settlement.Type type) {
		Settlement active = getActiveAt(dimension, pos, type);
		if (active != null) {
			return active;
		}
		// Second pass, reached only when no active settlement matches; it accepts inactive ones
		// too.
		for (Settlement settlement : settlements.values()) {
			if (settlement.getType() == type && settlement.contains(dimension, pos)) {
				return settlement;
			}
		}
		return null;
	}

	public void addSiege(Siege siege) {
		sieges.put(siege.getId(), siege);
		func_76185_a();
	}

	public void removeSiege(Siege siege) {
		sieges.remove(siege.getId());
		func_76185_a();
	}

	@Nullable
	public Siege getSiege(int id) {
		return sieges.get(id);
	}

	public Collection<Siege> getSieges() {
		return Collections.unmodifiableCollection(sieges.values());
	}

	@Override
	public void func_76184_a(NBTTagCompound nbt) {
		settlements.clear();
		sieges.clear();
		// Missing counters read as 0 and are raised to 1.
		nextId = Math.max(1, nbt.func_74762_e("nextId"));
		nextSiegeId = Math.max(1, nbt.func_74762_e("nextSiegeId"));
		NBTTagList list = nbt.func_150295_c("settlements", 10);
		for (int i = 0; i < list.func_74745_c(); i++) {
			Settlement settlement = Settlement.readFromNBT(list.func_150305_b(i));
			settlements.put(settlement.getId(), settlement);
			// Keeps new ids above every loaded one: a stored nextId of 4 with a loaded settlement
			// of id 7 gives 8.
			nextId = Math.max(nextId, settlement.getId() + 1);
		}
		// Unnamed settlements get a generated name; the seed from id and center keeps it stable
		for (Settlement settlement : settlements.values()) {
			if (settlement.getName().isEmpty()) {
				// Runs after every settlement is loaded, so the generator is given the full
				// collection; func_76185_a is called so the generated names are saved.
				settlement.setName(SettlementNames.generate(
						new Random(settlement.getId() * 7919L + settlement.getCenter().func_177986_g()),
						settlements.values(), settlement.getFaction()));
				func_76185_a();
			}
		}
		mergedInto.clear();
		NBTTagList mergedList = nbt.func_150295_c("merged", 10);
		for (int i = 0; i < mergedList.func_74745_c(); i++) {
			mergedInto.put(mergedList.func_150305_b(i).func_74762_e("from"), mergedList.func_150305_b(i).func_74762_e("into"));
		}
		NBTTagList siegeList = nbt.func_150295_c("sieges", 10);
		for (int i = 0; i < siegeList.func_74745_c(); i++) {
			Siege siege = Siege.readFromNBT(siegeList.func_150305_b(i));
			sieges.put(siege.getId(), siege);
			// Same rule as for settlements: nextSiegeId ends above the highest loaded siege id.
			nextSiegeId = Math.max(nextSiegeId, siege.getId() + 1);
		}
	}

	@Override
	public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
		nbt.func_74768_a("nextId", nextId);
		nbt.func_74768_a("nextSiegeId", nextSiegeId);
		NBTTagList list = new NBTTagList();
		for (Settlement settlement : settlements.values()) {
			list.func_74742_a(settlement.writeToNBT(new NBTTagCompound()));
		}
		nbt.func_74782_a("settlements", list);
		NBTTagList mergedList = new NBTTagList();
		mergedInto.forEach((from, into) -> {
			NBTTagCompound entry = new NBTTagCompound();
			entry.func_74768_a("from", from);
			entry.func_74768_a("into", into);
			mergedList.func_74742_a(entry);
		});
		nbt.func_74782_a("merged", mergedList);
		NBTTagList siegeList = new NBTTagList();
		for (Siege siege : sieges.values()) {
			siegeList.func_74742_a(siege.writeToNBT(new NBTTagCompound()));
		}
		nbt.func_74782_a("sieges", siegeList);
		return nbt;
	}

}
