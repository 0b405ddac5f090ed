package net.lanriren.ancientwarfare.fabric.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.lanriren.ancientwarfare.core.client.MailboxTargetScreen;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.platform.PlatformClientNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformMailboxNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformNpcNetwork;
import net.lanriren.ancientwarfare.core.common.platform.PlatformWarehouseNetwork;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.fabric.network.FabricGameplayNetworking;

/**
 * Client-side sender for gameplay packets. Each method writes its fields in a fixed order, and the
 * server reader for that channel id must read them back in the same order.
 */
@Environment(EnvType.CLIENT)
public final class FabricClientGameplayNetwork implements PlatformClientNetwork, PlatformWarehouseNetwork, PlatformMailboxNetwork, PlatformNpcNetwork {
    public static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(FabricGameplayNetworking.MAILBOX_LIST, (client, handler, buffer, sender) -> {
            // leading position is read and discarded
            buffer.method_10811();
            // The announced count is capped at 256, so a large or corrupt count cannot drive a
            // huge list or loop. Entries past the cap are left unread, and each name is read with
            // a limit of 256.
            int size = Math.min(256, buffer.method_10816());
            List<String> names = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                names.add(buffer.method_10800(256));
            }
            // The receiver may run off the client thread, so the screen is updated through
            // client.execute.
            client.execute(() -> MailboxTargetScreen.receive(names));
        });
    }

    @Override
    public void addWorkOrderPoint(class_2338 pos, class_2350 side) {
        send(FabricGameplayNetworking.WORK_ORDER_POINT, buffer -> {
            buffer.method_10807(pos);
            buffer.method_10817(side);
        });
    }

    @Override
    public void clearCommandBatonSelections() {
        // The payload is empty; the channel id alone is the request.
        send(FabricGameplayNetworking.BATON_CLEAR, buffer -> {
        });
    }

    @Override
    public void setVehicleInput(float forward, float turn) {
        send(FabricGameplayNetworking.VEHICLE_INPUT, buffer -> {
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
    public void setInterfaceFilter(class_2338 pos, int index, class_1799 stack, int quantity) {
        // Command codes on WAREHOUSE_FILTER are 0 for set, 1 for add and 2 for remove.
        warehouse(pos, 0, index, stack, quantity);
    }

    @Override
    public void addInterfaceFilter(class_2338 pos) {
        // Add and remove still send a stack (field_8037) and a zero quantity, so every
        // WAREHOUSE_FILTER packet has the same five-field layout.
        warehouse(pos, 1, 0, class_1799.field_8037, 0);
    }

    @Override
    public void removeInterfaceFilter(class_2338 pos, int index) {
        warehouse(pos, 2, index, class_1799.field_8037, 0);
    }

    @Override
    public void setSearch(String search) {
        // A null search is sent as an empty string, written with a limit of 64.
        send(FabricGameplayNetworking.WAREHOUSE_SEARCH, buffer -> buffer.method_10788(search == null ? "" : search, 64));
    }

    @Override
    public void setStockFilter(class_2338 pos, int index, class_1799 stack) {
        send(FabricGameplayNetworking.WAREHOUSE_STOCK, buffer -> {
            buffer.method_10807(pos);
            buffer.method_10804(index);
            buffer.method_10793(stack);
        });
    }

    @Override
    public void sendConfig(class_2338 pos, int action, String value, boolean flag) {
        send(FabricGameplayNetworking.MAILBOX_CONFIG, buffer -> {
            buffer.method_10807(pos);
            buffer.method_10804(action);
            buffer.method_10788(value == null ? "" : value, 128);
            buffer.writeBoolean(flag);
        });
    }

    @Override
    public void requestList(class_2338 pos) {
        send(FabricGameplayNetworking.MAILBOX_LIST_REQUEST, buffer -> buffer.method_10807(pos));
    }

    @Override
    public void setSkin(int entityId, String skinName, boolean alexModel) {
        send(FabricGameplayNetworking.NPC_SKIN, buffer -> {
            buffer.method_10804(entityId);
            buffer.method_10788(skinName == null ? "" : skinName, 128);
            buffer.writeBoolean(alexModel);
        });
    }

    @Override
    public void setBardTracks(int entityId, List<BardTrack> tracks) {
        send(FabricGameplayNetworking.BARD_TRACKS, buffer -> {
            buffer.method_10804(entityId);
            // The count and the stream share the cap of 32, so the count always equals the number
            // of tracks written. For example, 40 tracks send a count of 32 and the first 32
            // tracks.
            buffer.method_10804(Math.min(32, tracks.size()));
            tracks.stream().limit(32).forEach(track -> track.toNetwork(buffer));
        });
    }

    public void setAdvancedSpawnerConfig(class_2338 pos, AdvancedSpawnerConfig config) {
        send(FabricGameplayNetworking.SPAWNER_CONFIG, buffer -> {
            buffer.method_10807(pos);
            FabricGameplayNetworking.writeSpawnerConfig(buffer, config);
        });
    }

    /**
     * The field order is position, command, slot, stack, size, and it is written in full for every
     * command.
     */
    private static void warehouse(class_2338 pos, int command, int slot, class_1799 stack, int size) {
        send(FabricGameplayNetworking.WAREHOUSE_FILTER, buffer -> {
            buffer.method_10807(pos);
            buffer.method_10804(command);
            buffer.method_10804(slot);
            buffer.method_10793(stack);
            buffer.method_10804(size);
        });
    }

    /**
     * A new buffer is made per message, and the writer fills it completely before it is sent.
     */
    private static void send(class_2960 id, Consumer<class_2540> writer) {
        class_2540 buffer = PacketByteBufs.create();
        writer.accept(buffer);
        ClientPlayNetworking.send(id, buffer);
    }
}
