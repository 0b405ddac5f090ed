// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class RegisterEvent extends Event {
  final Registry<?> registry;

  public RegisterEvent(Registry<?> registry) { this.registry = registry; }

  // Posts one event for each registry that a DeferredRegister fills: blocks, then items, then the
  // others in the order their DeferredRegisters were created.
  public static void postAll(IEventBus bus) {
    List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.f_256975_, BuiltInRegistries.f_257033_));
    DeferredRegister.TARGETS.stream().filter(r -> !order.contains(r)).forEach(order::add);
    order.forEach(r -> bus.post(new RegisterEvent(r)));
  }
}
