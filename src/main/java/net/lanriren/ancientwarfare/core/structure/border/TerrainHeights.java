package net.lanriren.ancientwarfare.core.structure.border;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.lanriren.ancientwarfare.core.structure.NaturalGenerationContext;

/**
 * Shared helpers for terrain height sampling and for choosing the top and filler blocks of a column.
 */
public final class TerrainHeights {

    private TerrainHeights() {}

    /** Scans downward from WORLD_SURFACE - 1. */
    public static int getTargetY(ServerLevel world, int x, int z, boolean skipWater) {
        int surfaceY = world.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        return getTargetY(world, x, z, skipWater, surfaceY);
    }

    public static int getTargetY(ServerLevel world, int x, int z, boolean skipWater, int startAtY) {
        int minY = world.m_141937_();
        // Arithmetic shift floors toward negative infinity, so x = -1 maps to chunk -1, not 0.
        ChunkPos cp = new ChunkPos(x >> 4, z >> 4);
        NaturalGenerationContext.markChunk(cp);
        // Clamp the start below the build height, so a caller passing a Y above the world still
        // starts at the top buildable block.
        int y = Math.min(startAtY, world.m_151558_() - 1);
        while (y >= minY) {
            BlockState bs = world.m_8055_(new BlockPos(x, y, z));
            // Water is tested before the skippable check, so a block that counts as water never
            // falls through to the floor test.
            if (TerrainHeights.isWater(bs)) {
                // With skipWater the scan continues through water to the bed underneath; without
                // it the water's own Y is returned.
                if (!skipWater) return y;
            } else if (bs.m_60713_(Blocks.f_49991_) || !isSkippable(bs)) {
                return y;
            }
            y--;
        }
        // Sentinel one below the minimum build height, meaning no floor was found in this column.
        return minY - 1;
    }

    public static int motionBlockingNoLeavesY(ServerLevel world, int x, int z) {
        ChunkPos cp = new ChunkPos(x >> 4, z >> 4);
        NaturalGenerationContext.markChunk(cp);
        // The heightmap gives the first free Y above the top block, so subtracting 1 yields the
        // top block itself.
        return world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }

    /**
     * Blocks that shouldn't count as a solid floor when scanning a column, checked by tag
     * and by a list of individual blocks.
     */
    public static boolean isSkippable(BlockState state) {
        // Air is the cheap fast-path.
        if (state.m_60795_()) return true;
        if (state.m_204336_(BlockTags.f_13106_)) return true;
        if (state.m_204336_(BlockTags.f_13035_)) return true;
        if (state.m_204336_(BlockTags.f_13041_)) return true;
        if (state.m_204336_(BlockTags.f_278394_)) return true;
        if (state.m_60713_(Blocks.f_50125_)) return true;
        if (state.m_60713_(Blocks.f_152543_)) return true;
        if (state.m_60713_(Blocks.f_50191_)) return true;
        if (state.m_60713_(Blocks.f_152475_)) return true;
        if (state.m_60713_(Blocks.f_50036_)) return true;
        if (state.m_60713_(Blocks.f_50034_)) return true;
        if (state.m_60713_(Blocks.f_50359_)) return true;
        if (state.m_60713_(Blocks.f_50035_)) return true;
        if (state.m_60713_(Blocks.f_50360_)) return true;
        if (state.m_60713_(Blocks.f_50072_)) return true;
        if (state.m_60713_(Blocks.f_50073_)) return true;
        if (state.m_60713_(Blocks.f_50130_)) return true;
        if (state.m_60713_(Blocks.f_50571_)) return true;
        if (state.m_60713_(Blocks.f_50570_)) return true;
        if (state.m_60713_(Blocks.f_50575_)) return true;
        if (state.m_60713_(Blocks.f_50576_)) return true;
        if (state.m_60713_(Blocks.f_50037_)) return true;
        if (state.m_60713_(Blocks.f_50038_)) return true;
        return false;
    }

    public static boolean isWater(BlockState state) {
        if (state.m_60819_().m_205070_(FluidTags.f_13131_)) return true;
        // a few individual blocks are treated as water as well
        return state.m_60713_(Blocks.f_50126_)
            || state.m_60713_(Blocks.f_50449_)
            || state.m_60713_(Blocks.f_50354_)
            || state.m_60713_(Blocks.f_50568_);
    }

    /**
     * Samples up to 8 blocks downward from the given Y and returns the top block to place
     * and the filler block to place beneath it.
     */
    public static BlockState[] sampleTopAndFiller(ServerLevel world, int x, int z, int y) {
        int minY = world.m_141937_();
        // Walk down until we hit solid ground
        BlockState top = Blocks.f_50016_.m_49966_();
        int topY = y;
        // Checks y down to y - 8 inclusive, clamped at minY; for y = 70 that is 70 through 62.
        for (int yy = Math.max(y, minY); yy >= Math.max(minY, y - 8); yy--) {
            BlockState s = world.m_8055_(new BlockPos(x, yy, z));
            if (s.m_60795_()) continue;
            // Anything holding a fluid, waterlogged blocks included, is never taken as the top.
            if (!s.m_60819_().m_76178_()) continue;
            if (isSkippable(s)) continue;
            top = s;
            topY = yy;
            break;
        }
        // the block below the surface found above
        BlockState filler = world.m_8055_(new BlockPos(x, Math.max(minY, topY - 1), z));
        // keep the surface if it is one of the listed blocks, otherwise use a grass block
        BlockState chosen;
        if (top.m_204336_(BlockTags.f_144274_)
            || top.m_204336_(BlockTags.f_13029_)
            || top.m_60713_(Blocks.f_49994_)
            || top.m_60713_(Blocks.f_50129_)
            || top.m_204336_(BlockTags.f_198156_)
            || top.m_60713_(Blocks.f_50127_)
            || top.m_60713_(Blocks.f_152544_)
            || top.m_60713_(Blocks.f_220864_)
            || top.m_60713_(Blocks.f_50195_)
            || top.m_204336_(BlockTags.f_13061_)) {
            chosen = top;
        } else {
            chosen = Blocks.f_50440_.m_49966_();
        }
        // filler: the top itself, the block below, or dirt as the default
        BlockState fillerChosen;
        if (chosen.m_204336_(BlockTags.f_13029_) || chosen.m_60713_(Blocks.f_49993_)) {
            fillerChosen = chosen;
        } else if (filler.m_204336_(BlockTags.f_13029_)
                   || filler.m_204336_(BlockTags.f_144274_)
                   || filler.m_204336_(BlockTags.f_13061_)
                   || filler.m_60713_(Blocks.f_49994_)
                   || filler.m_60713_(Blocks.f_50129_)) {
            fillerChosen = filler;
        } else if (chosen.m_204336_(BlockTags.f_144274_)
                   && !chosen.m_60713_(Blocks.f_50440_)
                   && !chosen.m_60713_(Blocks.f_50195_)
                   && !chosen.m_60713_(Blocks.f_50599_)) {
            fillerChosen = chosen;
        } else {
            fillerChosen = Blocks.f_50493_.m_49966_();
        }
        return new BlockState[] { chosen, fillerChosen };
    }
}
