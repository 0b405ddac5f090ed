package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Upright two-by-two decor block. PART 0 is the placed base and the only part with a model; bit 0
 * of PART steps one block clockwise of FACING, bit 1 one block up. All parts share the facing.
 */
public class FourPartStructureDecorBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 3);

    public FourPartStructureDecorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(PART, 0));
    }

    /**
     * Offset of a part from the base. For example, facing north, part 3 is one east and one up.
     */
    protected BlockPos offset(Direction facing, int part) {
        return BlockPos.f_121853_.m_5484_(facing.m_122427_(), part & 1).m_6630_(part >> 1);
    }

    private BlockPos partPos(BlockPos pos, BlockState state, int part) {
        Direction facing = state.m_61143_(FACING);
        return pos.m_121996_(offset(facing, state.m_61143_(PART))).m_121955_(offset(facing, part));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
        // Every other cell must lie in the world and accept replacement, or placement is cancelled.
        for (int part = 1; part < 4; part++) {
            BlockPos pos = partPos(context.m_8083_(), state, part);
            if (context.m_43725_().m_151570_(pos) || !context.m_43725_().m_8055_(pos).m_60629_(context)) {
                return null;
            }
        }
        return state;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        for (int part = 1; part < 4; part++) {
            level.m_7731_(partPos(pos, state, part), state.m_61124_(PART, part), 3);
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The other parts go without drops, so only the broken one yields loot.
        for (int part = 0; part < 4; part++) {
            BlockPos partPos = partPos(pos, state, part);
            if (!partPos.equals(pos) && level.m_8055_(partPos).m_60713_(this)) {
                level.m_7731_(partPos, Blocks.f_50016_.m_49966_(), 51);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A part whose neighbouring part is gone turns to air, which spreads through the square.
        for (int part = 0; part < 4; part++) {
            if (neighborPos.equals(partPos(pos, state, part)) && (!neighborState.m_60713_(this)
                    || neighborState.m_61143_(PART) != part || neighborState.m_61143_(FACING) != state.m_61143_(FACING))) {
                return Blocks.f_50016_.m_49966_();
            }
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return state.m_61143_(PART) == 0 ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, PART);
    }
}
