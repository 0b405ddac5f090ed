/*
 * Makes a decor block that takes two stacked cells, where HALF marks each cell LOWER or UPPER and
 * FACING holds a horizontal direction. m_5573_ gives only a LOWER state, or null when there is no
 * room or the cell at pos.m_7494_() fails m_60629_ for the context. m_6402_ then writes the UPPER
 * copy into that cell. m_5707_ and m_7417_ keep the pair linked by removing the partner, or
 * turning this cell into Blocks.f_50016_'s default state, once the other half is gone. Shapes come
 * from the per-facing maps given to the constructor, chosen by HALF.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.Map;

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
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TallStructureDecorBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<DoubleBlockHalf> HALF = EnumProperty.m_61587_("half", DoubleBlockHalf.class);

    /**
     * Shape per FACING for LOWER cells; a facing missing from either map falls back to
     * Shapes.m_83144_() in m_5940_.
     */
    private final Map<Direction, VoxelShape> lowerShapes;
    private final Map<Direction, VoxelShape> upperShapes;
    /**
     * When false, UPPER cells report RenderShape.INVISIBLE, so only the lower cell draws a model.
     */
    private final boolean renderUpper;

    /**
     * Same as the four-argument constructor with renderUpper set to false.
     */
    public TallStructureDecorBlock(BlockBehaviour.Properties properties, Map<Direction, VoxelShape> lowerShapes, Map<Direction, VoxelShape> upperShapes) {
        this(properties, lowerShapes, upperShapes, false);
    }

    public TallStructureDecorBlock(BlockBehaviour.Properties properties, Map<Direction, VoxelShape> lowerShapes, Map<Direction, VoxelShape> upperShapes, boolean renderUpper) {
        super(properties);
        this.lowerShapes = lowerShapes;
        this.upperShapes = upperShapes;
        this.renderUpper = renderUpper;
        // Default state is NORTH and LOWER; FACING and HALF are the two properties added in
        // m_7926_.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        // The y test leaves room for the second cell: with m_151558_() returning 320, y 318 passes
        // and y 319 is rejected before the cell at m_7494_ is even looked at.
        if (pos.m_123342_() < context.m_43725_().m_151558_() - 1 && context.m_43725_().m_8055_(pos.m_7494_()).m_60629_(context)) {
            // HALF is forced to LOWER, since the state returned here is always the placed bottom
            // cell; FACING comes from m_122424_() of the context's m_8125_().
            return this.m_49966_()
                    .m_61124_(FACING, context.m_8125_().m_122424_())
                    .m_61124_(HALF, DoubleBlockHalf.LOWER);
        }
        return null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Copies the placed state, FACING included, into the cell at m_7494_ with only HALF
        // changed to UPPER; nothing is checked here, so it leans on the m_5573_ test having
        // passed.
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        // A LOWER cell's partner is at m_7494_ and an UPPER cell's partner is at m_7495_, matching
        // where m_6402_ put it.
        BlockPos otherPos = half == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState otherState = level.m_8055_(otherPos);
        // The partner is cleared only if it is this block with the opposite HALF, so an unrelated
        // block or a stray same-half cell is left alone.
        if (otherState.m_60713_(this) && otherState.m_61143_(HALF) != half) {
            level.m_7731_(otherPos, Blocks.f_50016_.m_49966_(), 51);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        Direction neededDirection = half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN;
        // Only the update from the partner's side counts: LOWER watches UP and UPPER watches DOWN.
        // If that neighbour is another block, or this block with the same HALF, the cell becomes
        // Blocks.f_50016_'s default state.
        if (direction == neededDirection && (!neighborState.m_60713_(this) || neighborState.m_61143_(HALF) == half)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // A LOWER cell always renders its model; an UPPER cell renders only when renderUpper was
        // set.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER || renderUpper ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // For example, an UPPER cell facing EAST uses upperShapes.get(EAST), or Shapes.m_83144_()
        // if that key is absent.
        Map<Direction, VoxelShape> shapes = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? lowerShapes : upperShapes;
        return shapes.getOrDefault(state.m_61143_(FACING), Shapes.m_83144_());
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Reuses m_5940_, so both shape queries read the same per-facing maps.
        return m_5940_(state, level, pos, context);
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState m_6843_(net.minecraft.world.level.block.state.BlockState state, Rotation rotation) {
        // Only FACING turns; HALF is kept, so a rotated pair still has its LOWER cell under its
        // UPPER cell.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState m_6943_(net.minecraft.world.level.block.state.BlockState state, Mirror mirror) {
        // The mirror becomes the rotation that mirror.m_54846_ gives for the current FACING,
        // applied through m_60717_.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Every read of FACING or HALF in this class depends on both being registered here.
        builder.m_61104_(FACING, HALF);
    }
}
