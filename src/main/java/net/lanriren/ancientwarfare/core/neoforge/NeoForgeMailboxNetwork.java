/*
 * Carries mailbox settings and mailbox lists over one channel. On the client, the adapter sends
 * either a config change or an empty list request to the server. The server handler checks that
 * the target is a mailbox the sender may still use. It then applies one of six actions and
 * re-registers the box in the level's `MailboxData`. The list packet travels both ways: an empty
 * client list asks the server, which replies to that player alone with formatted entries.
 * `register` must run before any packet is sent.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.lanriren.ancientwarfare.core.common.platform.PlatformMailboxNetwork;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;
import net.lanriren.ancientwarfare.core.tile.MailboxData;

public final class NeoForgeMailboxNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both directions accept only the exact version string "1", so both sides must run the same
     * protocol constant.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ancientwarfare", "mailbox"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    private NeoForgeMailboxNetwork() {
    }

    /**
     * Discriminators 0 and 1 identify the two packet types and must match on both sides.
     */
    public static void register() {
        CHANNEL.messageBuilder(MailboxConfigPacket.class, 0)
                .encoder(MailboxConfigPacket::encode).decoder(MailboxConfigPacket::decode)
                .consumerMainThread(MailboxConfigPacket::handle).add();
        CHANNEL.messageBuilder(MailboxListPacket.class, 1)
                .encoder(MailboxListPacket::encode).decoder(MailboxListPacket::decode)
                .consumerMainThread(MailboxListPacket::handle).add();
    }

    public static PlatformMailboxNetwork platformAdapter() {
        return new PlatformMailboxNetwork() {
            @Override
            public void sendConfig(BlockPos pos, int action, String value, boolean booleanValue) {
                // A null value is sent as "", so the encoder always has a string to write.
                CHANNEL.sendToServer(new MailboxConfigPacket(pos, action, value == null ? "" : value, booleanValue));
            }

            @Override
            public void requestList(BlockPos pos) {
                // An empty entry list is what the server handler treats as a request.
                CHANNEL.sendToServer(new MailboxListPacket(pos, List.of()));
            }
        };
    }

    /**
     * Actions 0 and 1 use `value`, actions 2 and 3 use `flag`, and actions 4 and 5 use both.
     */
    private record MailboxConfigPacket(BlockPos pos, int action, String value, boolean flag) {
        private static void encode(MailboxConfigPacket packet, FriendlyByteBuf buffer) {
            // `decode` reads the fields back in this same order, and its length bound of 128
            // matches the one here.
            buffer.m_130064_(packet.pos);
            buffer.m_130130_(packet.action);
            buffer.m_130072_(packet.value, 128);
            buffer.writeBoolean(packet.flag);
        }

        private static MailboxConfigPacket decode(FriendlyByteBuf buffer) {
            return new MailboxConfigPacket(buffer.m_130135_(), buffer.m_130242_(),
                    buffer.m_130136_(128), buffer.readBoolean());
        }

        private static void handle(MailboxConfigPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // Packets with no sending player are ignored.
                if (player == null) return;
                BlockEntity blockEntity = player.m_9236_().m_7702_(packet.pos);
                // The packet is dropped silently unless the position holds a mailbox that passes
                // `stillValid` for the sender.
                if (!(blockEntity instanceof MailboxBlockEntity box) || !box.stillValid(player)) return;
                // The owner comes from the sender's own profile, never from packet data.
                String owner = player.m_36316_().getName();
                MailboxData data = MailboxData.get(player.m_284548_());
                switch (packet.action) {
                    case 0 -> box.setMailboxName(packet.value);
                    case 1 -> box.setTargetName(packet.value);
                    case 2 -> box.setPrivateBox(packet.flag);
                    case 3 -> box.setAutoExport(packet.flag);
                    case 4 -> data.addName(owner, packet.flag, packet.value);
                    case 5 -> data.removeName(owner, packet.flag, packet.value);
                    // An unknown action code returns before the registration and the `m_6596_`
                    // call below.
                    default -> {
                        return;
                    }
                }
                // Reached after any of actions 0 to 5, so the box is re-registered even when only
                // the shared name lists changed.
                data.register(box);
                box.m_6596_();
            });
            context.setPacketHandled(true);
        }
    }

    private record MailboxListPacket(BlockPos pos, List<String> entries) {
        private static void encode(MailboxListPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130064_(packet.pos);
            // Caps a list at 256 entries. For example, 300 entries write a count of 256 followed
            // by the first 256 strings.
            int count = Math.min(256, packet.entries.size());
            buffer.m_130130_(count);
            packet.entries.stream().limit(count).forEach(entry -> buffer.m_130072_(entry, 256));
        }

        private static MailboxListPacket decode(FriendlyByteBuf buffer) {
            BlockPos pos = buffer.m_130135_();
            // The decoded count is clamped to the same limit of 256.
            int count = Math.min(256, buffer.m_130242_());
            List<String> entries = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                entries.add(buffer.m_130136_(256));
            }
            return new MailboxListPacket(pos, entries);
        }

        // An empty list from a client is a request; the server answers with the known mailboxes.
        private static void handle(MailboxListPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // Server side: only an empty list from the sender triggers a reply. A non-empty
                // list from a client is ignored.
                if (player != null && packet.entries.isEmpty()) {
                    List<String> entries = MailboxData.get(player.m_284548_()).knownMailboxes().stream()
                            .map(info -> info.name() + " @ " + info.pos().m_123344_()).toList();
                    // The reply goes only to the requester and echoes the requested position.
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MailboxListPacket(packet.pos, entries));
                } else if (player == null) {
                    // With no sender, the packet arrived on the client. The nested supplier means
                    // `NeoForgeMailboxClient` is only touched when running on the client.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NeoForgeMailboxClient.receiveMailboxList(packet.entries));
                }
            });
            context.setPacketHandled(true);
        }
    }
}
