/*
 * Carries the structure tools' traffic on Fabric. registerServerReceivers decodes scanner saves,
 * template management, drafting preview requests, loot placer saves and loot info requests into
 * locals, then queues the work with server.execute. The scanner handlers act only when the
 * player's f_36096_ is a StructureScannerMenu at the sent position, and they work on the stack
 * picked by scanner. Replies leave through LOOT_INFO and DRAFTING_PREVIEW, and
 * sendTerritoryProtection is a public sender on its own channel with no receiver here.
 */
package net.lanriren.ancientwarfare.fabric.network;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.structure.DraftingPreviewData;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.menu.LootChestPlacerMenu;
import net.lanriren.ancientwarfare.core.menu.StructureScannerMenu;
import net.lanriren.ancientwarfare.core.structure.LootInfoAccess;
import net.lanriren.ancientwarfare.core.structure.PlayerStructureTemplateData;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionRules;

public final class FabricStructureNetworking {
	/**
	 * SAVE_SCAN, MANAGE_TEMPLATE, DRAFTING_PREVIEW_REQUEST, SAVE_LOOT_SETTINGS and
	 * LOOT_INFO_REQUEST get receivers below. DRAFTING_PREVIEW, LOOT_INFO and TERRITORY_PROTECTION
	 * are only sent from the server.
	 */
	public static final ResourceLocation SAVE_SCAN = AWCoreIds.id("fabric/save_structure_scan");
	public static final ResourceLocation MANAGE_TEMPLATE = AWCoreIds.id("fabric/manage_structure_template");
	public static final ResourceLocation DRAFTING_PREVIEW_REQUEST = AWCoreIds.id("fabric/drafting_preview_request");
	public static final ResourceLocation DRAFTING_PREVIEW = AWCoreIds.id("fabric/drafting_preview");
	public static final ResourceLocation SAVE_LOOT_SETTINGS = AWCoreIds.id("fabric/save_loot_settings");
	public static final ResourceLocation LOOT_INFO_REQUEST = AWCoreIds.id("fabric/loot_info_request");
	public static final ResourceLocation LOOT_INFO = AWCoreIds.id("fabric/loot_info");
	public static final ResourceLocation TERRITORY_PROTECTION = AWCoreIds.id("fabric/territory_protection");
	private FabricStructureNetworking() {
	}

	public static void registerServerReceivers() {
		ServerPlayNetworking.registerGlobalReceiver(SAVE_SCAN, (server, player, handler, buffer, responseSender) -> {
			BlockPos pos = buffer.m_130135_();
			// 48 is passed as the limit for template names, here and in MANAGE_TEMPLATE.
			String name = buffer.m_130136_(48);
			server.execute(() -> saveScan(player, pos, name));
		});
		ServerPlayNetworking.registerGlobalReceiver(MANAGE_TEMPLATE, (server, player, handler, buffer, responseSender) -> {
			BlockPos pos = buffer.m_130135_();
			String name = buffer.m_130136_(48);
			boolean delete = buffer.readBoolean();
			server.execute(() -> manageTemplate(player, pos, name, delete));
		});
		ServerPlayNetworking.registerGlobalReceiver(DRAFTING_PREVIEW_REQUEST, (server, player, handler, buffer, responseSender) -> {
			int containerId = buffer.m_130242_();
			int templateIndex = buffer.m_130242_();
			int requestId = buffer.m_130242_();
			server.execute(() -> requestDraftingPreview(player, containerId, templateIndex, requestId));
		});
		ServerPlayNetworking.registerGlobalReceiver(SAVE_LOOT_SETTINGS, (server, player, handler, buffer, responseSender) -> {
			int containerId = buffer.m_130242_();
			ResourceLocation container = buffer.m_130281_();
			// Loot settings arrive as one string with 8192 as its limit and go unchanged to
			// LootChestPlacerMenu.receiveSave.
			String settings = buffer.m_130136_(8192);
			server.execute(() -> LootChestPlacerMenu.receiveSave(player, containerId, container, settings));
		});
		ServerPlayNetworking.registerGlobalReceiver(LOOT_INFO_REQUEST, (server, player, handler, buffer, responseSender) -> {
			BlockPos pos = buffer.m_130135_();
			server.execute(() -> sendLootInfo(player, pos));
		});
	}

	/**
	 * A refused request gets no reply; otherwise the lines go back with the player's dimension and
	 * the position asked about.
	 */
	private static void sendLootInfo(ServerPlayer player, BlockPos pos) {
		List<Component> lines = LootInfoAccess.request(player, pos);
		if (lines == null) {
			return;
		}
		FriendlyByteBuf buffer = PacketByteBufs.create();
		// The header is the location of the player's dimension key, then pos, then the line count,
		// followed by that many components.
		buffer.m_130085_(player.m_9236_().m_46472_().m_135782_());
		buffer.m_130064_(pos);
		buffer.m_130130_(lines.size());
		lines.forEach(buffer::m_130083_);
		ServerPlayNetworking.send(player, LOOT_INFO, buffer);
	}

