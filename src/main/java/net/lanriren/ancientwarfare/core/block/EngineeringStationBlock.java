/*
 * A horizontally facing work table backed by an EngineeringStationBlockEntity. Placement sets its
 * facing from the placer and using it opens the entity's block menu. Replacing it with a different
 * block scatters the entity's getDrops() at its position before the inherited removal runs. Its
 * box is one fixed table outline whatever the facing.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.tile.EngineeringStationBlockEntity;

import org.jetbrains.annotations.Nullable;

public class EngineeringStationBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * A top slab from 13 to 16, four 3-by-3 corner legs from 0 to 13, and an inset shelf from 8 to
     * 13 joining them, unioned into one shape.
     */
    private static final VoxelShape TABLE_SHAPE = Shapes.m_83124_(
            m_49796_(0.0D, 13.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            m_49796_(1.0D, 0.0D, 1.0D, 4.0D, 13.0D, 4.0D),
            m_49796_(12.0D, 0.0D, 1.0D, 15.0D, 13.0D, 4.0D),
            m_49796_(1.0D, 0.0D, 12.0D, 4.0D, 13.0D, 15.0D),
            m_49796_(12.0D, 0.0D, 12.0D, 15.0D, 13.0D, 15.0D),
            m_49796_(1.0D, 8.0D, 1.0D, 15.0D, 13.0D, 15.0D)
    );

    public EngineeringStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default; placement sets the real direction.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EngineeringStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING is derived from the placer's horizontal direction through m_122424_ rather than
        // taken as-is.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING});
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the side where f_46443_ is false opens the menu, and only if the block entity at
        // pos is an engineering station.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof EngineeringStationBlockEntity engineeringStation) {
            AWCorePlatform.openBlockMenu(player, engineeringStation, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // As with the drafting station, only replacement by another block drops items. Each stack
        // from getDrops() is dropped at the block's integer coordinates before super runs.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof EngineeringStationBlockEntity engineeringStation) {
            for (ItemStack stack : engineeringStation.getDrops()) {
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack);
            }
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same outline serves every FACING value, so turning the table never changes its box.
        return TABLE_SHAPE;
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        // A fixed 0, regardless of state, level or position.
        return 0;
    }
}
