package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.lanriren.ancientwarfare.core.common.torque.TorqueAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTransportKind;
import net.lanriren.ancientwarfare.core.tile.TorqueTransportBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Shaft, junction or distributor of one tier. FACING may point any of the six ways and is the
 * output side. Junctions and distributors keep one connection flag per side; a shaft always joins
 * exactly its front and back.
 */
public class TorqueTransportBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    // Indexed by Direction ordinal.
    private static final BooleanProperty[] CONNECTED = new BooleanProperty[6];

    static {
        for (Direction direction : Direction.values()) {
            CONNECTED[direction.ordinal()] = BooleanProperty.m_61465_(direction.m_7912_());
        }
    }

    private final TorqueTransportKind kind;
    private final TorqueTier tier;

    public TorqueTransportBlock(BlockBehaviour.Properties properties, TorqueTransportKind kind, TorqueTier tier) {
        super(properties);
        this.kind = kind;
        this.tier = tier;
        BlockState state = f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH);
        for (BooleanProperty side : CONNECTED) {
            state = state.m_61124_(side, true);
        }
        m_49959_(state);
    }

    public TorqueTransportKind getKind() {
        return kind;
    }

    public TorqueTier getTier() {
        return tier;
    }

    public boolean isConnected(BlockState state, Direction direction) {
        return kind == TorqueTransportKind.SHAFT
                ? direction.m_122434_() == state.m_61143_(FACING).m_122434_()
                : state.m_61143_(CONNECTED[direction.ordinal()]);
    }

    public BlockState toggleConnection(BlockState state, Direction direction) {
        BooleanProperty side = CONNECTED[direction.ordinal()];
        return state.m_61124_(side, !state.m_61143_(side));
    }

    /**
     * Joins the front and back, plus every side whose neighbour handles torque. Only placement
     * and the hammer call this, so a side toggled by hand stays as set.
     */
    public BlockState updateConnections(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(FACING);
        for (Direction direction : Direction.values()) {
            state = state.m_61124_(CONNECTED[direction.ordinal()], direction.m_122434_() == facing.m_122434_()
                    || level.m_7702_(pos.m_121945_(direction)) instanceof TorqueAccess);
        }
        return state;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TorqueTransportBlockEntity(pos, state);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The output points away from the clicked face, so the back takes input from that block.
        return updateConnections(context.m_43725_(), context.m_8083_(), m_49966_().m_61124_(FACING, context.m_43719_()));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
        builder.m_61104_(CONNECTED);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ ? null : (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof TorqueTransportBlockEntity transport) {
                TorqueTransportBlockEntity.serverTick(tickLevel, tickPos, tickState, transport);
            }
        };
    }
}
