package net.lanriren.ancientwarfare.core.structure.border;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rules for blending a structure's edge into the terrain around it.
 */
public final class SmoothingMatrixBuilder {

    private SmoothingMatrixBuilder() {}

    /**
     * True for plain ground blocks (dirt, sand, stone, terracotta, gravel, clay, mud) without a
     * fluid or block entity, which may be reused as the top of a blended foundation column.
     */
    public static boolean isStructureBorderWhitelisted(BlockState edge) {
        return !edge.m_155947_()
                && edge.m_60819_().m_76178_()
                && (edge.m_204336_(BlockTags.f_144274_)
                || edge.m_204336_(BlockTags.f_13029_)
                || edge.m_204336_(BlockTags.f_13061_)
                || edge.m_204336_(BlockTags.f_198156_)
                || edge.m_60713_(Blocks.f_49994_)
                || edge.m_60713_(Blocks.f_50129_)
                || edge.m_60713_(Blocks.f_220864_));
    }
}
