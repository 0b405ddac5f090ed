/*
 * Defines a block that carries a WindmillBladeBlockEntity, keeps a FACING direction set from
 * placement, and has a SHAPE box from 6 to 10 on each axis, a 4-unit cube around the centre. A
 * ticker that drives the entity's clientTick is handed out under one condition only. Replacing
 * this block with anything other than itself or the WINDMILL_BLADE block calls the entity's
 * onBroken.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.tile.WindmillBladeBlockEntity;

import org.jetbrains.annotations.Nullable;

public class WindmillBladeRunningBlock extends BaseEntityBlock {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
	private static final VoxelShape SHAPE = m_49796_(6.0D, 6.0D, 6.0D, 10.0D, 10.0D, 10.0D);

	public WindmillBladeRunningBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
	}

	@Nullable
	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		return this.m_49966_().m_61124_(FACING, context.m_8125_());
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING);
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		// Each placed block gets its own WindmillBladeBlockEntity, built with the same pos and
		// state.
		return new WindmillBladeBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
		// Returns a ticker only when level.f_46443_ is true and the requested type is the one
		// registered under windmill_blade. The cast in the lambda relies on that type check, and
		// every other case returns null, so nothing ticks.
		return level.f_46443_ && type == AWCoreRegistryAccess.blockEntityType(AWCoreIds.id("windmill_blade"))
				? (tickerLevel, pos, tickerState, blockEntity) -> ((WindmillBladeBlockEntity)blockEntity).clientTick()
				: null;
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		// ENTITYBLOCK_ANIMATED hands drawing to the block entity instead of a block model.
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Swapping between this block and WINDMILL_BLADE leaves the blade alone. Any other
		// replacement, such as air, calls onBroken, and it does so before super.m_6810_ runs.
		if (newState.m_60734_() != this && newState.m_60734_() != AWCoreRegistryAccess.block(AWCoreIds.WINDMILL_BLADE)
				&& level.m_7702_(pos) instanceof WindmillBladeBlockEntity blade) {
			blade.onBroken();
		}
		super.m_6810_(state, level, pos, newState, movedByPiston);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}
}
