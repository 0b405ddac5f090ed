/*
 * Extends the warehouse block with a LIT flag and a redstone output that is 15 when LIT is set or
 * the linker block entity reports active, and 0 otherwise. When a neighbour changes, it renotifies
 * the surrounding blocks so they read the current output.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockLinkerBlockEntity;

public class WarehouseStockLinkerBlock extends WarehouseBlock {
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    public WarehouseStockLinkerBlock(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory) {
        super(properties, blockEntityFactory);
        // The parent constructor has already set FACING to NORTH, and building on m_49966_() keeps
        // that while adding LIT as false.
        m_49959_(m_49966_().m_61124_(LIT, Boolean.FALSE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is listed again because this override replaces the parent's registration and the
        // parent constructor sets FACING.
        builder.m_61104_(FACING, LIT);
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The direction is ignored, so either condition gives 15 toward every side.
        if (state.m_61143_(LIT)) {
            return 15;
        }
        if (level.m_7702_(pos) instanceof WarehouseStockLinkerBlockEntity linker && linker.isActive()) {
            return 15;
        }
        return 0;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, block, fromPos, moving);
        // Neighbours are re-notified after every change not caused by another linker, so they read the current output.
        if (!(block instanceof WarehouseStockLinkerBlock)) {
            level.m_46672_(pos, this);
        }
    }
}
