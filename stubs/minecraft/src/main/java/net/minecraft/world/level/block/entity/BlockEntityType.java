// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Block entities are made by their blocks, so a type only needs to be told apart from other types. */
public class BlockEntityType<T extends BlockEntity> {
  public static final BlockEntityType<ChestBlockEntity> f_58918_ = new BlockEntityType<>();

  @FunctionalInterface
  public interface BlockEntitySupplier<T extends BlockEntity> {
    T m_155267_(BlockPos pos, BlockState state);
  }

  public static final class Builder<T extends BlockEntity> {
    public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
      return new Builder<>();
    }

    /** The data-fixer type is not used by the stand-in. */
    public BlockEntityType<T> m_58966_(Object dataType) {
      return new BlockEntityType<>();
    }
  }
}
