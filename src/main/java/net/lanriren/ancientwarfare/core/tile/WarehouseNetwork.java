/*
 * Keeps, per Level, a revision counter and a weakly held map from positions to known controllers,
 * and finds the controllers that accept a given member. Server-side register and changed bump the
 * revision, which WarehouseMembership compares to decide when to rerun discovery. controllersFor
 * scans loaded block entities within 16 blocks horizontally and 4 vertically and merges them into
 * the map. It drops collected references and keeps only controllers still loaded at their recorded
 * position that accept the member, ordered nearest first. Revisions live only in memory and
 * restart at 0 for each new State.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Level-local controller discovery and dependency revision state. Revisions are memory-only.
 */
public final class WarehouseNetwork
{
	/**
	 * Weak keys let a level's state be collected once the level is no longer referenced elsewhere.
	 */
	private static final Map<Level, State> STATES = new WeakHashMap<>();

	private WarehouseNetwork() {}

	private static final class State
	{
		long revision;
		/**
		 * Weak references keep the map from holding removed controllers alive; every entry is
		 * revalidated when it is read.
		 */
		final Map<BlockPos, WeakReference<WarehouseControlBlockEntity>> controls = new HashMap<>();
	}

	public static long revision(Level level)
	{
		// Creates the state on first use, so a new level reads revision 0.
		return STATES.computeIfAbsent(level, ignored -> new State()).revision;
	}

	public static void changed(Level level)
	{
		// Client levels never advance the revision.
		if(level != null && !level.f_46443_)
		{
			STATES.computeIfAbsent(level, ignored -> new State()).revision++;
		}
	}

	public static void register(BlockEntity member)
	{
		Level level = member.m_58904_();
		if(level == null || level.f_46443_)
		{
			return;
		}
		if(member instanceof WarehouseControlBlockEntity control)
		{
			// Only controllers are recorded, but any registration bumps the revision so waiting
			// members rediscover.
			STATES.computeIfAbsent(level, ignored -> new State()).controls.put(member.m_58899_(), new WeakReference<>(control));
		}
		changed(level);
	}

	public static List<BlockEntity> loadedEntities(Level level, BlockPos min, BlockPos max)
	{
		List<BlockEntity> result = new ArrayList<>();
		if(level instanceof ServerLevel server)
		{
			// Shifting by 4 turns block coordinates into chunk coordinates. Example: x from -20 to
			// 12 covers chunks -2 through 0.
			for(int x = min.m_123341_() >> 4; x <= max.m_123341_() >> 4; x++)
			{
				for(int z = min.m_123343_() >> 4; z <= max.m_123343_() >> 4; z++)
				{
					// Chunks that come back null are skipped.
					LevelChunk chunk = server.m_7726_().m_7131_(x, z);
					if(chunk == null)
					{
						continue;
					}
					// Iterates over a copy so the loop is unaffected if the chunk's block-entity
					// map changes meanwhile.
					for(BlockEntity entity : new ArrayList<>(chunk.m_62954_().values()))
					{
						BlockPos p = entity.m_58899_();
						// Skips removed entities and anything outside the inclusive box; the chunk
						// range is coarser than the box.
						if(!entity.m_58901_() && p.m_123341_() >= min.m_123341_() && p.m_123341_() <= max.m_123341_() && p.m_123342_() >= min.m_123342_()
								&& p.m_123342_() <= max.m_123342_() && p.m_123343_() >= min.m_123343_() && p.m_123343_() <= max.m_123343_())
						{
							result.add(entity);
						}
					}
				}
			}
		}
		return result;
	}

	public static WarehouseControlBlockEntity loadedController(Level level, BlockPos pos)
	{
		if(level == null || pos == null)
		{
			return null;
		}
		BlockEntity entity;
		if(level instanceof ServerLevel server)
		{
			LevelChunk chunk = server.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
			entity = chunk == null ? null : chunk.m_7702_(pos);
		}
		else
		{
			// The client path reads the block entity only when the position is loaded.
			entity = level.m_46805_(pos) ? level.m_7702_(pos) : null;
		}
		// A removed controller counts as absent.
		return entity instanceof WarehouseControlBlockEntity c && !c.m_58901_() ? c : null;
	}

	public static boolean accepts(WarehouseControlBlockEntity control, BlockEntity member)
	{
		// A member qualifies if its position is among the controller's work targets, or if it is a
		// crafting station sitting directly above the controller.
		return control.containsWorkTarget(member.m_58899_())
				|| (member instanceof WarehouseCraftingStationBlockEntity && member.m_58899_().m_7495_().equals(control.m_58899_()));
	}

	public static List<WarehouseControlBlockEntity> controllersFor(BlockEntity member)
	{
		Level level = member.m_58904_();
		if(level == null || level.f_46443_)
		{
			return List.of();
		}
		State state = STATES.computeIfAbsent(level, ignored -> new State());
		// The inclusive box spans 33 × 9 × 33 blocks around the member.
		for(BlockEntity entity : loadedEntities(level, member.m_58899_().m_7918_(-16, -4, -16), member.m_58899_().m_7918_(16, 4, 16)))
		{
			if(entity instanceof WarehouseControlBlockEntity control)
			{
				state.controls.put(control.m_58899_(), new WeakReference<>(control));
			}
		}
		List<WarehouseControlBlockEntity> result = new ArrayList<>();
		// Drops entries whose controller has been garbage collected.
		state.controls.entrySet().removeIf(stored -> stored.getValue().get() == null);
		for(Map.Entry<BlockPos, WeakReference<WarehouseControlBlockEntity>> entry : state.controls.entrySet())
		{
			WarehouseControlBlockEntity control = entry.getValue().get();
			// The identity check drops entries whose position now holds a different controller or
			// none, such as after the block was replaced.
			if(control != null && loadedController(level, entry.getKey()) == control && accepts(control, member))
			{
				result.add(control);
			}
		}
		// Sorts by distance and breaks ties by x, then y, then z. This keeps the order
		// deterministic, which cycleController relies on to step through controllers.
		result.sort(Comparator.comparingDouble((WarehouseControlBlockEntity c) -> c.m_58899_().m_123331_(member.m_58899_()))
				.thenComparingInt(c -> c.m_58899_().m_123341_()).thenComparingInt(c -> c.m_58899_().m_123342_())
				.thenComparingInt(c -> c.m_58899_().m_123343_()));
		return result;
	}
}
