/*
 * Connects the crank generator block to its HandCrankedGeneratorBlockEntity. Placement sets a
 * horizontal FACING, each use calls crankByPlayer on the entity, and a ticker that exists only
 * where f_46443_ is false passes every tick to serverTick. The block keeps no torque of its own;
 * all running state lives in the block entity.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.lanriren.ancientwarfare.core.tile.HandCrankedGeneratorBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Generator turned by hand: each use adds one crank of torque, sent out of the FACING side.
 */
public class HandCrankedGeneratorBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public HandCrankedGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North by default, so a state built without a placement context still has a valid FACING.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HandCrankedGeneratorBlockEntity(pos, state);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The output points away from the placer.
        return m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // No side check is made here, so crankByPlayer is called on both sides and whatever item
        // is held. A missing or different block entity just skips the crank.
        if (level.m_7702_(pos) instanceof HandCrankedGeneratorBlockEntity generator) {
            generator.crankByPlayer();
        }
        // The result depends only on f_46443_, not on whether a generator was found.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Created only where f_46443_ is false, so serverTick runs on that side alone.
        return level.f_46443_ ? null : (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof HandCrankedGeneratorBlockEntity generator) {
                HandCrankedGeneratorBlockEntity.serverTick(tickLevel, tickPos, tickState, generator);
            }
        };
    }
}
