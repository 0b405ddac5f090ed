/*
 * Fills one cell of a gate with a block whose behaviour comes from two state flags and from a
 * block entity that links it back to its gate. OPEN and BRIDGE are never changed here; they only
 * pick the collision shape, while the outline shape is the same for every state. On the server, a
 * neighbour change goes from this block to its GateProxyBlockEntity and then to the GateEntity it
 * returns, which rechecks redstone. A server-only ticker passes each tick to
 * GateProxyBlockEntity.serverTick.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.tile.GateProxyBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible solid stand-in for one cell of a gate entity. It blocks while the gate is closed,
 * lets everything through while open, and is a low deck where a drawbridge lies (BRIDGE).
 */
public class GateProxyBlock extends BaseEntityBlock {
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
    public static final BooleanProperty BRIDGE = BooleanProperty.m_61465_("bridge");
    /**
     * A slab three sixteenths of a block tall that covers the full 16 by 16 footprint.
     */
    private static final VoxelShape BRIDGE_SHAPE = m_49796_(0D, 0D, 0D, 16D, 3D, 16D);

    public GateProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts closed and not a bridge, so a new proxy uses the full-cube collision until its
        // gate changes the flags.
        m_49959_(f_49792_.m_61090_().m_61124_(OPEN, false).m_61124_(BRIDGE, false));
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GateProxyBlockEntity(pos, state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(OPEN, BRIDGE);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // No outline, so clicks and attacks reach the gate entity itself.
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // OPEN is tested first, so a cell with both flags set has no collision, and only a closed
        // bridge cell gets the low deck.
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : state.m_61143_(BRIDGE) ? BRIDGE_SHAPE : Shapes.m_83144_();
    }

    /**
     * The chain of checks stops quietly when the level is not a ServerLevel, when the block entity
     * is missing, or when getGate returns no GateEntity.
     */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        // Redstone next to any proxy reaches the gate, which decides from all of its proxies.
        if (level instanceof ServerLevel serverLevel && level.m_7702_(pos) instanceof GateProxyBlockEntity proxy
                && proxy.getGate(serverLevel) instanceof GateEntity gate) {
            gate.refreshRedstonePower();
        }
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is only returned when f_46443_ is false, so serverTick never runs on the other
        // side.
        return level.f_46443_ ? null : (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof GateProxyBlockEntity proxy) {
                GateProxyBlockEntity.serverTick(tickLevel, tickPos, tickState, proxy);
            }
        };
    }
}
