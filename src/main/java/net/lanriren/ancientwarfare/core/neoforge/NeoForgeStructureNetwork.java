/*
 * Defines the mod's structure network channel and every message sent on it. Client requests save
 * or manage scanner templates, push advanced spawner settings, and ask for drafting previews and
 * loot info. Server replies carry preview chunks, loot info lines and territory protection
 * snapshots. platformAdapter gives the client a PlatformStructureNetwork whose methods wrap their
 * arguments in the matching record and send it to the server. Each record's encode, decode and
 * handle are wired up in register, and decode must read fields in the order and with the limits
 * encode writes them. Handlers queue their work with enqueueWork, and server handlers drop
 * requests whose sender or open menu does not match.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.lanriren.ancientwarfare.core.client.LootContainerInfo;
import net.lanriren.ancientwarfare.core.client.ClientTerritoryProtection;
import net.lanriren.ancientwarfare.core.common.platform.PlatformStructureNetwork;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.common.structure.DraftingPreviewData;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.menu.AdvancedSpawnerMenu;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.menu.LootChestPlacerMenu;
import net.lanriren.ancientwarfare.core.menu.StructureScannerMenu;
import net.lanriren.ancientwarfare.core.structure.LootInfoAccess;
import net.lanriren.ancientwarfare.core.structure.PlayerStructureTemplateData;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;

public final class NeoForgeStructureNetwork {
    /**
     * Both acceptance predicates compare with equals, so a remote side is accepted only when its
     * channel reports exactly this string. Changing the value cuts off peers that keep the old
     * one.
     */
    private static final String PROTOCOL_VERSION = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ancientwarfare", "structure"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    // Kept in its own class so that the client's Minecraft is only loaded where a reply arrives.
    private static final class ClientAccess {
        static Player currentPlayer() {
            return Minecraft.m_91087_().f_91074_;
        }
    }

    private NeoForgeStructureNetwork() {
    }

    /**
     * The ids 0 to 8 identify each record on the wire, so each id must map to the same class on
     * client and server. Reordering or reusing an id makes one side decode the other's bytes as
     * the wrong record.
     */
    public static void register() {
        CHANNEL.messageBuilder(SaveScanPacket.class, 0)
                .encoder(SaveScanPacket::encode)
                .decoder(SaveScanPacket::decode)
                .consumerMainThread(SaveScanPacket::handle)
                .add();

        CHANNEL.messageBuilder(ManageTemplatePacket.class, 1)
                .encoder(ManageTemplatePacket::encode)
                .decoder(ManageTemplatePacket::decode)
                .consumerMainThread(ManageTemplatePacket::handle)
                .add();

        CHANNEL.messageBuilder(SetAdvancedSpawnerConfigPacket.class, 2)
                .encoder(SetAdvancedSpawnerConfigPacket::encode)
                .decoder(SetAdvancedSpawnerConfigPacket::decode)
                .consumerMainThread(SetAdvancedSpawnerConfigPacket::handle)
                .add();

        // From here on each message names a direction, which Forge checks against the side that
        // receives it.
        CHANNEL.messageBuilder(RequestDraftingPreviewPacket.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestDraftingPreviewPacket::encode)
                .decoder(RequestDraftingPreviewPacket::decode)
                .consumerMainThread(RequestDraftingPreviewPacket::handle)
                .add();

        CHANNEL.messageBuilder(DraftingPreviewPacket.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DraftingPreviewPacket::encode)
                .decoder(DraftingPreviewPacket::decode)
                .consumerMainThread(DraftingPreviewPacket::handle)
                .add();

        CHANNEL.messageBuilder(SaveLootSettingsPacket.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SaveLootSettingsPacket::encode)
                .decoder(SaveLootSettingsPacket::decode)
                .consumerMainThread(SaveLootSettingsPacket::handle)
                .add();

        CHANNEL.messageBuilder(RequestLootInfoPacket.class, 6, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestLootInfoPacket::encode)
                .decoder(RequestLootInfoPacket::decode)
                .consumerMainThread(RequestLootInfoPacket::handle)
                .add();

        CHANNEL.messageBuilder(LootInfoPacket.class, 7, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(LootInfoPacket::encode)
                .decoder(LootInfoPacket::decode)
                .consumerMainThread(LootInfoPacket::handle)
                .add();
        // The territory snapshot uses the encode and decode methods of
        // TerritoryProtectionRules.Snapshot, but it is handled by handleTerritoryProtection in
        // this class.
        CHANNEL.messageBuilder(TerritoryProtectionRules.Snapshot.class, 8, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(TerritoryProtectionRules.Snapshot::encode)
                .decoder(TerritoryProtectionRules.Snapshot::decode)
                .consumerMainThread(NeoForgeStructureNetwork::handleTerritoryProtection)
                .add();
    }

    public static void sendTerritoryProtection(ServerPlayer player) {
        // Builds the snapshot for this player and sends it to that player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), TerritoryProtectionRules.Snapshot.of(player));
    }

    private static void handleTerritoryProtection(TerritoryProtectionRules.Snapshot message,
            Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The client player is looked up inside the queued task, so the lookup runs on the main
        // thread. Recipient, dimension and bounds pass through untouched.
        context.enqueueWork(() -> ClientTerritoryProtection.accept(ClientAccess.currentPlayer(),
                message.recipient(), message.dimension(), message.bounds()));
        context.setPacketHandled(true);
    }

    public static PlatformStructureNetwork platformAdapter() {
        // Every method builds one record and sends it with sendToServer. No check happens here;
        // the server handlers below do the validation.
        return new PlatformStructureNetwork() {
            @Override
            public void saveScan(BlockPos scannerPos, String name) {
                // A null name is sent as the empty string so encode always has a string to write.
                CHANNEL.sendToServer(new SaveScanPacket(scannerPos, name == null ? "" : name));
            }

            @Override
            public void manageTemplate(BlockPos scannerPos, String name, boolean delete) {
                CHANNEL.sendToServer(new ManageTemplatePacket(scannerPos, name == null ? "" : name, delete));
            }

            @Override
            public void setAdvancedSpawnerConfig(BlockPos pos, AdvancedSpawnerConfig config) {
                CHANNEL.sendToServer(new SetAdvancedSpawnerConfigPacket(pos, config));
            }

            @Override
            public void requestDraftingPreview(int containerId, int templateIndex, int requestId) {
                CHANNEL.sendToServer(new RequestDraftingPreviewPacket(containerId, templateIndex, requestId));
            }

            @Override
            public void saveLootSettings(int containerId, ResourceLocation container, CompoundTag settings) {
                // The tag is flattened to its toString text, which must fit within the 8192 limit
                // passed to the encoder.
                CHANNEL.sendToServer(new SaveLootSettingsPacket(containerId, container, settings.toString()));
            }

            @Override
            public void requestLootInfo(BlockPos pos) {
                CHANNEL.sendToServer(new RequestLootInfoPacket(pos));
            }
        };
    }

    // Uses the main hand if it holds a scanner, otherwise the offhand.
    private static ItemStack scannerStack(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        // The offhand stack is returned without any check, so each caller still tests whether the
        // result is a scanner.
        return main.m_150930_(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER)) ? main : player.m_21206_();
    }

    /**
     * Asks the server to capture the region marked on the held scanner as a named template. The
     * position lets the server confirm the sender still has that scanner's menu open.
     */
    private record SaveScanPacket(BlockPos scannerPos, String templateName) {
        private static void encode(SaveScanPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130064_(packet.scannerPos);
            // This 48 limit must equal the one passed in decode; otherwise a name could be written
            // by one side and refused by the other.
            buffer.m_130072_(packet.templateName, 48);
        }

        private static SaveScanPacket decode(FriendlyByteBuf buffer) {
            return new SaveScanPacket(buffer.m_130135_(), buffer.m_130136_(48));
        }

        private static void handle(SaveScanPacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // The request is dropped without a reply unless the sender's open menu is a
                // StructureScannerMenu at the same position as the packet's.
                if (player == null || !(player.f_36096_ instanceof StructureScannerMenu menu) || !menu.pos().equals(packet.scannerPos)) {
                    return;
                }
                ItemStack stack = scannerStack(player);
                // Both the FirstPos and SecondPos entries must be on the scanner stack. If either
                // is missing, the player gets the incomplete message and nothing is captured.
                if (!stack.m_150930_(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER)) || !stack.m_41782_() || !stack.m_41783_().m_128441_("FirstPos") || !stack.m_41783_().m_128441_("SecondPos")) {
                    player.m_5661_(Component.m_237115_("message.ancientwarfare.structure_scan.incomplete"), false);
                    return;
                }
                BlockPos firstPos = BlockPos.m_122022_(stack.m_41783_().m_128454_("FirstPos"));
                BlockPos secondPos = BlockPos.m_122022_(stack.m_41783_().m_128454_("SecondPos"));
                // BuildOrigin is optional. Without it, the capture uses the position m_7494_
                // derives from the scanner position.
                BlockPos buildPos = stack.m_41783_().m_128441_("BuildOrigin") ? BlockPos.m_122022_(stack.m_41783_().m_128454_("BuildOrigin")) : packet.scannerPos.m_7494_();
                // The capture reads the player's level and stores the template in that level's
                // PlayerStructureTemplateData under the name from the packet.
                PlayerStructureTemplateData.CaptureResult result = PlayerStructureTemplateData.get(player.m_284548_()).capture(player.m_284548_(),
                        packet.templateName, firstPos, secondPos, buildPos);
                // The corner and origin entries are removed only on success, so a failed capture
                // leaves the marks in place for another try.
                if (result.success()) {
                    stack.m_41783_().m_128473_("FirstPos");
                    stack.m_41783_().m_128473_("SecondPos");
                    stack.m_41783_().m_128473_("BuildOrigin");
                }
                // The message key comes from the result, and the block count is its only argument,
                // whether or not the capture succeeded.
                player.m_5661_(Component.m_237110_(result.messageKey(), result.blockCount()), false);
            });
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Serves two actions from the scanner screen: with delete set it removes a saved template by
     * name; otherwise it clears the corner and origin marks stored on the scanner.
     */
    private record ManageTemplatePacket(BlockPos scannerPos, String templateName, boolean delete) {
        private static void encode(ManageTemplatePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130064_(packet.scannerPos);
            buffer.m_130072_(packet.templateName, 48);
            // The flag is written last and read last, so the field order is position, name, then
            // flag on both sides.
            buffer.writeBoolean(packet.delete);
        }

        private static ManageTemplatePacket decode(FriendlyByteBuf buffer) {
            return new ManageTemplatePacket(buffer.m_130135_(), buffer.m_130136_(48), buffer.readBoolean());
        }

        private static void handle(ManageTemplatePacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // This is the same menu and position check as in SaveScanPacket, and a mismatch is
                // silently ignored.
                if (player == null || !(player.f_36096_ instanceof StructureScannerMenu menu) || !menu.pos().equals(packet.scannerPos)) {
                    return;
                }
                ItemStack stack = scannerStack(player);
                // Only the item type is checked here; neither action needs corner marks on the
                // stack.
                if (!stack.m_150930_(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER))) {
                    return;
                }
                if (packet.delete) {
                    // The reply echoes the requested name whether or not a template under that
                    // name was found.
                    boolean deleted = PlayerStructureTemplateData.get(player.m_284548_()).remove(packet.templateName);
                    player.m_5661_(Component.m_237110_(deleted
                            ? "message.ancientwarfare.structure_scan.deleted"
                            : "message.ancientwarfare.structure_scan.not_found", packet.templateName), false);
                } else {
                    // Reset removes FirstPos, SecondPos and BuildOrigin from the stack's tag and
                    // always reports the reset message.
                    stack.m_41784_().m_128473_("FirstPos");
                    stack.m_41783_().m_128473_("SecondPos");
                    stack.m_41783_().m_128473_("BuildOrigin");
                    player.m_5661_(Component.m_237115_("message.ancientwarfare.structure_scan.reset"), false);
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Carries a complete AdvancedSpawnerConfig for the spawner at pos, so every field is sent with
     * each change.
     */
    private record SetAdvancedSpawnerConfigPacket(BlockPos pos, AdvancedSpawnerConfig config) {
        private static void encode(SetAdvancedSpawnerConfigPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130064_(packet.pos);
            // Field order is a contract with decode: three strings limited to 128, 64 and 2048,
            // then seven values through m_130130_, then spawnYOffset as a fixed four-byte int,
            // then five booleans. A new config field must be added at the same place on both
            // sides.
            buffer.m_130072_(packet.config.entityId(), 128);
            buffer.m_130072_(packet.config.factionName(), 64);
            buffer.m_130072_(packet.config.entityNbt(), 2048);
            buffer.m_130130_(packet.config.minToSpawn());
            buffer.m_130130_(packet.config.maxToSpawn());
            buffer.m_130130_(packet.config.spawnDelay());
            buffer.m_130130_(packet.config.playerRange());
            buffer.m_130130_(packet.config.mobRange());
            buffer.m_130130_(packet.config.spawnRange());
            buffer.m_130130_(packet.config.maxNearby());
            buffer.writeInt(packet.config.spawnYOffset());
            buffer.writeBoolean(packet.config.lightSensitive());
            buffer.writeBoolean(packet.config.redstoneSensitive());
            buffer.writeBoolean(packet.config.redstoneMode());
            buffer.writeBoolean(packet.config.transparent());
            buffer.writeBoolean(packet.config.debugMode());
        }

        private static SetAdvancedSpawnerConfigPacket decode(FriendlyByteBuf buffer) {
            BlockPos pos = buffer.m_130135_();
            // The values are read inline as constructor arguments, which Java evaluates left to
            // right, so the constructor's parameter order must match the write order in encode.
            AdvancedSpawnerConfig config = new AdvancedSpawnerConfig(
                    buffer.m_130136_(128), buffer.m_130136_(64), buffer.m_130136_(2048),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                    buffer.m_130242_(), buffer.readInt(), buffer.readBoolean(),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
            return new SetAdvancedSpawnerConfigPacket(pos, config);
        }

        private static void handle(SetAdvancedSpawnerConfigPacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // On top of the open-menu and position match, the sender must pass m_20310_(2).
                // Any failed check drops the packet silently.
                if (player == null || !player.m_20310_(2) || !(player.f_36096_ instanceof AdvancedSpawnerMenu menu) || !menu.getPos().equals(packet.pos)) {
                    return;
                }
                BlockEntity tile = player.m_9236_().m_7702_(packet.pos);
                // If the block at pos is no longer an AdvancedSpawnerBlockEntity, nothing is
                // applied and no message is sent.
                if (tile instanceof AdvancedSpawnerBlockEntity spawner) {
                    spawner.applyConfig(packet.config);
                    player.m_5661_(spawner.statusMessage(), true);
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    /**
     * A client's request for one template's preview from an open drafting station. All three ids
     * are echoed in every reply chunk.
     */
    private record RequestDraftingPreviewPacket(int containerId, int templateIndex, int requestId) {
        private static void encode(RequestDraftingPreviewPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.containerId);
            buffer.m_130130_(packet.templateIndex);
            buffer.m_130130_(packet.requestId);
        }

        private static RequestDraftingPreviewPacket decode(FriendlyByteBuf buffer) {
            // The byte count is checked before anything is read, which caps the three values at 15
            // bytes in total.
            if (buffer.readableBytes() > 15) {
                throw new IllegalArgumentException("Preview request too large");
            }
            RequestDraftingPreviewPacket packet = new RequestDraftingPreviewPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
            // Leftover bytes, a negative container id or template index, or a request id below 1
            // all throw. For example, a request id of 0 is refused, so handle only sees request
            // ids of 1 or more.
            if (buffer.isReadable() || packet.containerId < 0 || packet.templateIndex < 0 || packet.requestId < 1) {
                throw new IllegalArgumentException("Invalid preview request");
            }
            return packet;
        }

        // The preview is sent back in chunks, each one packet.
        private static void handle(RequestDraftingPreviewPacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // servePreview gets the sender and a callback. Each time it calls back with an
                // index, a total and a chunk, one DraftingPreviewPacket carrying the request's
                // three ids goes to that same player.
                DraftingStationMenu.servePreview(player, packet.containerId, packet.templateIndex, packet.requestId,
                        (index, total, chunk) -> CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                new DraftingPreviewPacket(packet.containerId, packet.templateIndex, packet.requestId, index, total, chunk)));
            });
            ctx.setPacketHandled(true);
        }
    }

    /**
     * One chunk of a drafting preview reply; chunkIndex and chunkCount place it within the whole
     * preview.
     */
    private record DraftingPreviewPacket(int containerId, int templateIndex, int requestId, int chunkIndex, int chunkCount,
            DraftingPreviewData data) {
        private static void encode(DraftingPreviewPacket packet, FriendlyByteBuf buffer) {
            // The metadata is checked before any byte is written, so an invalid index or count
            // fails on the sending side instead of reaching the client.
            DraftingPreviewData.requireChunkMetadata(packet.chunkIndex, packet.chunkCount);
            buffer.m_130130_(packet.containerId);
            buffer.m_130130_(packet.templateIndex);
            buffer.m_130130_(packet.requestId);
            buffer.m_130130_(packet.chunkIndex);
            buffer.m_130130_(packet.chunkCount);
            DraftingPreviewData.writeChunk(buffer, packet.data);
        }

        private static DraftingPreviewPacket decode(FriendlyByteBuf buffer) {
            // Buffers of 30,000 bytes or more are refused before anything is read, and the chunk
            // metadata is checked before the chunk data is read.
            if (buffer.readableBytes() >= 30_000) {
                throw new IllegalArgumentException("Preview packet too large");
            }
            int containerId = buffer.m_130242_();
            int templateIndex = buffer.m_130242_();
            int requestId = buffer.m_130242_();
            int chunkIndex = buffer.m_130242_();
            int chunkCount = buffer.m_130242_();
            DraftingPreviewData.requireChunkMetadata(chunkIndex, chunkCount);
            return new DraftingPreviewPacket(containerId, templateIndex, requestId, chunkIndex, chunkCount, DraftingPreviewData.readChunk(buffer));
        }

        private static void handle(DraftingPreviewPacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                // A sender is present only when the packet came from a client, so a copy that
                // arrives at the server is ignored.
                if (ctx.getSender() != null) {
                    return;
                }
                Player player = ClientAccess.currentPlayer();
                // The chunk is dropped if the client no longer has a drafting station menu open.
                // Otherwise the menu receives all the ids and the chunk position together with the
                // data.
                if (player != null && player.f_36096_ instanceof DraftingStationMenu menu) {
                    menu.acceptPreview(packet.containerId, packet.templateIndex, packet.requestId, packet.chunkIndex, packet.chunkCount, packet.data);
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    // The settings travel as SNBT text, as the placer screen's tag prints.
    private record SaveLootSettingsPacket(int containerId, ResourceLocation container, String settings) {
        private static void encode(SaveLootSettingsPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.containerId);
            buffer.m_130085_(packet.container);
            buffer.m_130072_(packet.settings, 8192);
        }

        private static SaveLootSettingsPacket decode(FriendlyByteBuf buffer) {
            // Buffers over 33,000 bytes are refused before the container id, the container
            // location or the 8192-limited settings text are read.
            if (buffer.readableBytes() > 33_000) {
                throw new IllegalArgumentException("loot settings size");
            }
            return new SaveLootSettingsPacket(buffer.m_130242_(), buffer.m_130281_(), buffer.m_130136_(8192));
        }

        private static void handle(SaveLootSettingsPacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            // The sender, which may be null, and all fields go to LootChestPlacerMenu.receiveSave
            // inside the queued task.
            ctx.enqueueWork(() -> LootChestPlacerMenu.receiveSave(ctx.getSender(), packet.containerId, packet.container, packet.settings));
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Asks for the loot details of the container at pos. A granted request is answered with a
     * LootInfoPacket.
     */
    private record RequestLootInfoPacket(BlockPos pos) {
        private static void encode(RequestLootInfoPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130064_(packet.pos);
        }

        private static RequestLootInfoPacket decode(FriendlyByteBuf buffer) {
            return new RequestLootInfoPacket(buffer.m_130135_());
        }

        // A refused request gets no reply.
        private static void handle(RequestLootInfoPacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                if (player == null) {
                    return;
                }
                List<Component> lines = LootInfoAccess.request(player, packet.pos);
                if (lines != null) {
                    // The reply pairs the position with the id taken from the sender's current
                    // level, so the lines are tied to both dimension and block.
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new LootInfoPacket(player.m_9236_().m_46472_().m_135782_(), packet.pos, lines));
                }
            });
            ctx.setPacketHandled(true);
        }
    }

    /**
     * A server reply carrying the text lines that describe a container's loot, keyed by dimension
     * and position.
     */
    private record LootInfoPacket(ResourceLocation dimension, BlockPos pos, List<Component> lines) {
        private static void encode(LootInfoPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension);
            buffer.m_130064_(packet.pos);
            // The line count is written ahead of the lines so decode knows how many components to
            // read.
            buffer.m_130130_(packet.lines.size());
            packet.lines.forEach(buffer::m_130083_);
        }

        private static LootInfoPacket decode(FriendlyByteBuf buffer) {
            ResourceLocation dimension = buffer.m_130281_();
            BlockPos pos = buffer.m_130135_();
            int count = buffer.m_130242_();
            // A count outside 0 to 20 throws before any line is read, so a reply with 21 lines is
            // refused whole rather than trimmed.
            if (count < 0 || count > 20) {
                throw new IllegalArgumentException("loot info size");
            }
            List<Component> lines = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                lines.add(buffer.m_130238_());
            }
            return new LootInfoPacket(dimension, pos, lines);
        }

        private static void handle(LootInfoPacket packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            // The dimension, position and lines are handed to LootContainerInfo.accept inside the
            // queued task.
            ctx.enqueueWork(() -> LootContainerInfo.accept(packet.dimension, packet.pos, packet.lines));
            ctx.setPacketHandled(true);
        }
    }
}
