// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// Providers are asked in registration order; the first non-null answer wins.
public final class BlockApiLookup<A, C> {
  private final List<BlockApiProvider<A, C>> providers = new ArrayList<>();

  public A find(Level world, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
    for (BlockApiProvider<A, C> provider : providers) {
      A api = provider.find(world, pos, state, blockEntity, context);
      if (api != null) return api;
    }
    return null;
  }

  public void registerFallback(BlockApiProvider<A, C> provider) { providers.add(provider); }

  @FunctionalInterface
  public interface BlockApiProvider<A, C> {
    A find(Level world, BlockPos pos, BlockState state, BlockEntity blockEntity, C context);
  }
}
