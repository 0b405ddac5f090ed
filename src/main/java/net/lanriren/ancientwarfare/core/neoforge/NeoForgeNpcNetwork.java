/*
 * Sends NPC edits from the client to the server over its own channel. The client adapter sends a
 * skin change or a bard track list. The server handler finds the entity by id in the sender's
 * level and checks its type and `hasCommandPermission` for the sender. Only then does it apply the
 * change on the main thread; otherwise the packet is dropped silently. `register` must run first
 * so both ids are known.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.platform.PlatformNpcNetwork;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;

public final class NeoForgeNpcNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * A peer must report exactly "1" for this channel in either direction.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ancientwarfare", "npc"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    private NeoForgeNpcNetwork() {
    }

    /**
     * Ids 0 and 1 must be registered identically on client and server.
     */
    public static void register() {
        CHANNEL.messageBuilder(SetSkinPacket.class, 0)
                .encoder(SetSkinPacket::encode)
                .decoder(SetSkinPacket::decode)
                .consumerMainThread(SetSkinPacket::handle)
                .add();
        CHANNEL.messageBuilder(SetBardTracksPacket.class, 1)
                .encoder(SetBardTracksPacket::encode)
                .decoder(SetBardTracksPacket::decode)
                .consumerMainThread(SetBardTracksPacket::handle)
                .add();
    }

    public static PlatformNpcNetwork platformAdapter() {
        return new PlatformNpcNetwork() {
            @Override
            public void setSkin(int entityId, String skinName, boolean alexModel) {
                // A null skin name is sent as "", so the encoder always has a string to write.
                CHANNEL.sendToServer(new SetSkinPacket(entityId, skinName == null ? "" : skinName, alexModel));
            }

            @Override
            public void setBardTracks(int entityId, List<BardTrack> tracks) {
                // A null track list is sent as empty. Otherwise `List.copyOf` takes a snapshot,
                // which rejects null elements.
                CHANNEL.sendToServer(new SetBardTracksPacket(entityId, tracks == null ? List.of() : List.copyOf(tracks)));
            }
        };
    }

    private record SetSkinPacket(int entityId, String skinName, boolean alexModel) {
        private static void encode(SetSkinPacket packet, FriendlyByteBuf buffer) {
            // `decode` reads the id, name and flag in this order, with the same bound of 128 on
            // the name.
            buffer.m_130130_(packet.entityId);
            buffer.m_130072_(packet.skinName, 128);
            buffer.writeBoolean(packet.alexModel);
        }

        private static SetSkinPacket decode(FriendlyByteBuf buffer) {
            return new SetSkinPacket(buffer.m_130242_(), buffer.m_130136_(128), buffer.readBoolean());
        }

        private static void handle(SetSkinPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // An unknown id gives no `PlayerOwnedNpcEntity`, so the check below fails and
                // nothing changes.
                Entity entity = player.m_9236_().m_6815_(packet.entityId);
                if (entity instanceof PlayerOwnedNpcEntity npc && npc.hasCommandPermission(player)) {
                    npc.setSkinName(packet.skinName);
                    npc.setAlexModel(packet.alexModel);
                }
            });
            context.setPacketHandled(true);
        }
    }

    private record SetBardTracksPacket(int entityId, List<BardTrack> tracks) {
        private static void encode(SetBardTracksPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.entityId);
            // Caps the list at 32 tracks. For example, 40 tracks write a count of 32, and only the
            // first 32 are serialized.
            buffer.m_130130_(Math.min(32, packet.tracks.size()));
            // `BardTrack.fromNetwork` in `decode` must read exactly what `toNetwork` writes, or
            // later tracks are misread.
            packet.tracks.stream().limit(32).forEach(track -> track.toNetwork(buffer));
        }

        private static SetBardTracksPacket decode(FriendlyByteBuf buffer) {
            int entityId = buffer.m_130242_();
            // The decoded count is clamped to 32 as well.
            int count = Math.min(32, buffer.m_130242_());
            List<BardTrack> tracks = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                tracks.add(BardTrack.fromNetwork(buffer));
            }
            return new SetBardTracksPacket(entityId, tracks);
        }

        private static void handle(SetBardTracksPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                Entity entity = player.m_9236_().m_6815_(packet.entityId);
                // The target must be a bard that the sender has command permission over; otherwise
                // the tracks are discarded.
                if (entity instanceof BardNpcEntity bard && bard.hasCommandPermission(player)) {
                    bard.setBardTracks(packet.tracks);
                }
            });
            context.setPacketHandled(true);
        }
    }
}
