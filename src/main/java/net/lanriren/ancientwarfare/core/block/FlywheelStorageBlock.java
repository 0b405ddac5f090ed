package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;
import net.lanriren.ancientwarfare.core.tile.FlywheelStorageBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Flywheel storage of one tier. Only blocks of the same tier join one stack; the controller
 * above does all the ticking.
 */
public class FlywheelStorageBlock extends BaseEntityBlock {
    private final TorqueTier tier;

    public FlywheelStorageBlock(BlockBehaviour.Properties properties, TorqueTier tier) {
        super(properties);
        this.tier = tier;
    }

    public TorqueTier getTier() {
        return tier;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FlywheelStorageBlockEntity(pos, state);
    }
}
