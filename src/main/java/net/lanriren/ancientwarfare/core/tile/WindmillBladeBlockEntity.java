/*
 * Assembles idle windmill blade blocks into an odd-sized square (3, 5 or 7 across) standing on a
 * vertical plane, and takes it apart again. toggleAt and toggleAssembly look near a blade for a
 * complete square of idle blades, trying the largest size first. The preferred plane is tried
 * before the other one. formSquare then turns every block into the running variant and points each
 * entity at the square's center, which becomes the controller holding the size. Stopping the
 * square or breaking any running blade ends in the controller's clearSquare, which turns its
 * blades back into idle ones. The shared fields are saved to NBT and synced to the client, where
 * clientTick spins only the controller.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.block.WindmillBladeBlock;
import net.lanriren.ancientwarfare.core.block.WindmillBladeRunningBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WindmillBladeBlockEntity extends BlockEntity implements GeoBlockEntity
{
	/**
	 * The search starts at 7 and steps down by 2, so only sizes 7, 5 and 3 are tried, and every
	 * square has a single center block.
	 */
	private static final int MIN_WINDMILL_SIZE = 3;
	private static final int MAX_WINDMILL_SIZE = 7;

	private static final String CONTROL_POS = "ControlPos";
	private static final String CONTROL = "Control";
	private static final String SIZE = "Size";
	private static final String DIRECTION = "Direction";

	/**
	 * Center of the formed square, shared by all of its blades; null means this blade is not part
	 * of a formed square.
	 */
	private BlockPos controlPos;
	/**
	 * True only on the block at controlPos, set by formSquare.
	 */
	private boolean control;
	/**
	 * Nonzero only on the controller; clearSquare needs it to know how far to sweep.
	 */
	private int size;
	/**
	 * Set by formSquare to WEST when the square lies along the X axis, otherwise to NORTH.
	 */
	private Direction windmillDirection = Direction.NORTH;

	/**
	 * Spin angle in degrees, advanced only by clientTick and never saved.
	 */
	private float rotation;
	private float previousRotation;

	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

	public WindmillBladeBlockEntity(BlockPos pos, BlockState state)
	{
		super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.id("windmill_blade")), pos, state);
	}

	public void onPlaced()
	{
		// Structure formation is explicit.
	}

	public ToggleResult toggleAssembly()
	{
		return toggleAssembly(null);
	}

	/**
	 * Runs only on the server. A formed controller clears its square; anything else searches
	 * around itself for a complete idle square.
	 */
	public ToggleResult toggleAssembly(@Nullable Direction preferredHorizontal)
	{
		if(f_58857_ == null || f_58857_.f_46443_)
		{
			return ToggleResult.INVALID;
		}
		if(control && controlPos != null)
		{
			clearSquare();
			return ToggleResult.STOPPED;
		}
		Structure structure = preferredHorizontal == null ? findStructure() : findStructure(preferredHorizontal);
		if(structure == null)
		{
			return ToggleResult.INVALID;
		}
		formSquare(structure.center(), structure.horizontal(), structure.size());
		return ToggleResult.STARTED;
	}

	public static ToggleResult toggleAt(Level level, BlockPos bladePos)
	{
		return toggleAt(level, bladePos, null);
	}

	/**
	 * A running blade hands the call to its own entity. An idle blade picks its plane from its
	 * FACING unless the caller supplies one.
	 */
	public static ToggleResult toggleAt(Level level, BlockPos bladePos, @Nullable Direction preferredHorizontal)
	{
		if(level.f_46443_)
		{
			return ToggleResult.INVALID;
		}
		if(level.m_8055_(bladePos)
				.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WINDMILL_BLADE_RUNNING)) && level.m_7702_(bladePos) instanceof WindmillBladeBlockEntity running)
		{
			return running.toggleAssembly(preferredHorizontal);
		}
		if(!level.m_8055_(bladePos)
				.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WINDMILL_BLADE)))
		{
			return ToggleResult.INVALID;
		}
		// Example: a blade facing NORTH has a Z-axis normal, so getBladePlane gives EAST and the
		// square spans X and Y.
		Direction horizontal = preferredHorizontal != null ? preferredHorizontal : getBladePlane(level.m_8055_(bladePos).m_61143_(WindmillBladeBlock.FACING));
		Structure structure = findStructure(level, bladePos, horizontal);
		if(structure == null)
		{
			return ToggleResult.INVALID;
		}
		formSquare(level, structure.center(), structure.horizontal(), structure.size());
		return ToggleResult.STARTED;
	}

	public void onBroken()
	{
		if(f_58857_ == null || f_58857_.f_46443_)
		{
			return;
		}
		// The controller clears directly; any other blade reaches the controller through
		// controlPos.
		if(control)
		{
			clearSquare();
		}
		else if(controlPos != null && f_58857_.m_7702_(controlPos) instanceof WindmillBladeBlockEntity controller)
		{
			controller.clearSquare();
		}
	}

	public void clientTick()
	{
		previousRotation = rotation;
		if(control && isFormed())
		{
			// Adds 20 degrees per tick and wraps. From 350 it becomes 10, so previousRotation
			// drops to -10. Interpolation then runs from -10 to 10 rather than sweeping back
			// through 180.
			rotation = (rotation + 20F) % 360F;
			if(rotation < previousRotation)
			{
				previousRotation -= 360F;
			}
		}
	}

	public float getRotation(float partialTick)
	{
		// Linear blend between ticks; with previous -10, current 10 and partialTick 0.5 the result
		// is 0.
		return previousRotation + (rotation - previousRotation) * partialTick;
	}

	public boolean isFormed()
	{
		return controlPos != null;
	}

	public boolean isControl()
	{
		return control;
	}

	@Nullable
	public BlockPos getControlPos()
	{
		return controlPos;
	}

	public int getWindmillSize()
	{
		return size;
	}

	public Direction getWindmillDirection()
	{
		return windmillDirection;
	}

	@Nullable
	private Structure findStructure()
	{
		if(f_58857_ == null)
		{
			return null;
		}
		// The block's FACING is the normal of the blades, so the square lies in the plane across
		// it.
		Direction normal = m_58900_().m_61143_(WindmillBladeRunningBlock.FACING);
		Direction firstPlane = getBladePlane(normal);
		return findStructure(firstPlane);
	}

	@Nullable
	private Structure findStructure(Direction horizontal)
	{
		if(f_58857_ == null)
		{
			return null;
		}
		Structure direct = findStructureOnPlane(horizontal);
		if(direct != null)
		{
			return direct;
		}
		// Falls back to the other horizontal plane: SOUTH for an X-axis direction, EAST for
		// anything else.
		Direction alternate = horizontal.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
		if(alternate != horizontal)
		{
			return findStructureOnPlane(alternate);
		}
		return null;
	}

	@Nullable
	private Structure findStructureOnPlane(Direction horizontal)
	{
		// Largest size first. Each candidate center lies within radius of this blade on both axes,
		// so this blade always sits inside the square tested. For size 7 that is 49 centers, each
		// checking 49 blocks.
		for(int candidateSize = MAX_WINDMILL_SIZE; candidateSize >= MIN_WINDMILL_SIZE; candidateSize -= 2)
		{
			int radius = (candidateSize - 1) / 2;
			for(int h = -radius; h <= radius; h++)
			{
				for(int v = -radius; v <= radius; v++)
				{
					// Offsets h steps along the plane direction and v blocks up.
					BlockPos candidate = f_58858_.m_5484_(horizontal, h).m_6630_(v);
					if(isCompleteSquare(candidate, horizontal, candidateSize))
					{
						return new Structure(candidate, horizontal, candidateSize);
					}
				}
			}
		}
		return null;
	}

	/**
	 * An X-axis normal gives a plane along Z (SOUTH). Any other normal, vertical included, gives
	 * EAST.
	 */
	private static Direction getBladePlane(Direction normal)
	{
		return normal.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
	}

	@Nullable
	private static Structure findStructure(Level level, BlockPos origin, Direction horizontal)
	{
		Structure direct = findStructureOnPlane(level, origin, horizontal);
		if(direct != null)
		{
			return direct;
		}
		Direction alternate = horizontal.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
		if(alternate != horizontal)
		{
			return findStructureOnPlane(level, origin, alternate);
		}
		return null;
	}

	@Nullable
	private static Structure findStructureOnPlane(Level level, BlockPos origin, Direction horizontal)
	{
		for(int candidateSize = MAX_WINDMILL_SIZE; candidateSize >= MIN_WINDMILL_SIZE; candidateSize -= 2)
		{
			int radius = (candidateSize - 1) / 2;
			for(int h = -radius; h <= radius; h++)
			{
				for(int v = -radius; v <= radius; v++)
				{
					BlockPos candidate = origin.m_5484_(horizontal, h).m_6630_(v);
					if(isCompleteSquare(level, candidate, horizontal, candidateSize))
					{
						return new Structure(candidate, horizontal, candidateSize);
					}
				}
			}
		}
		return null;
	}

	private boolean isCompleteSquare(BlockPos center, Direction horizontal, int candidateSize)
	{
		return isCompleteSquare(f_58857_, center, horizontal, candidateSize);
	}

	/**
	 * Every cell must be an idle blade. Running blades fail the test, so a formed square is never
	 * found again.
	 */
	private static boolean isCompleteSquare(Level level, BlockPos center, Direction horizontal, int candidateSize)
	{
		int radius = (candidateSize - 1) / 2;
		for(int h = -radius; h <= radius; h++)
		{
			for(int v = -radius; v <= radius; v++)
			{
				BlockPos pos = center.m_5484_(horizontal, h).m_6630_(v);
				if(!level.m_8055_(pos).m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WINDMILL_BLADE)))
				{
					return false;
				}
			}
		}
		return true;
	}

	private void formSquare(BlockPos center, Direction horizontal, int candidateSize)
	{
		formSquare(f_58857_, center, horizontal, candidateSize);
	}

	private static void formSquare(Level level, BlockPos center, Direction horizontal, int candidateSize)
	{
		int radius = (candidateSize - 1) / 2;
		// Same choice of render direction as described for windmillDirection.
		Direction renderDirection = horizontal.m_122434_() == Direction.Axis.X ? Direction.WEST : Direction.NORTH;
		// All positions are collected before any block is replaced.
		List<BlockPos> positions = new ArrayList<>();
		for(int h = -radius; h <= radius; h++)
		{
			for(int v = -radius; v <= radius; v++)
			{
				positions.add(center.m_5484_(horizontal, h).m_6630_(v));
			}
		}
		for(BlockPos pos : positions)
		{
			BlockState oldState = level.m_8055_(pos);
			// Each blade keeps its own facing, and falls back to NORTH if the property is missing.
			Direction facing = oldState.m_61138_(WindmillBladeBlock.FACING) ? oldState.m_61143_(WindmillBladeBlock.FACING) : Direction.NORTH;
			level.m_7731_(pos, AWCoreRegistryAccess.block(AWCoreIds.WINDMILL_BLADE_RUNNING).m_49966_().m_61124_(WindmillBladeRunningBlock.FACING, facing), Block.f_152383_);
			if(level.m_7702_(pos) instanceof WindmillBladeBlockEntity blade)
			{
				// Every blade points at the center, and only the center receives the size.
				blade.controlPos = center;
				blade.control = pos.equals(center);
				blade.size = blade.control ? candidateSize : 0;
				blade.windmillDirection = renderDirection;
				// Marks the entity for saving and sends its new data to clients.
				blade.m_6596_();
				level.m_7260_(pos, blade.m_58900_(), blade.m_58900_(), 2);
			}
		}
	}

	private void clearSquare()
	{
		// The plane is not stored, so cells on both the EAST and SOUTH planes through the center
		// are gathered. Duplicates, meaning the shared vertical column, are skipped. Example: size
		// 5 gives radius 2, with 25 cells per plane and 45 unique cells.
		int radius = Math.max(0, (size - 1) / 2);
		if(controlPos == null || size <= 0)
		{
			return;
		}
		Direction[] planes = new Direction[] { Direction.EAST, Direction.SOUTH };
		List<BlockPos> positions = new ArrayList<>();
		for(Direction horizontal : planes)
		{
			for(int h = -radius; h <= radius; h++)
			{
				for(int v = -radius; v <= radius; v++)
				{
					BlockPos pos = controlPos.m_5484_(horizontal, h).m_6630_(v);
					if(!positions.contains(pos))
					{
						positions.add(pos);
					}
				}
			}
		}
		// Kept in a local because clearState on the controller itself sets controlPos to null
		// partway through the loop.
		BlockPos center = controlPos;
		for(BlockPos pos : positions)
		{
			// Only running blades tied to this center are reverted, so an adjacent square is left
			// alone.
			if(f_58857_.m_8055_(pos).m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WINDMILL_BLADE_RUNNING)) && f_58857_.m_7702_(pos) instanceof WindmillBladeBlockEntity blade && center.equals(blade.controlPos))
			{
				blade.clearState();
			}
		}
	}

	/**
	 * Runs the same search as toggleAt, then also lists every cell of the square, column by column
	 * along the plane. It returns null when no complete idle square exists.
	 */
	@Nullable
	public static StructureInfo findStructureForGenerator(Level level, BlockPos bladeOrigin, Direction preferredHorizontal)
	{
		Structure structure = findStructure(level, bladeOrigin, preferredHorizontal);
		if(structure == null)
		{
			return null;
		}
		int radius = (structure.size() - 1) / 2;
		List<BlockPos> positions = new ArrayList<>();
		for(int h = -radius; h <= radius; h++)
		{
			for(int v = -radius; v <= radius; v++)
			{
				positions.add(structure.center().m_5484_(structure.horizontal(), h).m_6630_(v));
			}
		}
		return new StructureInfo(structure.center(), structure.horizontal(), structure.size(), positions);
	}

	/**
	 * Depth-first flood fill over touching running blades, including diagonals through shared
	 * faces only. It stops at 289 collected positions or beyond a squared distance of 400 (20
	 * blocks) from this blade, then reverts each one found.
	 */
	private void clearConnected()
	{
		List<BlockPos> connected = new ArrayList<>();
		List<BlockPos> frontier = new ArrayList<>();
		connected.add(f_58858_);
		frontier.add(f_58858_);
		while(!frontier.isEmpty() && connected.size() < 289)
		{
			BlockPos current = frontier.remove(frontier.size() - 1);
			for(Direction direction : Direction.values())
			{
				BlockPos neighbor = current.m_121945_(direction);
				if(connected.contains(neighbor) || neighbor.m_123331_(f_58858_) > 400.0D)
				{
					continue;
				}
				if(!f_58857_.m_8055_(neighbor).m_60713_(AWCoreRegistryAccess.block(AWCoreIds.WINDMILL_BLADE_RUNNING)))
				{
					continue;
				}
				connected.add(neighbor);
				frontier.add(neighbor);
			}
		}
		for(BlockPos pos : connected)
		{
			if(f_58857_.m_7702_(pos) instanceof WindmillBladeBlockEntity blade)
			{
				blade.clearState();
			}
		}
	}

	/**
	 * Reads FACING before anything changes so the idle block keeps the same orientation. It resets
	 * the link fields and marks the entity dirty before swapping the block.
	 */
	private void clearState()
	{
		if(f_58857_ == null)
		{
			return;
		}
		BlockState oldState = m_58900_();
		Direction facing = oldState.m_61138_(WindmillBladeRunningBlock.FACING) ? oldState.m_61143_(WindmillBladeRunningBlock.FACING) : Direction.NORTH;
		controlPos = null;
		control = false;
		size = 0;
		m_6596_();
		BlockState newState = AWCoreRegistryAccess.block(AWCoreIds.WINDMILL_BLADE).m_49966_().m_61124_(WindmillBladeBlock.FACING, facing);
		f_58857_.m_7731_(f_58858_, newState, Block.f_152383_);
	}

	@Override
	protected void m_183515_(CompoundTag tag)
	{
		super.m_183515_(tag);
		if(controlPos != null)
		{
			// The position is stored as a packed long, and only when formed; loading treats a
			// missing key as null.
			tag.m_128356_(CONTROL_POS, controlPos.m_121878_());
		}
		tag.m_128379_(CONTROL, control);
		tag.m_128405_(SIZE, size);
		// The direction is stored as a byte index and read back with the matching Direction
		// lookup.
		tag.m_128344_(DIRECTION, (byte)windmillDirection.m_122416_());
	}

	@Override
	public void m_142466_(CompoundTag tag)
	{
		super.m_142466_(tag);
		controlPos = tag.m_128441_(CONTROL_POS) ? BlockPos.m_122022_(tag.m_128454_(CONTROL_POS)) : null;
		control = tag.m_128471_(CONTROL);
		size = tag.m_128451_(SIZE);
		// An absent key keeps the current direction, NORTH by default.
		if(tag.m_128441_(DIRECTION))
		{
			windmillDirection = Direction.m_122407_(tag.m_128445_(DIRECTION));
		}
	}

	@Override
	public CompoundTag m_5995_()
	{
		CompoundTag tag = new CompoundTag();
		m_183515_(tag);
		return tag;
	}

	public void handleUpdateTag(CompoundTag tag)
	{
		m_142466_(tag);
	}

	@Nullable
	public ClientboundBlockEntityDataPacket getUpdatePacket()
	{
		// The packet is built from the update tag above.
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	public AABB getRenderBoundingBox()
	{
		// Example: for size 7, radius is 3 and renderRadius is 8, so the box spans pos-8 to pos+9.
		// Non-controllers have size 0, which gives radius 1 and renderRadius 4.
		int radius = Math.max(1, (size - 1) / 2);
		int renderRadius = Math.max(2, radius * 2 + 2);
		return new AABB(f_58858_.m_7918_(-renderRadius, -renderRadius, -renderRadius), f_58858_.m_7918_(renderRadius + 1, renderRadius + 1, renderRadius + 1));
	}

	/**
	 * No controllers are registered; spinning comes from getRotation instead.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
	{
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache()
	{
		return animationCache;
	}

	@Nullable
	@Override
	public Packet m_58483_()
	{
		return getUpdatePacket();
	}

	/**
	 * STARTED means a square formed, STOPPED means one was cleared, and INVALID covers client
	 * calls and cases with no usable square.
	 */
	public enum ToggleResult
	{
		STARTED,
		STOPPED,
		INVALID
	}

	/**
	 * Center block, plane direction and odd edge length of a found square.
	 */
	private record Structure(BlockPos center, Direction horizontal, int size) {}

	/**
	 * Structure plus every cell position, for callers outside this class.
	 */
	public record StructureInfo(BlockPos center, Direction horizontal, int size, List<BlockPos> positions) {}
}
