// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike Minecraft, where this bush extends BushBlock, grows on random ticks, hurts entities
 * inside it and drops berries when used, this stub grows only by bone meal.
 */
public class SweetBerryBushBlock extends Block implements BonemealableBlock {
  public static final IntegerProperty f_57244_ = IntegerProperty.m_61631_("age", 0, 3);

  public SweetBerryBushBlock(Properties properties) {
    super(properties);
    m_49959_(m_49966_().m_61124_(f_57244_, 0));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    super.m_7926_(builder);
    builder.m_61104_(f_57244_);
  }

  // Bushes grow on dirt and farmland only.
  @Override
  public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
    BlockState below = level.m_8055_(pos.m_7495_());
    return below.m_204336_(BlockTags.f_144274_) || below.m_60713_(Blocks.f_50093_);
  }

  @Override
  public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
    return state.m_61143_(f_57244_) < 3;
  }

  @Override
  public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
    return true;
  }

  @Override
  public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
    level.m_7731_(pos, state.m_61124_(f_57244_, Math.min(3, state.m_61143_(f_57244_) + 1)), 2);
  }
}
