// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

@FunctionalInterface
public interface UseBlockCallback {
  // The first result other than PASS wins.
  Event<UseBlockCallback> EVENT = new Event<>(listeners -> (player, world, hand, hit) -> {
    for (UseBlockCallback listener : listeners) {
      InteractionResult result = listener.interact(player, world, hand, hit);
      if (result != InteractionResult.PASS) return result;
    }
    return InteractionResult.PASS;
  });

  InteractionResult interact(Player player, Level world, InteractionHand hand, BlockHitResult hitResult);
}
