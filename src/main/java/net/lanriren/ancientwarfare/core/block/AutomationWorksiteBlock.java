/*
 * Block shared by the farms and the quarry. Its block entity comes from the factory passed in, and
 * placement sets FACING. A use opens the block entity's menu, and removal drops its contents and
 * releases its forced chunks. When f_46443_ is false, a ticker drives
 * BasicWorksiteBlockEntity.tickStoredEnergy.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.phys.BlockHitResult;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.tile.BasicWorksiteBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Shared block of the farms and the quarry. The block entity comes from the factory given at
 * construction. The front looks back at the placer, so the work area lies behind the block.
 */
public class AutomationWorksiteBlock extends BaseEntityBlock {
    // The same object as the warehouse blocks' FACING, so side mapping reads either kind of block.
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Called for every position this block is placed at. It may return any BlockEntity, so the
     * use, removal and tick paths below each check the type before acting.
     */
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;

    public AutomationWorksiteBlock(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory) {
        super(properties);
        this.blockEntityFactory = blockEntityFactory;
        // NORTH is only the default state. m_5573_ sets the real facing when the block is placed.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return blockEntityFactory.apply(pos, state);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The context's direction passes through m_122424_ so that, as the class comment says, the
        // front looks back at the placer.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be added here, or the default state and m_5573_ could not set it.
        builder.m_61104_(FACING);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a block entity that is a MenuProvider gets its menu opened. With any other entity,
        // the use returns the result and nothing more.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof MenuProvider menuProvider) {
            AWCorePlatform.openBlockMenu(player, menuProvider, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to another block empties the site and gives its forced chunks back.
        if (!state.m_60713_(newState.m_60734_())) {
            // The entity at pos is read before the super call at the end. Its items are dropped at
            // pos if it is a Container, and its forced chunks are released if it is a worksite. An
            // entity can be both.
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof Container container) {
                Containers.m_19002_(level, pos, container);
            }
            if (blockEntity instanceof BasicWorksiteBlockEntity worksite) {
                worksite.releaseChunkLoading();
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on levels with f_46443_ set, and entities that are not worksites are
        // skipped by the type check.
        return level.f_46443_ ? null : (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof BasicWorksiteBlockEntity worksite) {
                BasicWorksiteBlockEntity.tickStoredEnergy(tickLevel, tickPos, tickState, worksite);
            }
        };
    }
}
