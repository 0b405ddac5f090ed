// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
  <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> function);

  static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
    return new ContainerLevelAccess() {
      @Override
      public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> function) {
        return Optional.ofNullable(function.apply(level, pos));
      }
    };
  }
}
