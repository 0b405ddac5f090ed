// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

// Bone meal on short grass turns it into tall grass.
public class TallGrassBlock extends Block implements BonemealableBlock {
  public TallGrassBlock(Properties properties) {
    super(properties);
  }

  @Override
  public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
    return level.m_8055_(pos.m_7494_()).m_60795_();
  }

  @Override
  public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
    return true;
  }

  @Override
  public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
    level.m_7731_(pos, Blocks.f_50359_.m_49966_(), 2);
  }
}
