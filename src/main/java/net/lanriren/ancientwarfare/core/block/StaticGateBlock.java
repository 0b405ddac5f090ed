/*
 * Implements a two-block-tall gate panel whose state holds facing, open and powered flags.
 * Placement copies the redstone signal at the position into both flags. Use flips OPEN only while
 * the gate is unpowered, and server-side neighbour updates make OPEN follow each change of the
 * signal. A change of the open state through use or a signal change plays an open or close sound
 * chosen by the metal flag. An open gate keeps a full-block outline with no collision, and a
 * closed gate is a thin centred panel turned by its facing axis.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Static gate — a hinge-less wooden or iron gate that is toggled by hand
 * while unpowered and held open while powered. The {@link BooleanProperty}
 * state drives a {@link VoxelShape} change (collision-less when open).
 */
public class StaticGateBlock extends HorizontalDirectionalBlock {

    /**
     * The same property object as the inherited horizontal facing, exposed under this class.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    /** Two-block-tall flat panel. */
    private static final VoxelShape CLOSED_NORTH_SOUTH = Block.m_49796_(0, 0, 7, 16, 32, 9);
    /**
     * Panel for gates facing east or west: two pixels thick on x, spanning the full z width and
     * two blocks of height.
     */
    private static final VoxelShape CLOSED_EAST_WEST = Block.m_49796_(7, 0, 0, 9, 32, 16);
    /**
     * Selects only which pair of sounds plays. Shapes and behaviour are the same for both kinds.
     */
    private final boolean metal;

    public StaticGateBlock(BlockBehaviour.Properties properties, boolean metal) {
        super(properties);
        this.metal = metal;
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(OPEN, false)
                .m_61124_(POWERED, false));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // A gate placed where a signal is already present starts open and marked powered. Because
        // the stored flag already matches, the next neighbour update sees no change.
        boolean powered = context.m_43725_().m_276867_(context.m_8083_());
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(OPEN, powered)
                .m_61124_(POWERED, powered);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // While powered, use changes nothing but still reports success, so the signal keeps
        // control of the gate.
        if (state.m_61143_(POWERED)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Use toggles the stored value: a closed gate opens and an open one closes, and the
        // matching sound follows.
        boolean open = !state.m_61143_(OPEN);
        level.m_7731_(pos, state.m_61124_(OPEN, open), 10);
        playGateSound(level, pos, open);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
                                BlockPos fromPos, boolean moving) {
        // Signal handling runs only on the server. Clients receive the result through the state
        // update.
        if (level.f_46443_) return;
        boolean powered = level.m_276867_(pos);
        // Nothing happens unless the signal differs from the stored POWERED flag, so repeated
        // updates with the same signal leave a hand-set state alone.
        if (powered != state.m_61143_(POWERED)) {
            boolean wasOpen = state.m_61143_(OPEN);
            // Both flags follow the signal. Gaining power opens the gate, and losing power closes
            // it, even if it was opened by hand.
            level.m_7731_(pos, state.m_61124_(POWERED, powered).m_61124_(OPEN, powered),
                    2);
            // If a gate is opened by hand and then powered, wasOpen already equals powered, so no
            // sound plays. The sound plays only when OPEN actually changes.
            if (wasOpen != powered) playGateSound(level, pos, powered);
        }
    }

    /**
     * Volume is fixed at 0.8. Opening plays at pitch 1.0 and closing at the lower pitch 0.8.
     */
    private void playGateSound(Level level, BlockPos pos, boolean open) {
        level.m_5594_(null, pos,
                metal
                        ? (open ? SoundEvents.f_12056_ : SoundEvents.f_12055_)
                        : (open ? SoundEvents.f_12627_ : SoundEvents.f_12626_),
                SoundSource.BLOCKS, 0.8f, open ? 1.0f : 0.8f);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An open gate keeps a full-cube outline so it can still be targeted, while its collision
        // below is empty.
        return state.m_61143_(OPEN) ? Shapes.m_83144_() : closedShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : closedShape(state);
    }

    private VoxelShape closedShape(BlockState state) {
        Direction dir = state.m_61143_(FACING);
        // East and west lie on the X axis and use the panel that runs along z. North and south use
        // the panel that runs along x.
        return dir.m_122434_() == Direction.Axis.X ? CLOSED_EAST_WEST : CLOSED_NORTH_SOUTH;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING turns; OPEN and POWERED carry over unchanged.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is applied as the rotation the mirror gives for the current facing. A facing
        // the mirror flips turns 180 degrees, and any other facing stays as it is.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, OPEN, POWERED);
    }
}
