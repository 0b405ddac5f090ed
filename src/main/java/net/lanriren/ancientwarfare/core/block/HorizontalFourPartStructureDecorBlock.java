package net.lanriren.ancientwarfare.core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Four-part decor block lying flat: bit 1 of PART steps away from the placer instead of up.
 */
public class HorizontalFourPartStructureDecorBlock extends FourPartStructureDecorBlock {
    public HorizontalFourPartStructureDecorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected BlockPos offset(Direction facing, int part) {
        return BlockPos.f_121853_.m_5484_(facing.m_122427_(), part & 1).m_5484_(facing.m_122424_(), part >> 1);
    }
}
