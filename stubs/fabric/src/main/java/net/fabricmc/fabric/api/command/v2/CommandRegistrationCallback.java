// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;

@FunctionalInterface
public interface CommandRegistrationCallback {
  Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) -> {
    for (CommandRegistrationCallback listener : listeners) listener.register(dispatcher, registryAccess, environment);
  });

  // The build context and the environment are not modelled here: callers get what the start passes.
  void register(CommandDispatcher<CommandSourceStack> dispatcher, Object registryAccess, Object environment);
}
