// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WalkNodeEvaluator extends NodeEvaluator {
  @Override
  public BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob mob) {
    return m_77604_(level, new BlockPos.MutableBlockPos(x, y, z));
  }

  /** Open air above solid ground is walkable; water and solid blocks are told apart. */
  public static BlockPathTypes m_77604_(BlockGetter level, BlockPos.MutableBlockPos pos) {
    BlockState state = level.m_8055_(pos);
    if (!state.m_60819_().m_76178_()) return BlockPathTypes.WATER;
    if (m_77622_(state)) return BlockPathTypes.LAVA;
    if (!state.m_60812_(level, pos).m_83281_()) return BlockPathTypes.BLOCKED;
    BlockPos below = pos.m_7495_();
    BlockState ground = level.m_8055_(below);
    if (!ground.m_60819_().m_76178_()) return BlockPathTypes.WATER_BORDER;
    return ground.m_60812_(level, below).m_83281_() ? BlockPathTypes.OPEN : BlockPathTypes.WALKABLE;
  }

  /** Height of the floor under the position: the top of the collision shape below. */
  public static double m_77611_(BlockGetter level, BlockPos pos) {
    BlockPos below = pos.m_7495_();
    VoxelShape shape = level.m_8055_(below).m_60812_(level, below);
    return below.m_123342_() + (shape.m_83281_() ? 0.0D : shape.m_83297_(net.minecraft.core.Direction.Axis.Y));
  }

  public static boolean m_77622_(BlockState state) {
    return state.m_60713_(Blocks.f_49991_) || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)
        || state.m_60713_(Blocks.f_50450_);
  }
}
