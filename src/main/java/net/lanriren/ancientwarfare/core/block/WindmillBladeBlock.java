/*
 * Defines a block with one FACING property, taken from HorizontalDirectionalBlock.f_54117_, whose
 * placed state copies a direction from the placement context and whose SHAPE box runs from 0 to 16
 * on every axis.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class WindmillBladeBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    private static final VoxelShape SHAPE = m_49796_(0D, 0D, 0D, 16D, 16D, 16D);

    public WindmillBladeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state carries FACING at NORTH, so states not built through m_5573_ still
        // hold a direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING comes from context.m_8125_(), and other properties keep their values from
        // m_49966_().
        return m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added here for the m_61124_ calls above to find it on this block's
        // states.
        builder.m_61104_(FACING);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
