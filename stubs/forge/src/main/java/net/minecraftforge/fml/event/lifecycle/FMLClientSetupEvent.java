// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
  // Runs the work at once, on the posting thread.
  public CompletableFuture<Void> enqueueWork(Runnable work) {
    work.run();
    return CompletableFuture.completedFuture(null);
  }
}
