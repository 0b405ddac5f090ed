// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
  // The server-side player of this process's client; the integrated server sets it.
  public static ServerPlayer localPlayer;
  private static final Map<ResourceLocation, PlayChannelHandler> RECEIVERS = new HashMap<>();

  public static boolean registerGlobalReceiver(ResourceLocation channel, PlayChannelHandler handler) {
    return RECEIVERS.putIfAbsent(channel, handler) == null;
  }

  public static void send(ResourceLocation channel, FriendlyByteBuf buf) {
    if (localPlayer == null) throw new IllegalStateException("Not connected to a server");
    ServerPlayNetworking.receive(localPlayer, channel, buf);
  }

  // A packet from the server; packets on channels without a receiver are dropped.
  public static void receive(ResourceLocation channel, FriendlyByteBuf buf) {
    PlayChannelHandler handler = RECEIVERS.get(channel);
    if (handler != null) handler.receive(Minecraft.m_91087_(), null, buf, null);
  }

  @FunctionalInterface
  public interface PlayChannelHandler {
    void receive(Minecraft client, ClientPacketListener handler, FriendlyByteBuf buf, PacketSender responseSender);
  }
}
