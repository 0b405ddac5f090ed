// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SkullBlock extends Block {
  public static final IntegerProperty f_56314_ = IntegerProperty.m_61631_("rotation", 0, 15);

  public SkullBlock(Properties properties) {
    super(properties);
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(f_56314_);
  }

  public interface Type {
  }

  public enum Types implements Type {
    PLAYER
  }
}
