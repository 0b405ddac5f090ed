/*
 * Sends the client's gameplay actions to the server as Fabric play packets and receives the
 * mailbox name list back. Every sender builds its payload in a lambda and passes it to the private
 * send method, which makes a fresh buffer, lets the lambda fill it, and sends it on the channel id
 * taken from FabricGameplayNetworking. The order in which each lambda writes its fields is the
 * packet layout, so it must stay in step with the reader for that channel. The one receiver
 * decodes on the networking callback and passes the finished list to the client thread.
 */
package net.lanriren.ancientwarfare.fabric.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.client.MailboxTargetScreen;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.platform.PlatformClientNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformMailboxNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformNpcNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformWarehouseNetwork;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.fabric.network.FabricGameplayNetworking;

@Environment(EnvType.CLIENT)
public final class FabricClientGameplayNetwork implements PlatformClientNetwork, PlatformWarehouseNetwork, PlatformMailboxNetwork, PlatformNpcNetwork {
    public static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(FabricGameplayNetworking.MAILBOX_LIST, (client, handler, buffer, sender) -> {
            // leading position is read and discarded
            buffer.m_130135_();
            // The count read from the packet is capped at 256, so a count of 1000 reads only 256
            // names and the list never preallocates more than 256 slots.
            int size = Math.min(256, buffer.m_130242_());
            List<String> names = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Each name is read with a 256-character limit.
                names.add(buffer.m_130136_(256));
            }
            // The list is fully built before the hand-off, and client.execute runs the screen
            // update on the client thread rather than in the networking callback.
            client.execute(() -> MailboxTargetScreen.receive(names));
        });
    }

    @Override
    public void addWorkOrderPoint(BlockPos pos, Direction side) {
        send(FabricGameplayNetworking.WORK_ORDER_POINT, buffer -> {
            buffer.m_130064_(pos);
            buffer.m_130068_(side);
        });
    }

    @Override
    public void clearCommandBatonSelections() {
        // The payload is empty, so the channel id alone carries the request.
        send(FabricGameplayNetworking.BATON_CLEAR, buffer -> {
        });
    }

    @Override
    public void setVehicleInput(float forward, float turn) {
        send(FabricGameplayNetworking.VEHICLE_INPUT, buffer -> {
            // Forward is written before turn, and the server must read them in that order.
            buffer.writeFloat(forward);
            buffer.writeFloat(turn);
        });
    }

    @Override
    public void adjustVehicleWeapon(float pitch, float yaw) {
        send(FabricGameplayNetworking.VEHICLE_ADJUST, buffer -> {
            buffer.writeFloat(pitch);
            buffer.writeFloat(yaw);
        });
    }

    @Override
    public void fireVehicleWeapon() {
        send(FabricGameplayNetworking.VEHICLE_FIRE, buffer -> {
        });
    }

    @Override
    public void sendTraderToRoute(int traderId, BlockPos position) {
        send(FabricGameplayNetworking.TRADER_ROUTE, buffer -> {
            buffer.m_130130_(traderId);
            buffer.m_130064_(position);
        });
    }

    @Override
    public void setInterfaceFilter(BlockPos pos, int index, ItemStack stack, int quantity) {
        // The warehouse helper takes command 0 for set, 1 for add and 2 for remove; only set
        // carries a real stack and quantity.
        warehouse(pos, 0, index, stack, quantity);
    }

    @Override
    public void addInterfaceFilter(BlockPos pos) {
        // Add and remove still send a stack (f_41583_) and a zero quantity, so every
        // WAREHOUSE_FILTER packet has the same five-field layout.
        warehouse(pos, 1, 0, ItemStack.f_41583_, 0);
    }

    @Override
    public void removeInterfaceFilter(BlockPos pos, int index) {
        warehouse(pos, 2, index, ItemStack.f_41583_, 0);
    }

    @Override
    public void setSearch(String search) {
        // A null search is sent as an empty string, and the text is written with a 64-character
        // limit.
        send(FabricGameplayNetworking.WAREHOUSE_SEARCH, buffer -> buffer.m_130072_(search == null ? "" : search, 64));
    }

    @Override
    public void setScrollRow(int row) {
        // A negative row is sent as 0, so -3 becomes row 0.
        send(FabricGameplayNetworking.WAREHOUSE_SCROLL, buffer -> buffer.m_130130_(Math.max(0, row)));
    }

    @Override
    public void clickEntry(int containerId, int slot, int button, ClickType clickType, ItemStack expectedItem,
            ItemStack expectedCarried) {
        send(FabricGameplayNetworking.WAREHOUSE_CLICK, buffer -> writeClick(buffer, containerId, slot, button, clickType,
                expectedItem, expectedCarried));
    }

    @Override
    public void setStorageScrollPixels(int containerId, int pixels) {
        send(FabricGameplayNetworking.STORAGE_SCROLL, buffer -> {
            buffer.m_130130_(containerId);
            // The container id goes first, then the pixel offset clamped to at least 0.
            buffer.m_130130_(Math.max(0, pixels));
        });
    }

    @Override
    public void clickStorageEntry(int containerId, int entry, int button, ClickType clickType, ItemStack expectedItem,
            ItemStack expectedCarried) {
        send(FabricGameplayNetworking.STORAGE_CLICK, buffer -> writeClick(buffer, containerId, entry, button, clickType,
                expectedItem, expectedCarried));
    }

    @Override
    public void changeStorageFilter(int containerId, int action, int index, int expectedCount,
            ItemStack expectedFilter, ItemStack expectedCarried) {
        send(FabricGameplayNetworking.STORAGE_FILTER, buffer -> {
            buffer.m_130130_(containerId);
            buffer.m_130130_(action);
            buffer.m_130130_(index);
            buffer.m_130130_(expectedCount);
            // The filter is sent as a one-item copy, or as ItemStack.f_41583_ when
            // expectedFilter.m_41619_() is true, in the same way writeClick sends expectedItem;
            // the expected count travels separately in the field before it.
            buffer.m_130055_(expectedFilter.m_41619_() ? ItemStack.f_41583_ : expectedFilter.m_255036_(1));
            buffer.m_130055_(expectedCarried);
        });
    }

    @Override
    public void setStockFilter(BlockPos pos, int index, ItemStack stack) {
        send(FabricGameplayNetworking.WAREHOUSE_STOCK, buffer -> {
            buffer.m_130064_(pos);
            buffer.m_130130_(index);
            buffer.m_130055_(stack);
        });
    }

    @Override
    public void sendConfig(BlockPos pos, int action, String value, boolean flag) {
        send(FabricGameplayNetworking.MAILBOX_CONFIG, buffer -> {
            buffer.m_130064_(pos);
            buffer.m_130130_(action);
            // A null value becomes an empty string, with a 128-character limit, followed by the
            // flag.
            buffer.m_130072_(value == null ? "" : value, 128);
            buffer.writeBoolean(flag);
        });
    }

    @Override
    public void requestList(BlockPos pos) {
        send(FabricGameplayNetworking.MAILBOX_LIST_REQUEST, buffer -> buffer.m_130064_(pos));
    }

    @Override
    public void setSkin(int entityId, String skinName, boolean alexModel) {
        send(FabricGameplayNetworking.NPC_SKIN, buffer -> {
            buffer.m_130130_(entityId);
            // A null skin name becomes an empty string, with a 128-character limit.
            buffer.m_130072_(skinName == null ? "" : skinName, 128);
            buffer.writeBoolean(alexModel);
        });
    }

    @Override
    public void setBardTracks(int entityId, List<BardTrack> tracks) {
        send(FabricGameplayNetworking.BARD_TRACKS, buffer -> {
            buffer.m_130130_(entityId);
            // The written count and the stream limit both stop at 32, so the count always matches
            // the number of tracks that follow; with 40 tracks the packet says 32 and carries the
            // first 32.
            buffer.m_130130_(Math.min(32, tracks.size()));
            tracks.stream().limit(32).forEach(track -> track.toNetwork(buffer));
        });
    }

    public void setAdvancedSpawnerConfig(BlockPos pos, AdvancedSpawnerConfig config) {
        send(FabricGameplayNetworking.SPAWNER_CONFIG, buffer -> {
            buffer.m_130064_(pos);
            // The spawner config encoding comes from FabricGameplayNetworking.writeSpawnerConfig,
            // after the position, so the encoding and its reader stay in one place.
            FabricGameplayNetworking.writeSpawnerConfig(buffer, config);
        });
    }

    private static void warehouse(BlockPos pos, int command, int slot, ItemStack stack, int size) {
        // Every WAREHOUSE_FILTER packet uses this layout in this order: position, command, slot,
        // stack, quantity.
        send(FabricGameplayNetworking.WAREHOUSE_FILTER, buffer -> {
            buffer.m_130064_(pos);
            buffer.m_130130_(command);
            buffer.m_130130_(slot);
            buffer.m_130055_(stack);
            buffer.m_130130_(size);
        });
    }

    /**
     * A click on a shown entry carries one of the shown item, so the server compares the kind and
     * not the count.
     */
    private static void writeClick(FriendlyByteBuf buffer, int containerId, int slot, int button, ClickType clickType,
            ItemStack expectedItem, ItemStack expectedCarried) {
        // The layout is container id, slot or entry index, button, click type, expected item,
        // expected carried stack, and it is shared by the warehouse and storage click channels.
        buffer.m_130130_(containerId);
        buffer.m_130130_(slot);
        buffer.m_130130_(button);
        buffer.m_130068_(clickType);
        buffer.m_130055_(expectedItem.m_41619_() ? ItemStack.f_41583_ : expectedItem.m_255036_(1));
        buffer.m_130055_(expectedCarried);
    }

    private static void send(ResourceLocation id, Consumer<FriendlyByteBuf> writer) {
        // Each call gets its own buffer, so no state is kept between packets.
        FriendlyByteBuf buffer = PacketByteBufs.create();
        writer.accept(buffer);
        ClientPlayNetworking.send(id, buffer);
    }
}
