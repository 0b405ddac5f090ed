/*
 * Block for the advanced spawner. It creates an AdvancedSpawnerBlockEntity at each position and
 * routes a use either to the block menu or to a status message. When f_46443_ is false, its ticker
 * hands each tick to AdvancedSpawnerBlockEntity.serverTick.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * One-shot spawner. Creative players configure it through its screen; others only see what it
 * would spawn.
 */
public class AdvancedSpawnerBlock extends BaseEntityBlock {
    public AdvancedSpawnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AdvancedSpawnerBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Work is done only when f_46443_ is false and the position holds the spawner entity.
        // Otherwise the use does nothing, but it still returns the result below.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof AdvancedSpawnerBlockEntity spawner) {
            if (player.m_7500_()) {
                AWCorePlatform.openBlockMenu(player, spawner, pos);
            } else {
                // A player failing the m_7500_ check gets the spawner's status text, passed with
                // true, and no menu.
                player.m_5661_(spawner.statusMessage(), true);
            }
        }
        // The result depends only on f_46443_, so it is the same whether or not the entity was
        // found.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker when f_46443_ is set. The lambda also checks the entity's type, so
        // any other entity at the spot is skipped.
        return level.f_46443_ ? null : (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof AdvancedSpawnerBlockEntity spawner) {
                AdvancedSpawnerBlockEntity.serverTick(tickLevel, tickPos, tickState, spawner);
            }
        };
    }
}
