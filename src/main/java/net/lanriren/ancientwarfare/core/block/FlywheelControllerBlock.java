/*
 * Block for one tier's flywheel controller. The tier is fixed at construction and read through
 * getTier, and placement sets FACING from the context. When f_46443_ is false, a ticker hands each
 * tick to FlywheelControllerBlockEntity.serverTick.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;
import net.lanriren.ancientwarfare.core.tile.FlywheelControllerBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Flywheel controller of one tier: takes torque at the back, gives it out at FACING and stores
 * the surplus in the flywheel storage stacked below.
 */
public class FlywheelControllerBlock extends BaseEntityBlock {
    /**
     * This is the same property object as AutomationWorksiteBlock.FACING, so a side read works on
     * either block.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * The tier is a final field and not part of the block state, so each tier needs its own block
     * instance.
     */
    private final TorqueTier tier;

    public FlywheelControllerBlock(BlockBehaviour.Properties properties, TorqueTier tier) {
        super(properties);
        this.tier = tier;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public TorqueTier getTier() {
        return tier;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FlywheelControllerBlockEntity(pos, state);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Unlike AutomationWorksiteBlock, this takes the context's m_8125_ direction as it is,
        // without m_122424_. The front therefore points the opposite way to a worksite placed by
        // the same look.
        return m_49966_().m_61124_(FACING, context.m_8125_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker when f_46443_ is set. Any entity other than the controller entity is
        // skipped.
        return level.f_46443_ ? null : (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof FlywheelControllerBlockEntity controller) {
                FlywheelControllerBlockEntity.serverTick(tickLevel, tickPos, tickState, controller);
            }
        };
    }
}
