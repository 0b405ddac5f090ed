// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// Client and server share one process: a packet reaches the other side's receiver at once, as written bytes.
public final class ServerPlayNetworking {
  private static final Map<ResourceLocation, PlayChannelHandler> RECEIVERS = new HashMap<>();

  public static boolean registerGlobalReceiver(ResourceLocation channel, PlayChannelHandler handler) {
    return RECEIVERS.putIfAbsent(channel, handler) == null;
  }

  // Only the player of this process's client has a client to receive it.
  public static void send(ServerPlayer player, ResourceLocation channel, FriendlyByteBuf buf) {
    if (player == ClientPlayNetworking.localPlayer) ClientPlayNetworking.receive(channel, buf);
  }

  // A packet from the client of the given player; packets on channels without a receiver are dropped.
  public static void receive(ServerPlayer player, ResourceLocation channel, FriendlyByteBuf buf) {
    PlayChannelHandler handler = RECEIVERS.get(channel);
    if (handler != null) handler.receive(player.m_284548_().m_7654_(), player, null, buf, null);
  }

  @FunctionalInterface
  public interface PlayChannelHandler {
    // The connection handler is not modelled here and is null.
    void receive(MinecraftServer server, ServerPlayer player, Object handler, FriendlyByteBuf buf, PacketSender responseSender);
  }
}
