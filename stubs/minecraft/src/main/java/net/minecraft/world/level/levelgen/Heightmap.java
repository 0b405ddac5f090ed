// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
  public enum Types {
    WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING_NO_LEAVES;

    /** Whether a block counts as the top of a column for this map. */
    public boolean matches(BlockState state) {
      return switch (this) {
        case WORLD_SURFACE -> !state.m_60795_();
        case OCEAN_FLOOR -> !state.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83281_();
        case MOTION_BLOCKING_NO_LEAVES -> (!state.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83281_() || !state.m_60819_().m_76178_())
            && !state.m_204336_(BlockTags.f_13035_);
      };
    }
  }
}