	public static void sendTerritoryProtection(ServerPlayer player) {
		FriendlyByteBuf buffer = PacketByteBufs.create();
		// A fresh snapshot is built from the player on every call and encoded straight into the
		// packet.
		TerritoryProtectionRules.Snapshot.encode(TerritoryProtectionRules.Snapshot.of(player), buffer);
		ServerPlayNetworking.send(player, TERRITORY_PROTECTION, buffer);
	}

	/**
	 * The menu checks the request; the finished preview goes back to the player in chunks, each
	 * with the request's ids and its own index and the chunk count.
	 */
	private static void requestDraftingPreview(ServerPlayer player, int containerId, int templateIndex, int requestId) {
		// The header order containerId, templateIndex, requestId, index, total must match what the
		// client reads before the chunk data.
		DraftingStationMenu.servePreview(player, containerId, templateIndex, requestId, (index, total, chunk) -> {
			FriendlyByteBuf buffer = PacketByteBufs.create();
			buffer.m_130130_(containerId);
			buffer.m_130130_(templateIndex);
			buffer.m_130130_(requestId);
			buffer.m_130130_(index);
			buffer.m_130130_(total);
			DraftingPreviewData.writeChunk(buffer, chunk);
			ServerPlayNetworking.send(player, DRAFTING_PREVIEW, buffer);
		});
	}

	private static void saveScan(ServerPlayer player, BlockPos pos, String name) {
		// Returns silently unless the open menu is a scanner menu at the same pos, so a packet for
		// another position does nothing.
		if (!(player.f_36096_ instanceof StructureScannerMenu menu) || !menu.pos().equals(pos)) {
			return;
		}

		ItemStack scanner = scanner(player);
		// Both corners must be stored on the scanner stack. If either key is absent, or the stack
		// is not the scanner item, the player gets the incomplete message and nothing is captured.
		if (!scanner.m_150930_(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER)) || !scanner.m_41782_() ||
				!scanner.m_41783_().m_128441_("FirstPos") || !scanner.m_41783_().m_128441_("SecondPos")) {
			player.m_5661_(Component.m_237115_("message.ancientwarfare.structure_scan.incomplete"), false);
			return;
		}

		BlockPos first = BlockPos.m_122022_(scanner.m_41783_().m_128454_("FirstPos"));
		BlockPos second = BlockPos.m_122022_(scanner.m_41783_().m_128454_("SecondPos"));
		// BuildOrigin is optional; without it, the origin falls back to pos.m_7494_() from the
		// menu's block.
		BlockPos origin = scanner.m_41783_().m_128441_("BuildOrigin") ?
				BlockPos.m_122022_(scanner.m_41783_().m_128454_("BuildOrigin")) :
				pos.m_7494_();
		PlayerStructureTemplateData.CaptureResult result = PlayerStructureTemplateData.get(player.m_284548_())
				.capture(player.m_284548_(), name, first, second, origin);
		// The stored positions are cleared only on success. After a failed capture the same
		// corners stay for another try; after a success, a new save reports incomplete until both
		// corners are set again.
		if (result.success()) {
			scanner.m_41783_().m_128473_("FirstPos");
			scanner.m_41783_().m_128473_("SecondPos");
			scanner.m_41783_().m_128473_("BuildOrigin");
		}
		// The result message is sent in both cases, with the block count as its argument.
		player.m_5661_(Component.m_237110_(result.messageKey(), result.blockCount()), false);
	}

	private static void manageTemplate(ServerPlayer player, BlockPos pos, String name, boolean delete) {
		if (!(player.f_36096_ instanceof StructureScannerMenu menu) || !menu.pos().equals(pos)) {
			return;
		}

		ItemStack scanner = scanner(player);
		// Only the item check applies here; deleting or resetting needs no stored corners.
		if (!scanner.m_150930_(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER))) {
			return;
		}

		if (delete) {
			// Deletion works by name on the level's template data, and the message reports whether
			// anything was removed.
			boolean deleted = PlayerStructureTemplateData.get(player.m_284548_()).remove(name);
			player.m_5661_(Component.m_237110_(deleted ?
					"message.ancientwarfare.structure_scan.deleted" :
					"message.ancientwarfare.structure_scan.not_found", name), false);
			return;
		}

		// A request with delete false resets the scanner by removing all three stored positions.
		scanner.m_41784_().m_128473_("FirstPos");
		scanner.m_41783_().m_128473_("SecondPos");
		scanner.m_41783_().m_128473_("BuildOrigin");
		player.m_5661_(Component.m_237115_("message.ancientwarfare.structure_scan.reset"), false);
	}

	private static ItemStack scanner(ServerPlayer player) {
		// Checks m_21205_ first and falls back to m_21206_ without checking it, which is why
		// callers test the returned stack again.
		return player.m_21205_().m_150930_(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER)) ?
				player.m_21205_() : player.m_21206_();
	}
}
