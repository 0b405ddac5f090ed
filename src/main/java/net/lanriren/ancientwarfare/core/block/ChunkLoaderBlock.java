/*
 * Block whose ChunkLoaderBlockEntity holds the loaded chunks. When f_46443_ is false, its ticker
 * hands each tick to ChunkLoaderBlockEntity.serverTick. Removal to another block calls
 * releaseChunkLoading before the super call.
 */
package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.tile.ChunkLoaderBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the chunks around it loaded while it stands, and gives them back when it goes.
 */
public class ChunkLoaderBlock extends BaseEntityBlock {
    public ChunkLoaderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChunkLoaderBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The release runs only when the block itself changes, so a state change of the same block
        // keeps the chunks loaded. It reads the entity at pos, which is why it runs before the
        // super call.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof ChunkLoaderBlockEntity chunkLoader) {
            chunkLoader.releaseChunkLoading();
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker when f_46443_ is set. Any entity other than a ChunkLoaderBlockEntity
        // is skipped.
        return level.f_46443_ ? null : (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof ChunkLoaderBlockEntity chunkLoader) {
                ChunkLoaderBlockEntity.serverTick(tickLevel, tickPos, tickState, chunkLoader);
            }
        };
    }
}
