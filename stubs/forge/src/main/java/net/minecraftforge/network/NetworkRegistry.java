// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
  // Client and server share one process, so both sides always run the same protocol.
  public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
      Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
    return new SimpleChannel(name);
  }
}
