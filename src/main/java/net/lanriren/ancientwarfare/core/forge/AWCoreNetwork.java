/*
 * Defines one Forge SimpleChannel, registers every message type on it, and holds the records for
 * all but one of those messages, each with static encode, decode and handle methods. Client code
 * calls the static send and request helpers, which build a record and send it to the server. On
 * the receiving side, decode rebuilds the record and handle queues work that checks the sender and
 * passes the values on to menus, block entities, items or entities. Loot info, mailbox lists and
 * drafting previews are request and reply: a client packet is answered by sending a record back to
 * that one player. register has to run before any helper sends, since the channel only knows the
 * ids and codecs added there.
 */
package net.lanriren.ancientwarfare.core.forge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.lanriren.ancientwarfare.core.client.ClientTerritoryProtection;
import net.lanriren.ancientwarfare.core.client.LootContainerInfo;
import net.lanriren.ancientwarfare.core.client.MailboxTargetScreen;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.common.structure.DraftingPreviewData;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.BatteringRamEntity;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.item.CombatOrderItem;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.item.RoutingOrderItem;
import net.lanriren.ancientwarfare.core.item.UpkeepOrderItem;
import net.lanriren.ancientwarfare.core.item.WorkOrderItem;
import net.lanriren.ancientwarfare.core.menu.AutoCraftingMenu;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.menu.EngineeringStationMenu;
import net.lanriren.ancientwarfare.core.menu.LootChestPlacerMenu;
import net.lanriren.ancientwarfare.core.menu.StructureScannerMenu;
import net.lanriren.ancientwarfare.core.menu.TradeOrderMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseCraftingStationMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseInterfaceMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseStockViewerMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseStorageMenu;
import net.lanriren.ancientwarfare.core.structure.LootInfoAccess;
import net.lanriren.ancientwarfare.core.structure.PlayerStructureTemplateData;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.DraftingStationBlockEntity;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;
import net.lanriren.ancientwarfare.core.tile.MailboxData;
import net.lanriren.ancientwarfare.core.tile.WarehouseInterfaceBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockViewerBlockEntity;

public final class AWCoreNetwork {

    /**
     * Both acceptance predicates compare the peer's reported version with this exact string, so a
     * client and server with different values are refused the channel instead of misreading each
     * other's packets. Any change to an id, or to the field layout of an encode/decode pair, needs
     * the two sides to agree on this value.
     */
    private static final String PROTOCOL_VERSION = "7";

    /**
     * Holder for the single client-side lookup. A nested class is only initialised when first
     * used, so the Minecraft reference is reached only through currentPlayer, which is called from
     * the territory snapshot handler and the drafting preview handler.
     */
    private static final class ClientAccess {
        static Player currentPlayer() { return Minecraft.m_91087_().f_91074_; }
    }

    /**
     * The channel is named ancientwarfare:main. The supplier reports this side's version, and the
     * two predicates check the versions reported for the client and for the server; both require
     * an exact match with PROTOCOL_VERSION.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ancientwarfare", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version));

    private AWCoreNetwork() {
    }

    /**
     * Registers each message type with a numeric id, an encoder, a decoder and a handler. The ids
     * run from 0 to 28 with none repeated, and the id on the wire selects the decoder, so an id
     * must not be reused or renumbered unless both sides change together. Registrations that pass
     * a NetworkDirection are only accepted travelling that way. The rest carry no direction and
     * are accepted both ways, which MailboxListPacket needs because it is sent to the server and
     * back to the client.
     */
    public static void register() {
        CHANNEL.messageBuilder(SaveLootSettingsPacket.class, 26, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SaveLootSettingsPacket::encode).decoder(SaveLootSettingsPacket::decode)
                .consumerMainThread(SaveLootSettingsPacket::handle).add();
        CHANNEL.messageBuilder(RequestLootInfoPacket.class, 27, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestLootInfoPacket::encode).decoder(RequestLootInfoPacket::decode)
                .consumerMainThread(RequestLootInfoPacket::handle).add();
        CHANNEL.messageBuilder(LootInfoPacket.class, 28, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(LootInfoPacket::encode).decoder(LootInfoPacket::decode)
                .consumerMainThread(LootInfoPacket::handle).add();
        CHANNEL.messageBuilder(AddWorkOrderPointPacket.class, 0)
                .encoder(AddWorkOrderPointPacket::encode)
                .decoder(AddWorkOrderPointPacket::decode)
                .consumerMainThread(AddWorkOrderPointPacket::handle).add();
        CHANNEL.messageBuilder(SetWarehouseInterfaceFilterPacket.class, 1)
                .encoder(SetWarehouseInterfaceFilterPacket::encode)
                .decoder(SetWarehouseInterfaceFilterPacket::decode)
                .consumerMainThread(SetWarehouseInterfaceFilterPacket::handle).add();
        CHANNEL.messageBuilder(SetWarehouseSearchPacket.class, 2)
                .encoder(SetWarehouseSearchPacket::encode)
                .decoder(SetWarehouseSearchPacket::decode)
                .consumerMainThread(SetWarehouseSearchPacket::handle).add();
        CHANNEL.messageBuilder(SetWarehouseScrollPacket.class, 18)
                .encoder(SetWarehouseScrollPacket::encode)
                .decoder(SetWarehouseScrollPacket::decode)
                .consumerMainThread(SetWarehouseScrollPacket::handle).add();
        CHANNEL.messageBuilder(ClickWarehouseEntryPacket.class, 19)
                .encoder(ClickWarehouseEntryPacket::encode)
                .decoder(ClickWarehouseEntryPacket::decode)
                .consumerMainThread(ClickWarehouseEntryPacket::handle).add();
        CHANNEL.messageBuilder(SetWarehouseStorageScrollPacket.class, 20)
                .encoder(SetWarehouseStorageScrollPacket::encode)
                .decoder(SetWarehouseStorageScrollPacket::decode)
                .consumerMainThread(SetWarehouseStorageScrollPacket::handle).add();
        CHANNEL.messageBuilder(ClickWarehouseStorageEntryPacket.class, 21)
                .encoder(ClickWarehouseStorageEntryPacket::encode)
                .decoder(ClickWarehouseStorageEntryPacket::decode)
                .consumerMainThread(ClickWarehouseStorageEntryPacket::handle).add();
        CHANNEL.messageBuilder(ChangeWarehouseStorageFilterPacket.class, 22)
                .encoder(ChangeWarehouseStorageFilterPacket::encode)
                .decoder(ChangeWarehouseStorageFilterPacket::decode)
                .consumerMainThread(ChangeWarehouseStorageFilterPacket::handle).add();
        CHANNEL.messageBuilder(SetWarehouseStockFilterPacket.class, 3)
                .encoder(SetWarehouseStockFilterPacket::encode)
                .decoder(SetWarehouseStockFilterPacket::decode)
                .consumerMainThread(SetWarehouseStockFilterPacket::handle).add();
        CHANNEL.messageBuilder(SetNpcSkinPacket.class, 4)
                .encoder(SetNpcSkinPacket::encode)
                .decoder(SetNpcSkinPacket::decode)
                .consumerMainThread(SetNpcSkinPacket::handle).add();
        CHANNEL.messageBuilder(SetBardTracksPacket.class, 5)
                .encoder(SetBardTracksPacket::encode)
                .decoder(SetBardTracksPacket::decode)
                .consumerMainThread(SetBardTracksPacket::handle).add();
        CHANNEL.messageBuilder(SetAdvancedSpawnerConfigPacket.class, 6)
                .encoder(SetAdvancedSpawnerConfigPacket::encode)
                .decoder(SetAdvancedSpawnerConfigPacket::decode)
                .consumerMainThread(SetAdvancedSpawnerConfigPacket::handle).add();
        CHANNEL.messageBuilder(VehicleInputPacket.class, 7)
                .encoder(VehicleInputPacket::encode)
                .decoder(VehicleInputPacket::decode)
                .consumerMainThread(VehicleInputPacket::handle).add();
        CHANNEL.messageBuilder(AdjustBallistaTurretPacket.class, 8)
                .encoder(AdjustBallistaTurretPacket::encode)
                .decoder(AdjustBallistaTurretPacket::decode)
                .consumerMainThread(AdjustBallistaTurretPacket::handle).add();
        CHANNEL.messageBuilder(FireBallistaPacket.class, 9)
                .encoder(FireBallistaPacket::encode)
                .decoder(FireBallistaPacket::decode)
                .consumerMainThread(FireBallistaPacket::handle).add();
        CHANNEL.messageBuilder(SaveStructureScanPacket.class, 10)
                .encoder(SaveStructureScanPacket::encode)
                .decoder(SaveStructureScanPacket::decode)
                .consumerMainThread(SaveStructureScanPacket::handle).add();
        CHANNEL.messageBuilder(SelectDraftingTemplatePacket.class, 11)
                .encoder(SelectDraftingTemplatePacket::encode)
                .decoder(SelectDraftingTemplatePacket::decode)
                .consumerMainThread(SelectDraftingTemplatePacket::handle).add();
        CHANNEL.messageBuilder(ManageStructureTemplatePacket.class, 12)
                .encoder(ManageStructureTemplatePacket::encode)
                .decoder(ManageStructureTemplatePacket::decode)
                .consumerMainThread(ManageStructureTemplatePacket::handle).add();
        // The request and reply pair for drafting previews: id 23 only travels to the server and
        // id 24 only travels back to the client, so each side decodes only the packet meant for
        // it.
        CHANNEL.messageBuilder(RequestDraftingPreviewPacket.class, 23, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RequestDraftingPreviewPacket::encode).decoder(RequestDraftingPreviewPacket::decode)
                .consumerMainThread(RequestDraftingPreviewPacket::handle).add();
        CHANNEL.messageBuilder(DraftingPreviewPacket.class, 24, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DraftingPreviewPacket::encode).decoder(DraftingPreviewPacket::decode)
                .consumerMainThread(DraftingPreviewPacket::handle).add();
        CHANNEL.messageBuilder(MailboxConfigPacket.class, 13)
                .encoder(MailboxConfigPacket::encode).decoder(MailboxConfigPacket::decode)
                .consumerMainThread(MailboxConfigPacket::handle).add();
        CHANNEL.messageBuilder(MailboxListPacket.class, 14)
                .encoder(MailboxListPacket::encode).decoder(MailboxListPacket::decode)
                .consumerMainThread(MailboxListPacket::handle).add();
        CHANNEL.messageBuilder(TransferEngineeringRecipePacket.class, 15)
                .encoder(TransferEngineeringRecipePacket::encode)
                .decoder(TransferEngineeringRecipePacket::decode)
                .consumerMainThread(TransferEngineeringRecipePacket::handle).add();
        CHANNEL.messageBuilder(CommandBatonHotkeyPacket.class, 16)
                .encoder(CommandBatonHotkeyPacket::encode)
                .decoder(CommandBatonHotkeyPacket::decode)
                .consumerMainThread(CommandBatonHotkeyPacket::handle).add();
        CHANNEL.messageBuilder(TraderRoutePacket.class, 17)
                .encoder(TraderRoutePacket::encode).decoder(TraderRoutePacket::decode).consumerMainThread(TraderRoutePacket::handle).add();
        // The snapshot record and its codec live in TerritoryProtectionRules; only its client
        // handler is in this class, and the registration limits it to server-to-client travel.
        CHANNEL.messageBuilder(TerritoryProtectionRules.Snapshot.class, 25, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(TerritoryProtectionRules.Snapshot::encode).decoder(TerritoryProtectionRules.Snapshot::decode)
                .consumerMainThread(AWCoreNetwork::handleTerritoryProtection).add();
    }

    /**
     * Builds a snapshot for this player with Snapshot.of and sends it to that player alone through
     * PacketDistributor.PLAYER.
     */
    public static void sendTerritoryProtection(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), TerritoryProtectionRules.Snapshot.of(player));
    }

