/*
 * A bench block that lies along X or Z and uses LEGS to record how it joins same-axis benches at
 * its two ends along that axis. Placement picks the axis across the placer's facing.
 * connectedState then checks both end neighbours through isSameAxisBench, and neighbour updates
 * rerun that check only for changes on the bench's own axis. Rotation swaps the axis and mirrors
 * LEFT and RIGHT, and the collision box follows the axis.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BenchStructureDecorBlock extends Block {
    /**
     * The property is borrowed from the pillar block, so it also allows Y. The shown code only
     * ever sets X or Z: the constructor, placement and rotation all pick between those two.
     */
    public static final Property<Direction.Axis> AXIS = RotatedPillarBlock.f_55923_;
    public static final EnumProperty<Legs> LEGS = EnumProperty.m_61587_("legs", Legs.class);

    /**
     * Both boxes are 9 high and 10 wide across the bench (3 to 13), centred, and run the full 16
     * along the bench's axis; m_5940_ picks one by AXIS.
     */
    private static final VoxelShape X_SHAPE = m_49796_(0.0D, 0.0D, 3.0D, 16.0D, 9.0D, 13.0D);
    private static final VoxelShape Z_SHAPE = m_49796_(3.0D, 0.0D, 0.0D, 13.0D, 9.0D, 16.0D);

    public BenchStructureDecorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(this.f_49792_.m_61090_()
                .m_61124_(AXIS, Direction.Axis.X)
                .m_61124_(LEGS, Legs.BOTH));
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        // The bench runs across the placer's direction: a direction on X gives a Z bench and
        // anything else gives X. The legs are then set from benches already in place.
        Direction.Axis axis = context.m_8125_().m_122434_() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        return connectedState(this.m_49966_().m_61124_(AXIS, axis), context.m_43725_(), context.m_8083_());
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos,
                              BlockPos neighborPos) {
        Direction.Axis axis = state.m_61143_(AXIS);
        // Only neighbours on the bench's own axis can change its end joins, so updates from other
        // sides return the state untouched. An accepted update re-reads both ends, not just the
        // changed one.
        if (direction.m_122434_() != axis) {
            return state;
        }
        return connectedState(state, level, pos);
    }

    /**
     * LEGS becomes NONE when both ends join, BOTH when neither does, and LEFT or RIGHT when only
     * one does. Example: an X bench with a matching bench only on its left gets LEFT. A Z bench
     * with one only in front gets RIGHT, because the Z branch maps front to RIGHT and back to
     * LEFT.
     */
    private BlockState connectedState(BlockState state, BlockGetter level, BlockPos pos) {
        Direction.Axis axis = state.m_61143_(AXIS);
        Legs legs = Legs.NONE;
        if (axis == Direction.Axis.X) {
            boolean left = isSameAxisBench(state, level, pos.m_122024_());
            boolean right = isSameAxisBench(state, level, pos.m_122029_());
            if (left && !right) {
                legs = Legs.LEFT;
            } else if (!left && right) {
                legs = Legs.RIGHT;
            } else if (!left) {
                legs = Legs.BOTH;
            }
        } else {
            boolean back = isSameAxisBench(state, level, pos.m_122019_());
            boolean front = isSameAxisBench(state, level, pos.m_122012_());
            if (front && !back) {
                legs = Legs.RIGHT;
            } else if (!front && back) {
                legs = Legs.LEFT;
            } else if (!front) {
                legs = Legs.BOTH;
            }
        }

        return state.m_61124_(LEGS, legs);
    }

    /**
     * A neighbour counts only if it is this same block with the same axis, so a crossing bench or
     * any other block leaves that end unjoined.
     */
    private boolean isSameAxisBench(BlockState thisState, BlockGetter level, BlockPos neighborPos) {
        BlockState neighborState = level.m_8055_(neighborPos);
        return neighborState.m_60713_(this) && thisState.m_61143_(AXIS) == neighborState.m_61143_(AXIS);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(AXIS) == Direction.Axis.X ? X_SHAPE : Z_SHAPE;
    }

    /**
     * Quarter turns swap X and Z. Half turns and NONE keep the axis, because a half turn maps an
     * axis onto itself. LEFT and RIGHT swap whenever the turn moves the joined neighbour to the
     * other side.
     */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        Direction.Axis axis = state.m_61143_(AXIS);
        // Example: an X bench with LEFT turned CLOCKWISE_90 becomes a Z bench with RIGHT, while a
        // Z bench turned CLOCKWISE_90 keeps its legs and becomes X. NONE and BOTH never change
        // here.
        if (rotation == Rotation.CLOCKWISE_180 || (rotation == Rotation.CLOCKWISE_90 && axis == Direction.Axis.X)
                || (rotation == Rotation.COUNTERCLOCKWISE_90 && axis == Direction.Axis.Z)) {
            Legs legs = state.m_61143_(LEGS);
            state = state.m_61124_(LEGS, legs == Legs.LEFT ? Legs.RIGHT : legs == Legs.RIGHT ? Legs.LEFT : legs);
        }
        // The axis was read before the legs swap, so both the swap test and this flip use the
        // original axis.
        if (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90) {
            return state.m_61124_(AXIS, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
        return state;
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The default state set in the constructor relies on both properties being registered
        // here.
        builder.m_61104_(new Property[]{AXIS, LEGS});
    }

    /**
     * These names are what the block state stores for each LEGS value.
     */
    public enum Legs implements StringRepresentable {
        NONE("none"),
        LEFT("left"),
        RIGHT("right"),
        BOTH("both");

        private final String name;

        Legs(String name) {
            this.name = name;
        }

        public String m_7912_() {
            return this.name;
        }
    }
}
