/*
 * Keeps one block entity's binding to a warehouse controller position, stored under the
 * "WarehouseController" tag key, and resolves it to a live controller. findController trusts the
 * saved position while its chunk is loaded and that controller still accepts the member. On the
 * server it otherwise clears the binding and falls back to discovery through WarehouseNetwork.
 * That discovery reruns only when the network revision moves or 100 ticks have passed. bind and
 * cycleController store a position only after a loaded controller accepts the member.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Shared warehouse controller binding and selected-controller persistence.
 */
public final class WarehouseMembership
{
	private BlockPos controllerPos;
	/**
	 * Long.MIN_VALUE is a sentinel that never equals a revision the network has handed out, so the
	 * first findController always runs discovery.
	 */
	private long checkedRevision = Long.MIN_VALUE;
	/**
	 * Game time before which discovery is skipped if the network revision is unchanged.
	 */
	private long nextDiscovery;

	public BlockPos getControllerPos()
	{
		return controllerPos;
	}

	public void load(CompoundTag tag)
	{
		controllerPos = tag.m_128441_("WarehouseController") ? BlockPos.m_122022_(tag.m_128454_("WarehouseController")) : null;
		// Loading resets the throttle, so the next findController may rediscover immediately.
		checkedRevision = Long.MIN_VALUE;
		nextDiscovery = 0L;
	}

	public void save(CompoundTag tag)
	{
		if(controllerPos != null)
		{
			tag.m_128356_("WarehouseController", controllerPos.m_121878_());
		}
	}

	public WarehouseControlBlockEntity findController(BlockEntity member)
	{
		Level level = member.m_58904_();
		if(level == null)
		{
			return null;
		}
		if(controllerPos != null)
		{
			// An unloaded chunk returns null but keeps the binding, which getConnectionStatus
			// reports as status 2.
			if(!level.m_46805_(controllerPos))
			{
				return null;
			}
			WarehouseControlBlockEntity bound = WarehouseNetwork.loadedController(level, controllerPos);
			if(bound != null && WarehouseNetwork.accepts(bound, member))
			{
				return bound;
			}
			// Clients only read the binding; clearing and rediscovery happen on the server.
			if(level.f_46443_)
			{
				return null;
			}
			// Drops the stale binding, marks the member dirty so the next save omits the key, and
			// bumps the revision so other members rescan.
			controllerPos = null;
			checkedRevision = Long.MIN_VALUE;
			member.m_6596_();
			WarehouseNetwork.changed(level);
		}
		if(level.f_46443_)
		{
			return null;
		}
		long revision = WarehouseNetwork.revision(level);
		// Example: discovery ran at tick 1000 under revision 5, so it is skipped until tick 1100
		// unless the revision changes first.
		if(checkedRevision == revision && level.m_46467_() < nextDiscovery)
		{
			return null;
		}
		checkedRevision = revision;
		nextDiscovery = level.m_46467_()+100L;
		List<WarehouseControlBlockEntity> candidates = WarehouseNetwork.controllersFor(member);
		if(candidates.isEmpty())
		{
			return null;
		}
		// Candidates come sorted nearest first, so the closest accepting controller is chosen.
		bind(member, candidates.get(0).m_58899_());
		return candidates.get(0);
	}

	public boolean bind(BlockEntity member, BlockPos pos)
	{
		WarehouseControlBlockEntity control = WarehouseNetwork.loadedController(member.m_58904_(), pos);
		if(control == null || !WarehouseNetwork.accepts(control, member))
		{
			return false;
		}
		// Rebinding to the current position succeeds without dirtying the member or bumping the
		// revision.
		if(pos.equals(controllerPos))
		{
			return true;
		}
		controllerPos = pos.m_7949_();
		member.m_6596_();
		WarehouseNetwork.changed(member.m_58904_());
		if(member.m_58904_() != null)
		{
			member.m_58904_().m_7260_(member.m_58899_(), member.m_58900_(), member.m_58900_(), 2);
		}
		return true;
	}

	public boolean cycleController(BlockEntity member)
	{
		List<WarehouseControlBlockEntity> candidates = WarehouseNetwork.controllersFor(member);
		if(candidates.isEmpty())
		{
			return false;
		}
		// Stays -1 when unbound or when the bound controller is not among the candidates, so
		// (−1+1) % n picks index 0, the nearest. Example: with 3 candidates and the binding at
		// index 2, the result wraps to index 0.
		int current = -1;
		for(int i = 0; i < candidates.size(); i++)
		{
			if(candidates.get(i).m_58899_().equals(controllerPos))
			{
				current = i;
			}
		}
		return bind(member, candidates.get((current+1)%candidates.size()).m_58899_());
	}

	public int getConnectionStatus(BlockEntity member)
	{
		if(findController(member) != null)
		{
			return 1;
		}
		// 1 means connected, 2 means bound but the controller's chunk is not loaded, and 0 covers
		// everything else. The findController call may itself bind a controller.
		return controllerPos != null && member.m_58904_() != null && !member.m_58904_().m_46805_(controllerPos) ? 2 : 0;
	}
}
