// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
  public static class Context {
    private final ServerPlayer sender;

    public Context(ServerPlayer sender) { this.sender = sender; }

    // The player who sent a message to the server; null on the client side.
    public ServerPlayer getSender() { return sender; }

    // The stand-in handles messages on the calling thread, so work runs at once.
    public CompletableFuture<Void> enqueueWork(Runnable work) {
      work.run();
      return CompletableFuture.completedFuture(null);
    }

    public void setPacketHandled(boolean handled) {}
  }
}
