// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.network;

import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
  // Writes the extra data of the last screen opened, for the client side to build its menu from.
  static Consumer<FriendlyByteBuf> lastExtraData = buffer -> {};

  public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
    return new ClientboundAddEntityPacket(entity);
  }

  public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
    lastExtraData = extraDataWriter;
    player.m_5893_(provider);
  }

  public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
    openScreen(player, provider, buffer -> buffer.m_130064_(pos));
  }
}
