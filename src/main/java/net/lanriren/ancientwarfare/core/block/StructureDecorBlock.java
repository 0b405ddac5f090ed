/*
 * Makes a decorative block with four horizontal facings whose outline and collision come from a
 * shape map keyed by facing. Placement turns it toward the placer. Rotation and mirroring update
 * the facing, so a structure turned during placement keeps its shape lined up. A static helper
 * merges boxes into one shape for building that map.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StructureDecorBlock extends HorizontalDirectionalBlock
{
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    private final Map<Direction, VoxelShape> shapes;

    public StructureDecorBlock( BlockBehaviour.Properties properties, Map<Direction, VoxelShape> shapes )
    {
        super(properties);
        this.shapes = shapes;
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Starts from the empty shape and unions each box in turn; called with no boxes, it returns
     * the empty shape.
     */
    public static VoxelShape shape( VoxelShape... boxes )
    {
        VoxelShape shape = Shapes.m_83040_();
        for( VoxelShape box : boxes )
        {
            shape = Shapes.m_83110_(shape, box);
        }
        return shape;
    }

    @Override
    public BlockState m_5573_( BlockPlaceContext context )
    {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_( BlockState state, BlockGetter level, BlockPos pos, CollisionContext context )
    {
        // A facing missing from the map falls back to a full cube.
        return this.shapes.getOrDefault(state.m_61143_(FACING), Shapes.m_83144_());
    }

    @Override
    public VoxelShape m_5939_( BlockState state, BlockGetter level, BlockPos pos, CollisionContext context )
    {
        // Collision reuses the outline, so entities collide with exactly the shape that is
        // outlined.
        return this.m_5940_(state, level, pos, context);
    }

    @Override
    public BlockState m_6843_( BlockState state, Rotation rotation )
    {
        // Turns the stored facing: a north-facing block rotated clockwise by 90 degrees faces
        // east.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_( BlockState state, Mirror mirror )
    {
        // The mirror is turned into a rotation for the current facing: a left-right mirror turns a
        // north-facing block to south, while an east-facing one keeps its facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_( StateDefinition.Builder<Block, BlockState> builder )
    {
        builder.m_61104_(FACING);
    }
}
