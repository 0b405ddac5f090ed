/*
 * Serves all three generator kinds with one class: the kind is fixed at construction and read by
 * getKind and by the use handler. Placement sets a horizontal FACING, and
 * TorqueGeneratorBlockEntity holds the running state. It is created for each block and ticked
 * through serverTick by a ticker that exists only where f_46443_ is false. On use, the handler
 * asks the entity to toggle windmill blades, take fuel, and give its status key and detail.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;
import net.lanriren.ancientwarfare.core.common.torque.TorqueGeneratorKind;
import net.lanriren.ancientwarfare.core.tile.TorqueGeneratorBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Stirling, waterwheel or windmill generator; its block entity does the work and the renderer
 * draws it.
 */
public class TorqueGeneratorBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Each registered block has its own fixed kind, but every kind makes the same
     * TorqueGeneratorBlockEntity.
     */
    private final TorqueGeneratorKind kind;

    public TorqueGeneratorBlock(BlockBehaviour.Properties properties, TorqueGeneratorKind kind) {
        super(properties);
        this.kind = kind;
        // North by default, so a state built without a placement context still has a valid FACING.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public TorqueGeneratorKind getKind() {
        return kind;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TorqueGeneratorBlockEntity(pos, state);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The front looks back at the placer, so the wheel or blades go on the far side.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    /**
     * A windmill assembles or takes down its blades; a Stirling takes one fuel item from the hand.
     * Otherwise, or after the windmill toggle, the status shows above the hotbar.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the side where f_46443_ is false changes the generator or messages the player; the
        // other side goes straight to the result.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof TorqueGeneratorBlockEntity generator) {
            if (kind == TorqueGeneratorKind.WINDMILL) {
                generator.toggleWindmillAssembly();
            }
            // Because of short-circuiting, tryInsertFuel is called only for a Stirling, so other
            // kinds never take the held item. A waterwheel skips both branches above and always
            // gets the status.
            if (kind != TorqueGeneratorKind.STIRLING || !generator.tryInsertFuel(player, hand, player.m_21120_(hand))) {
                // The key and its single argument are both read from the generator after any
                // toggle or failed fuel attempt, so the message shows the new state.
                player.m_5661_(Component.m_237110_(generator.getStatusTranslationKey(), generator.getStatusDetail()), true);
            }
        }
        // The result comes from f_46443_ alone, whatever happened above.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker exists where f_46443_ is true.
        return level.f_46443_ ? null : (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof TorqueGeneratorBlockEntity generator) {
                TorqueGeneratorBlockEntity.serverTick(tickLevel, tickPos, tickState, generator);
            }
        };
    }
}