    /**
     * Client side of the territory snapshot. The recipient, dimension and bounds carried in the
     * message go to ClientTerritoryProtection together with the local player from ClientAccess, so
     * the client store receives both the local player and the recipient named in the snapshot.
     */
    private static void handleTerritoryProtection(TerritoryProtectionRules.Snapshot message,
            Supplier<NetworkEvent.Context> supplier) {
        var context = supplier.get();
        context.enqueueWork(() -> ClientTerritoryProtection.accept(
                ClientAccess.currentPlayer(), message.recipient(),
                message.dimension(), message.bounds()));
        // The packet is marked handled right after the work is queued, not after that work runs;
        // every handler in this class follows the same order of enqueueWork and then
        // setPacketHandled.
        context.setPacketHandled(true);
    }

    /**
     * Client helper that only carries the block and face; AddWorkOrderPointPacket.handle decides
     * which held order item receives them.
     */
    public static void sendAddWorkOrderPoint(BlockPos pos, Direction side) {
        CHANNEL.sendToServer(new AddWorkOrderPointPacket(pos, side));
    }

    /**
     * The tag is sent as the text produced by toString, not as binary tag data, and arrives on the
     * server as a String. It is limited to 8192 in both encode and decode.
     */
    public static void saveLootSettings(int id, ResourceLocation container, CompoundTag settings) {
        CHANNEL.sendToServer(new SaveLootSettingsPacket(id, container, settings.toString()));
    }

    public static void requestLootInfo(BlockPos pos) {
        CHANNEL.sendToServer(new RequestLootInfoPacket(pos));
    }

    public record SaveLootSettingsPacket(int menuId, ResourceLocation container, String settings) {
        /**
         * Writes the menu id, the container location and the settings text in that order; decode
         * reads them back in the same order, so the two methods must change together.
         */
        static void encode(SaveLootSettingsPacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.menuId);
            buffer.m_130085_(message.container);
            buffer.m_130072_(message.settings, 8192);
        }

        static SaveLootSettingsPacket decode(FriendlyByteBuf buffer) {
            // Size guard on the whole remaining buffer, checked before any field is read, so an
            // oversized packet fails with an exception instead of being parsed.
            if (buffer.readableBytes() > 33_000) throw new IllegalArgumentException("loot settings size");
            return new SaveLootSettingsPacket(buffer.m_130242_(),
                    buffer.m_130281_(), buffer.m_130136_(8192));
        }

