package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Table piece that joins the tables beside it. Each side flag says whether that horizontal
 * neighbour is a table too, so legs are drawn only where the top ends; it is never set directly.
 */
public class TableStructureDecorBlock extends Block {
    // Indexed by the direction's 2D data value (south, west, north, east).
    private static final BooleanProperty[] SIDES = new BooleanProperty[4];

    static {
        for (int i = 0; i < 4; i++) {
            SIDES[i] = BooleanProperty.m_61465_(Direction.m_122407_(i).m_7912_());
        }
    }

    public TableStructureDecorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = f_49792_.m_61090_();
        for (BooleanProperty side : SIDES) {
            state = state.m_61124_(side, false);
        }
        m_49959_(state);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_();
        for (int i = 0; i < 4; i++) {
            state = state.m_61124_(SIDES[i], context.m_43725_().m_8055_(context.m_8083_().m_121945_(Direction.m_122407_(i))).m_60713_(this));
        }
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Blocks above and below never change the joins.
        return direction.m_122434_().m_122479_() ? state.m_61124_(SIDES[direction.m_122416_()], neighborState.m_60713_(this)) : state;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(SIDES);
    }
}
