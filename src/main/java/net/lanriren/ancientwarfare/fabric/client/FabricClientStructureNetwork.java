/*
 * Client side of the structure channels: each send method except the spawner one builds a fresh
 * buffer, writes its fields in a fixed order and sends it on its own channel, while
 * registerReceivers installs handlers for three server channels. Each receiver reads its whole
 * payload on the network callback, then passes the decoded values to client state through
 * client.execute, so menus and screens are touched on the client thread. Template names go through
 * limit before they are written. registerReceivers is static and holds no link to any instance.
 */
package net.lanriren.ancientwarfare.fabric.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.client.LootContainerInfo;
import net.lanriren.ancientwarfare.core.client.ClientTerritoryProtection;
import net.lanriren.ancientwarfare.core.common.platform.PlatformStructureNetwork;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.common.structure.DraftingPreviewData;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;
import net.lanriren.ancientwarfare.fabric.network.FabricStructureNetworking;

/**
 * Sends structure packets. Spawner config goes through the gameplay sender, so that config has a
 * single encoding.
 */
@Environment(EnvType.CLIENT)
public final class FabricClientStructureNetwork implements PlatformStructureNetwork {
    /**
     * FabricClientGameplayNetwork has no instance fields, so this one instance serves every
     * delegated call.
     */
    private final FabricClientGameplayNetwork gameplay = new FabricClientGameplayNetwork();

    public static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(FabricStructureNetworking.DRAFTING_PREVIEW, (client, handler, buffer, sender) -> {
            // The five varints are read in this order before the chunk body, so the server writer
            // must put them in the same order.
            int containerId = buffer.m_130242_();
            int templateIndex = buffer.m_130242_();
            int requestId = buffer.m_130242_();
            int chunkIndex = buffer.m_130242_();
            int chunkCount = buffer.m_130242_();
            // Every field is read here, before execute, so the queued task captures plain values
            // instead of the buffer.
            DraftingPreviewData chunk = DraftingPreviewData.readChunk(buffer);
            // The open drafting menu drops chunks of any other container or request.
            client.execute(() -> {
                // By the time the task runs the player may be gone or another menu open; then the
                // chunk is dropped.
                if (client.f_91074_ != null && client.f_91074_.f_36096_ instanceof DraftingStationMenu menu) {
                    menu.acceptPreview(containerId, templateIndex, requestId, chunkIndex, chunkCount, chunk);
                }
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(FabricStructureNetworking.LOOT_INFO, (client, handler, buffer, sender) -> {
            // The dimension and position are read first and passed to LootContainerInfo with the
            // lines.
            ResourceLocation dimension = buffer.m_130281_();
            BlockPos pos = buffer.m_130135_();
            // At most 20 lines are read, as many as the other loaders accept.
            int count = Math.min(20, buffer.m_130242_());
            List<Component> lines = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                lines.add(buffer.m_130238_());
            }
            client.execute(() -> LootContainerInfo.accept(dimension, pos, lines));
        });
        ClientPlayNetworking.registerGlobalReceiver(FabricStructureNetworking.TERRITORY_PROTECTION, (client, handler, buffer, sender) -> {
            TerritoryProtectionRules.Snapshot snapshot = TerritoryProtectionRules.Snapshot.decode(buffer);
            // The player is read inside the task, on the client thread, so it is whatever player
            // exists then and may be null.
            client.execute(() -> ClientTerritoryProtection.accept(client.f_91074_, snapshot.recipient(),
                    snapshot.dimension(), snapshot.bounds()));
        });
    }

    @Override
    public void saveScan(BlockPos pos, String name) {
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130064_(pos);
        // The name is cut to the same 48 that is passed as the write limit, so the text always
        // fits within it.
        buffer.m_130072_(limit(name), 48);
        ClientPlayNetworking.send(FabricStructureNetworking.SAVE_SCAN, buffer);
    }

    @Override
    public void manageTemplate(BlockPos pos, String name, boolean delete) {
        // Field order is position, name, then the delete flag.
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130064_(pos);
        buffer.m_130072_(limit(name), 48);
        buffer.writeBoolean(delete);
        ClientPlayNetworking.send(FabricStructureNetworking.MANAGE_TEMPLATE, buffer);
    }

    @Override
    public void requestDraftingPreview(int containerId, int templateIndex, int requestId) {
        // These are the same three ids that the DRAFTING_PREVIEW receiver reads at the head of
        // each chunk and passes to the open menu.
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(containerId);
        buffer.m_130130_(templateIndex);
        buffer.m_130130_(requestId);
        ClientPlayNetworking.send(FabricStructureNetworking.DRAFTING_PREVIEW_REQUEST, buffer);
    }

    @Override
    public void saveLootSettings(int containerId, ResourceLocation container, CompoundTag settings) {
        // Field order is menu container id, container resource id, then settings text with a write
        // limit of 8192.
        FriendlyByteBuf buffer = PacketByteBufs.create();
        buffer.m_130130_(containerId);
        buffer.m_130085_(container);
        // The settings travel as SNBT text; the server parses them back into a tag.
        buffer.m_130072_(settings.toString(), 8192);
        ClientPlayNetworking.send(FabricStructureNetworking.SAVE_LOOT_SETTINGS, buffer);
    }

    @Override
    public void requestLootInfo(BlockPos pos) {
        FriendlyByteBuf buffer = PacketByteBufs.create();
        // The block position is the only payload.
        buffer.m_130064_(pos);
        ClientPlayNetworking.send(FabricStructureNetworking.LOOT_INFO_REQUEST, buffer);
    }

    @Override
    public void setAdvancedSpawnerConfig(BlockPos pos, AdvancedSpawnerConfig config) {
        gameplay.setAdvancedSpawnerConfig(pos, config);
    }

    private static String limit(String value) {
        // A null name becomes empty, and longer names keep their first 48 chars; a 60-char name
        // loses its last 12.
        String text = value == null ? "" : value;
        return text.length() <= 48 ? text : text.substring(0, 48);
    }
}