        static void handle(SaveLootSettingsPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            // The sender, which may be null, and all three values go unchanged to
            // LootChestPlacerMenu.receiveSave; no check on the sender or on the menu id happens on
            // this path.
            context.enqueueWork(() -> LootChestPlacerMenu.receiveSave(context.getSender(), message.menuId,
                    message.container, message.settings));
            context.setPacketHandled(true);
        }
    }

    /**
     * Client request for loot information about the block at pos; the server answers with a
     * LootInfoPacket only when it has lines to send.
     */
    public record RequestLootInfoPacket(BlockPos pos) {
        static void encode(RequestLootInfoPacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
        }

        static RequestLootInfoPacket decode(FriendlyByteBuf buffer) {
            return new RequestLootInfoPacket(buffer.m_130135_());
        }

        static void handle(RequestLootInfoPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                var player = context.getSender();
                if (player == null) return;
                // LootInfoAccess.request returns null when there is nothing to report for this
                // player and position, and in that case the client gets no reply at all.
                var lines = LootInfoAccess.request(player, message.pos);
                if (lines == null) return;
                // The reply goes only to the requesting player. Besides the same pos and the
                // lines, it carries a ResourceLocation taken from the player's level through
                // m_9236_, m_46472_ and m_135782_, so LootContainerInfo receives a dimension along
                // with the position.
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new LootInfoPacket(player.m_9236_().m_46472_().m_135782_(), message.pos, lines));
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Server-to-client reply carrying the text lines for one block, together with the dimension
     * and position they belong to.
     */
    public record LootInfoPacket(ResourceLocation dimension, BlockPos pos, List<Component> lines) {
        static void encode(LootInfoPacket message, FriendlyByteBuf buffer) {
            buffer.m_130085_(message.dimension);
            buffer.m_130064_(message.pos);
            // The line count is written before the lines and is not capped here, but decode
            // rejects any count above 20. LootInfoAccess.request therefore must not return more
            // than 20 lines, or the client fails to decode the reply.
            buffer.m_130130_(message.lines.size());
            message.lines.forEach(buffer::m_130083_);
        }

        static LootInfoPacket decode(FriendlyByteBuf buffer) {
            var dimension = buffer.m_130281_();
            var pos = buffer.m_130135_();
            int count = buffer.m_130242_();
            // A negative or oversized count throws before any line is read: a count of 21 fails
            // the packet, and a count of 0 yields an empty list.
            if (count < 0 || count > 20) throw new IllegalArgumentException("loot info size");
            List<Component> lines = new ArrayList<>();
            for (int i = 0; i < count; i++) lines.add(buffer.m_130238_());
            return new LootInfoPacket(dimension, pos, lines);
        }

        static void handle(LootInfoPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            // Runs on the client. No sender is checked because this id is only registered for
            // server-to-client travel.
            context.enqueueWork(() -> LootContainerInfo.accept(message.dimension, message.pos, message.lines));
            context.setPacketHandled(true);
        }
    }

    /**
     * Action 0 of SetWarehouseInterfaceFilterPacket: set the filter at index to this stack and
     * quantity.
     */
    public static void sendSetWarehouseInterfaceFilter(BlockPos pos, int index, ItemStack stack, int quantity) {
        CHANNEL.sendToServer(new SetWarehouseInterfaceFilterPacket(pos, 0, index, stack, quantity));
    }

    /**
     * Action 1 adds a filter. The index, stack and quantity are fillers; the handler ignores them
     * for this action, apart from requiring the quantity to be 0 or more, which 0 satisfies.
     */
    public static void sendAddWarehouseInterfaceFilter(BlockPos pos) {
        CHANNEL.sendToServer(new SetWarehouseInterfaceFilterPacket(pos, 1, 0, ItemStack.f_41583_, 0));
    }

    /**
     * Action 2 removes the filter at index. The handler ignores the stack, and the quantity of 0
     * passes its non-negative check.
     */
    public static void sendRemoveWarehouseInterfaceFilter(BlockPos pos, int index) {
        CHANNEL.sendToServer(new SetWarehouseInterfaceFilterPacket(pos, 2, index, ItemStack.f_41583_, 0));
    }

    public static void sendSetWarehouseSearch(String search) {
        CHANNEL.sendToServer(new SetWarehouseSearchPacket(search));
    }

    /**
     * A negative row is clamped to 0 here, and again in encode and decode, so the server only ever
     * sees rows of 0 or more, even from a peer that skips this helper.
     */
    public static void sendSetWarehouseScrollRow(int row) {
        CHANNEL.sendToServer(new SetWarehouseScrollPacket(Math.max(0, row)));
    }

    public static void sendClickWarehouseEntry(int containerId, int slot, int button,
            ClickType clickType, ItemStack expectedItem, ItemStack expectedCarried) {
        CHANNEL.sendToServer(new ClickWarehouseEntryPacket(
                containerId, slot, button, clickType, expectedItem, expectedCarried));
    }

    /**
     * Same clamping as the row scroll: pixels below 0 become 0 here, in encode and in decode.
     */
    public static void sendSetWarehouseStorageScroll(int containerId, int pixels) {
        CHANNEL.sendToServer(new SetWarehouseStorageScrollPacket(containerId, Math.max(0, pixels)));
    }

    public static void sendClickWarehouseStorageEntry(int containerId, int entry, int button,
            ClickType clickType, ItemStack expectedItem, ItemStack expectedCarried) {
        CHANNEL.sendToServer(new ClickWarehouseStorageEntryPacket(
                containerId, entry, button, clickType, expectedItem, expectedCarried));
    }

    /**
     * The action, index and expected count are passed through unchecked; nothing on this path
     * validates them before WarehouseStorageMenu.receiveFilterAction.
     */
    public static void sendChangeWarehouseStorageFilter(int containerId, int action, int index, int expectedCount,
            ItemStack expectedFilter, ItemStack expectedCarried) {
        CHANNEL.sendToServer(new ChangeWarehouseStorageFilterPacket(
                containerId, action, index, expectedCount, expectedFilter, expectedCarried));
    }

    public static void sendSetWarehouseStockFilter(BlockPos pos, int index, ItemStack stack) {
        CHANNEL.sendToServer(new SetWarehouseStockFilterPacket(pos, index, stack));
    }

    /**
     * Overload that always sends alexModel as false.
     */
    public static void sendSetNpcSkin(int entityId, String skinName) {
        sendSetNpcSkin(entityId, skinName, false);
    }

    public static void sendSetNpcSkin(int entityId, String skinName, boolean alexModel) {
        CHANNEL.sendToServer(new SetNpcSkinPacket(entityId, skinName, alexModel));
    }

    /**
     * SetBardTracksPacket.encode drops every track after the first 32, so a list of 40 reaches the
     * server as 32 tracks.
     */
    public static void sendSetBardTracks(int entityId, List<BardTrack> tracks) {
        CHANNEL.sendToServer(new SetBardTracksPacket(entityId, tracks));
    }

    public static void sendSetAdvancedSpawnerConfig(BlockPos pos, AdvancedSpawnerConfig config) {
        CHANNEL.sendToServer(new SetAdvancedSpawnerConfigPacket(pos, config));
    }

    /**
     * Sent once per call with nothing kept between calls; the server applies the values to
     * whichever supported entity it finds through m_20202_ on the sender.
     */
    public static void sendVehicleInput(float forward, float turn) {
        CHANNEL.sendToServer(new VehicleInputPacket(forward, turn));
    }

    public static void sendAdjustBallistaTurret(float pitchDelta, float yawDelta) {
        CHANNEL.sendToServer(new AdjustBallistaTurretPacket(pitchDelta, yawDelta));
    }

    /**
     * Carries no data. Which weapon fires depends only on the entity the server finds through
     * m_20202_ on the sender when it handles the packet.
     */
    public static void sendFireBallista() {
        CHANNEL.sendToServer(new FireBallistaPacket());
    }

    public static void sendTransferEngineeringRecipe(ResourceLocation recipeId) {
        CHANNEL.sendToServer(new TransferEngineeringRecipePacket(recipeId));
    }

    /**
     * Carries no data; the server picks the baton stack from the sender's hands when it handles
     * the packet.
     */
    public static void sendCommandBatonHotkey() {
        CHANNEL.sendToServer(new CommandBatonHotkeyPacket());
    }
    /**
     * Client helper asking the server to send the trader with this entity id to target.
     */
    public static void sendTraderToRoute(int traderEntityId, BlockPos target) {
        CHANNEL.sendToServer(new TraderRoutePacket(traderEntityId, target));
    }

    /**
     * The sender, which may be null, and both values go straight to
     * TradeOrderMenu.sendTraderToRoute with no check in this record.
     */
    public record TraderRoutePacket(int traderEntityId, BlockPos target) {
        private static void encode(TraderRoutePacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.traderEntityId);
            buffer.m_130064_(message.target);
        }

        private static TraderRoutePacket decode(FriendlyByteBuf buffer) {
            return new TraderRoutePacket(buffer.m_130242_(), buffer.m_130135_());
        }

        private static void handle(TraderRoutePacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> TradeOrderMenu.sendTraderToRoute(context.getSender(),
                    message.traderEntityId, message.target));
            context.setPacketHandled(true);
        }
    }

    /**
     * Empty record: encode writes nothing and decode reads nothing, so the packet id alone carries
     * the request.
     */
    public record CommandBatonHotkeyPacket() {
        private static void encode(CommandBatonHotkeyPacket message, FriendlyByteBuf buffer) {
        }

        private static CommandBatonHotkeyPacket decode(FriendlyByteBuf buffer) {
            return new CommandBatonHotkeyPacket();
        }

        private static void handle(CommandBatonHotkeyPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                var player = context.getSender();
                if (player == null) return;
                // The stack from m_21205_ is used when its item is a CommandBatonItem. Otherwise
                // the stack from m_21206_ is used without checking its item, so clearSelections
                // can receive a stack that is not a baton.
                ItemStack stack = player.m_21205_();
                if (!(stack.m_41720_() instanceof CommandBatonItem)) {
                    stack = player.m_21206_();
                }
                CommandBatonItem.clearSelections(stack, player);
            });
            context.setPacketHandled(true);
        }
    }

    public record TransferEngineeringRecipePacket(ResourceLocation recipeId) {
        private static void encode(TransferEngineeringRecipePacket message, FriendlyByteBuf buffer) {
            buffer.m_130085_(message.recipeId);
        }

        private static TransferEngineeringRecipePacket decode(FriendlyByteBuf buffer) {
            return new TransferEngineeringRecipePacket(buffer.m_130281_());
        }

        private static void handle(TransferEngineeringRecipePacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                var player = context.getSender();
                if (player == null) {
                    return;
                }
                // Tries each crafting menu type the sender's f_36096_ may hold, in a fixed order,
                // and the first type that matches decides. If none matches, or the matching menu's
                // transfer returns false, the player gets the transfer_failed message instead.
                boolean handled = false;
                if (player.f_36096_ instanceof EngineeringStationMenu menu) {
                    handled = menu.transferEngineeringRecipe(player, message.recipeId);
                } else if (player.f_36096_ instanceof AutoCraftingMenu menu) {
                    handled = menu.transferEngineeringRecipe(player, message.recipeId);
                } else if (player.f_36096_ instanceof WarehouseCraftingStationMenu menu) {
                    handled = menu.transferEngineeringRecipe(player, message.recipeId);
                }
                if (!handled) {
                    player.m_5661_(Component.m_237115_("jei.ancientwarfare.transfer_failed"), true);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Asks the server to capture the area marked on the held structure scanner under this name;
     * the name is limited to 48 in both encode and decode.
     */
    public static void sendSaveStructureScan(BlockPos pos, String name) {
        CHANNEL.sendToServer(new SaveStructureScanPacket(pos, name));
    }

    /**
     * With start true, the server also starts the drafting station after selecting the template.
     */
    public static void sendSelectDraftingTemplate(BlockPos pos, String name, boolean start) {
        CHANNEL.sendToServer(new SelectDraftingTemplatePacket(pos, name, start));
    }

    /**
     * With delete true, the server removes the saved template with this name; with false, it
     * leaves templates alone and clears the positions stored on the held scanner.
     */
    public static void sendManageStructureTemplate(BlockPos pos, String name, boolean delete) {
        CHANNEL.sendToServer(new ManageStructureTemplatePacket(pos, name, delete));
    }

    /**
     * requestId must be 1 or more and the other two values 0 or more, otherwise
     * RequestDraftingPreviewPacket.decode rejects the packet on the server.
     */
    public static void requestDraftingPreview(int containerId, int templateIndex, int requestId) {
        CHANNEL.sendToServer(new RequestDraftingPreviewPacket(containerId, templateIndex, requestId));
    }

    /**
     * A null value is sent as an empty string, so encode always has a String to write. Its meaning
     * depends on action, as listed in the switch of MailboxConfigPacket.handle.
     */
    public static void sendMailboxConfig(BlockPos pos, int action, String value, boolean flag) {
        CHANNEL.sendToServer(new MailboxConfigPacket(pos, action, value == null ? "" : value, flag));
    }

    /**
     * Sends an empty entries list, which MailboxListPacket.handle on the server reads as a request
     * for the list of known mailboxes.
     */
    public static void requestMailboxList(BlockPos pos) {
        CHANNEL.sendToServer(new MailboxListPacket(pos, List.of()));
    }

    /**
     * Client edit of one mailbox or of the sender's name lists; value is limited to 128 in both
     * encode and decode.
     */
    public record MailboxConfigPacket(BlockPos pos, int action, String value, boolean flag) {
        private static void encode(MailboxConfigPacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
            buffer.m_130130_(message.action);
            buffer.m_130072_(message.value, 128);
            buffer.writeBoolean(message.flag);
        }

        private static MailboxConfigPacket decode(FriendlyByteBuf buffer) {
            return new MailboxConfigPacket(buffer.m_130135_(), buffer.m_130242_(), buffer.m_130136_(128), buffer.readBoolean());
        }

        private static void handle(MailboxConfigPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                // Nothing happens without a sender, when pos holds no MailboxBlockEntity, or when
                // mailbox.stillValid rejects the sender.
                if (context.getSender() == null) return;
                var block = context.getSender().m_9236_().m_7702_(message.pos);
                if (!(block instanceof MailboxBlockEntity mailbox) || !mailbox.stillValid(context.getSender())) return;
                // The name used by actions 4 and 5 comes from the sender's m_36316_().getName(),
                // so those actions edit entries tied to the sending player rather than to the
                // mailbox.
                var name = context.getSender().m_36316_().getName();
                MailboxData data = MailboxData.get((ServerLevel) context.getSender().m_9236_());
                // Action 0 sets the mailbox name and action 1 the target name, both from value.
                // Actions 2 and 3 set the private and auto-export flags from flag. Actions 4 and 5
                // add or remove value for the sender, passing flag along. Any other number changes
                // nothing, but the steps after the switch still run.
                switch (message.action) {
                    case 0 -> mailbox.setMailboxName(message.value);
                    case 1 -> mailbox.setTargetName(message.value);
                    case 2 -> mailbox.setPrivateBox(message.flag);
                    case 3 -> mailbox.setAutoExport(message.flag);
                    case 4 -> data.addName(name, message.flag, message.value);
                    case 5 -> data.removeName(name, message.flag, message.value);
                    default -> {
                    }
                }
                // Runs after every action, known or not, so MailboxData registers this mailbox
                // again after any change to its name or flags.
                data.register(mailbox);
                mailbox.m_6596_();
                mailbox.m_6596_();
            });
            context.setPacketHandled(true);
        }
    }

    public record MailboxListPacket(BlockPos pos, List<String> entries) {
        private static void encode(MailboxListPacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
            // At most 256 entries are written, each limited to 256. The count written always
            // equals the number of entries that follow, which keeps decode aligned; for example,
            // 300 known mailboxes go out as the first 256.
            buffer.m_130130_(Math.min(256, message.entries.size()));
            for (String entry : message.entries.stream().limit(256).toList()) buffer.m_130072_(entry, 256);
        }

        private static MailboxListPacket decode(FriendlyByteBuf buffer) {
            BlockPos p = buffer.m_130135_();
            // The count is not capped on the decoding side, but each string read is limited to
            // 256.
            int count = buffer.m_130242_();
            List<String> read = new ArrayList<>();
            for (int i = 0; i < count; i++) read.add(buffer.m_130136_(256));
            return new MailboxListPacket(p, read);
        }

        private static void handle(MailboxListPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                // An empty list from a client is a request; a list without sender is the server's reply.
                if (context.getSender() != null && message.entries.isEmpty() && context.getSender().m_9236_() instanceof ServerLevel level) {
                    // Each known mailbox becomes one line made of its name, " @ " and a value from
                    // its pos via m_123344_, and the reply goes only to the requesting player.
                    // With no known mailboxes the reply is an empty list, which the client still
                    // passes on because the second branch does not test for emptiness.
                    List<String> names = MailboxData.get(level).knownMailboxes().stream()
                            .map(entry -> entry.name() + " @ " + entry.pos().m_123344_()).toList();
                    CHANNEL.send(PacketDistributor.PLAYER.with(context::getSender), new MailboxListPacket(message.pos, names));
                } else if (context.getSender() == null) {
                    MailboxTargetScreen.receive(message.entries);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Client request to capture the area marked on the held scanner as a template with this name;
     * the name is limited to 48.
     */
    public record SaveStructureScanPacket(BlockPos pos, String name) {
        private static void encode(SaveStructureScanPacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
            buffer.m_130072_(message.name, 48);
        }

        private static SaveStructureScanPacket decode(FriendlyByteBuf buffer) {
            return new SaveStructureScanPacket(buffer.m_130135_(), buffer.m_130136_(48));
        }

        private static void handle(SaveStructureScanPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                var player = context.getSender();
                // Acts only when the sender's f_36096_ is a StructureScannerMenu for the same pos,
                // so a packet naming any other position does nothing.
                if (player == null || !(player.f_36096_ instanceof StructureScannerMenu menu)
                        || !menu.pos().equals(message.pos)) return;
                // The scanner is the m_21205_ stack when it is the STRUCTURE_SCANNER item,
                // otherwise the m_21206_ stack; the next check rejects that second stack too when
                // it is not a scanner.
                ItemStack scanner = player.m_21205_()
                        .m_150930_(AWCoreItems.STRUCTURE_SCANNER.get())
                        ? player.m_21205_()
                        : player.m_21206_();
                // FirstPos and SecondPos must both be stored on the scanner's tag before any
                // capture is tried. If either is missing, the player gets the incomplete message
                // and nothing is saved.
                if (!scanner.m_150930_(AWCoreItems.STRUCTURE_SCANNER.get()) || !scanner.m_41782_()
                        || !scanner.m_41783_().m_128441_("FirstPos")
                        || !scanner.m_41783_().m_128441_("SecondPos")) {
                    player.m_5661_(Component.m_237115_(
                            "message.ancientwarfare.structure_scan.incomplete"), false);
                    return;
                }
                BlockPos first = BlockPos.m_122022_(scanner.m_41783_().m_128454_("FirstPos"));
                BlockPos second = BlockPos.m_122022_(scanner.m_41783_().m_128454_("SecondPos"));
                // BuildOrigin is optional; when it is absent, the origin becomes a position
                // derived from message.pos through m_7494_.
                BlockPos origin = scanner.m_41783_().m_128441_("BuildOrigin")
                        ? BlockPos.m_122022_(scanner.m_41783_().m_128454_("BuildOrigin"))
                        : message.pos.m_7494_();
                var result = PlayerStructureTemplateData.get(player.m_284548_())
                        .capture(player.m_284548_(), message.name, first, second, origin);
                // Only a successful capture clears the three keys, so after a failure the marked
                // area stays on the scanner and the player can try again, for example with another
                // name.
                if (result.success()) {
                    scanner.m_41783_().m_128473_("FirstPos");
                    scanner.m_41783_().m_128473_("SecondPos");
                    scanner.m_41783_().m_128473_("BuildOrigin");
                }
                // Sent after both success and failure; the result supplies the translation key and
                // the block count inserted into it.
                player.m_5661_(Component.m_237110_(
                        result.messageKey(), result.blockCount()), false);
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Client choice of a template for the drafting station at pos, with an optional start.
     */
    public record SelectDraftingTemplatePacket(BlockPos pos, String name, boolean start) {
        private static void encode(SelectDraftingTemplatePacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
            buffer.m_130072_(message.name, 48);
            buffer.writeBoolean(message.start);
        }

        private static SelectDraftingTemplatePacket decode(FriendlyByteBuf buffer) {
            return new SelectDraftingTemplatePacket(buffer.m_130135_(), buffer.m_130136_(48), buffer.readBoolean());
        }

        private static void handle(SelectDraftingTemplatePacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                var player = context.getSender();
                // Requires the sender's f_36096_ to be a DraftingStationMenu for the same pos that
                // m_6875_ still accepts before the station is touched.
                if (player == null || !(player.f_36096_ instanceof DraftingStationMenu menu)
                        || !menu.pos().equals(message.pos) || !menu.m_6875_(player)) return;
                var blockEntity = player.m_9236_().m_7702_(message.pos);
                if (blockEntity instanceof DraftingStationBlockEntity station) {
                    // The template is selected before start is called, so start runs after the
                    // selection has changed; with start false, only the selection changes.
                    station.selectTemplate(message.name);
                    if (message.start) station.start();
                }
            });
            context.setPacketHandled(true);
        }
    }

    public record ManageStructureTemplatePacket(BlockPos pos, String name, boolean delete) {
        private static void encode(ManageStructureTemplatePacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
            buffer.m_130072_(message.name, 48);
            buffer.writeBoolean(message.delete);
        }

        private static ManageStructureTemplatePacket decode(FriendlyByteBuf buffer) {
            return new ManageStructureTemplatePacket(buffer.m_130135_(), buffer.m_130136_(48),
                    buffer.readBoolean());
        }

        private static void handle(ManageStructureTemplatePacket message,
                Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                var player = context.getSender();
                // Uses the same menu and position check as SaveStructureScanPacket, and the same
                // choice of scanner: the main-hand stack first, then the off-hand stack.
                if (player == null || !(player.f_36096_ instanceof StructureScannerMenu menu)
                        || !menu.pos().equals(message.pos)) return;
                ItemStack scanner = player.m_21205_()
                        .m_150930_(AWCoreItems.STRUCTURE_SCANNER.get()) ? player.m_21205_()
                        : player.m_21206_();
                if (!scanner.m_150930_(AWCoreItems.STRUCTURE_SCANNER.get())) return;
                // Deleting only touches the stored templates, not the scanner; the reply says
                // deleted or not_found depending on whether remove found the name.
                if (message.delete) {
                    boolean removed = PlayerStructureTemplateData.get(player.m_284548_())
                            .remove(message.name);
                    player.m_5661_(Component.m_237110_(
                            removed ? "message.ancientwarfare.structure_scan.deleted"
                                    : "message.ancientwarfare.structure_scan.not_found",
                            message.name), false);
                } else {
                    // Reset clears both corners and the build origin from the scanner so the next
                    // marking starts empty; saved templates are left alone.
                    scanner.m_41784_().m_128473_("FirstPos");
                    scanner.m_41783_().m_128473_("SecondPos");
                    scanner.m_41783_().m_128473_("BuildOrigin");
                    player.m_5661_(Component.m_237115_(
                            "message.ancientwarfare.structure_scan.reset"), false);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Client request for one template's preview; the three values are echoed in every chunk of the
     * reply.
     */
    public record RequestDraftingPreviewPacket(int containerId, int templateIndex, int requestId) {
        private static void encode(RequestDraftingPreviewPacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.containerId);
            buffer.m_130130_(message.templateIndex);
            buffer.m_130130_(message.requestId);
        }

        private static RequestDraftingPreviewPacket decode(FriendlyByteBuf buffer) {
            // The size check runs before anything is read, and after the three values any leftover
            // readable byte also fails the packet, so a valid request holds exactly these three
            // values.
            if (buffer.readableBytes() > 15) throw new IllegalArgumentException("Preview request too large");
            int containerId = buffer.m_130242_();
            int templateIndex = buffer.m_130242_();
            int requestId = buffer.m_130242_();
            var message = new RequestDraftingPreviewPacket(containerId, templateIndex, requestId);
            // Rejects a negative container id or template index and any requestId below 1, so 0 is
            // never a valid request id.
            if (buffer.isReadable() || message.containerId < 0 || message.templateIndex < 0
                    || message.requestId < 1) throw new IllegalArgumentException("Invalid preview request");
            return message;
        }

        private static void handle(RequestDraftingPreviewPacket message,
                Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                var player = context.getSender();
                // The sender, which may be null, goes to DraftingStationMenu.servePreview along
                // with a callback. Each time servePreview calls it with a chunk index, a total and
                // a chunk, one DraftingPreviewPacket goes to this player, echoing the request's
                // container id, template index and request id.
                DraftingStationMenu.servePreview(player, message.containerId, message.templateIndex,
                        message.requestId, (index, total, chunk) ->
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                        new DraftingPreviewPacket(message.containerId, message.templateIndex,
                                                message.requestId, index, total, chunk)));
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * One chunk of a preview reply; chunkIndex and chunkCount place it among the chunks sent for
     * one request.
     */
    public record DraftingPreviewPacket(int containerId, int templateIndex, int requestId,
            int chunkIndex, int chunkCount, DraftingPreviewData data) {

        private static void encode(DraftingPreviewPacket message, FriendlyByteBuf buffer) {
            // DraftingPreviewData.requireChunkMetadata checks the chunk index and count before
            // they are written, and decode repeats the check after reading, so both sides apply
            // the same rule.
            DraftingPreviewData.requireChunkMetadata(message.chunkIndex, message.chunkCount);
            buffer.m_130130_(message.containerId);
            buffer.m_130130_(message.templateIndex);
            buffer.m_130130_(message.requestId);
            buffer.m_130130_(message.chunkIndex);
            buffer.m_130130_(message.chunkCount);
            DraftingPreviewData.writeChunk(buffer, message.data);
        }

        private static DraftingPreviewPacket decode(FriendlyByteBuf buffer) {
            // Rejects a buffer of 30000 bytes or more before reading anything, which bounds the
            // size of one chunk on the wire.
            if (buffer.readableBytes() >= 30_000) throw new IllegalArgumentException("Preview packet too large");
            int containerId = buffer.m_130242_();
            int templateIndex = buffer.m_130242_();
            int requestId = buffer.m_130242_();
            int chunkIndex = buffer.m_130242_();
            int chunkCount = buffer.m_130242_();
            DraftingPreviewData.requireChunkMetadata(chunkIndex, chunkCount);
            return new DraftingPreviewPacket(containerId, templateIndex, requestId, chunkIndex, chunkCount,
                    DraftingPreviewData.readChunk(buffer));
        }

        private static void handle(DraftingPreviewPacket message,
                Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                // Drops any copy that arrives with a sender, so only the server-to-client path
                // reaches the menu.
                if (context.getSender() != null) return;
                var player = ClientAccess.currentPlayer();
                // The chunk is dropped unless the local player's f_36096_ is a
                // DraftingStationMenu; all five ids and the data go to acceptPreview unchanged.
                if (player != null && player.f_36096_ instanceof DraftingStationMenu menu)
                    menu.acceptPreview(message.containerId, message.templateIndex, message.requestId,
                            message.chunkIndex, message.chunkCount, message.data);
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Empty record: the packet id alone asks the server to fire whatever the sender is mounted on.
     */
    public record FireBallistaPacket() {
        private static void encode(FireBallistaPacket message, FriendlyByteBuf buffer) {
        }

        private static FireBallistaPacket decode(FriendlyByteBuf buffer) {
            return new FireBallistaPacket();
        }

        private static void handle(FireBallistaPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                // The first matching type wins, in this order: ballista, catapult, cannon turret
                // stand, hwacha, then battering ram, which calls tryAttack instead of tryFire.
                // Without a sender, or when m_20202_ gives none of these types, nothing fires.
                if (context.getSender() != null && context.getSender().m_20202_() instanceof BallistaMobileEntity ballista) {
                    ballista.tryFire();
                } else if (context.getSender() != null && context.getSender().m_20202_() instanceof CatapultMobileEntity catapult) {
                    catapult.tryFire();
                } else if (context.getSender() != null && context.getSender().m_20202_() instanceof CannonTurretStandEntity stand) {
                    stand.tryFire();
                } else if (context.getSender() != null && context.getSender().m_20202_() instanceof HwachaEntity hwacha) {
                    hwacha.tryFire();
                } else if (context.getSender() != null && context.getSender().m_20202_() instanceof BatteringRamEntity ram) {
                    ram.tryAttack();
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Movement input from the client, sent as two floats in the same order encode and decode use.
     */
    public record VehicleInputPacket(float forward, float turn) {
        private static void encode(VehicleInputPacket message, FriendlyByteBuf buffer) {
            buffer.writeFloat(message.forward);
            buffer.writeFloat(message.turn);
        }

        private static VehicleInputPacket decode(FriendlyByteBuf buffer) {
            return new VehicleInputPacket(buffer.readFloat(), buffer.readFloat());
        }

        private static void handle(VehicleInputPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                // The types are checked in order: mobile cannon, catapult stand, cannon stand,
                // pushcart. The mobile cannon and the chest pushcart take forward and turn as
                // vehicle input; the two stand types take the same values through applyStandInput.
                // Any other mount ignores the packet.
                if (context.getSender() != null && context.getSender().m_20202_() instanceof CannonMobileEntity cannon) {
                    cannon.setVehicleInput(message.forward, message.turn);
                } else if (context.getSender() != null && context.getSender().m_20202_() instanceof CatapultTurretStandEntity stand) {
                    stand.applyStandInput(message.forward, message.turn);
                } else if (context.getSender() != null && context.getSender().m_20202_() instanceof CannonTurretStandEntity stand) {
                    stand.applyStandInput(message.forward, message.turn);
                } else if (context.getSender() != null && context.getSender().m_20202_() instanceof ChestPushcartEntity cart) {
                    cart.setVehicleInput(message.forward, message.turn);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Aim adjustment from the client; the two deltas are used differently for each weapon type
     * below.
     */
    public record AdjustBallistaTurretPacket(float pitchDelta, float yawDelta) {
        private static void encode(AdjustBallistaTurretPacket message, FriendlyByteBuf buffer) {
            buffer.writeFloat(message.pitchDelta);
            buffer.writeFloat(message.yawDelta);
        }

        private static AdjustBallistaTurretPacket decode(FriendlyByteBuf buffer) {
            return new AdjustBallistaTurretPacket(buffer.readFloat(), buffer.readFloat());
        }

        private static void handle(AdjustBallistaTurretPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                if (context.getSender() == null) {
                    return;
                }
                // A mobile cannon receives only pitchDelta, through applyStandInput with 0 as the
                // second value, and the return skips the ballista and catapult cases, so yawDelta
                // has no effect on it.
                if (context.getSender().m_20202_() instanceof CannonMobileEntity cannon) {
                    cannon.applyStandInput(message.pitchDelta, 0F);
                    return;
                }
                // A ballista takes both deltas. A catapult turns by yawDelta and changes its
                // launch velocity by pitchDelta times 0.01, so a pitchDelta of 5 adds 0.05 and a
                // pitchDelta of -2 adds -0.02.
                if (context.getSender().m_20202_() instanceof BallistaMobileEntity ballista) {
                    ballista.adjustTurret(message.pitchDelta, message.yawDelta);
                } else if (context.getSender().m_20202_() instanceof CatapultMobileEntity catapult) {
                    catapult.adjustTurret(message.yawDelta);
                    catapult.adjustLaunchVelocity(message.pitchDelta * 0.01F);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Client click on a block face while holding an order item; the pos and side are decoded in
     * the order they were written.
     */
    public record AddWorkOrderPointPacket(BlockPos pos, Direction side) {

        private static void encode(AddWorkOrderPointPacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
            buffer.m_130068_(message.side);
        }

        private static AddWorkOrderPointPacket decode(FriendlyByteBuf buffer) {
            return new AddWorkOrderPointPacket(buffer.m_130135_(), buffer.m_130066_(Direction.class));
        }

        private static void handle(AddWorkOrderPointPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                // The && chain tries the item handlers in order and stops at the first that
                // returns true: combat order, then upkeep order, then routing order. Only when all
                // three return false does the work order handler get the position, so reordering
                // the chain changes which held order claims the click. The combat and work order
                // handlers receive only the position, not the side.
                if (context.getSender() != null
                        && !CombatOrderItem.handleTargetedBlock(context.getSender(), message.pos)
                        && !UpkeepOrderItem.setTargetedBlock(context.getSender(), message.pos, message.side)
                        && !RoutingOrderItem.addTargetedBlock(context.getSender(), message.pos, message.side)) {
                    WorkOrderItem.addTargetedBlock(context.getSender(), message.pos);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Edit of one warehouse interface's filter list; action selects set, add or remove, and index
     * and quantity apply to set and remove.
     */
    public record SetWarehouseInterfaceFilterPacket(BlockPos pos, int action, int index, ItemStack stack,
                                                    int quantity) {

        private static void encode(SetWarehouseInterfaceFilterPacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
            buffer.m_130130_(message.action);
            buffer.m_130130_(message.index);
            buffer.m_130055_(message.stack);
            buffer.m_130130_(message.quantity);
        }

        private static SetWarehouseInterfaceFilterPacket decode(FriendlyByteBuf buffer) {
            return new SetWarehouseInterfaceFilterPacket(buffer.m_130135_(), buffer.m_130242_(),
                    buffer.m_130242_(), buffer.m_130267_(), buffer.m_130242_());
        }

        private static void handle(SetWarehouseInterfaceFilterPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                // All of these must hold before the block entity is read: a sender exists, m_5833_
                // is false for it, its f_36096_ is a WarehouseInterfaceMenu for this pos that
                // m_6875_ still accepts, and m_46805_ is true for pos in the sender's level.
                if (context.getSender() != null
                        && !context.getSender().m_5833_()
                        && context.getSender().f_36096_ instanceof WarehouseInterfaceMenu menu
                        && menu.getPos().equals(message.pos)
                        && menu.m_6875_(context.getSender())
                        && context.getSender().m_9236_().m_46805_(message.pos)) {
                    BlockEntity te = context.getSender().m_9236_().m_7702_(message.pos);
                    // action 0 sets a filter, 1 adds one, 2 removes one
                    if (te instanceof WarehouseInterfaceBlockEntity interfaceTile
                            && message.action >= 0 && message.action <= 2
                            && (message.action == 1 || message.index >= 0
                            && message.index < interfaceTile.getFilterCount())
                            && message.quantity >= 0) {
                        // The index is checked against getFilterCount for set and remove but not
                        // for add, and quantity must be 0 or more for every action. With 3
                        // filters, remove at index 2 passes and index 3 is rejected. An action
                        // outside 0 to 2 does nothing.
                        if (message.action == 1) {
                            interfaceTile.addFilter();
                        } else if (message.action == 2) {
                            interfaceTile.removeFilter(message.index);
                        } else {
                            // An empty sent stack, judged by m_41619_, stores the
                            // ItemStack.f_41583_ constant; any other stack is stored as its
                            // m_255036_(1) result, not as the sent stack itself.
                            ItemStack filter = message.stack.m_41619_()
                                    ? ItemStack.f_41583_
                                    : message.stack.m_255036_(1);
                            interfaceTile.setFilter(message.index, filter, message.quantity);
                        }
                    }
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Search text for the open warehouse control menu, limited to 64 in both encode and decode.
     */
    public record SetWarehouseSearchPacket(String search) {

        private static void encode(SetWarehouseSearchPacket message, FriendlyByteBuf buffer) {
            buffer.m_130072_(message.search, 64);
        }

        private static SetWarehouseSearchPacket decode(FriendlyByteBuf buffer) {
            return new SetWarehouseSearchPacket(buffer.m_130136_(64));
        }

        private static void handle(SetWarehouseSearchPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                // Applied only while the sender's f_36096_ is a WarehouseControlMenu that m_6875_
                // still accepts; unlike the interface filter packet, no position is sent or
                // compared.
                if (context.getSender() != null
                        && !context.getSender().m_5833_()
                        && context.getSender().f_36096_ instanceof WarehouseControlMenu menu
                        && menu.m_6875_(context.getSender())) {
                    menu.setSearch(message.search);
                }
            });
            context.setPacketHandled(true);
        }
    }

    public record SetWarehouseScrollPacket(int row) {

        private static void encode(SetWarehouseScrollPacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(Math.max(0, message.row));
        }

        private static SetWarehouseScrollPacket decode(FriendlyByteBuf buffer) {
            return new SetWarehouseScrollPacket(Math.max(0, buffer.m_130242_()));
        }

        private static void handle(SetWarehouseScrollPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // The sender, which may be null, goes to receiveScrollRow unchanged, along with a row
            // that decode has already clamped to 0 or more.
            context.enqueueWork(() -> WarehouseControlMenu.receiveScrollRow(context.getSender(), message.row));
            context.setPacketHandled(true);
        }
    }

    public record ClickWarehouseEntryPacket(int containerId, int slot, int button, ClickType clickType,
                                            ItemStack expectedItem, ItemStack expectedCarried) {

        public static void encode(ClickWarehouseEntryPacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.containerId);
            buffer.m_130130_(message.slot);
            buffer.m_130130_(message.button);
            buffer.m_130068_(message.clickType);
            // The expected item is reduced before sending: an empty stack is sent as the empty
            // constant, and any other stack as its m_255036_(1) result. The carried stack is
            // written unchanged.
            buffer.m_130055_(message.expectedItem.m_41619_() ? ItemStack.f_41583_ : message.expectedItem.m_255036_(1));
            buffer.m_130055_(message.expectedCarried);
        }

        public static ClickWarehouseEntryPacket decode(FriendlyByteBuf buffer) {
            return new ClickWarehouseEntryPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                    buffer.m_130066_(ClickType.class), buffer.m_130267_(), buffer.m_130267_());
        }

        private static void handle(ClickWarehouseEntryPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // A possibly null sender and all six values go straight to
            // WarehouseControlMenu.receiveEntryClick with no check on this path.
            context.enqueueWork(() -> WarehouseControlMenu.receiveEntryClick(context.getSender(), message.containerId,
                    message.slot, message.button, message.clickType,
                    message.expectedItem, message.expectedCarried));
            context.setPacketHandled(true);
        }
    }

    public record SetWarehouseStorageScrollPacket(int containerId, int pixels) {
        public static void encode(SetWarehouseStorageScrollPacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.containerId);
            buffer.m_130130_(Math.max(0, message.pixels));
        }

        public static SetWarehouseStorageScrollPacket decode(FriendlyByteBuf buffer) {
            // The pixel offset is clamped to 0 or more while decoding, so receiveScrollPixels
            // never sees a negative value from this packet.
            return new SetWarehouseStorageScrollPacket(buffer.m_130242_(), Math.max(0, buffer.m_130242_()));
        }

        private static void handle(SetWarehouseStorageScrollPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            // The sender, which may be null, and the container id go to
            // WarehouseStorageMenu.receiveScrollPixels unchecked.
            context.enqueueWork(() -> WarehouseStorageMenu.receiveScrollPixels(context.getSender(),
                    message.containerId, message.pixels));
            context.setPacketHandled(true);
        }
    }

    public record ClickWarehouseStorageEntryPacket(int containerId, int entry, int button, ClickType clickType,
                                                   ItemStack expectedItem, ItemStack expectedCarried) {
        public static void encode(ClickWarehouseStorageEntryPacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.containerId);
            buffer.m_130130_(message.entry);
            buffer.m_130130_(message.button);
            buffer.m_130068_(message.clickType);
            // The expected item gets the same reduction as in ClickWarehouseEntryPacket; the
            // carried stack is written unchanged.
            buffer.m_130055_(message.expectedItem.m_41619_() ? ItemStack.f_41583_ : message.expectedItem.m_255036_(1));
            buffer.m_130055_(message.expectedCarried);
        }

        public static ClickWarehouseStorageEntryPacket decode(FriendlyByteBuf buffer) {
            return new ClickWarehouseStorageEntryPacket(buffer.m_130242_(), buffer.m_130242_(),
                    buffer.m_130242_(), buffer.m_130066_(ClickType.class), buffer.m_130267_(), buffer.m_130267_());
        }

        private static void handle(ClickWarehouseStorageEntryPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            // A possibly null sender and all six values go straight to
            // WarehouseStorageMenu.receiveEntryClick with no check on this path.
            context.enqueueWork(() -> WarehouseStorageMenu.receiveEntryClick(context.getSender(), message.containerId,
                    message.entry, message.button, message.clickType,
                    message.expectedItem, message.expectedCarried));
            context.setPacketHandled(true);
        }
    }

    public record ChangeWarehouseStorageFilterPacket(int containerId, int action, int index, int expectedCount,
                                                     ItemStack expectedFilter, ItemStack expectedCarried) {
        public static void encode(ChangeWarehouseStorageFilterPacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.containerId);
            buffer.m_130130_(message.action);
            buffer.m_130130_(message.index);
            buffer.m_130130_(message.expectedCount);
            // The expected filter stack gets the same reduction as the expected item in the click
            // packets; the carried stack is written unchanged.
            buffer.m_130055_(message.expectedFilter.m_41619_() ? ItemStack.f_41583_ : message.expectedFilter.m_255036_(1));
            buffer.m_130055_(message.expectedCarried);
        }

        public static ChangeWarehouseStorageFilterPacket decode(FriendlyByteBuf buffer) {
            return new ChangeWarehouseStorageFilterPacket(buffer.m_130242_(), buffer.m_130242_(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130267_(), buffer.m_130267_());
        }

        private static void handle(ChangeWarehouseStorageFilterPacket message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            // A possibly null sender and all six values go straight to
            // WarehouseStorageMenu.receiveFilterAction with no check on this path.
            context.enqueueWork(() -> WarehouseStorageMenu.receiveFilterAction(context.getSender(), message.containerId,
                    message.action, message.index, message.expectedCount,
                    message.expectedFilter, message.expectedCarried));
            context.setPacketHandled(true);
        }
    }

    public record SetWarehouseStockFilterPacket(BlockPos pos, int index, ItemStack stack) {

        private static void encode(SetWarehouseStockFilterPacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
            buffer.m_130130_(message.index);
            buffer.m_130055_(message.stack);
        }

        private static SetWarehouseStockFilterPacket decode(FriendlyByteBuf buffer) {
            return new SetWarehouseStockFilterPacket(buffer.m_130135_(), buffer.m_130242_(), buffer.m_130267_());
        }

        private static void handle(SetWarehouseStockFilterPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                // Requires the same sender, m_5833_, menu, position, m_6875_ and m_46805_ checks
                // as the interface filter packet, against a WarehouseStockViewerMenu, plus an
                // index from 0 to 3; an index of 4 or -1 does nothing.
                if (context.getSender() != null
                        && !context.getSender().m_5833_()
                        && context.getSender().f_36096_ instanceof WarehouseStockViewerMenu menu
                        && menu.getPos().equals(message.pos)
                        && menu.m_6875_(context.getSender())
                        && context.getSender().m_9236_().m_46805_(message.pos)
                        && message.index >= 0 && message.index < 4) {
                    BlockEntity te = context.getSender().m_9236_().m_7702_(message.pos);
                    if (te instanceof WarehouseStockViewerBlockEntity stockTile) {
                        // The stored filter follows the same rule as interface filters: an empty
                        // stack stays the empty constant, and any other stack is stored as its
                        // m_255036_(1) result.
                        ItemStack stack = message.stack.m_41619_() ? ItemStack.f_41583_ : message.stack.m_255036_(1);
                        stockTile.setFilterItem(message.index, stack);
                    }
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Client change of an NPC's skin name and model flag; the name is limited to 128 in both
     * encode and decode.
     */
    public record SetNpcSkinPacket(int entityId, String skinName, boolean alexModel) {
        private static void encode(SetNpcSkinPacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.entityId);
            buffer.m_130072_(message.skinName, 128);
            buffer.writeBoolean(message.alexModel);
        }

        private static SetNpcSkinPacket decode(FriendlyByteBuf buffer) {
            return new SetNpcSkinPacket(buffer.m_130242_(), buffer.m_130136_(128), buffer.readBoolean());
        }

        private static void handle(SetNpcSkinPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                if (context.getSender() == null) {
                    return;
                }
                // The id is resolved with m_6815_ on the sender's own level; when the result is
                // not a PlayerOwnedNpcEntity, nothing changes.
                Entity entity = context.getSender().m_9236_().m_6815_(message.entityId);
                // Both values change only when hasCommandPermission accepts the sender, and they
                // are set together, so one packet never updates the skin name without the model
                // flag.
                if (entity instanceof PlayerOwnedNpcEntity npc && npc.hasCommandPermission(context.getSender())) {
                    npc.setSkinName(message.skinName);
                    npc.setAlexModel(message.alexModel);
                }
            });
            context.setPacketHandled(true);
        }
    }

    public record SetBardTracksPacket(int entityId, List<BardTrack> tracks) {
        private static void encode(SetBardTracksPacket message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.entityId);
            // The count written is capped at 32 and only that many tracks follow, so the count
            // always matches the tracks actually written.
            buffer.m_130130_(Math.min(32, message.tracks.size()));
            for (BardTrack track : message.tracks.stream().limit(32).toList()) {
                track.toNetwork(buffer);
            }
        }

        private static SetBardTracksPacket decode(FriendlyByteBuf buffer) {
            int entityId = buffer.m_130242_();
            // The decoded count is capped at 32, so a count of 40 yields 32 tracks and leaves the
            // rest unread. A negative count makes new ArrayList throw IllegalArgumentException,
            // which fails the packet.
            int count = Math.min(32, buffer.m_130242_());
            List<BardTrack> tracks = new ArrayList<>(count);
            for (int index = 0; index < count; index++) tracks.add(BardTrack.fromNetwork(buffer));
            return new SetBardTracksPacket(entityId, tracks);
        }

        private static void handle(SetBardTracksPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                // Uses the same permission rule as SetNpcSkinPacket, but the id must resolve to a
                // BardNpcEntity; the decoded list goes to setBardTracks in full.
                if (context.getSender() != null
                        && context.getSender().m_9236_().m_6815_(message.entityId) instanceof BardNpcEntity bard
                        && bard.hasCommandPermission(context.getSender())) {
                    bard.setBardTracks(message.tracks);
                }
            });
            context.setPacketHandled(true);
        }
    }

    public record SetAdvancedSpawnerConfigPacket(BlockPos pos, AdvancedSpawnerConfig config) {
        private static void encode(SetAdvancedSpawnerConfigPacket message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.pos);
            // Fields are written in the order of AdvancedSpawnerConfig's constructor, which decode
            // relies on: three strings limited to 128, 64 and 2048, seven counts, the Y offset,
            // then five flags.
            buffer.m_130072_(message.config.entityId(), 128);
            buffer.m_130072_(message.config.factionName(), 64);
            buffer.m_130072_(message.config.entityNbt(), 2048);
            buffer.m_130130_(message.config.minToSpawn());
            buffer.m_130130_(message.config.maxToSpawn());
            buffer.m_130130_(message.config.spawnDelay());
            buffer.m_130130_(message.config.playerRange());
            buffer.m_130130_(message.config.mobRange());
            buffer.m_130130_(message.config.spawnRange());
            buffer.m_130130_(message.config.maxNearby());
            // spawnYOffset is the only number written with writeInt and read with readInt, which
            // in Netty always use four bytes, so negative offsets travel in the same fixed form as
            // positive ones.
            buffer.writeInt(message.config.spawnYOffset());
            buffer.writeBoolean(message.config.lightSensitive());
            buffer.writeBoolean(message.config.redstoneSensitive());
            buffer.writeBoolean(message.config.redstoneMode());
            buffer.writeBoolean(message.config.transparent());
            buffer.writeBoolean(message.config.debugMode());
        }

        private static SetAdvancedSpawnerConfigPacket decode(FriendlyByteBuf buffer) {
            BlockPos pos = buffer.m_130135_();
            // Java evaluates constructor arguments left to right, so these reads happen in exactly
            // the order encode wrote the fields.
            AdvancedSpawnerConfig config = new AdvancedSpawnerConfig(buffer.m_130136_(128), buffer.m_130136_(64),
                    buffer.m_130136_(2048), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                    buffer.readInt(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                    buffer.readBoolean(), buffer.readBoolean());
            return new SetAdvancedSpawnerConfigPacket(pos, config);
        }

        private static void handle(SetAdvancedSpawnerConfigPacket message,
                                   Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                // Nothing happens without a sender, or when m_20310_(2) is false for the sender.
                if (context.getSender() == null || !context.getSender().m_20310_(2)) {
                    return;
                }
                BlockEntity blockEntity = context.getSender().m_9236_().m_7702_(message.pos);
                // A position without an AdvancedSpawnerBlockEntity is ignored with no message;
                // otherwise the config is applied first and the spawner's statusMessage is then
                // shown to the sender.
                if (blockEntity instanceof AdvancedSpawnerBlockEntity spawner) {
                    spawner.applyConfig(message.config);
                    context.getSender().m_5661_(spawner.statusMessage(), true);
                }
            });
            context.setPacketHandled(true);
        }
    }
}
