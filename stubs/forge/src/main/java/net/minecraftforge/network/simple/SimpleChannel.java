// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

// Client and server share one process: a sent message is encoded, decoded and handled at once.
public class SimpleChannel {
  // The player whose client talks to this process's server; the integrated server sets it.
  public static ServerPlayer localPlayer;

  private final ResourceLocation name;
  private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

  public SimpleChannel(ResourceLocation name) { this.name = name; }

  public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) { return new MessageBuilder<>(type, id); }

  public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
    return new MessageBuilder<>(type, id);
  }

  public <M> void sendToServer(M message) { deliver(message, localPlayer); }

  // Only the local player's client is in this process; a message for another player goes nowhere.
  public <M> void send(PacketDistributor.PacketTarget target, M message) {
    if (target.receiver != null && target.receiver == localPlayer) deliver(message, null);
  }

  @SuppressWarnings("unchecked")
  private <M> void deliver(M message, ServerPlayer sender) {
    MessageBuilder<M> builder = (MessageBuilder<M>) messages.get(message.getClass());
    if (builder == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
    FriendlyByteBuf buffer = new FriendlyByteBuf();
    builder.encoder.accept(message, buffer);
    M decoded = builder.decoder.apply(buffer);
    NetworkEvent.Context context = new NetworkEvent.Context(sender);
    builder.consumer.accept(decoded, () -> context);
  }

  public class MessageBuilder<M> {
    private final Class<M> type;
    private BiConsumer<M, FriendlyByteBuf> encoder;
    private Function<FriendlyByteBuf, M> decoder;
    private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

    MessageBuilder(Class<M> type, int id) { this.type = type; }

    public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
      this.encoder = encoder;
      return this;
    }

    public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
      this.decoder = decoder;
      return this;
    }

    public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
      this.consumer = consumer;
      return this;
    }

    public void add() { messages.put(type, this); }
  }
}
