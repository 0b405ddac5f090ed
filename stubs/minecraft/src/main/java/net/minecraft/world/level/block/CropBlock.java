// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

public class CropBlock extends Block implements BonemealableBlock {
  public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

  private final Supplier<Item> seed;
  private final Supplier<Item> produce;

  /** The stand-in's crops: without loot tables they drop their seed, and their produce once grown. */
  public CropBlock(Properties properties, Supplier<Item> seed, Supplier<Item> produce) {
    super(properties);
    this.seed = seed;
    this.produce = produce;
    m_49959_(m_49966_().m_61124_(f_52244_, 0));
  }

  /**
   * Counts are fixed here: one seed stack, plus one produce stack once grown, so grown carrots,
   * whose seed and produce are the same item, give two one-item stacks; vanilla's loot tables roll
   * random counts and honour Fortune.
   */
  @Override
  public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
    List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(seed.get())));
    if (m_52307_(state)) drops.add(new ItemStack(produce.get()));
    drops.removeIf(ItemStack::m_41619_);
    return drops;
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    super.m_7926_(builder);
    builder.m_61104_(f_52244_);
  }

  // Crops grow on farmland only.
  @Override
  public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
    return level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50093_);
  }

  public boolean m_52307_(BlockState state) {
    return state.m_61143_(f_52244_) >= 7;
  }

  @Override
  public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
    return state.m_61143_(f_52244_) < 7;
  }

  @Override
  public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
    return true;
  }

  @Override
  public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
    level.m_7731_(pos, state.m_61124_(f_52244_, Math.min(7, state.m_61143_(f_52244_) + 2 + random.m_188503_(4))), 2);
  }
}
